/*
 * Shows a group of radio filter buttons and answers each change of selection with a short toast
 * naming the chosen button. onCreate inflates the layout, finds the group and registers the
 * activity itself as its listener, so every change arrives at onCheckedChanged.
 */
package com.velmerio.guider.act;

import android.os.Bundle;

import com.velmerio.guider.R;
import com.velmerio.guider.widget.RadioGroup;

public class AAct extends BaseAct implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_filter_goods_fra);

        // The cast expects the layout's group view to be the widget package's RadioGroup, whose
        // listener interface this activity implements.
        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each known button id maps to its own label; any other id reaches default and shows
        // nothing.
        switch (checkedId) {

        case R.id.btn_all:
            showShortToast("all");
            break;
        case R.id.btn_8:
            showShortToast("8");
            break;
        case R.id.btn_11:
            showShortToast("11");
            break;
        case R.id.btn_12:
            showShortToast("12");
            break;
        case R.id.btn_6:
            showShortToast("6");
            break;

        case R.id.btn_7:
            showShortToast("7");
            break;

        case R.id.btn_10:
            showShortToast("10");
            break;

        case R.id.btn_5:
            showShortToast("5");
            break;

        case R.id.btn_4:
            showShortToast("4");
            break;

        case R.id.btn_9:
            showShortToast("9");
            break;

        case R.id.btn_1:
            showShortToast("1");
            break;

        case R.id.btn_3:
            showShortToast("3");
            break;

        case R.id.btn_2:
            showShortToast("2");
            break;

        default:
            break;
        }
    }
}
