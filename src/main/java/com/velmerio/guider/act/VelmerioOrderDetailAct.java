/*
 * Shows a read-only detail view of one store order passed in the "itemValue" extra, and lets staff
 * call the customer. onCreate runs iniDatas, getViews, iniViews and setListeners in that order,
 * because iniViews reads the mOrder set by iniDatas and writes into the views that getViews binds.
 * iniViews maps the order's payment, pickup and state codes to labels, sums the line items into a
 * goods total, splits discounts into shipping and other amounts, and hands the items to
 * VelmerioOrderInnerAdapter. Tapping the phone number opens a confirm dialog that places the call.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.VelmerioOrderInnerAdapter;
import com.velmerio.guider.store.VelmerioOrder;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.widget.MyListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VelmerioOrderDetailAct extends BaseAct {
 
	private TextView mOrderNo,mCreationTime,mTranNo,mCustomerPhone,mPayType,mState,mPickType,mTvSignTime,mTvCustomerName,mTvContact,mTvDeliverAdd,mTotalNum,mTotalAmount,mConcessionalAmount,mHintConcessionalAmount,mShipAmount,mPayAmount;
	private MyListView mProductList;
	private VelmerioOrderInnerAdapter mAdapter;
	private VelmerioOrder mOrder;
	/**
	 * Formats epoch-millisecond times such as createTime and endTime to minute precision in the
	 * device's default time zone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private LinearLayout mLayoutSignTime,mLayoutCustomerName,mLayoutContact,mLayoutDeliverAdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scroll_tgou_detail);
		
		iniDatas();
		getViews();
		iniViews();
		setListeners();
		
	}
	@Override
	public void iniDatas() {
		// mOrder must be non-null here, since iniViews dereferences it without a check.
		mOrder = (VelmerioOrder) getIntent().getSerializableExtra("itemValue");
	}
	@Override
	public void iniViews() {
		setActionBarTitle("订单详情");
		
		mOrderNo.setText(mOrder.id);
		
		// Shows "--" when there is no transaction record or its number is empty.
		if(null != mOrder.misTrans && !TextUtils.isEmpty(mOrder.misTrans.tranNo)){
			mTranNo.setText(mOrder.misTrans.tranNo);
		} else {
			mTranNo.setText("--");
		}
		mCreationTime.setText(format.format(new Date(mOrder.createTime)));
		mCustomerPhone.setText(mOrder.memberPhone);
		if(!mOrder.needPay){
			mPayType.setText("到店支付");
		} else {
			mPayType.setText("线上支付");
		}
		
		// receiveMethod 2 is pickup in store (0 home delivery, 1 express); any other value is
		// treated as delivery and reads deliveryAddress, which must then be non-null.
		if(mOrder.receiveMethod == 2){
			mPickType.setText("到店自提");
		} else {
			mPickType.setText("第三方物流");
			mLayoutCustomerName.setVisibility(View.VISIBLE);
			mLayoutContact.setVisibility(View.VISIBLE);
			mLayoutDeliverAdd.setVisibility(View.VISIBLE);
			
			mTvCustomerName.setText(mOrder.deliveryAddress.receiver);
			mTvContact.setText(mOrder.deliveryAddress.phone);
			mTvDeliverAdd.setText(mOrder.deliveryAddress.province+"省 "+mOrder.deliveryAddress.city+"市 "+mOrder.deliveryAddress.district+" "+mOrder.deliveryAddress.address);
		}
		
		// Each known state string gets its own label, and an unmatched state leaves the view's
		// layout text unchanged. Only "End" also reveals the sign-time row, which is filled from
		// endTime.
		String state = mOrder.state;
		if(state.equals("Waiting")){
			mState.setText("待付款");
		} else if(state.equals("Pending")){
			mState.setText("待审核");
		} else if(state.equals("Processing")){
			mState.setText("处理中");
		} else if(state.equals("Shipping")){
			mState.setText("待发货");
		} else if(state.equals("Shipped")){
			mState.setText("已发货");
		} else if(state.equals("End")){
			mState.setText("已签收");
			mLayoutSignTime.setVisibility(View.VISIBLE);
			mTvSignTime.setText(format.format(new Date(mOrder.endTime)));
		} else if(state.equals("Stockout")){
			mState.setText("已缺货");
		} else if(state.equals("Returned")){
			mState.setText("已退货");
		} else if(state.equals("Canceled")){
			mState.setText("已取消");
		} else if(state.equals("Abnormal")){
			mState.setText("订单异常");
		}
		
		// The item count row keeps its layout text when the order has no items.
		if(null != mOrder.orderItemList && mOrder.orderItemList.size() > 0){
			mTotalNum.setText("共 "+getProductNum(mOrder.orderItemList)+" 件");
		}
		
		// The goods total is the sum of price times quantity, skipping items with a null price or
		// a quantity of zero or less. For example 12.50 × 2 plus 3.00 × 1 gives 28.00.
		BigDecimal totalAmount = BigDecimal.ZERO;
		if(null != mOrder.orderItemList){
			for(VelmerioOrder.OrderItemList orderItemList:mOrder.orderItemList){
				if(null != orderItemList.price && orderItemList.quantity > 0){
					totalAmount = totalAmount.add(orderItemList.price.multiply(new BigDecimal(orderItemList.quantity)));
				}
			}
		}
		// setScale(2, ROUND_HALF_UP) fixes two decimals, so 28.005 would show as 28.01 after the
		// currency symbol.
		mTotalAmount.setText(getResources().getString(R.string.rmb)+totalAmount.setScale(2,BigDecimal.ROUND_HALF_UP));
		
		BigDecimal shipAmount = BigDecimal.ZERO;
		BigDecimal concessionalAmount = BigDecimal.ZERO;
		// The coupon hint appears only when the order has discounts. Types 1 and 5 add to the
		// shipping amount, types 3 and 4 add to the discount amount, and any other type is left
		// out of both.
		if(null != mOrder.orderPreferentialList && mOrder.orderPreferentialList.size()>0){
			mHintConcessionalAmount.setText("优惠（此订单已使用优惠券）");
			for(VelmerioOrder.OrderPreferential orderPreferential:mOrder.orderPreferentialList){
				if(orderPreferential.type == 1 || orderPreferential.type == 5){
					shipAmount = shipAmount.add(orderPreferential.amount);
				}
				if(orderPreferential.type == 3 || orderPreferential.type == 4){
					concessionalAmount = concessionalAmount.add(orderPreferential.amount);
				}
			}
		}
		mConcessionalAmount.setText(getResources().getString(R.string.rmb)+concessionalAmount.setScale(2,BigDecimal.ROUND_HALF_UP));
		mShipAmount.setText(getResources().getString(R.string.rmb)+shipAmount.setScale(2,BigDecimal.ROUND_HALF_UP));
		// The amount paid comes straight from the order's totalAmount, which must be non-null. It
		// is not recomputed from the goods total, discount or shipping shown above.
		mPayAmount.setText(getResources().getString(R.string.rmb)+mOrder.totalAmount.setScale(2,BigDecimal.ROUND_HALF_UP));
		
		// Without items no adapter is set and the product list stays empty.
		if(null != mOrder.orderItemList && mOrder.orderItemList.size()>0){
			mAdapter = new VelmerioOrderInnerAdapter(this,2,mOrder.orderItemList);
			mProductList.setAdapter(mAdapter);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.tv_customer_phone:
			alert();
			break;
		}
		// The base class's onClick also runs for every click, after the cases handled here.
		super.onClick(v);
	}
	
	@Override
	public void getViews() {
		mOrderNo = (TextView) findViewById(R.id.tv_order_no);
		mCreationTime = (TextView) findViewById(R.id.tv_creation_time);
		mTranNo = (TextView) findViewById(R.id.tv_tran_no);
		mCustomerPhone = (TextView) findViewById(R.id.tv_customer_phone);
		mPayType = (TextView) findViewById(R.id.tv_pay_type);
		mPickType = (TextView) findViewById(R.id.tv_pick_type);
		mState = (TextView) findViewById(R.id.tv_state);
		mProductList = (MyListView) findViewById(R.id.product_list);
		
		mLayoutSignTime = (LinearLayout) findViewById(R.id.layout_sign_time);
		mTvSignTime = (TextView) findViewById(R.id.tv_sign_time);
		
		mLayoutCustomerName = (LinearLayout) findViewById(R.id.layout_customer_name);
		mTvCustomerName = (TextView) findViewById(R.id.tv_customer_name);
		
		mLayoutContact = (LinearLayout) findViewById(R.id.layout_contact);
		mTvContact = (TextView) findViewById(R.id.tv_contact);
		
		mLayoutDeliverAdd = (LinearLayout) findViewById(R.id.layout_deliver_Add);
		mTvDeliverAdd = (TextView) findViewById(R.id.tv_deliver_Add);
		
		mTotalNum = (TextView) findViewById(R.id.tv_total_num);
		mTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
		mHintConcessionalAmount = (TextView) findViewById(R.id.tv_hint_concessional_amount);
		mConcessionalAmount = (TextView) findViewById(R.id.tv_concessional_amount);
		mShipAmount = (TextView) findViewById(R.id.tv_ship_amount);
		mPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
	}
	@Override
	public void setListeners() {
		mCustomerPhone.setOnClickListener(this);
	}
	
	/**
	 * Cancel only closes the dialog. Confirm places the call with ACTION_CALL, which dials
	 * directly and needs the CALL_PHONE permission.
	 */
	public void alert() {
		AlertDialog alertDialog = DialogUtil.getAlertDialog(this, "是否拨打顾客电话？");		
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mOrder.memberPhone));
				startActivity(intent);
			}
		});
		alertDialog.show();
	}
    
    /**
     * Adds up every item's quantity regardless of price, so quantities 2 and 1 give 3, shown as
     * the item count. Unlike the goods total, it also counts items with a null price or a
     * non-positive quantity.
     */
    private int getProductNum(List<VelmerioOrder.OrderItemList> orderItemLists){
    	int num = 0;
    	for(int i=0;i<orderItemLists.size();i++){
    		num = num + orderItemLists.get(i).quantity;
    	}
    	return num;
    }
}
