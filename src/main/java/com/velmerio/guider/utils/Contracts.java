/*
 * Holds a shared integer constant that identifies one activity-to-activity launch.
 */
package com.velmerio.guider.utils;

/**
 * Activity跳转Contract
 */
public class Contracts {

	public static final int counterAct_to_hangtagImageAct = 0x1001;

}
