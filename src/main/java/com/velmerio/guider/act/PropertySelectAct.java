/*
 * List picker for property values. The intent supplies the values under "result" along with a
 * select mode, pos and title. Mode 2 is single choice and returns as soon as a row is tapped; mode
 * 3 is multiple choice and returns when the confirm button is pressed. In both modes oncheck
 * returns the whole list, with the check state the adapter set, and echoes pos back. onNewIntent
 * runs the setup again for a new intent.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.PropertyValueAdapter;
import com.velmerio.guider.store.PropertyValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class PropertySelectAct extends BaseAct {

    // 2: 单选, 3: 多选
    private int mSelectType = 0;
    /* 数据*/
    private List<PropertyValue> mPropertyValues;

    /**
     * Position supplied by the caller and echoed back in the result; -1 when absent.
     */
    private int mPos;

    private ListView mListView;

    private PropertyValueAdapter mAdapter;

    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_property_select);
        iniDatas(getIntent());
        getViews();
        iniViews();
        setListeners();
    }

    public void iniDatas(Intent intent) {
        mPropertyValues = (List<PropertyValue>) intent.getSerializableExtra("result");
        // A missing extra gives an empty list, so the adapter never receives null.
        if (mPropertyValues == null) {
            mPropertyValues = new ArrayList<PropertyValue>();
        }
        // The default mode is 2, single choice.
        mSelectType = intent.getIntExtra("select", 2);
        mPos = intent.getIntExtra("pos", -1);
        mTitle = intent.getStringExtra("title");
    }

    @Override
    public void getViews() {
        mListView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void iniViews() {
        mAdapter = new PropertyValueAdapter(this, mPropertyValues);
        mListView.setAdapter(mAdapter);
        setActionBarTitle(mTitle);
        setActionBarRightTitle("确定");
        // The confirm button appears only in multiple choice; single choice returns on tap.
        if (mSelectType == 3) {
            setActionBarRightBtnVisibility(View.VISIBLE);
        } else {
            setActionBarRightBtnVisibility(View.GONE);
        }

    }

    @Override
    public void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                PropertyValueAdapter.ViewHolder holder = (PropertyValueAdapter.ViewHolder) view.getTag();
                // Rows without a checkbox are ignored. The checkbox is toggled first, so isChecked
                // already holds the new state.
                if (holder.checkBox != null) {
                    holder.checkBox.toggle();
                    // Single choice clears every check and then applies the tapped row's new state
                    // before returning. Tapping an already checked row therefore passes false.
                    if (mSelectType == 2) {
                        mAdapter.clearCheckState();
                        mAdapter.check(pos, holder.checkBox.isChecked());
                        oncheck();
                    } else if (mSelectType == 3) {
                        mAdapter.check(pos, holder.checkBox.isChecked());
                    }

                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:
                oncheck();
                break;
        }
    }

    /**
     * Returns the full list, whose entries carry the check state, together with mPos, and closes
     * the screen.
     */
    private void oncheck() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", mPos);
        bundle.putSerializable("result", (Serializable) mPropertyValues);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        iniDatas(intent);
        iniViews();
        setListeners();
    }

}
