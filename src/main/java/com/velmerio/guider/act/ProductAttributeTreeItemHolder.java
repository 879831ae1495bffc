/*
 * Builds each row of the attribute tree with a title, an arrow icon and a check icon. The check
 * icon is visible exactly when the value's isCheck is set. Leaf rows hide the arrow and flip
 * isCheck on click, and toggle swaps the arrow when the tree expands or collapses a node.
 */
package com.velmerio.guider.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ProductAttribute;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 商品属性树形Item_视图处理
 */
public class ProductAttributeTreeItemHolder extends TreeNode.BaseNodeViewHolder<ProductAttribute> {
    private ImageView mIvCheck, mIvArrow;
    private TextView mTvTitle;

    public ProductAttributeTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final ProductAttribute value) {
        // Inflated without a parent; the tree view attaches the returned row.
        View nodeView = LayoutInflater.from(context).inflate(R.layout.item_atv_product_attribut, null, false);
        mIvCheck = (ImageView) nodeView.findViewById(R.id.iv_check);
        mTvTitle = (TextView) nodeView.findViewById(R.id.tv_title);
        mIvArrow = (ImageView) nodeView.findViewById(R.id.iv_arrow);

        mTvTitle.setText(value.name);

        //叶子节点隐藏三角形图标，可以点击勾选
        if (value.isLeaf) {
            // INVISIBLE rather than GONE keeps the arrow's space in the row layout.
            mIvArrow.setVisibility(View.INVISIBLE);

            nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the icon are flipped together, so the icon keeps matching
                    // isCheck.
                    if (value.isCheck) {
                        value.isCheck = false;
                        setItemVisibility(View.GONE);
                    } else {
                        value.isCheck = true;
                        setItemVisibility(View.VISIBLE);
                    }
                }
            });

        }

        // The starting icon comes from isCheck, so a row built again shows the earlier selection.
        if (value.isCheck) {
            setItemVisibility(View.VISIBLE);
        } else {
            setItemVisibility(View.GONE);
        }

        return nodeView;
    }

    @Override
    public void toggle(boolean active) {
        // Active shows the up triangle and inactive the down one.
        mIvArrow.setImageResource(active ? R.drawable.triangle_up : R.drawable.triangle_down);
    }

    public void setItemVisibility(int visibility) {
        mIvCheck.setVisibility(visibility);
    }
}
