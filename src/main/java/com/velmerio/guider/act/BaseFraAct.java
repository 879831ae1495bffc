/*
 * Adds nothing to BaseActivity and only gives it a subclass name.
 */
package com.velmerio.guider.act;

public class BaseFraAct extends BaseActivity {

}
