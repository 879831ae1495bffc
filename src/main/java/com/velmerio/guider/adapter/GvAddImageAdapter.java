/*
 * Feeds a grid of images chosen for upload, where each Image picks one of three view types. Type 0
 * is the add tile (uploadFlag 0 with the add icon), 1 is a local file and 2 is a remote URL or an
 * entry with no path. The constructor starts the list with the add tile. Each cell's delete button
 * removes the entry at the position stored in its tag, then asks the hosting UploadVelmerioAct to
 * refresh. The last position never shows a delete button.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.velmerio.guider.R;
import com.velmerio.guider.act.UploadVelmerioAct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GvAddImageAdapter extends BaseAdapter {

    /**
     * Public, so callers may edit it directly and must then request a redraw.
     */
    public List<Image> mImages;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Pixel size of a small column, used as both target width and height when loading images.
     */
    private int mColunWidth;

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, uploadFlag 1 with a URL gives 2; uploadFlag 1 with only a path gives 1;
        // uploadFlag 1 with neither gives 2.
        Image image = mImages.get(position);
        if (image.uploadFlag == 0) {
            if (image.resId == R.drawable.icon_add_bg) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (!TextUtils.isEmpty(image.url)) {
                return 2;
            } else if (TextUtils.isEmpty(image.path)) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public GvAddImageAdapter(Context context) {
        mColunWidth = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mImages = new ArrayList<Image>();
        addIconAdd();
    }

    /**
     * Appends at the end, which is the position getView treats as having no delete button.
     */
    public void addIconAdd() {
        Image image = new Image();
        image.uploadFlag = 0;
        image.resId = R.drawable.icon_add_bg;
        mImages.add(image);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_widget_gv_image, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            // Set once per inflated view; it reads the position from the tag refreshed on each
            // bind, so recycled cells delete the right entry.
            viewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // intValue() selects remove(int index) rather than remove(Object); the refresh
                    // call that follows casts mContext, so the context must be UploadVelmerioAct.
                    mImages.remove(((Integer) v.getTag()).intValue());
                    ((UploadVelmerioAct) mContext).notifyGvAddImageAdapter();
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Image image = mImages.get(position);
        if (image.uploadFlag == 0) {
            if (image.resId == R.drawable.icon_add_bg) {
                viewHolder.image.setImageResource(R.drawable.icon_add_bg);
                viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // Local picks are read from the detail image directory by file name.
                ImageUtil.setlocaImage(mContext, new File(ImageUrlUtils.getDetailImageDir(), image.fileName), mColunWidth, mColunWidth,
                        viewHolder.image, R.drawable.pic_placeholder, R.drawable.pic_error);
            }
        } else {
            String imageUrl = image.url;
            if (!TextUtils.isEmpty(imageUrl)) {

                ImageUtil.setFtpImage(mContext, imageUrl, mColunWidth, mColunWidth, viewHolder.image, R.drawable.pic_placeholder,
                        R.drawable.pic_error);

            }

        }

        viewHolder.ibDelete.setTag(position);
        // The last entry is treated as the add tile and gets no delete button.
        if (position != mImages.size() - 1) {
            viewHolder.ibDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ibDelete.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {

        public ImageView image;
        public ImageButton ibDelete;
    }

}
