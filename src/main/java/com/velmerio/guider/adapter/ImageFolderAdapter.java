/*
 * Fills a grid of local image folders: each cell shows the folder name, its image count followed
 * by "张" (12 images read "12张"), and a cover decoded from getTopImagePath. The decode size follows
 * the grid's current column width, which is why the grid itself is kept alongside the folder list.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ImageFolder;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;

import java.io.File;
import java.util.List;

/**
 * 本地图片文件夹表格：每个文件夹显示封面（第一张图片）、名称和图片数。
 */
public class ImageFolderAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ImageFolder> mFolders;
	private GridView mGridView;

	public ImageFolderAdapter(Context context, List<ImageFolder> folders, GridView gridView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFolders = folders;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
		// No null check: the folder list must exist before the grid asks for rows.
		return mFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return mFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_folder, null);
			holder = new ViewHolder();
			holder.imgCover = (ImageView) convertView.findViewById(R.id.img_folder_cover);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_folder_name);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_folder_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageFolder folder = mFolders.get(position);
		holder.tvName.setText(folder.getFolderName());
		holder.tvCount.setText(folder.getImageCounts() + "张");
		// Asked on every bind, since the grid's width and column count can change between binds,
		// for example once layout has run.
		int size = getCoverSize();
		ImageUtil.setlocaImage(mContext, new File(folder.getTopImagePath()), size, size,
				holder.imgCover, R.drawable.pic_placeholder, R.drawable.pic_error);
		return convertView;
	}

	/**
	 * 封面解码的边长：表格一列的宽度；表格还没有宽度时用默认的缩略图尺寸
	 */
	private int getCoverSize() {
		int columns = mGridView.getNumColumns();
		int width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
		// Before layout the width is 0 and an auto-fit grid may report AUTO_FIT (-1) as its column
		// count, either of which would give a zero or negative size. Example: 1080 px wide with 20
		// px padding on each side over 4 columns decodes at (1080 - 40) / 4 = 260 px.
		if (columns > 0 && width > 0) {
			return width / columns;
		}
		return SizeUtil.dip2px(mContext, ImageUrlUtils.COLUMNWIDTHLITTLEDP);
	}

	public final class ViewHolder {
		public ImageView imgCover;
		public TextView tvName;
		public TextView tvCount;
	}
}
