/*
 * Shows SKU attributes as rows of radio buttons and tracks the option picked in each row. Each row
 * is a map whose first key is the attribute name and whose first value is a List<String> of
 * options, laid out four to a line. A pick arrives through onCheckedChanged and is stored as a
 * checkBean built from the group's tag (itemId + 1), its id (row position + 1) and the button id
 * (option index + 1). Any earlier pick for that row is dropped and the list is redrawn. getView
 * then re-checks buttons through wasChecked, and row 0 shows the stock total from getQty.
 * getSelectAttrMap turns the beans back into attribute/value pairs, which getQty and
 * getSelectSkuId match against the SKU list; setItemId and setSkuAttrMaps clear all picks.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.widget.FlowViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowRadioButtonAdapter extends BaseAdapter implements FlowViewGroup.OnCheckedChangeListener {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Each map is expected to hold one entry; only its first key and first value are read, in
     * getView and in getSelectAttrMap.
     */
    private List<Map<String, Object>> skus = new ArrayList<Map<String, Object>>();
    /**
     * Current picks; onCheckedChanged keeps one bean per item tag and row id.
     */
    private List<checkBean> beans = new ArrayList<checkBean>();
    /**
     * Reassigned on every getView call, so it is only valid during that call.
     */
    private ViewHolder mViewHolder;
    /**
     * Total width in pixels that initChildViews splits into four button columns.
     */
    private int mWidth;
    /**
     * Written into each group's tag as itemId + 1, so picks stored under one item are not restored
     * under another.
     */
    private int itemId;

    /**
     * itemId holds the group's tag, groupId the row position + 1, and checkId the button id, which
     * is the option index + 1.
     */
    public class checkBean {
        public int itemId, groupId, checkId;
    }

    /**
     * SKUs whose attribute maps and quantities feed getQty and getSelectSkuId.
     */
    private List<Sku> mMallActivitySkuMessageList;

    /**
     * Both lists are held by reference, not copied.
     */
    public FlowRadioButtonAdapter(Context context, List<Map<String, Object>> flowData, int width, List<Sku> mallActivitySkuMessageList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        skus = flowData;
        mWidth = width;
        mMallActivitySkuMessageList = mallActivitySkuMessageList;
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Old beans carry the previous tag and would no longer match, so they are cleared; no redraw
     * is requested here.
     */
    public void setItemId(int mItemId) {
        this.itemId = mItemId;
        beans.clear();
    }

    public List<Map<String, Object>> getSkuAttrMaps() {
        return skus;
    }

    /**
     * Picks are dropped because their row and option indices may not fit the new rows.
     */
    public void setSkuAttrMaps(List<Map<String, Object>> skuAttrMaps) {
        skus = skuAttrMaps;
        beans.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_flow_radio_button, null);
            mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            mViewHolder.tv_qty = (TextView) convertView.findViewById(R.id.tv_qty);
            mViewHolder.ly_sku = (LinearLayout) convertView.findViewById(R.id.skuLayout);
            mViewHolder.flowViewGroup = (FlowViewGroup) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Only row 0 shows the quantity; because each pick calls notifyDataSetChanged, the total
        // is recomputed after every choice.
        if (position == 0) {
            mViewHolder.ly_sku.setVisibility(View.VISIBLE);
            mViewHolder.tv_qty.setText(String.valueOf(getQty()));
        } else {
            mViewHolder.ly_sku.setVisibility(View.GONE);
        }

        Map<String, Object> sku = skus.get(position);
        if (sku != null && sku.size() > 0) {
            String key = sku.keySet().iterator().next();
            List<String> values = (List<String>) sku.values().iterator().next();
            mViewHolder.tv_name.setText(key);
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, mContext.getResources()
                    .getDisplayMetrics());
            // One 55dp line per four options, rounded up: 6 options give ceil(1.5) = 2 lines, so
            // 110dp converted to pixels.
            int height = (int) (Math.ceil(values.size() / 4.0) * h);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, height);
            mViewHolder.flowViewGroup.setLayoutParams(layoutParams);
            // Row ids start at 1; getSelectAttrMap subtracts 1 to find the row again.
            mViewHolder.flowViewGroup.setId(position + 1);
            mViewHolder.flowViewGroup.setTag(itemId + 1);
            // Children must be built after the id and tag are set, because wasChecked reads both
            // to restore the earlier choice.
            initChildViews(mViewHolder, values, mWidth);
            mViewHolder.flowViewGroup.setOnCheckedChangeListener(this);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_name, tv_qty;
        public LinearLayout ly_sku;
        public FlowViewGroup flowViewGroup;
    }

    /**
     * 初始化需要显示的CheckButton
     */
    private void initChildViews(ViewHolder viewHolder, List<String> data, int width) {
        // One params object is shared by all buttons: 5px margins on each side, and width a
        // quarter of mWidth minus those 10px. For example, mWidth 400 gives 90px buttons in 100px
        // columns, at a fixed 45dp height.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        lp.width = width / 4 - 10;
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, mContext.getResources()
                .getDisplayMetrics());
        lp.height = h;
        // Recycled rows still hold the buttons of their last binding, so they are removed before
        // the new options are added.
        viewHolder.flowViewGroup.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            RadioButton button = new RadioButton(mContext);
            button.setPadding(0, 0, 0, 0);
            // The transparent drawable hides the radio circle; the checked state shows only
            // through the background and the text color list.
            button.setButtonDrawable(android.R.color.transparent);

            button.setBackgroundResource(R.drawable.radio_btn);
            button.setGravity(Gravity.CENTER);
            ColorStateList csl = mContext.getResources().getColorStateList(R.color.color_radio_btn);
            button.setTextColor(csl);

            button.setTextSize(14);
            // Ids 1..n are what checkId stores, so this must be set before wasChecked reads it.
            button.setId(i + 1);
            if (wasChecked(viewHolder.flowViewGroup, button)) {
                button.setChecked(true);
            }
            button.setText(data.get(i));
            viewHolder.flowViewGroup.addView(button, lp);
        }
    }


    /**
     * @description 判定该按钮此前是否已被选中
     */
    private boolean wasChecked(FlowViewGroup flowViewGroup, RadioButton button) {
        // Linear scan of all beans; true when one matches item tag, row id and button id together.
        boolean checked = false;
        // The tag must already hold the Integer set in getView, or the cast fails.
        int itemId = (Integer) flowViewGroup.getTag();
        int groupId = flowViewGroup.getId();
        int checkId = button.getId();

        checkBean bean;
        for (int i = 0; i < beans.size(); i++) {
            bean = beans.get(i);
            if ((bean.itemId == itemId && bean.groupId == groupId && bean.checkId == checkId)) {
                checked = true;
            }
        }
        return checked;
    }

    @Override
    public void onCheckedChanged(ViewGroup group, int checkedId) {
        Debug.trace("group的ID:" + group.getId() + "checkedId 的ID:" + checkedId);
        checkBean bean = new checkBean();
        bean.itemId = (Integer) group.getTag();
        bean.groupId = group.getId();
        bean.checkId = checkedId;

        // Removes the earlier pick for the same item and row, so each row keeps only its newest
        // pick.
        for (int i = 0; i < beans.size(); i++) {
            checkBean b = beans.get(i);
            if (b.itemId == bean.itemId) {
                if (b.groupId == bean.groupId) {
                    beans.remove(b);
                }
            }
        }
        beans.add(bean);

        // The redraw re-checks buttons from beans and refreshes the quantity on row 0.
        notifyDataSetChanged();
    }

    /**
     * 动态设置listview的高度
     */
    public void setListViewHeightBasedOnChildren(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter == null) {

            return;

        }

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            View listItem = listAdapter.getView(i, null, list);

            listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = list.getLayoutParams();

        params.height = totalHeight
                + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * With no pick, returns the sum of all SKU quantities. Otherwise a SKU counts only when every
     * key in its attribute map has the same value in the selection. With {color:red} picked, a SKU
     * {color:red, size:M} fails on size, because the lookup gives null.
     */
    public int getQty() {

        int count = 0;
        Map<String, String> tempAttrMap = getSelectAttrMap();

        if (tempAttrMap == null || tempAttrMap.size() == 0) {
            if (count == 0) {
                for (Sku ms : mMallActivitySkuMessageList) {
                    count += ms.qty;
                }
            }
            return count;
        }

        // Reset to true after each mismatch so the next SKU starts unmatched by nothing.
        boolean matches = true;
        for (Sku ms : mMallActivitySkuMessageList) {
            Map<String, String> skuAttrMap = ms.skuAttrMap;
            // A SKU without an attribute map matches no selection and is skipped.
            if (skuAttrMap == null) {
                continue;
            }
            Set<String> keySet = skuAttrMap.keySet();
            for (String skuKey : keySet) {
                String skuValue = skuAttrMap.get(skuKey);
                if (!skuValue.equals(tempAttrMap.get(skuKey))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                count += ms.qty;
            } else {
                matches = true;
            }
        }
        return count;
    }

    /**
     * Never returns null; with no picks the map is empty. A bean with groupId 2 and checkId 3
     * reads row 1 and its third option. The beans' itemId is not consulted.
     */
    public Map<String, String> getSelectAttrMap() {
        Map<String, String> selectAttrMap = new HashMap<>();
        Map<String, Object> skuAttrMap;
        for (checkBean bean : beans) {
            skuAttrMap = skus.get(bean.groupId - 1);

            if (skuAttrMap != null && skuAttrMap.size() > 0) {
                String skuAttrKey = skuAttrMap.keySet().iterator().next();
                String skuAttrValue = ((List<String>) skuAttrMap.values().iterator().next())
                        .get(bean.checkId - 1);
                selectAttrMap.put(skuAttrKey, skuAttrValue);
            }
        }
        return selectAttrMap;
    }

    /**
     * Uses the same matching as getQty; returns -1 when nothing is picked or nothing matches, and
     * the last matching SKU's id when several match.
     */
    public int getSelectSkuId() {
        int skuId = -1;
        Map<String, String> tempAttrMap = getSelectAttrMap();

        if (tempAttrMap == null || tempAttrMap.size() == 0) {
            return skuId;
        }
        boolean matches = true;
        for (Sku ms : mMallActivitySkuMessageList) {
            Map<String, String> skuAttrMap = ms.skuAttrMap;
            if (skuAttrMap == null) {
                continue;
            }
            Set<String> keySet = skuAttrMap.keySet();
            for (String skuKey : keySet) {
                String skuValue = skuAttrMap.get(skuKey);
                if (!skuValue.equals(tempAttrMap.get(skuKey))) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                skuId = ms.id;
            } else {
                matches = true;
            }
        }
        return skuId;
    }
}
