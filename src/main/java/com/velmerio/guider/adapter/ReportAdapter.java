/*
 * Builds report rows, one metric per row, comparing getMy with the category average and showing
 * the counter rank, the rank change, a ring progress bar for the beat value, and the top counter
 * for that metric. Rows without data fall back to placeholder dashes whose labels are chosen by
 * position. Rows with data choose their labels from the report's type string. Tapping the champion
 * name opens WebviewAct on that counter's detail page.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.act.WebviewAct;
import com.velmerio.guider.common.CONFIG;
import com.velmerio.guider.db.model.ReportModel;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.widget.AnnularProgressBar;

import java.math.BigDecimal;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	private List<ReportModel> mReports;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ViewHolder mViewHolder;
	/**
	 * Currency prefix, read once from resources and put in front of amounts on the order-amount
	 * row.
	 */
	private String mRmb;
	
	public ReportAdapter(Context c,List<ReportModel> reportModels){
		this.mContext = c;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		mRmb = mContext.getString(R.string.rmb);
		mReports = reportModels;
	}
	@Override
	public int getCount() {
		return mReports.size();
	}

	@Override
	public Object getItem(int pos) {
		return mReports.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		// Every call inflates a new row and ignores convertView. So no click listener, drawable or
		// bar state carries over from another item, at the cost of a full inflate and lookup per
		// row.
		mViewHolder = new ViewHolder();
		convertView = mLayoutInflater.inflate(R.layout.item_report, null);
		mViewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
		mViewHolder.my = (TextView) convertView.findViewById(R.id.tv_my);
		mViewHolder.avg = (TextView) convertView.findViewById(R.id.tv_avg);
		mViewHolder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
		mViewHolder.rankChange = (TextView) convertView
				.findViewById(R.id.tv_rank_change);
		mViewHolder.bar = (AnnularProgressBar) convertView
				.findViewById(R.id.bar);

		mViewHolder.ChampionName = (TextView) convertView
				.findViewById(R.id.tv_champion_name);
		mViewHolder.ChampionValue = (TextView) convertView
				.findViewById(R.id.tv_champion_value);
		
		if(mViewHolder.bar!=null){
			mViewHolder.bar.setUnfinishedWidth(SizeUtil.dip2px(mContext, 3));
			mViewHolder.bar.setFinishedWidth(SizeUtil.dip2px(mContext, 3));
			mViewHolder.bar.setTextSize(SizeUtil.dip2px(mContext, 26));
			mViewHolder.bar.setPercentSize(SizeUtil.dip2px(mContext, 12));
			mViewHolder.bar.setHintSize(SizeUtil.dip2px(mContext, 12));
		}

		// On an empty list, size()-1 is -1, so any position returns the freshly inflated row
		// unbound.
		if (pos > mReports.size()-1)
			return convertView;
		final ReportModel report = mReports.get(pos);
		// 表示无数据
		if (report == null || report.getTimeStamp() == 0) {
			// A null report, or one whose timestamp is 0, shows dashes. The label is picked by
			// position, so this fallback expects rows in the order uv, pv, order count, order
			// amount, selling product. Positions 5 and up get no label.
			mViewHolder.avg.setText("同品类均值" + "— —");
			mViewHolder.my.setText("— —");
			if( pos == 0){
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.uv));
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.uv)
								+ "：" + "— —");
			}else if( pos == 1){
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.pv));
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.pv)
								+ "：" + "— —");
			}else if( pos == 2){
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.order_count));
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.order_count)
								+ "：" + "— —");
			}else if( pos == 3){
				// The amount row overwrites the plain dashes set above, so its placeholder also
				// carries the currency sign.
				mViewHolder.my.setText(mRmb+"— —");
				
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.order_amount));
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.order_amount)
								+ "：" + "— —");
			}else if( pos == 4){
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.selling_product));
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.selling_product)
								+ "：" + "— —");
			}
			
			// Rank and rank change use INVISIBLE rather than GONE, so they still take their space
			// in the row layout. The bar is switched to its error state.
			mViewHolder.rank.setVisibility(View.INVISIBLE);
			mViewHolder.rankChange.setVisibility(View.INVISIBLE);
			mViewHolder.bar.setmError(true);
			
			mViewHolder.ChampionName.setText("— —");

		} else {
			mViewHolder.avg.setText("同品类均值" + report.getAvg());
			mViewHolder.my.setText(report.getMy());

			// Labels here come from the type string, compared case-sensitively. A type matching
			// none of the five leaves the type label and the champion value at their layout
			// defaults, and sets no click listener.
			if (report.getType().equals("uv")) {
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.uv));
				mViewHolder.ChampionName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The link is the value CONFIG returns for the tgou key, followed by the
						// counter detail path with getFirstCounterId. The page title is the metric
						// label plus 冠军. The same pattern repeats for each type below.
						String path = CONFIG.getMetaDataString(mContext,"tgou") + "/counter/counterDetail.html?id="+report.getFirstCounterId();
						WebviewAct.actionStart(mContext, mContext.getResources().getString(R.string.uv) + "冠军", path);
					}
				});
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.uv)
								+ "：" + report.getFirst());
			} else if (report.getType().equals("pv")) {
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.pv));
				
				mViewHolder.ChampionName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path = CONFIG.getMetaDataString(mContext,"tgou") + "/counter/counterDetail.html?id="+report.getFirstCounterId();
						WebviewAct.actionStart(mContext, mContext.getResources().getString(R.string.pv) + "冠军", path);
					}
				});
				
				mViewHolder.ChampionValue
						.setText(mContext.getResources().getString(
								R.string.pv)
								+ "：" + report.getFirst());
			} else if (report.getType().equals("orderCount")) {
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.order_count));
				
				mViewHolder.ChampionName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path = CONFIG.getMetaDataString(mContext,"tgou") + "/counter/counterDetail.html?id="+report.getFirstCounterId();
						WebviewAct.actionStart(mContext, mContext.getResources().getString(R.string.order_count) + "冠军", path);
					}
				});
				
				mViewHolder.ChampionValue.setText(mContext.getResources()
						.getString(R.string.order_count)
						+ "：" + report.getFirst());
			} else if (report.getType().equals("orderAmount")) {

				// Only this row rounds to two decimals, half up, with the currency prefix; for
				// example, an average of 1234.5 shows as 1234.50. These texts replace the
				// unrounded ones set before the type check.
				mViewHolder.avg.setText("同品类均值"+mRmb+new BigDecimal(report.getAvg()).setScale(2, BigDecimal.ROUND_HALF_UP));
				mViewHolder.my.setText(mRmb+new BigDecimal(report.getMy()).setScale(2, BigDecimal.ROUND_HALF_UP));

				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.order_amount));
				
				mViewHolder.ChampionName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path = CONFIG.getMetaDataString(mContext,"tgou") + "/counter/counterDetail.html?id="+report.getFirstCounterId();
						WebviewAct.actionStart(mContext, mContext.getResources().getString(R.string.order_amount) + "冠军", path);
					}
				});
				
				mViewHolder.ChampionValue.setText(mContext.getResources()
						.getString(R.string.order_amount)
						+ "："
						+ mRmb
						+ new BigDecimal(report.getFirst()).setScale(2, BigDecimal.ROUND_HALF_UP));
			} else if (report.getType().equals("sellingProduct")) {
				mViewHolder.type.setText(mContext.getResources().getString(
						R.string.selling_product));
				
				mViewHolder.ChampionName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String path = CONFIG.getMetaDataString(mContext,"tgou") + "/counter/counterDetail.html?id="+report.getFirstCounterId();
						WebviewAct.actionStart(mContext, mContext.getResources().getString(R.string.selling_product) + "冠军", path);
					}
				});
				
				mViewHolder.ChampionValue.setText(mContext.getResources()
						.getString(R.string.selling_product)
						+ "：" + report.getFirst());
			}
			

			mViewHolder.rank.setText("专柜排名 " + report.getRank());
			// A positive change reads as rising by that many places with the raise icon, and zero
			// as level with yesterday. A negative change reads as falling by its absolute value,
			// so -3 shows 3 places with the decline icon.
			if (report.getRankChange() > 0) {
				mViewHolder.rankChange.setText("上升" + report.getRankChange()
						+ "个名次 ");
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.icon_rank_raise);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				// setCompoundDrawables draws using the drawable's own bounds, which is why the
				// bounds are set to its intrinsic size just before each call.
				mViewHolder.rankChange.setCompoundDrawables(null, null,
						drawable, null); // 设置右边的图标
			} else if (report.getRankChange() == 0) {
				mViewHolder.rankChange.setText("与昨日持平 ");
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.icon_rank_line);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				mViewHolder.rankChange.setCompoundDrawables(null, null,
						drawable, null); // 设置右边的图标
			} else {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.icon_rank_decline);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				mViewHolder.rankChange.setCompoundDrawables(null, null,
						drawable, null); // 设置右边的图标
				mViewHolder.rankChange.setText("下降"
						+ Math.abs(report.getRankChange()) + "个名次 ");

			}

			// Clears the error state before any progress is started.
			mViewHolder.bar.setmError(false);

			// Progress starts only when beat is above zero. Beat is multiplied by 100 and
			// truncated by intValue, so 0.736 becomes 73, and 2000 is passed as the second
			// argument. At zero or below, the bar keeps its freshly inflated state.
			if (report.getBeat().compareTo(BigDecimal.ZERO)==1) {
				mViewHolder.bar.startProgress(report.getBeat()
						.multiply(new BigDecimal(100)).intValue(), 2000);

			}
			// The counter name is wrapped in <u> and parsed by Html.fromHtml, so it shows
			// underlined, marking the tappable text.
			mViewHolder.ChampionName
					.setText(Html.fromHtml("<u>" + report.getFirstCounter()
							+ "</u>"));
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView type;
		private TextView my;
		private TextView avg;
		private TextView rank;
		private TextView rankChange;
		private AnnularProgressBar bar;
		private TextView ChampionName;
		private TextView ChampionValue;
	}
	
}
