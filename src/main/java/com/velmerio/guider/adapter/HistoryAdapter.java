/*
 * Shows saved search history strings in a list, one per row, with the row divider hidden under the
 * last entry. setmHistories swaps in a new list and redraws, and a null list is shown as empty.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.db.model.SearchHistoryModel;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Reassigned on every getView call, so it is only valid during that call.
     */
    private ViewHolder mViewHolder;
    private List<? extends SearchHistoryModel> mSearchHistorys;

    public HistoryAdapter(Context context, List<? extends SearchHistoryModel> histories) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mSearchHistorys = histories;
    }

    public void setmHistories(List<? extends SearchHistoryModel> histories) {
        mSearchHistorys = histories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not reached for it.
        return (null == mSearchHistorys) ? 0 : mSearchHistorys.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the history string, not the model object.
        return mSearchHistorys.get(position).getHistory();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_history, null);
            mViewHolder.historyItem = (TextView) convertView.findViewById(R.id.tv_history_item);
            mViewHolder.line = convertView.findViewById(R.id.search_history_item_line);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        String item = mSearchHistorys.get(position).getHistory();
        if (!TextUtils.isEmpty(item)) {
            mViewHolder.historyItem.setText(item);
        }

        // The last row hides its divider, and every other row shows it again, since recycled views
        // may carry either state.
        if (position == mSearchHistorys.size() -1) {
            mViewHolder.line.setVisibility(View.GONE);
        } else {
            mViewHolder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public final class ViewHolder {
        private TextView historyItem;
        private View line;
    }
}
