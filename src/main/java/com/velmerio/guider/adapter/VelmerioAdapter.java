/*
 * Lists tgou products as rows with image, name, state label, tgou price and stock, sales and view
 * counts. Each row's buttons follow its state: edit opens UploadVelmerioAct, and stock management
 * first asks for the category's sale attributes through a SkuQuery, opening SkuManageAct only when
 * some exist. Both screens are started from the activity for a result, carrying the product
 * converted by toCounterProduct and its index in this list. When built with a ProductFra the
 * adapter also owns the empty-tab header that setHeadViewVisibility adds to or removes from that
 * fragment's list.
 */
package com.velmerio.guider.adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.act.SkuManageAct;
import com.velmerio.guider.act.UploadVelmerioAct;
import com.velmerio.guider.act.VelmerioManageAct;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.fragment.ProductFra;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryByCategoryCodeHttpReq;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.vo.AttrQueryByCategoryCodeVo;
import com.velmerio.guider.vo.ProductQueryVo.ProductQuery.ProductDetail;
import com.velmerio.guider.widget.LoadingDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 天狗商品管理中一个状态页的商品列表（ProductFra）；搜索结果（VelmerioSearchAdapter）沿用同样的行。
 * 每行：上架商品可管理库存（SkuManageAct，请求码10）；审核中以外的商品可编辑（UploadVelmerioAct，请求码1）。
 * Both screens are started from the activity, so it gets the results (VelmerioManageAct, or the
 * search screen), with the index into this list. The list is held by reference: the caller notifies.
 * 状态页没有商品时列表头部显示空页，其按钮（btn_default）由ProductFra处理，去专柜商品上传天狗价。
 */
public class VelmerioAdapter extends BaseAdapter {

	private Activity mAct;
	private LayoutInflater mInflater;
	private List<ProductDetail> mTiangous;
	private User mUser;
	private ProductFra mFra;
	/**
	 * Set only by the ProductFra constructor; null for adapters built with the protected
	 * constructor.
	 */
	private View mHeadView;
	/**
	 * Image edge in pixels, converted from the small-column width in dp and used for both width
	 * and height.
	 */
	private int mColunWidth;
	protected LoadingDialog mLoading;

	public VelmerioAdapter(Activity act, List<ProductDetail> tiangous, User user, ProductFra fra) {
		this(act, tiangous, user);
		mFra = fra;
		// Inflated with the fragment's list as parent only to get layout params, without attaching
		// it; it joins the list only through setHeadViewVisibility.
		mHeadView = mInflater.inflate(R.layout.item_velmerio_empty_head, fra.getListView(), false);
		mHeadView.findViewById(R.id.btn_default).setOnClickListener(fra);
	}

