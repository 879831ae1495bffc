/*
 * Rows are bound from the product list plus two pieces of adapter state: the id of the one
 * expanded product and a per-id cache of attribute choosers. A tap on a row flips mExpandedId and
 * rebinds every row, so the chooser appears only under the expanded product. The confirm button
 * checks the chooser's SKU against the product's SKU list and stock, then writes the selection
 * onto the product and finishes the activity with it.
 */
package com.velmerio.guider.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.MethodUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子小票：搜索到的专柜商品，选择属性后带回开单页
 * <p>
 * A tap on a product opens its attribute choice (one FlowRadioButtonAdapter per product, built
 * from its SKUs, with the stock of the current choice); "确定" returns the product with
 * selectSkuId, selectAttrMap and selectAttrQty set as the result "counterProduct" and closes the
 * screen. Only one product is open at a time. The list view argument is not needed: rows are
 * bound through the adapter alone.
 */
public class SearchTicketAdapter extends BaseAdapter {

	private Activity mAct;
	private LayoutInflater mInflater;
	private List<CounterProduct> mCounterProducts;
	private int mFlowWidth;
	private int mImageSize;
	/** 展开属性选择的商品id，-1为无 */
	private long mExpandedId = -1;
	/** 每个商品的属性选择，按商品id保存，行复用时不丢失 */
	private Map<Long, FlowRadioButtonAdapter> mFlowAdapters = new HashMap<Long, FlowRadioButtonAdapter>();

