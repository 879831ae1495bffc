/*
 * Order verification screen. actionStart passes a serializable VelmerioOrder, and onCreate either
 * logs out when BaseApp reports the session expired or builds the page. iniViews shows the order
 * id and creation time and adds one row per order item from VerifyOrderAdapter into a
 * LinearLayout, in list order, which refreshOrder relies on. The verify button runs validate,
 * which flags items without an MIS number, and then actionVerify sends a map of item id to MIS
 * number. The server's code picks the outcome: 0 opens the result screen, 1 marks the listed MIS
 * numbers as invalid, and -1 returns to the order list after two seconds.
 */
package com.velmerio.guider.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.VerifyOrderAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.VerifyOrderHttpReq;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单核销界面
 */
public class OrderVerificationAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {

    /**
     * 传入订单
     */
    public static final String EXTRA_ORDER = "order";
    //订单号
    private TextView mOrderNumber;

    //订单生成时间
    private TextView mOrderDate;

    //订单列表项容器
    private LinearLayout mOrderLinearLayout;
    //订单核销
    private Button mBtnVerify;

    // 订单信息
    private VelmerioOrder mOrderInfo;

    /**
     * Builds the item rows; its data list is the one that validate and refreshOrder read.
     */
    private VerifyOrderAdapter mAdapter;

    /**
     * Logged-in user whose seller, store and counter ids go into the verify request.
     */
    private User mUser;


