/*
 * Backs a list of brands in which each row shows a brand's name and a check icon. The icon is
 * visible only on the row whose position equals checkedPosition. Callers move the check through
 * setCheckedPosition, which also redraws the list.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Brand;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
    private List<Brand> mBrandList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 matches no row, so nothing is checked until setCheckedPosition is called.
     */
    private int checkedPosition = -1;

    public BrandAdapter(Context context, List<Brand> brandList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mBrandList = brandList;
    }
    @Override
    public int getCount() {
        return mBrandList.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandListItem brandListItem;
        // A row is inflated only when no view is offered for reuse. A recycled view returns its
        // holder through the tag, which avoids repeating the findViewById lookups.
        if (null == convertView) {
            brandListItem = new BrandListItem();
            convertView = mInflater.inflate(R.layout.item_lv_brand, null);
            brandListItem.title = (TextView) convertView.findViewById(R.id.tv_title);
            brandListItem.check = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(brandListItem);
        } else {
            brandListItem = (BrandListItem) convertView.getTag();
        }
        Brand brand = mBrandList.get(position);
        brandListItem.title.setText(brand.name);
        // Both branches are needed because a recycled view keeps the visibility from its previous
        // row. INVISIBLE still reserves the icon's space in the layout.
        if (position == checkedPosition) {
            brandListItem.check.setVisibility(View.VISIBLE);
        } else {
            brandListItem.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /** 存放控件 */
    private final class BrandListItem{
        public TextView title;

        public ImageView check;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        // Redraws the visible rows, so the old check clears and the new one appears.
        notifyDataSetChanged();
    }
}
