/*
 * Keeps the editable list of products for a new electronic ticket and submits it. Rows change
 * their quantity through plus and minus buttons, delete themselves, and write a typed price back
 * through a per-row PriceWatcher; each of these ends in refreshTotal, which recomputes the
 * footer's piece count and amount from mCounterProducts. addReceiptOrder checks every price, sends
 * the items as one JSON array, and the adapter itself receives the HTTP callbacks, showing and
 * hiding one shared LoadingDialog around the request. The product list belongs to the caller and
 * is changed in place.
 */
package com.velmerio.guider.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velmerio.guider.R;
import com.velmerio.guider.act.SmallTicketCreateSuccessAct;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.AddReceiptOrderHttpReq;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.CounterProductList;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.AddReceiptOrderVo;
import com.velmerio.guider.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子小票：所选商品的数量与价格
 * <p>
 * Each product picked on the search screen becomes a row with its chosen attributes, a quantity
 * (1 up to the stock of the chosen SKU, selectAttrQty) and an editable price (selectPrice, the tgou
 * price or else the tag price at first). The adapter adds a footer to the list with the totals and
 * the button that creates the ticket (1027); on success SmallTicketCreateSuccessAct shows the
 * ticket code and this screen closes.
 */
public class SmallTicketQtyPriceAdapter extends BaseAdapter implements BaseHttpRequest.HttpResponseInterface {

	private Activity mAct;
	private LayoutInflater mInflater;
	private List<CounterProduct> mCounterProducts;
	private User mUser;
	private ListView mListView;
	private int mImageSize;
	/**
	 * Footer views written by refreshTotal; they are assigned in the constructor before its first
	 * refreshTotal call, which needs them to be non-null.
	 */
	private TextView mTvTotalNum;
	private TextView mTvTotalAmount;
	protected LoadingDialog mLoading;

	public SmallTicketQtyPriceAdapter(Activity act, List<CounterProduct> counterProducts, User user, ListView listView) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mCounterProducts = counterProducts;
		mUser = user;
		mListView = listView;
		mImageSize = SizeUtil.dip2px(act, ImageUrlUtils.COLUMNWIDTHLITTLEDP);

