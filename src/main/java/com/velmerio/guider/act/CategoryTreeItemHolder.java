/*
 * Builds the row view for one Category node in a tree view: it inflates the item layout, shows the
 * name and hides the arrow for leaf categories. toggle swaps the arrow between up and down as the
 * node opens or closes. It uses the view stored in a field by createNodeView, so it depends on
 * that having run first.
 */
package com.velmerio.guider.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.Category;
import com.unnamed.b.atv.model.TreeNode;

public class CategoryTreeItemHolder extends TreeNode.BaseNodeViewHolder<Category> {

    private TextView mTvTitle;
    private ImageView mIvArrow;
    private ImageView mIvIcon;
    
    public CategoryTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Category value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_atv_gategory, null, false);

        mIvIcon = (ImageView) view.findViewById(R.id.iv_icon);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        mTvTitle.setText(value.name);
        if(value.isLeaf) {
        	// INVISIBLE rather than GONE keeps the arrow's space in the row layout.
        	mIvArrow.setVisibility(View.INVISIBLE);
        }

        
        return view;
    }

    @Override
    public void toggle(boolean active) {
    	mIvArrow.setImageResource(active ? R.drawable.triangle_up : R.drawable.triangle_down);
    }
    
}
