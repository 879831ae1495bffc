/*
 * Backs a grid of stored images that the user picks from. The total is capped at five, counting
 * images already selected before the grid opened. notifyData marks store images whose URL matches
 * one in the selected list. selectImage toggles a pick and updates the visible cell's check mark
 * directly instead of redrawing, or shows a limit dialog when the pick would pass the cap. In
 * single-select mode the check marks are hidden.
 */
package com.velmerio.guider.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;

import java.io.File;
import java.util.List;

public class ImageStoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public List<Image> mSelectedImages;
	public List<Image> mImages;
	private Context mContext;
	private int mColunWidth;
	private boolean mSelectSingle;
	/**
	 * Size of the selected list at construction; it is not updated afterwards.
	 */
	private int mImageCount = 0;
	/**
	 * Net picks made through selectImage: +1 per select, -1 per deselect.
	 */
	private int mSelectCount = 0;
	private GridView mGridView;

	public ImageStoreAdapter(Context context, List<Image> images, List<Image> selectedImages, GridView gview) {
		mContext = context;
		mColunWidth = SizeUtil.dip2px(context, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
		mImages = images;
		mInflater = LayoutInflater.from(context);
		mSelectedImages = selectedImages;
		mImageCount = mSelectedImages.size();
		mGridView = gview;
		// Cells fill their slot until setItemSize replaces these params.
		mLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	}

	public void setSelectSingle(boolean selectSingle) {
		mSelectSingle = selectSingle;
	}

	/**
	 * Only sets selected to true, matching by URL; store images with no URL are never marked here.
	 */
	public void notifyData() {
		for (Image imageStore : mImages) {
			for (Image image : mSelectedImages) {
				if (image.url != null && image.url.equals(imageStore.url)) {
					imageStore.selected = true;
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; callers read mImages directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {

		ImageView imageView;
		ImageView ivSelected;
		RelativeLayout rlImageStore;
	}

	private AbsListView.LayoutParams mLayoutParams;

	/**
	 * Takes effect on the next bind, since getView applies mLayoutParams to every cell.
	 */
	public void setItemSize(int columnWidth, int itemHeight) {

		mLayoutParams = new AbsListView.LayoutParams(columnWidth, itemHeight);

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gv_imagestore, null);
			viewHolder = new ViewHolder();
			viewHolder.rlImageStore = (RelativeLayout) convertView.findViewById(R.id.rl_imagestore);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		//单选模式下不显示选中标记
		Image image = mImages.get(position);
		if (mSelectSingle) {
			viewHolder.ivSelected.setVisibility(View.GONE);
		}

		// A remote URL is preferred over a local path; with neither, the image view is left as it
		// was.
		if (!StringUtil.isEmpty(image.url)) {
			ImageUtil.setFtpImage(mContext, image.url, mColunWidth, mColunWidth, viewHolder.imageView, R.drawable.pic_placeholder,
					R.drawable.pic_error);
		} else if (!StringUtil.isEmpty(image.path)) {
			ImageUtil.setlocaImage(mContext, new File(image.path), mColunWidth, mColunWidth, viewHolder.imageView, R.drawable.pic_placeholder,
					R.drawable.pic_error);
		}

		if (image.selected) {
			viewHolder.ivSelected.setImageResource(R.drawable.check_box_select);
		} else {
			viewHolder.ivSelected.setImageResource(R.drawable.check_box_unselect);
		}

		convertView.setLayoutParams(mLayoutParams);

		return convertView;
	}

	/**
	 * Example: 3 images already selected and 2 picked here, so picking one more makes mSelectCount
	 * 3 and 3 + 3 = 6 > 5. The count is put back to 2 and the dialog appears instead of toggling.
	 */
	public void selectImage(int position) {
		Image image = mImages.get(position);
		if (!image.selected) {
			mSelectCount++;
		} else {
			mSelectCount--;
		}

		if (mImageCount + mSelectCount > 5) {
			mSelectCount--;
			showCountEnoughDialog();
		} else {
			image.selected = ! image.selected;
			// The cell is found by its offset from the first visible position, so position must be
			// on screen or getChildAt returns null.
			ViewHolder viewHolder = (ViewHolder) mGridView.getChildAt(position - mGridView.getFirstVisiblePosition()).getTag();
			viewHolder.ivSelected.setImageResource(image.selected ? R.drawable.check_box_select : R.drawable.check_box_unselect);
		}
	}

	private void showCountEnoughDialog() {
		// The message shows how many images may still be picked: 5 minus the count selected
		// beforehand.
		AlertDialog alertDialog = DialogUtil.getAlertDialog(mContext, "最多只能选择" + (5 - mImageCount) + "张图片！");
		// The handler is empty; pressing the button just closes the dialog.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

}
