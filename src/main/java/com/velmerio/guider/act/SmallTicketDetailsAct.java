/*
 * Displays one receipt order passed from the caller as "itemValue": its number split into a plain
 * part and a blue part, a state label, the total amount, the item count and the item list. The
 * right action button opens the record list and closes this screen; the left one only closes it.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.TicketDetailAdapter;
import com.velmerio.guider.store.ReceiptOrder;
import com.velmerio.guider.utils.StringUtil;

/**
 * 电子小票详情
 * 
 */
public class SmallTicketDetailsAct extends BaseAct {

    /**
     * May be null, in which case iniViews leaves every view at its layout default.
     */
    private ReceiptOrder      mReceiptOrder;

    private TextView          mReceiptNo;
    private TextView          mReceiptNoBlue;
    private TextView          mTvState;
    private ImageView         mImgState;
    private TextView          mCountNum;
    private TextView          mCountPrice;
    private ListView          mListView;
    private TicketDetailAdapter mTicketDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_small_ticket_details);
        // Views are read after the order, and iniViews fills them from it, so this order is
        // required.
        iniDatas();
        getViews();
        iniViews();
    }

    @Override
    public void iniDatas() {
        mReceiptOrder = (ReceiptOrder) getIntent().getSerializableExtra(
                "itemValue");
    }

    @Override
    public void getViews() {
        mReceiptNo = (TextView) findViewById(R.id.tv_receipt_no);
        mReceiptNoBlue = (TextView) findViewById(R.id.tv_receipt_no_blue);
        mTvState = (TextView) findViewById(R.id.tv_state);
        mImgState = (ImageView) findViewById(R.id.img_state);
        mCountNum = (TextView) findViewById(R.id.tv_count_number);
        mCountPrice = (TextView) findViewById(R.id.tv_count_price);
        mListView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void iniViews() {

        setActionBarTitle("电子小票详情");

        setActionBarRightTitle("纪录");
        setActionBarRightBtnVisibility(View.VISIBLE);

        if (mReceiptOrder != null) {

            if (!TextUtils.isEmpty(mReceiptOrder.receiptNo)) {

                // StringUtil decides where the receipt number splits; its first part goes to the
                // plain view and the second to the blue one.
                String[] StrArr = StringUtil.getReceiptNoStrArr(mReceiptOrder.receiptNo);
                mReceiptNo.setText(StrArr[0]);
                mReceiptNoBlue.setText(StrArr[1]);
            }

            // State 0 shows the waiting label and hides the state image, state 1 shows the cashed
            // label and keeps the image, and any other value leaves both as laid out.
            if (mReceiptOrder.state == 0) {
                mTvState.setText("等待收银");
                mImgState.setVisibility(View.GONE);
            } else if (mReceiptOrder.state == 1) {
                mTvState.setText("已收银");
            }

            // The amount is shown after the currency string, in the field's default string form.
            mCountPrice.setText(getString(R.string.rmb) + mReceiptOrder.totalAmount);

            // The count is the number of item lines, not the sum of their quantities; with null
            // items, both the count and the list stay empty.
            if (mReceiptOrder.receiptOrderItem != null) {
                mCountNum.setText("共 " + mReceiptOrder.receiptOrderItem.size() + " 件");

                mTicketDetailAdapter = new TicketDetailAdapter(this,
                        mReceiptOrder.receiptOrderItem);
                mListView.setAdapter(mTicketDetailAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;
            // This screen is finished after opening the record list, so going back from there
            // skips it.
            case R.id.actionBarRightBtn:
                Intent intent = new Intent(this, SmallTicketRecordAct.class);
                startActivity(intent);
                finish();
                break;
        }
        // Runs after the switch for every click, including ones that have already called finish().
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
