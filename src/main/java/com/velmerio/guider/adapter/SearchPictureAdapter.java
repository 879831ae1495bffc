/*
 * Shows local images as square thumbnails in a RecyclerView, each with a delete button and an
 * optional item click callback. The adapter shares its image list with the caller. addData appends
 * and refreshes. The delete button removes by the position stored in its tag and then asks the
 * hosting SearchPictureAct to refresh, so the context passed in must be that activity.
 */
package com.velmerio.guider.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velmerio.guider.R;
import com.velmerio.guider.act.SearchPictureAct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.SizeUtil;

import java.io.File;
import java.util.List;

public class SearchPictureAdapter extends RecyclerView.Adapter<SearchPictureAdapter.ViewHolder>{
    private Context mContext;
    private List<Image> mImageList;
    private LayoutInflater mInflater;
    private int mColunWidth;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    /**
     * columnWidth arrives in dp and is converted to pixels once. The result is used as both sides
     * of every thumbnail.
     */
    public SearchPictureAdapter(Context context, List<Image> imgs,int columnWidth){
        mContext=context;
        mInflater=LayoutInflater.from(mContext);
        mImageList=imgs;
        mColunWidth = SizeUtil.dip2px(context, columnWidth);
    }
    
	/**
	 * Appends to the caller's own list, then triggers a full refresh.
	 */
	public void addData(Image image){
    	mImageList.add(image);
    	notifyDataSetChanged();
    }
	
    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.search_picture_item, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.thumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
        viewHolder.delete = (ImageView) view.findViewById(R.id.iv_delete);
        // One listener is created per holder. The index to remove is read from the button's tag,
        // which onBindViewHolder rewrites on every bind.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//删除
				mImageList.remove(((Integer)v.getTag()).intValue());
				((SearchPictureAct)mContext).notifyDataSetChanged();
			}
		});
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
    	Image image = mImageList.get(position);
    	// Loads from the file path, shows a placeholder until ready, then resizes to a columnWidth
    	// square and center-crops, so any aspect ratio fills the cell.
    	Picasso.with(mContext).load(new File(image.path))
        .placeholder(R.drawable.pic_placeholder)
        .resize(mColunWidth, mColunWidth)
        .centerCrop().into(viewHolder.thumbnail);
    	
    	viewHolder.delete.setTag(position);
    	
    	// The click listener is attached only if one was registered before this row was bound.
    	// Rows bound earlier get no listener until they are bound again.
    	if(mOnItemClickLitener != null){
	        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
	            }
	        });
    	}
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }

        ImageView thumbnail;
        ImageView delete;
    }
    
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }
}
