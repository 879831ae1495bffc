/*
 * Fills each row of a list of counter products with name, image, prices, barcode, stock and
 * buttons that depend on the product's state, then turns button taps into requests and screens.
 * Taps on the image, the sale button and the shortcut button open other activities directly. Taps
 * on the stock, edit and upload buttons go first through an HTTP request. The same row listener
 * receives the reply and opens SkuManageAct or UploadVelmerioAct. The caller's activity gets the
 * results through startActivityForResult. All row listeners share the mFlag field and one loading
 * dialog.
 */
package com.velmerio.guider.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.act.FullScreenImgAct;
import com.velmerio.guider.act.HangtagCameraAct;
import com.velmerio.guider.act.QrShowAct;
import com.velmerio.guider.act.ShortcutQrAct;
import com.velmerio.guider.act.SkuManageAct;
import com.velmerio.guider.act.UploadVelmerioAct;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryByCategoryCodeHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.ValidateSkuHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.vo.AttrQueryByCategoryCodeVo;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.widget.LoadingDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CounterProductAdapter extends BaseAdapter {

	private Activity mAct;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this empty list with the caller's own list, so getCount and getView
	 * read whatever the caller puts in that list.
	 */
	public List<CounterProduct> mCounterProductList = new ArrayList<CounterProduct>();
	/**
	 * Width in pixels, converted once from dp in the constructor. It is passed as both width and
	 * height when a row image is loaded.
	 */
	private int mColunWidth;
	private User mUser;
	protected LoadingDialog mLoading;
	/**
	 * All row listeners share this field. onClick sets it before the validate request is sent, and
	 * onHttpSuccess reads it to choose edit or upload. While it holds 0, a successful validation
	 * opens nothing.
	 */
	private int mFlag = 0;// 1=edit, 2=upload
	private static final int EDIT_TGOU = 1;
	private static final int UPLOAD_TGOU = 2;

	public CounterProductAdapter(Activity act, List<CounterProduct> counterProducts,
			User user) {
		mAct = act;
		mInflater = LayoutInflater.from(mAct);
		mCounterProductList = counterProducts;
		mColunWidth = SizeUtil.dip2px(act, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
		mUser = user;
	}
	@Override
	public int getCount() {
		return mCounterProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCounterProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a slot in the list rather than a product.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views are looked up once, and the
		// ViewHolder stored as the tag holds them for later binds.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_counter_product,
					null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvTgouPrice = (TextView) convertView
					.findViewById(R.id.tv_tgou_price);
			holder.tvBarCode = (TextView) convertView
					.findViewById(R.id.tv_barcode);
			holder.tvRemainQty = (TextView) convertView
					.findViewById(R.id.tv_remainqty);	
			
			holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_flag);
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			holder.btnRemainQtyMng = (Button) convertView
					.findViewById(R.id.btn_remainqty_manage);
			holder.btnEditTgou = (Button) convertView
					.findViewById(R.id.btn_edit_tgou);
			holder.btnUploadTgou = (Button) convertView
					.findViewById(R.id.btn_upload_tgou);
			holder.btnTgouSale = (Button) convertView
					.findViewById(R.id.btn_tgou_sale);
			holder.btnShortcutSale = (Button) convertView
					.findViewById(R.id.btn_shortcut_sale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the values of the item it held before, so every view below is
		// set again on each call, including visibility and listeners.
		final CounterProduct counterProduct = mCounterProductList.get(position);
		holder.tvName.setText(counterProduct.product.name);
		// The placeholder is set first so a recycled row does not keep showing the previous
		// product's picture while the new one loads. With no URL, the no_pic image is shown
		// instead.
		holder.img.setImageResource(R.drawable.instead);
		if(!TextUtils.isEmpty(counterProduct.imageUrl)){
			ImageUtil.setFtpImage(mAct, counterProduct.imageUrl, mColunWidth,mColunWidth, holder.img,R.drawable.instead, R.drawable.instead);
		}else{
			holder.img.setImageResource(R.drawable.no_pic);
		}
		// compareTo(...) == 1 holds only for values above zero. For example, 199.50 is rounded
		// half-up to 200 and shown after the rmb string. Null, zero and negative values show "--".
		if (counterProduct.originalPrice != null
				&& counterProduct.originalPrice.compareTo(BigDecimal.ZERO) == 1) {
			holder.tvPrice.setText(new StringBuilder()
					.append(mAct.getString(R.string.rmb))
					.append(counterProduct.originalPrice.setScale(
							0, BigDecimal.ROUND_HALF_UP))
					.toString());
		} else {
			holder.tvPrice.setText("--");
		}
		
		// The second price uses soldPrice when it is positive. Otherwise it falls back to
		// originalPrice whenever that is non-null, even if it is zero. So with a soldPrice of 0
		// and an originalPrice of 0, this view shows the rmb string and 0 while tvPrice shows
		// "--".
		if (counterProduct.soldPrice != null
				&& counterProduct.soldPrice.compareTo(BigDecimal.ZERO) == 1) {
			holder.tvTgouPrice.setText(new StringBuilder()
					.append(mAct.getString(R.string.rmb))
					.append(counterProduct.soldPrice.setScale(
							0, BigDecimal.ROUND_HALF_UP))
					.toString());
		}else if(counterProduct.originalPrice != null){
			holder.tvTgouPrice.setText(new StringBuilder()
					.append(mAct.getString(R.string.rmb))
					.append(counterProduct.originalPrice.setScale(
							0, BigDecimal.ROUND_HALF_UP))
					.toString());
		}else{
			holder.tvTgouPrice.setText("--");
		}
		
		holder.tvBarCode.setText(counterProduct.product.barcode);
		// 专柜库存 (the 4100 result from SkuManageAct changes it)
		holder.tvRemainQty.setText("余量：" + counterProduct.stockQty);
		// A new listener is made on each bind so that it captures the row's current position
		// rather than the position of the row the view held before recycling.
		holder.btnRemainQtyMng.setOnClickListener(new lvButtonListener(position));
		holder.btnEditTgou.setOnClickListener(new lvButtonListener(position));
		holder.btnUploadTgou.setOnClickListener(new lvButtonListener(position));
		
		holder.btnRemainQtyMng.setTag(Integer.valueOf(position));
		holder.btnEditTgou.setTag(Integer.valueOf(position));
		holder.btnUploadTgou.setTag(Integer.valueOf(position));
		
		// Buttons by state: "offline" hides the flag and the edit button and shows upload and
		// shortcut. Every other state shows the flag and edit. Of those, "onshelf" gets a blue
		// flag and the QR sale button, and the rest get a light-gray flag and the shortcut button.
		if(counterProduct.state.equals("offline")){
			holder.tvFlag.setVisibility(View.GONE);
			holder.btnEditTgou.setVisibility(View.GONE);
			holder.btnUploadTgou.setVisibility(View.VISIBLE);
			holder.btnTgouSale.setVisibility(View.GONE);
			holder.btnShortcutSale.setVisibility(View.VISIBLE);
		}else{
			holder.btnEditTgou.setVisibility(View.VISIBLE);
			holder.btnUploadTgou.setVisibility(View.GONE);
			holder.tvFlag.setVisibility(View.VISIBLE);
			if(counterProduct.state.equals("onshelf")){
				holder.tvFlag.setTextColor(mAct.getResources().getColor(R.color.blue));
				holder.tvFlag.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.counter_product_tgou_onshelf));
				holder.btnTgouSale.setVisibility(View.VISIBLE);
				holder.btnShortcutSale.setVisibility(View.GONE);
			}else{
				holder.tvFlag.setTextColor(mAct.getResources().getColor(R.color.light_gray));
				holder.tvFlag.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.counter_product_tgou_offshelf));
				holder.btnTgouSale.setVisibility(View.GONE);
				holder.btnShortcutSale.setVisibility(View.VISIBLE);
			}
		}
		
		holder.img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent imageIntent = new Intent(mAct , FullScreenImgAct.class);
				Image image = new Image();
				// The URL is passed as it stands, so an empty imageUrl still opens the full-screen
				// activity.
				image.url = counterProduct.imageUrl;
				imageIntent.putExtra("image",image);
				mAct.startActivity(imageIntent);
			}
		});
		
		holder.btnTgouSale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAct, QrShowAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("productName", counterProduct.productName);
				bundle.putLong("productId", counterProduct.id);
				bundle.putString("productBarcode" ,counterProduct.product.barcode);
				// String.valueOf turns a null soldPrice into the text "null", and a non-null one
				// into its BigDecimal toString form without rounding.
				bundle.putString("productPrice", String.valueOf(counterProduct.soldPrice));
				bundle.putString("productImgUrl",counterProduct.imageUrl);
				intent.putExtras(bundle);
				mAct.startActivity(intent);
			}
		});
		
		holder.btnShortcutSale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an image, the shortcut opens ShortcutQrAct under request code 4097. Without
				// one, it opens HangtagCameraAct in picture-only mode under 4098. Both pass the
				// position so the result can be matched to this row.
				if(!TextUtils.isEmpty(counterProduct.imageUrl)){
					Intent intent = new Intent(mAct , ShortcutQrAct.class);
					Bundle bundle = new Bundle();
					bundle.putLong("mallActivityProductId", counterProduct.id);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					mAct.startActivityForResult(intent, 4097);
				}else{
					Intent intent = new Intent(mAct , HangtagCameraAct.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("only_take_pic", true);
					bundle.putLong("mallActivityProductId", counterProduct.id);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					mAct.startActivityForResult(intent, 4098);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * One instance serves as both the click handler and the HTTP callback for a row, so the reply
	 * is handled with the same position that was captured when the row was bound.
	 */
	class lvButtonListener implements OnClickListener, BaseHttpRequest.HttpResponseInterface {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

			// The switch runs on the view id, so the one class handles the stock, edit and upload
			// buttons of a row.
			switch (v.getId()) {

			/***
			 * 余量管理按钮
			 */
			case R.id.btn_remainqty_manage:
				String state = mCounterProductList.get(position).state;
				// For the three pending states, changing stock is refused with a dialog and no
				// request is sent. Any other state requests the attributes of the product's
				// category.
				if (state.equals("pending") || state.equals("personPending")
						|| state.equals("storePending")) {
					AlertDialog alertDialog = DialogUtil
							.getAlertDialog(mAct,
									mAct.getResources().getString(R.string.counter_product_cannot_alter_sku));
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							mAct.getResources().getString(R.string.positive),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.show();
				} else {
					QueryByCategoryCodeHttpReq(
							mCounterProductList.get(position).product.categoryCode,
							mUser);
				}
				break;

			/**
			 * 修改天狗价按钮
			 */
			case R.id.btn_edit_tgou:
				// mFlag must be set before the request goes out, because the shared callback reads
				// it only when the reply arrives.
				mFlag = EDIT_TGOU;
				validateSkuHttpReq();
				break;

			/**
			 * 上传天狗价按钮
			 */
			case R.id.btn_upload_tgou:
				mFlag = UPLOAD_TGOU;
				validateSkuHttpReq();
				break;

			default:
				break;
			}

		}

		/**
		 * Shows the loading dialog, sends the product id with the user's store and counter ids,
		 * and registers the request handle with HandleManager against the activity.
		 */
		public void validateSkuHttpReq() {
			showLoading(mAct);
			ValidateSkuHttpReq httpReq = new ValidateSkuHttpReq(this);
			BaseParams params = new BaseParams(mUser);
			params.put("mallActivityProductId",
					mCounterProductList.get(position).id);
			params.put("storeId", mUser.getStoreId());
			params.put("counterId", mUser.getCounterId());
			HandleManager.getInstance().addHandle(
					httpReq.ValidateSku(mAct, params), mAct);
		}

		/**
		 * Sends the category code with the user's base parameters. The reply arrives in
		 * onHttpSuccess under the attribute-query request code.
		 */
		public void QueryByCategoryCodeHttpReq(String categoryCode, User user) {
			showLoading(mAct);
			QueryByCategoryCodeHttpReq httpReq = new QueryByCategoryCodeHttpReq(
					this);
			BaseParams params = new BaseParams(user);
			params.add("code", categoryCode);
			HandleManager.getInstance().addHandle(httpReq.get(mAct, params),
					mAct);
		}

		@Override
		public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
			// The dialog is dismissed before the request code is checked, so every reply closes
			// it.
			dismissLoading();
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_VALIDATE_SKU:
				BaseVo baseVo = (BaseVo) obj;
				if (baseVo != null && baseVo.success) {
					switch (mFlag) {
					case EDIT_TGOU:
						String state = mCounterProductList.get(position).state;
						// After validation passes, the edit path checks the pending states again
						// and shows its own refusal message. The upload path has no such check.
						if (state.equals("pending")
								|| state.equals("personPending")
								|| state.equals("storePending")) {
							AlertDialog alertDialog = DialogUtil
									.getAlertDialog(mAct,
											mAct.getResources().getString(R.string.counter_product_cannotedit));
							alertDialog
									.setButton(
											DialogInterface.BUTTON_NEGATIVE,
											mAct.getResources().getString(R.string.positive),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});
							alertDialog.show();
						} else {
							Intent intent = new Intent(mAct, UploadVelmerioAct.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("counterProduct", mCounterProductList.get(position));
							// type 1 opens the upload screen for editing and type 0 for uploading.
							// Both use request code 4099 and pass the row index back.
							bundle.putInt("type", 1);
							bundle.putInt("index", position);
							intent.putExtras(bundle);
							mAct.startActivityForResult(intent, 4099);
						}
						break;
					case UPLOAD_TGOU:
						Intent intent = new Intent(mAct, UploadVelmerioAct.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("counterProduct", mCounterProductList.get(position));
						bundle.putInt("type", 0);
						bundle.putInt("index", position);
						intent.putExtras(bundle);
						mAct.startActivityForResult(intent, 4099);
						break;
					}
				} else if (baseVo != null) {
					Toast.makeText(mAct, baseVo.message, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case RequestCode.HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE:
				AttrQueryByCategoryCodeVo attrQueryByCategoryCodeVo = (AttrQueryByCategoryCodeVo) obj;
				if (attrQueryByCategoryCodeVo != null
						&& attrQueryByCategoryCodeVo.success) {
					// SkuManageAct opens only when the category has at least one attribute. An
					// empty or null list shows a toast, and an unsuccessful reply shows nothing.
					if (attrQueryByCategoryCodeVo.data != null
							&& attrQueryByCategoryCodeVo.data.size() > 0) {
						Intent intent = new Intent(mAct, SkuManageAct.class);
						Bundle bundle = new Bundle();
						// The attribute list is cast to Serializable so it can be placed in the
						// Bundle.
						bundle.putSerializable("attributes", (Serializable) attrQueryByCategoryCodeVo.data);
						bundle.putSerializable("counterProduct", mCounterProductList.get(position));
						bundle.putInt("index", position);
						intent.putExtras(bundle);
						mAct.startActivityForResult(intent, 4100);
					} else {
						Toast.makeText(mAct, "此单品没有销售属性!",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			}
		}

		@Override
		public void onHttpFailure(int requestCode, int statusCode,
				Throwable error) {
			// Every request code gets the same network error toast, whatever the status or error.
			dismissLoading();
			Toast.makeText(
					mAct,
					mAct.getResources().getString(R.string.net_error_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the looked-up views of a row so that a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public TextView tvName; 			// 商品名称
		public TextView tvPrice;
		public TextView tvTgouPrice;		// 天狗价
		public TextView tvBarCode;
		public TextView tvRemainQty;
		public TextView tvFlag;				// 商品上下架标志加背景
		public ImageView img;
		public Button btnRemainQtyMng; 	// 余量管理按钮
		public Button btnEditTgou; 		// 修改天狗价按钮
		public Button btnUploadTgou; 		// 上传天狗价按钮 for offline counterProduct
		public Button btnTgouSale;			// 天狗价点击出二维码按钮
		public Button btnShortcutSale;		// 快捷开单按钮
	}

	/**
	 * The dialog is created on first use with the context given then, and reused for all later
	 * requests from any row.
	 */
	protected void showLoading(Context context) {
		if (mLoading == null) {
			mLoading = new LoadingDialog(context);
		}
		mLoading.show();
	}

	protected void dismissLoading() {
		// Does nothing if showLoading has never run.
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
}