    /**
     * The order travels as a Serializable extra under EXTRA_ORDER and is read back in iniDatas.
     */
    public static void actionStart(Context context, VelmerioOrder orderInfo) {
        Intent intent = new Intent(context, OrderVerificationAct.class);
        intent.putExtra(EXTRA_ORDER, orderInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verification);
        // When the session has expired, only the layout is set; the user, the order and the views
        // stay unset and iniViews is not run.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
        } else {
            mUser = BaseApp.getLoginUser();
            // iniDatas must run before iniViews, which reads mOrderInfo.
            iniDatas();
            getViews();
            iniViews();
        }
    }

    @Override
    public void iniDatas() {
        mOrderInfo = (VelmerioOrder) getIntent().getSerializableExtra(EXTRA_ORDER);
    }

    @Override
    public void getViews() {
        mOrderNumber = (TextView) findViewById(R.id.tv_order_no);
        mOrderDate = (TextView) findViewById(R.id.tv_order_date);
        mOrderLinearLayout = (LinearLayout) findViewById(R.id.container);
        mBtnVerify = (Button) findViewById(R.id.btn_verification);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("订单核销");
        mOrderNumber.setText(mOrderInfo.id);
        // createTime is treated as epoch milliseconds and shown to the minute, without seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mOrderDate.setText(dateFormat.format(new Date(mOrderInfo.createTime)));
        mAdapter = new VerifyOrderAdapter(this, mOrderInfo.orderItemList);
        List<VelmerioOrder.OrderItemList> list = mAdapter.getData();
        int len = list.size();
        View view;

        // Each row comes from getView with no recycled view and no parent and is added in order,
        // so child i of the container shows item i.
        for (int i = 0; i < len; i++) {
            view = mAdapter.getView(i, null, null);

            mOrderLinearLayout.addView(view);

        }
        // The activity itself handles the click, and onClick dispatches on the view id.
        mBtnVerify.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;

            case R.id.btn_verification:
                // The request is sent only when every item has an MIS number. The keyboard is
                // hidden in both cases, so error messages are not covered.
                if (validate(mAdapter.getData())) {
                    showLoading(this);
                    actionVerify(mOrderInfo.orderItemList);
                }

                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(mOrderLinearLayout.getWindowToken(), 0);

                break;
        }
    }

    /**
     * 核销验证
     *
     * @param list
     * @return
     */
    private boolean validate(List<VelmerioOrder.OrderItemList> list) {
        // Every item is checked instead of stopping at the first failure, so all errors appear at
        // once. Filled items have their message cleared so old errors disappear. A value of only
        // spaces counts as missing.
        boolean isOk = true;
        for (VelmerioOrder.OrderItemList orderItem : list) {
            if (orderItem.productMisNo == null || orderItem.productMisNo.trim().equals("")) {
                orderItem.errorMsg = "请输入MIS货号";
                isOk = false;
            } else {
                orderItem.errorMsg = null;
            }
        }

        refreshOrder();

        return isOk;
    }

    /**
     * 刷新订单项
     */
    private void refreshOrder() {
        // Pairs container child i with list item i; a non-null errorMsg shows the row's error
        // text, and null hides it with GONE.
        int len = mOrderLinearLayout.getChildCount();
        List<VelmerioOrder.OrderItemList> list = mAdapter.getData();
        View item;
        TextView errorMsg;
        for (int i = 0; i < len; i++) {
            item = mOrderLinearLayout.getChildAt(i);
            errorMsg = (TextView) item.findViewById(R.id.error_msg);

            if (list.get(i).errorMsg != null) {
                errorMsg.setText(list.get(i).errorMsg);
                errorMsg.setVisibility(View.VISIBLE);
            } else {
                errorMsg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 核销
     */
    private void actionVerify(List<VelmerioOrder.OrderItemList> list) {
        VerifyOrderHttpReq verifyOrderHttpReq = new VerifyOrderHttpReq(this);
        BaseParams params = new BaseParams(mUser);
        // The ids come from the logged-in user and are sent along with the order id.
        params.put("sellerId", mUser.getSellerId());
        params.put("storeId", mUser.getStoreId());
        params.put("counterId", mUser.getCounterId());

        params.put("orderId", mOrderInfo.id);


        // Keys are item ids as strings and values are MIS numbers, e.g. items 5 and 7 with A1 and
        // B2 give {"5":"A1","7":"B2"}. A repeated id keeps the last MIS number.
        Map<String, String> map = new HashMap<String, String>();
        for (VelmerioOrder.OrderItemList orderItem : list) {
            map.put(String.valueOf(orderItem.id), orderItem.productMisNo);
        }
        params.put("productJson", JSON.toJSONString(map));
        addRequestHandle(verifyOrderHttpReq.verifyOrder(this, params));
    }

    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object datas) {
        // The loading indicator is closed for every reply before the request code is checked.
        dismissLoading();

        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_TGOU_ORDER_VERIFY:
                BaseVo baseVo = (BaseVo) datas;
                // Codes other than 0, 1 and -1 get no further action.
                switch (baseVo.code) {
                    case 0:
                        // 核销成功
                        startActivity(new Intent(this, VerifyOrderResultAct.class));

                        break;
                    case 1:
                        // 核销失败

                        String[] errors = baseVo.message.split(",");

                        // The message is read as a comma-separated list of rejected MIS numbers,
                        // and each item whose MIS number equals an entry is marked invalid. E.g.
                        // "A1,C3" flags only the item holding A1. Matching is exact, so a space
                        // after a comma stops a match. Unlisted items keep the null message set by
                        // validate.
                        for (int i = 0; i < mOrderInfo.orderItemList.size(); i++) {
                            VelmerioOrder.OrderItemList orderItem = mOrderInfo.orderItemList.get(i);

                            for (String missNo : errors) {
                                if (orderItem.productMisNo.equals(missNo)) {
                                    orderItem.errorMsg = "MIS货号无效";
                                }
                            }
                        }
                        refreshOrder();
                        showLongToast("核销失败");
                        break;
                    case -1:
                        //离线
                        showLongToast(baseVo.message);
                        // Offline: the message is shown, and after 2000 ms VelmerioOrderAct opens
                        // with CLEAR_TOP, which removes the activities above an existing instance
                        // of it from the stack.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(OrderVerificationAct.this, VelmerioOrderAct.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                        }, 2000);

                        break;
                }
                break;

        }

    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        // Any network failure closes the loading indicator and shows the shared network error
        // text.
        dismissLoading();
        showShortToast(getResources().getString(R.string.net_error_msg));
    }
}
