/*
 * Tree picker for product attributes. The intent supplies a serializable attribute list, a title,
 * attId and postion; the top-level attributes become nodes of the tree. An attribute's children
 * are added to the tree the first time its collapsed node is clicked. Leaf check state is kept in
 * the isCheck flag of the ProductAttribute objects themselves, so the confirm button returns the
 * same list with its flags, along with the attId and postion it received.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velmerio.guider.R;
import com.velmerio.guider.store.ProductAttribute;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductAttributeAct extends BaseAct {

    private String title;
    private TreeNode mRootNode;
    /**
     * The starting empty list is replaced in initData by the "attributes" extra.
     */
    private List<ProductAttribute> productAttributes = new ArrayList();
    private AndroidTreeView mAtvCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_category);
        // initData must come first, because initView uses the title and the list.
        initData();
        initView();

    }


    private void initView() {
        setActionBarTitle(title);
        setActionBarRightBtnVisibility(View.VISIBLE);
        setActionBarRightTitle("确定");

        LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);

        // The root node is a container; top-level attributes are added as its children.
        mRootNode = TreeNode.root();
        mAtvCategory = new AndroidTreeView(this, mRootNode);

        mAtvCategory.setDefaultAnimation(true);
        mAtvCategory.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Every node's row is built by ProductAttributeTreeItemHolder.
        mAtvCategory.setDefaultViewHolder(ProductAttributeTreeItemHolder.class);
        mAtvCategory.setDefaultNodeClickListener(mNodeClickListener);
        llContainer.addView(mAtvCategory.getView());

        showCategory(productAttributes);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:

                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();

                // Returns the whole list, nested childs included, with their isCheck flags; attId
                // and "postion" are echoed from the incoming intent, with -1 when absent.
                bundle.putSerializable("result", (Serializable) productAttributes);
                bundle.putInt("attId", getIntent().getIntExtra("attId", -1));
                bundle.putInt("postion", getIntent().getIntExtra("postion", -1));
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();

                break;

        }
    }

    private void initData() {
        // Both values are null when the caller leaves out the extras.
        productAttributes = (List<ProductAttribute>) getIntent().getSerializableExtra("attributes");
        title = getIntent().getStringExtra("title");
    }

    /**
     * 显示树形分类数据
     *
     * @param categoryList 分类数据集合
     */
    private void showCategory(List<ProductAttribute> categoryList) {

        // Each attribute is wrapped in a TreeNode under mRootNode; after a click, mRootNode is the
        // clicked node, which is how children end up nested.
        for (ProductAttribute category : categoryList) {
            TreeNode node = new TreeNode(category);
            mAtvCategory.addNode(mRootNode, node);
        }
    }


    /**
     * 前端树形控件单击事件
     */
    private TreeNode.TreeNodeClickListener mNodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Only collapsed nodes are handled. The clicked node becomes mRootNode so showCategory
            // adds under it. A non-leaf's children are added only when it has none yet, so
            // clicking it again adds no duplicates.
            if (!node.isExpanded()) {
                mRootNode = node;
                ProductAttribute nodeValue = (ProductAttribute) value;
                // 如果是叶子节点, 可以选中
                if (nodeValue.isLeaf) {
                    if (!nodeValue.isCheck) {
                        nodeValue.isCheck = true;
                    } else {
                        nodeValue.isCheck = false;
                    }

                } else if (!nodeValue.isLeaf && node.getChildren().size() == 0) {
                    showCategory(nodeValue.childs);
                }
            }
        }
    };

    public void notifyCheckState() {
    }


}
