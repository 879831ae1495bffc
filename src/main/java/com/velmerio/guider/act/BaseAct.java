/*
 * Adds nothing to BaseActivity; activities here extend it by name.
 */
package com.velmerio.guider.act;

public class BaseAct extends BaseActivity {
}