	/**
	 * A list outside the state tabs (search results): no empty-tab header.
	 */
	protected VelmerioAdapter(Activity act, List<ProductDetail> tiangous, User user) {
		// mFra and mHeadView stay null on this path, so setHeadViewVisibility may only be called
		// on adapters made with the ProductFra constructor.
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mTiangous = tiangous;
		mUser = user;
		mColunWidth = SizeUtil.dip2px(act, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
	}

	/**
	 * Replaces the backing list; the caller notifies.
	 */
	public void setTiangous(List<ProductDetail> tiangous) {
		mTiangous = tiangous;
	}

	/**
	 * 改变一个商品的状态并刷新
	 */
	public void setOptNotifyDataSetChanged(String state, ProductDetail productDetail) {
		// The state is changed on the shared ProductDetail itself, so the same object held by the
		// caller changes too, and the row's label and buttons follow on redraw.
		productDetail.state = state;
		notifyDataSetChanged();
	}

	/**
	 * View.VISIBLE puts the empty-tab header at the top of the list, anything else takes it out.
	 * ProductFra shows it only while its list is empty, so it never shifts the rows' positions.
	 * It is not selectable, so a tap or long press on it reaches no item listener.
	 */
	public void setHeadViewVisibility(int visibility) {
		// Removing first means repeated VISIBLE calls still leave a single header, and removing a
		// header that is not in the list does nothing.
		ListView listView = mFra.getListView();
		listView.removeHeaderView(mHeadView);
		if (visibility == View.VISIBLE) {
			listView.addHeaderView(mHeadView, null, false);
		}
	}

	@Override
	public int getCount() {
		// No null check here: mTiangous must be a non-null list, including after setTiangous.
		return mTiangous.size();
	}

	@Override
	public Object getItem(int position) {
		return mTiangous.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_velmerio_product, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvSales = (TextView) convertView.findViewById(R.id.tv_sales);
			holder.btnSku = (Button) convertView.findViewById(R.id.btn_sku);
			holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductDetail productDetail = mTiangous.get(position);
		holder.tvName.setText(productDetail.productName);
		setState(holder.tvState, productDetail.state);
		holder.tvPrice.setText(getTgouPrice(productDetail.price));
		holder.tvSales.setText(new StringBuilder().append("库存 ").append(productDetail.stockQty)
				.append("  销量 ").append(productDetail.soldQty)
				.append("  浏览 ").append(productDetail.pv).toString());
		// An empty URL shows the fixed no-picture image; otherwise the FTP image loads at
		// mColunWidth square, with a placeholder while loading and an error image on failure.
		if (!TextUtils.isEmpty(productDetail.imageUrl)) {
			ImageUtil.setFtpImage(mAct, productDetail.imageUrl, mColunWidth, mColunWidth, holder.img,
					R.drawable.pic_placeholder, R.drawable.pic_error);
		} else {
			holder.img.setImageResource(R.drawable.no_pic);
		}

		// Products under review can be neither edited nor changed; only products on shelf have
		// their stock managed here, since VelmerioManageAct takes a product whose SKUs all went
		// off shelf out of the onshelf tab (the search screen marks its row off shelf).
		String state = productDetail.state;
		boolean pending = "pending".equals(state) || "personPending".equals(state)
				|| "storePending".equals(state);
		// Both visibilities are set on every bind because a recycled row may carry another
		// product's buttons.
		holder.btnEdit.setVisibility(pending ? View.GONE : View.VISIBLE);
		holder.btnSku.setVisibility("onshelf".equals(state) ? View.VISIBLE : View.GONE);

		holder.btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mAct, UploadVelmerioAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("counterProduct", toCounterProduct(productDetail));
				// type 1 and the row index are passed so the result handler can find and update
				// the same entry; the request code is 1.
				bundle.putInt("type", 1);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				mAct.startActivityForResult(intent, 1);
			}
		});
		holder.btnSku.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new SkuQuery per tap carries this row's position and product into the
				// response, independent of later rebinding of the row.
				new SkuQuery(position, productDetail).send();
			}
		});
		return convertView;
	}

	/**
	 * 查询分类的销售属性（1007），有属性时打开库存管理
	 */
	class SkuQuery implements BaseHttpRequest.HttpResponseInterface {
		private int position;
		private ProductDetail productDetail;

		SkuQuery(int position, ProductDetail productDetail) {
			this.position = position;
			this.productDetail = productDetail;
		}

		void send() {
			showLoading(mAct);
			QueryByCategoryCodeHttpReq httpReq = new QueryByCategoryCodeHttpReq(this);
			BaseParams params = new BaseParams(mUser);
			// The category code comes from the nested product, so productDetail.product must be
			// non-null for a stock-managed row.
			params.add("code", productDetail.product.categoryCode);
			HandleManager.getInstance().addHandle(httpReq.get(mAct, params), mAct);
		}

		@Override
		public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
			dismissLoading();
			AttrQueryByCategoryCodeVo vo = (AttrQueryByCategoryCodeVo) obj;
			// Three outcomes: attributes found opens SkuManageAct, a successful but empty answer
			// shows a toast, and a failed answer shows the server message if there is one.
			if (vo != null && vo.success) {
				if (vo.data != null && vo.data.size() > 0) {
					Intent intent = new Intent(mAct, SkuManageAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("attributes", (Serializable) vo.data);
					bundle.putSerializable("counterProduct", toCounterProduct(productDetail));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					mAct.startActivityForResult(intent, VelmerioManageAct.ACT_REQUEST_CODE_STOCKMNG);
				} else {
					Toast.makeText(mAct, "此单品没有销售属性!", Toast.LENGTH_SHORT).show();
				}
			} else if (vo != null && !TextUtils.isEmpty(vo.message)) {
				Toast.makeText(mAct, vo.message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
			dismissLoading();
			Toast.makeText(mAct, mAct.getResources().getString(R.string.net_error_msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 天狗商品转为上传/库存页面使用的专柜商品，id即mallActivityProductId
	 */
	private CounterProduct toCounterProduct(ProductDetail productDetail) {
		CounterProduct counterProduct = new CounterProduct();
		counterProduct.id = productDetail.id;
		counterProduct.fkProductId = productDetail.fkProductId;
		counterProduct.productName = productDetail.productName;
		counterProduct.imageUrl = productDetail.imageUrl;
		counterProduct.state = productDetail.state;
		// The tgou price becomes soldPrice and the original price is copied as is; fields not set
		// here keep CounterProduct's defaults.
		counterProduct.soldPrice = productDetail.price;
		counterProduct.originalPrice = productDetail.originalPrice;
		counterProduct.stockQty = productDetail.stockQty;
		counterProduct.product = productDetail.product;
		return counterProduct;
	}

	/**
	 * "天狗价 ￥199", rounded half up to whole units as the counter product list shows prices
	 */
	private String getTgouPrice(BigDecimal price) {
		if (price == null) {
			return "天狗价 --";
		}
		// Rounded half up to whole units: 199.5 shows as 200 and 199.4 as 199.
		return new StringBuilder().append("天狗价 ").append(mAct.getString(R.string.rmb))
				.append(price.setScale(0, BigDecimal.ROUND_HALF_UP)).toString();
	}

	private void setState(TextView tvState, String state) {
		int color;
		String text;
		if ("onshelf".equals(state)) {
			text = "已上架";
			color = R.color.blue;
		} else if ("pending".equals(state) || "personPending".equals(state)
				|| "storePending".equals(state)) {
			text = "待审核";
			color = R.color.gold;
		} else if ("rejected".equals(state)) {
			text = "审核失败";
			color = R.color.red;
		} else if ("offshelf".equals(state)) {
			text = "已下架";
			color = R.color.gray;
		} else if ("draft".equals(state)) {
			text = "草稿";
			color = R.color.bg_gray;
		} else {
			// Any state not listed is shown as its raw text on the gray background, and a null
			// state as empty text.
			text = state == null ? "" : state;
			color = R.color.gray;
		}
		tvState.setText(text);
		// The chosen value is a color resource id and is resolved to an actual color only here.
		tvState.setBackgroundColor(mAct.getResources().getColor(color));
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvState;		// 状态标签
		public TextView tvPrice;		// 天狗价
		public TextView tvSales;		// 库存、销量、浏览
		public Button btnSku;			// 库存管理
		public Button btnEdit;			// 编辑天狗商品
	}

	/**
	 * One dialog is created lazily and reused for all requests.
	 */
	protected void showLoading(Context context) {
		if (mLoading == null) {
			mLoading = new LoadingDialog(context);
		}
		mLoading.show();
	}

	protected void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
}
