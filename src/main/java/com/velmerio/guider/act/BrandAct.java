/*
 * Screen that loads the brands for the logged-in user's store and counter, lists them, and returns
 * the tapped brand to the caller. onCreate checks the session first and stops early on a timeout;
 * otherwise it finds the list, sends the request, attaches the adapter and sets the item listener.
 * The response callback fills the shared list that the adapter reads. A tap hands the chosen Brand
 * back as the serializable extra "result" with RESULT_OK and finishes.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.BrandAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.BrandHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.Brand;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BrandVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表Act
 *
 */
public class BrandAct extends BaseAct implements AdapterView.OnItemClickListener,
		BaseHttpRequest.HttpResponseInterface, View.OnClickListener {
	
	private ListView mLvBrand;
	/**
	 * Shared with the adapter, which is notified after each append.
	 */
	private List<Brand> mBrandList = new ArrayList<Brand>();
	private BrandAdapter mBrandAdapter;
	
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_brand);
		
		setActionBarTitle("品牌");
		// On a timed-out session the screen returns before any view is looked up or any request is
		// sent.
		if (BaseApp.isLogout()) {
			this.showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
			return;
		} else {
			mUser = BaseApp.getLoginUser();
		}
		
		getViews();
		iniViews();
		setListeners();
	}

	@Override
	public void getViews() {
		mLvBrand = (ListView) findViewById(R.id.lv_brand);
	}

	@Override
	public void iniViews() {
		showLoading(this);
		
		BrandHttpReq httpReq = new BrandHttpReq(this);
		BaseParams params = new BaseParams(mUser);
		// Name and supplier go out as empty strings, while store and counter come from the
		// logged-in user.
		params.add("name", "");
		params.put("storeId", mUser.getStoreId());
		params.add("counterId", String.valueOf(mUser.getCounterId()));
		params.add("supplierId", "");
		
		addRequestHandle(httpReq.getBrandList(this, params));
		
		// The adapter reads mBrandList directly, so rows appear once onHttpSuccess appends to it.
		mBrandAdapter = new BrandAdapter(this, mBrandList);
		mLvBrand.setAdapter(mBrandAdapter);
	}
	
	@Override
	public void setListeners() {
		mLvBrand.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is marked as checked in the adapter before the same position picks the
		// Brand to return.
		mBrandAdapter.setCheckedPosition(position);
		
		Brand brand = mBrandList.get(position);
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("result", brand);
		resultIntent.putExtras(bundle);
		this.setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// The loading dialog is dismissed for every response before the request code is checked.
		dismissLoading();
		
		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_BRANDLIST :	// 品牌列表
				
				BrandVo brandVo = (BrandVo) obj;
				if (brandVo != null && brandVo.success) {
					
					if (brandVo.data != null) {
							mBrandList.addAll(brandVo.data);
							mBrandAdapter.notifyDataSetChanged();
					}
				} else {
					// A reply with success false shows its server message; a null reply or an
					// empty message falls back to the generic network error text.
					this.showShortToast(brandVo == null || StringUtil.isEmpty(brandVo.message) ? 
							getResources().getString(R.string.net_error_msg) : brandVo.message);
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		
		this.showShortToast(getResources().getString(R.string.net_error_msg));
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;

		default:
			break;
		}
	}
}