	public SearchTicketAdapter(Activity act, ListView listView, List<CounterProduct> counterProducts, int width) {
		mAct = act;
		mInflater = LayoutInflater.from(act);
		mCounterProducts = counterProducts;
		// The value buttons get the screen width less the 10dp side paddings of item_flow_radio_button.
		mFlowWidth = width - SizeUtil.dip2px(act, 20);
		mImageSize = SizeUtil.dip2px(act, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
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
			convertView = mInflater.inflate(R.layout.item_search_ticket, parent, false);
			holder = new ViewHolder();
			holder.layoutProduct = (LinearLayout) convertView.findViewById(R.id.layout_product);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvStock = (TextView) convertView.findViewById(R.id.tv_stock);
			holder.layoutSku = (LinearLayout) convertView.findViewById(R.id.layout_sku);
			holder.lvSku = (ListView) convertView.findViewById(R.id.lv_sku);
			holder.btnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CounterProduct counterProduct = getItem(position);

		ImageUtil.setProductImage(mAct, counterProduct.imageUrl, mImageSize, holder.img);

		holder.tvName.setText(StringUtil.getProductName(counterProduct));
		// The style-number line is blank when the product or its barcode is missing, so a recycled
		// row never keeps a previous barcode.
		holder.tvBarcode.setText(counterProduct.product == null || TextUtils.isEmpty(counterProduct.product.barcode)
				? "" : "款号：" + counterProduct.product.barcode);
		// 天狗价大于0时显示天狗价，否则显示吊牌价
		holder.tvPrice.setText(StringUtil.getRmbText(mAct, MethodUtil.getSellingPrice(counterProduct)));
		// This is the product's stockQty; the stock of one SKU is checked only on confirm.
		holder.tvStock.setText("库存：" + counterProduct.stockQty);

		// Only the expanded row gets an adapter; collapsed rows drop theirs with setAdapter(null),
		// so a recycled row never shows another product's chooser.
		if (counterProduct.id == mExpandedId) {
			holder.layoutSku.setVisibility(View.VISIBLE);
			FlowRadioButtonAdapter flowAdapter = getFlowAdapter(counterProduct, position);
			holder.lvSku.setAdapter(flowAdapter);
		} else {
			holder.layoutSku.setVisibility(View.GONE);
			holder.lvSku.setAdapter(null);
		}

		holder.layoutProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the open product closes it (-1); tapping any other opens it and closes
				// the first, and the full rebind redraws both rows.
				mExpandedId = counterProduct.id == mExpandedId ? -1 : counterProduct.id;
				notifyDataSetChanged();
			}
		});
		holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up by product id, so confirm reads the same chooser the user set while
				// the row was open.
				selectCounterProduct(counterProduct, getFlowAdapter(counterProduct, position));
			}
		});

		return convertView;
	}

	/**
	 * 商品的属性选择，首次使用时由其SKU生成
	 */
	private FlowRadioButtonAdapter getFlowAdapter(CounterProduct counterProduct, int position) {
		// Keyed by product id rather than row, so a choice survives scrolling and collapsing; the
		// position is recorded only when the chooser is first built.
		FlowRadioButtonAdapter flowAdapter = mFlowAdapters.get(counterProduct.id);
		if (flowAdapter == null) {
			// A null SKU list becomes an empty one, giving a chooser with no attribute rows.
			List<Sku> skus = counterProduct.mallActivitySkuMessageList == null ? new ArrayList<Sku>()
					: counterProduct.mallActivitySkuMessageList;
			flowAdapter = new FlowRadioButtonAdapter(mAct, getFlowData(skus), mFlowWidth, skus);
			flowAdapter.setItemId(position);
			mFlowAdapters.put(counterProduct.id, flowAdapter);
		}
		return flowAdapter;
	}

	/**
	 * 每个属性一行：属性名 -> 各SKU中出现的属性值（按出现顺序，不重复）
	 */
	public static List<Map<String, Object>> getFlowData(List<Sku> skus) {
		// Example: SKUs {颜色=红, 尺码=M}, {颜色=红, 尺码=L}, {颜色=蓝, 尺码=M} give the rows [{颜色=[红, 蓝]},
		// {尺码=[M, L]}]; the name order within one SKU follows its map's iteration order.
		Map<String, List<String>> attrs = new LinkedHashMap<String, List<String>>();
		for (Sku sku : skus) {
			if (sku.skuAttrMap == null) {
				continue;
			}
			for (Map.Entry<String, String> entry : sku.skuAttrMap.entrySet()) {
				List<String> values = attrs.get(entry.getKey());
				if (values == null) {
					values = new ArrayList<String>();
					attrs.put(entry.getKey(), values);
				}
				if (!values.contains(entry.getValue())) {
					values.add(entry.getValue());
				}
			}
		}
		List<Map<String, Object>> flowData = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<String>> entry : attrs.entrySet()) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put(entry.getKey(), entry.getValue());
			flowData.add(row);
		}
		return flowData;
	}

	/**
	 * 确定所选SKU并把商品带回开单页
	 */
	private void selectCounterProduct(CounterProduct counterProduct, FlowRadioButtonAdapter flowAdapter) {
		List<Sku> skus = counterProduct.mallActivitySkuMessageList;
		// Checks run in order: any SKUs at all, then a complete choice, then stock; each failure
		// shows a toast and leaves the screen open.
		if (skus == null || skus.size() == 0) {
			Toast.makeText(mAct, "该商品没有可售的SKU", Toast.LENGTH_SHORT).show();
			return;
		}
		Sku selected = null;
		// A chooser with no rows means no SKU carried attributes, since getFlowData built it from
		// this same list, so the first SKU is taken.
		if (flowAdapter.getCount() == 0) {
			// 无销售属性的商品只有一个默认SKU
			selected = skus.get(0);
		} else {
			int skuId = flowAdapter.getSelectSkuId();
			// The loop does not stop at the first match, so if ids repeat, the last matching SKU
			// is used.
			for (Sku sku : skus) {
				if (sku.id == skuId) {
					selected = sku;
				}
			}
			if (selected == null) {
				Toast.makeText(mAct, "请选择完整的商品属性", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// A null qty counts as 0, and a null state passes; only a set state other than 1 blocks
		// the sale. Example: qty 3 with state 0 is refused, while qty 3 with state null is
		// accepted.
		int qty = selected.qty == null ? 0 : selected.qty;
		if (qty <= 0 || (selected.state != null && selected.state != 1)) {
			Toast.makeText(mAct, "该SKU暂无库存", Toast.LENGTH_SHORT).show();
			return;
		}

		counterProduct.selectSkuId = selected.id;
		// The fields are written onto the shared product object itself before it goes into the
		// result Intent.
		counterProduct.selectAttrMap = flowAdapter.getSelectAttrMap();
		counterProduct.selectAttrQty = qty;

		Intent data = new Intent();
		data.putExtra("counterProduct", counterProduct);
		mAct.setResult(Activity.RESULT_OK, data);
		// finish follows setResult, so the calling screen receives RESULT_OK with the product
		// under "counterProduct".
		mAct.finish();
	}

	public final class ViewHolder {
		public LinearLayout layoutProduct;	// 商品信息，点击展开/收起属性选择
		public ImageView img;
		public TextView tvName;
		public TextView tvBarcode;
		public TextView tvPrice;
		public TextView tvStock;
		public LinearLayout layoutSku;		// 属性选择
		public ListView lvSku;
		public Button btnConfirm;
	}
}