		// 合计与生成小票按钮
		View footer = mInflater.inflate(R.layout.item_small_ticket_submit, mListView, false);
		mTvTotalNum = (TextView) footer.findViewById(R.id.tv_total_num);
		mTvTotalAmount = (TextView) footer.findViewById(R.id.tv_total_amount);
		Button btnSubmit = (Button) footer.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addReceiptOrder();
			}
		});
		// The footer is added as not selectable, so taps on it reach no item click listener; only
		// its own button acts.
		mListView.addFooterView(footer, null, false);
		// Shows totals for whatever the passed list already holds, e.g. "共 0 件" and a zero amount
		// for an empty list.
		refreshTotal();
	}

	/**
	 * 添加一件所选商品；同一商品同一SKU再次添加时数量加一
	 */
	public void addCounterProduct(CounterProduct counterProduct) {
		// A product counts as already added when both id and selectSkuId match; then only its
		// quantity grows, capped by the SKU stock, e.g. with selectNum 3 and selectAttrQty 3 a
		// repeated add shows the stock toast and the count stays 3.
		for (CounterProduct added : mCounterProducts) {
			if (added.id == counterProduct.id && added.selectSkuId == counterProduct.selectSkuId) {
				if (added.selectNum < added.selectAttrQty) {
					added.selectNum++;
				} else {
					Toast.makeText(mAct, "库存不足", Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged();
				return;
			}
		}
		// A newly added row starts at one piece, whatever selectNum the product carried in.
		counterProduct.selectNum = 1;
		if (TextUtils.isEmpty(counterProduct.selectPrice)) {
			// A price already set is kept; otherwise the selling price is stored without trailing
			// zeros, so 199.00 becomes "199" and 19.90 becomes "19.9"; a null price leaves it
			// empty, which refreshTotal skips and addReceiptOrder rejects.
			BigDecimal price = MethodUtil.getSellingPrice(counterProduct);
			counterProduct.selectPrice = price == null ? "" : price.stripTrailingZeros().toPlainString();
		}
		mCounterProducts.add(counterProduct);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Every change routed through this method also redraws the footer totals; a change made to
		// the list without calling it leaves the totals stale.
		super.notifyDataSetChanged();
		refreshTotal();
	}

	@Override
	public int getCount() {
		return mCounterProducts == null ? 0 : mCounterProducts.size();
	}

	@Override
	public CounterProduct getItem(int position) {
		return mCounterProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_small_ticket_qty_price, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAttr = (TextView) convertView.findViewById(R.id.tv_attr);
			holder.tvStock = (TextView) convertView.findViewById(R.id.tv_stock);
			holder.btnMinus = (Button) convertView.findViewById(R.id.btn_minus);
			holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_quantity);
			holder.btnPlus = (Button) convertView.findViewById(R.id.btn_plus);
			holder.etPrice = (EditText) convertView.findViewById(R.id.et_price);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
			// One watcher per row view, attached once when the view is created; rebinding only
			// swaps the product it writes to, so recycling never stacks several watchers on one
			// field.
			holder.priceWatcher = new PriceWatcher();
			holder.etPrice.addTextChangedListener(holder.priceWatcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CounterProduct counterProduct = getItem(position);

		ImageUtil.setProductImage(mAct, counterProduct.imageUrl, mImageSize, holder.img);

		holder.tvName.setText(StringUtil.getProductName(counterProduct));
		holder.tvAttr.setText(StringUtil.getAttrText(counterProduct.selectAttrMap));
		holder.tvStock.setText("库存：" + counterProduct.selectAttrQty);
		holder.tvQuantity.setText(String.valueOf(counterProduct.selectNum));

		// The watcher is detached from any product while the stored price is put back in the field.
		holder.priceWatcher.counterProduct = null;
		// setText fires afterTextChanged at once; because the watcher's product is null at this
		// moment, that call does nothing, so the product that used this recycled row before is not
		// given this row's price.
		holder.etPrice.setText(counterProduct.selectPrice == null ? "" : counterProduct.selectPrice);
		holder.priceWatcher.counterProduct = counterProduct;

		// The listeners are set on each bind and capture the product rather than the position, so
		// a recycled row acts on the product it currently shows.
		holder.btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never goes below 1 here; removing a product is left to the delete
				// button.
				if (counterProduct.selectNum > 1) {
					counterProduct.selectNum--;
					notifyDataSetChanged();
				}
			}
		});
		holder.btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (counterProduct.selectNum < counterProduct.selectAttrQty) {
					counterProduct.selectNum++;
					notifyDataSetChanged();
				} else {
					Toast.makeText(mAct, "库存不足", Toast.LENGTH_SHORT).show();
				}
			}
		});
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the first list element equal to this product, then redraws rows and
				// totals.
				mCounterProducts.remove(counterProduct);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * 输入的价格写回商品并更新合计
	 */
	private class PriceWatcher implements TextWatcher {

		CounterProduct counterProduct;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Null only while getView is putting a stored price into the field.
			if (counterProduct != null) {
				// The text is stored trimmed even if it is not a number; only the totals are
				// redrawn, not the rows, since rebinding would call setText on the field that is
				// being typed in.
				counterProduct.selectPrice = s.toString().trim();
				refreshTotal();
			}
		}
	}

	/**
	 * 价格无法解析时返回null
	 */
	private BigDecimal parsePrice(String price) {
		// Null or empty text gives null, and text such as "abc" fails in the BigDecimal
		// constructor and also gives null; a negative value like "-5" parses and is left for the
		// caller to reject.
		if (TextUtils.isEmpty(price)) {
			return null;
		}
		try {
			return new BigDecimal(price);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void refreshTotal() {
		int num = 0;
		BigDecimal amount = BigDecimal.ZERO;
		// Example: prices "19.9" × 2 and "5" × 1 give 3 pieces and 44.8; a row with an unparsable
		// price adds its pieces to the count but nothing to the amount.
		for (CounterProduct counterProduct : mCounterProducts) {
			num += counterProduct.selectNum;
			BigDecimal price = parsePrice(counterProduct.selectPrice);
			if (price != null) {
				amount = amount.add(price.multiply(new BigDecimal(counterProduct.selectNum)));
			}
		}
		mTvTotalNum.setText("共 " + num + " 件");
		// The amount is rounded half up to two places, so 44.8 shows as 44.80 and 0.333 × 3 =
		// 0.999 shows as 1.00.
		mTvTotalAmount.setText(mAct.getString(R.string.rmb) + amount.setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	/**
	 * 生成小票
	 */
	private void addReceiptOrder() {
		if (mCounterProducts.size() == 0) {
			Toast.makeText(mAct, "请先添加商品", Toast.LENGTH_SHORT).show();
			return;
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (CounterProduct counterProduct : mCounterProducts) {
			BigDecimal price = parsePrice(counterProduct.selectPrice);
			// Stops at the first product whose price is missing, unparsable, zero or negative;
			// nothing is sent, and the products before it are left unchanged.
			if (price == null || price.compareTo(BigDecimal.ZERO) <= 0) {
				Toast.makeText(mAct, "请输入“" + StringUtil.getProductName(counterProduct) + "”的价格", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("activityProductId", counterProduct.id);
			item.put("skuId", counterProduct.selectSkuId);
			item.put("quantity", counterProduct.selectNum);
			// toPlainString keeps exponent notation out of the request, e.g. a typed "1E+2" is
			// sent as "100".
			item.put("price", price.toPlainString());
			items.add(item);
		}

		showLoading();
		AddReceiptOrderHttpReq httpReq = new AddReceiptOrderHttpReq(this);
		BaseParams params = new BaseParams(mUser);
		params.put("storeId", mUser.getStoreId());
		params.put("counterId", mUser.getCounterId());
		// All items travel as one JSON array string under a single parameter, built only after
		// every price has passed the check above.
		params.put("receiptOrderItem", JSON.toJSONString(items));
		HandleManager.getInstance().addHandle(httpReq.post(mAct, params), mAct);
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		// The dialog is closed before the response is examined, whatever the request code.
		dismissLoading();
		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_ADDRECEIPTORDER:
				AddReceiptOrderVo vo = (AddReceiptOrderVo) obj;
				if (vo.success && vo.data != null && !StringUtil.isEmpty(vo.data.receiptNo)) {
					CounterProductList counterProductList = new CounterProductList();
					// The list is copied, so the bundle holds its own list rather than the
					// adapter's mCounterProducts.
					counterProductList.data = new ArrayList<CounterProduct>(mCounterProducts);
					Intent intent = new Intent(mAct, SmallTicketCreateSuccessAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("counterProducts", counterProductList);
					bundle.putString("smallTicketCode", vo.data.receiptNo);
					intent.putExtras(bundle);
					mAct.startActivity(intent);
					// The ticket exists now; leaving this screen keeps it from being sent twice.
					mAct.finish();
				} else {
					// The server's message is preferred, with the generic network text as
					// fallback; the screen and its products stay, so the ticket can be submitted
					// again.
					Toast.makeText(mAct, StringUtil.isEmpty(vo.message) ? mAct.getString(R.string.net_error_msg)
							: vo.message, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		dismissLoading();
		// Any failure keeps the list and its prices as they were, leaving a retry to the user.
		Toast.makeText(mAct, mAct.getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
	}

	private void showLoading() {
		// One dialog is created on first use and reused for later submissions.
		if (mLoading == null) {
			mLoading = new LoadingDialog(mAct);
		}
		mLoading.show();
	}

	private void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView tvName;
		public TextView tvAttr;
		public TextView tvStock;
		public Button btnMinus;
		public TextView tvQuantity;
		public Button btnPlus;
		public EditText etPrice;		// 小票价
		public Button btnDelete;
		private PriceWatcher priceWatcher;
	}
}
