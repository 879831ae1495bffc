/*
 * Feeds a RecyclerView strip of local image thumbnails: each Image is decoded from its path at one
 * fixed size, a check mark shows when its croped flag is set, and a tap on a cell goes to the
 * single registered listener with that cell's position.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.ImageUtil;
import com.velmerio.guider.utils.SizeUtil;

import java.io.File;
import java.util.List;

/**
 * 裁剪页底部的图片条：每张待裁剪的本地图片一个缩略图，已裁剪的带勾。
 * The list is held by reference; CropImageAct changes it (paths, croped flags, removals) and then
 * calls notifyDataSetChanged.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Image> mImages;
	/**
	 * Width and height used for every thumbnail decode, computed once in the constructor.
	 */
	private int mThumbSize;
	private OnItemClickLitener mOnItemClickLitener;

	public GalleryAdapter(Context context, List<Image> images) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImages = images;
		// Matches the 80dp cell less its 4dp padding on each side.
		mThumbSize = SizeUtil.dip2px(context, 72);
	}

	public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
		mOnItemClickLitener = onItemClickLitener;
	}

	@Override
	public int getItemCount() {
		// A null list shows an empty strip rather than failing.
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_gallery, parent, false);
		ViewHolder holder = new ViewHolder(view);
		holder.img = (ImageView) view.findViewById(R.id.img_gallery);
		holder.imgCroped = (ImageView) view.findViewById(R.id.img_croped);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		Image image = mImages.get(position);
		ImageUtil.setlocaImage(mContext, new File(image.path), mThumbSize, mThumbSize, holder.img,
				R.drawable.pic_placeholder, R.drawable.pic_error);
		// Visibility is set both ways, so a recycled holder never keeps the mark of another image.
		holder.imgCroped.setVisibility(image.croped ? View.VISIBLE : View.GONE);

		// A new listener per bind captures the position passed to this bind, so it is only as
		// current as the holder's last rebind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before a listener is registered are ignored.
				if (mOnItemClickLitener != null) {
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			}
		});
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView img;
		ImageView imgCroped;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
