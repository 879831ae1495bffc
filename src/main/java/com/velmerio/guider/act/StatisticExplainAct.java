/*
 * Shows a fixed, read-only list of explanations for shop statistics terms, each a title plus a
 * description, in a ListView. onCreate fills mDatas through setData before the inner adapter is
 * attached. The adapter reads mDatas directly as its backing list, so rows appear in the order
 * setData adds them. ViewHolder keeps each row's two TextViews on the recycled row view.
 */
package com.velmerio.guider.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmerio.guider.R;

import java.util.ArrayList;
import java.util.List;

public class StatisticExplainAct extends BaseAct{
	private ListView mListView;
	private StatisticExplainAdapter mAdapter;
	/**数据实体**/
	List<StatisticExplainData> mDatas = new ArrayList<StatisticExplainData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_statistic_explain);
		// Runs before iniViews attaches the adapter, so all eleven entries are already in mDatas
		// when the ListView first asks for its count.
		setData();
		getViews();
		iniViews();
	}

	@Override
	public void getViews() {
		mListView = (ListView) findViewById(R.id.statistic_explain_list);
	}

	@Override
	public void iniViews() {
		setActionBarTitle("说明");
		mAdapter = new StatisticExplainAdapter(StatisticExplainAct.this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only appends, so calling it a second time would show every entry twice.
	 */
	public void setData(){
		StatisticExplainData explainData = new StatisticExplainData();
		explainData.title = "昨日：";
		explainData.content = "上个自然日，如今天7月14日，则昨日为7月13日的数据；";
		mDatas.add(explainData);
		
		// A new instance is needed for each entry; reusing the previous object would make every
		// list slot point at one object holding the last title and content.
		explainData = new StatisticExplainData();
		explainData.title = "本周：";
		explainData.content = "当前自然周，从本周一到周日的累计数据，如今天周三，则统计的数据位周一和周二的总数据；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "本月：";
		explainData.content = "当前自然月，从本月1号到本月最后一天的累计数据，如今天是7月14日，则统计的数据位7月1日至7月13日的总数据；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "访客数：";
		explainData.content = "访问您狗店的用户总数；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "浏览量：";
		explainData.content = "您狗店页面被浏览的总数量；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "订单总数：";
		explainData.content = "相应时间范围内产生的订单数量，包含支付和未支付的订单数，但不包括已取消的订单数；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "订单总金额：";
		explainData.content = "相应时间范围内产生的订单总金额，包含支付和未支付的订单金额，但不包括已取消的订单金额；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "已支付订单数：";
		explainData.content = "相应时间范围内产生的已支付订单总数，如：线上支付完成订单数和到店支付完成订单数的总数量；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "已支付订单金额：";
		explainData.content = "相应时间范围内产生的已支付订单总金额，如：线上支付完成订单金额和到店支付完成订单金额的总额；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "在售商品数：";
		explainData.content = "线上销售商品（已上架商品）的数量；";
		mDatas.add(explainData);
		
		explainData = new StatisticExplainData();
		explainData.title = "新增商品数：";
		explainData.content = "新上架的商品数，为审核通过的，如前天在售10款商品，昨天新上架了2款，下架了1款商品，则新增商品数为2。";
		mDatas.add(explainData);
	}
	
	class StatisticExplainData{
		public String title;
		public String content;
	}
	
	/**
	 * Cached on each row view through setTag, so a recycled row skips the findViewById lookups.
	 */
	final class ViewHolder {
		public TextView title;
		public TextView content;
	}
	
	class StatisticExplainAdapter extends BaseAdapter{
		private LayoutInflater mInflater;

		public StatisticExplainAdapter(Context context){
			// Inflater is taken once from the activity context and reused for every new row.
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id because the list never changes after setData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				// Inflated with a null parent, so layout_* attributes on the item layout's root
				// are not applied to the row.
				convertView = mInflater.inflate(R.layout.item_statistic_explain, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.statistic_explain_title);
				viewHolder.content = (TextView) convertView.findViewById(R.id.statistic_explain_content);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Bounds guard: with eleven entries, only positions 0 to 10 are bound.
			if(position <= mDatas.size()-1){
				final StatisticExplainData data = mDatas.get(position);
				// A null entry leaves the row's texts unchanged, which for a recycled row means
				// the previous row's text stays.
				if(data != null){
					viewHolder.title.setText(data.title);
					viewHolder.content.setText(data.content);
				}
			}
			return convertView;
		}
	}
}
