/*
 * Lets the user choose values for each attribute of a product and submits every new SKU those
 * choices combine into. onCreate checks the login, then builds one AddSku row per attribute passed
 * in the intent. Tapping a row queries the server for that attribute's values and opens
 * CategoryAttributeAct with them grouped; onActivityResult copies the checked values back into
 * that row. Saving needs a value on every row, forms the cartesian product of the chosen values,
 * drops combinations that match an existing SKU and posts the rest as JSON. mOptPostion and
 * mTvAttrValueId carry the tapped row across the query, the picker and its result.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SkuAttrAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryProductAttributeHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.SkuAddHttpReq;
import com.velmerio.guider.store.AddSku;
import com.velmerio.guider.store.Attribute;
import com.velmerio.guider.store.ProductAttribute;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.QueryProductAttributeVo;
import com.velmerio.guider.vo.SkuAddVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSkuAct extends BaseAct implements BaseHttpRequest.HttpResponseInterface {

    /**
     * Existing SKUs from the intent's "skus" extra; isSkuExist compares each combination against
     * them.
     */
    private List<Sku>              mSkus;
    private Button                 mSave;
    private ListView               mSkuAttrList;
    private SkuAttrAdapter         mSkuAttrAdapter;
    private User                   mUser;
    /**
     * One entry per attribute, in intent order, so index i is list row i and also position i
     * inside every combination.
     */
    private List<AddSku>           mAddSkus;

    /**
     * Set when a row is tapped so getStringFromList can write the picked names into it; the
     * checking loops in onClick, showWarning and onHttpSuccess also assign it.
     */
    private TextView               mTvAttrValueId;
    private int                    mProductId;
    /**
     * Stays -1 until a row is tapped; check and getStringFromList index mAddSkus with it, so they
     * only work after a tap.
     */
    private int                    mOptPostion   = -1;
    private String                 mAttributeName;
    private int                    mAttributeId;

    public AddSkuAct() {
        mAddSkus = new ArrayList<AddSku>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_sku);

        // A logged-out user is sent away before any data or view is set up, which is why the
        // return is needed.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(this);
            return;
        } else {
            mUser = BaseApp.getLoginUser();
        }

        // iniDatas must fill mAddSkus before iniViews decides whether rows exist, and getViews
        // must find the views before listeners are attached.
        iniDatas();
        getViews();
        iniViews();
        setListeners();

    }

    @Override
    public void iniDatas() {
        Intent intent = getIntent();
        // A missing productId extra gives 0, which is still posted with the save.
        mProductId = intent.getIntExtra("productId", 0);
        List<Attribute> mAttributes = (List<Attribute>) intent.getSerializableExtra("attrs");
        // Each attribute passed in becomes one row, keeping the intent's order.
        for (Attribute attribute : mAttributes) {
            AddSku addSku = new AddSku();
            addSku.setAttribute(attribute); // 设置属性

            mAddSkus.add(addSku);
        }
        mSkus = (List<Sku>) intent.getSerializableExtra("skus");

    }

    @Override
    public void getViews() {
        mSave = (Button) findViewById(R.id.btn_add_sku_save);
        mSkuAttrList = (ListView) findViewById(R.id.sku_attr_list);
    }

    @Override
    public void iniViews() {
        setActionBarTitle("增加SKU");
        // With no attributes no adapter is set and the save button is hidden, so only back
        // remains.
        if (null != mAddSkus && mAddSkus.size() > 0) {
            mSkuAttrAdapter = new SkuAttrAdapter(this, mAddSkus);
            mSkuAttrList.setAdapter(mSkuAttrAdapter);
        } else {
            mSave.setVisibility(View.GONE);
            showShortToast("该商品没有sku属性，请与管理员联系！");
        }
    }

    @Override
    public void setListeners() {
        mSave.setOnClickListener(this);
        mSkuAttrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loading view shown here is dismissed in onHttpSuccess or onHttpFailure.
                showLoading(AddSkuAct.this);

                // The tapped row is stored before the request so the response, the picker extras
                // and the picker result all refer to it.
                mOptPostion = position;
                mTvAttrValueId = (TextView) view.findViewById(R.id.tv_attr_value_id);
                mAttributeName = mAddSkus.get(position).getAttribute().name;
                mAttributeId = mAddSkus.get(position).getAttribute().id;

                BaseParams params = new BaseParams(mUser);
                params.add("attributeId", String.valueOf(mAttributeId));

                // The request gets this activity as its response callback, so the answer reaches
                // onHttpSuccess under the attribute-value query code.
                QueryProductAttributeHttpReq attributeHttpReq = new QueryProductAttributeHttpReq(
                        AddSkuAct.this);
                addRequestHandle(attributeHttpReq.post(AddSkuAct.this, params));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The action bar's left button goes through the same unsaved-data check as the back key.
        case R.id.actionBarLeftBtn:
            showWarning();
            break;
        case R.id.btn_add_sku_save:
            // sku值不能为空
            for (int i = 0; i < mAddSkus.size(); i++) {
                // The row is read as the adapter builds it, since the list holds views only for
                // the rows on screen.
                mTvAttrValueId = (TextView) mSkuAttrAdapter.getView(i, null, mSkuAttrList)
                        .findViewById(R.id.tv_attr_value_id);
                // The first empty row stops the save with a toast naming that row's attribute.
                if (StringUtil.isEmpty(mTvAttrValueId.getText().toString())) {
                    showShortToast("请输入吊牌" + mAddSkus.get(i).getAttribute().name);
                    return;
                }
            }

            // When every combination already exists nothing is posted.
            if (checkSkuAttribute()) {
                showShortToast("该SKU已存在，请不要重复提交！");
                return;
            }

            skuAddHttpReq();
            break;
        default:
            break;
        }
    }

    /**
     * 
     * @Description 检查sku是否存在
     * @return
     */
    private boolean checkSkuAttribute() {
        // Returns true only when every combination of the chosen values matches an existing SKU;
        // newSkuCount counts combinations not found. Example: colours {black, red} and size {M}
        // give two combinations; if both exist the count stays 0 and the save is refused, if only
        // black/M exists the count is 1 and the save goes ahead. A row with no chosen values makes
        // the product empty, so the count is 0 and the result is true.
        int newSkuCount = 0;

        // sku属性拆分
        // 找出所有属性组合 炫黑,红色,M码
        List<List<ProductAttribute>> pas = new ArrayList<List<ProductAttribute>>();
        for (AddSku addSku : mAddSkus) {
            pas.add(addSku.getProductAttributes());
        }
        List<List<ProductAttribute>> lists = cartesianProduct(pas);
        // 遍历每一组
        for (List<ProductAttribute> values : lists) {
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < values.size(); i++) {
                // The map goes from attribute name to value name, the shape Sku.skuAttrMap is
                // compared in.
                map.put(mAddSkus.get(i).getAttribute().name, values.get(i).name);
            }
            if (isSkuExist(map)) {
                newSkuCount += 0;
            } else {
                newSkuCount += 1;
            }
        }
        if (newSkuCount == 0) {
            return true;
        } else
            return false;
    }

    /**
     * 
     * @Description 添加sku 的接口
     */
    private void skuAddHttpReq() {
        // The loading view is dismissed when the add response or a failure arrives.
        showLoading(this);
        SkuAddHttpReq httpReq = new SkuAddHttpReq(this);
        BaseParams baseParams = new BaseParams(mUser);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productId", String.valueOf(mProductId));

        // sku属性拆分
        // 找出所有属性组合 炫黑,红色,M码
        List<List<ProductAttribute>> pas = new ArrayList<List<ProductAttribute>>();
        for (AddSku addSku : mAddSkus) {
            pas.add(addSku.getProductAttributes());
        }
        // list的值
        List<List<Map<String, Object>>> ls = new ArrayList<List<Map<String, Object>>>();
        // The same product as in checkSkuAttribute, so exactly the combinations it counted as new
        // are the ones posted.
        List<List<ProductAttribute>> lists = cartesianProduct(pas);
        // 遍历每一组
        for (List<ProductAttribute> values : lists) {
            Map<String, String> map = new HashMap<String, String>();
            // 存储值
            List<Map<String, Object>> attrNameValues = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < values.size(); i++) {
                map.put(mAddSkus.get(i).getAttribute().name, values.get(i).name);
                Map<String, Object> nameValueMap = new HashMap<String, Object>();

                // Each combination becomes a list of attributeId, attributeValueId and
                // attributeValueName maps in attribute order.
                nameValueMap.put("attributeId", mAddSkus.get(i).getAttribute().id);
                nameValueMap.put("attributeValueId", values.get(i).id);
                nameValueMap.put("attributeValueName", values.get(i).name);
                attrNameValues.add(nameValueMap);
            }
            // 添加
            if (!isSkuExist(map)) {
                ls.add(attrNameValues);
            }
        }
        // 添加list到json，
        params.put("list", ls);
        // The whole request travels as one addAllJson parameter shaped like
        // {"productId":"…","list":[[{…},…],…]}, one inner list per new SKU.
        baseParams.add("addAllJson", new JSONObject(params).toString());
        addRequestHandle(httpReq.post(this, baseParams));
    }

    // 检查sku是否存在
    public boolean isSkuExist(Map<String, String> map) {
        // HashMap equality needs the same keys with the same values in any order; a SKU whose map
        // is null never matches.
        for (Sku sku : mSkus) {
            if (null != sku.skuAttrMap && sku.skuAttrMap.equals(map)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @Description 求多个列表的笛卡尔积
     * @param lists
     * @return 所有组合
     */
    protected static <T> List<List<T>> cartesianProduct(List<List<T>> lists) {
        // Recursive: an empty input gives one empty combination, the base that lets each level
        // prefix its items. Every element of the first list is put in front of every combination
        // of the rest, so the first list varies slowest. Example: [[a,b],[x,y]] gives
        // [a,x],[a,y],[b,x],[b,y]; the result size is the product of the sizes, so any empty list
        // makes the whole result empty.
        List<List<T>> resultLists = new ArrayList<List<T>>();
        if (lists.size() == 0) {
            resultLists.add(new ArrayList<T>());
        } else {
            List<T> firstList = lists.get(0);
            List<List<T>> remainingLists = cartesianProduct(lists.subList(1, lists.size()));
            for (T condition: firstList) {
                for (List<T> remainingList: remainingLists) {
                    ArrayList<T> resultList = new ArrayList<T>();
                    resultList.add(condition);
                    resultList.addAll(remainingList);
                    resultLists.add(resultList);
                }
            }
        }
        return resultLists;

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the request code is ignored.
        switch (resultCode) {
        case RESULT_OK:
            List<ProductAttribute> result = (List<ProductAttribute>) data
                    .getSerializableExtra("result");
            int attId = data.getIntExtra("attId", -1);

            // A missing attId comes back as -1, and both it and the list must be present before
            // the row is updated.
            if (attId != -1 && null != result) {

                getStringFromList(result);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Replaces the tapped row's chosen values with those checked in the picker's tree, then shows
     * their names in the row. A group node adds its checked children and a leaf adds itself if
     * checked. Example: red and black checked become the text "red，black".
     */
    public void getStringFromList(List<ProductAttribute> productAttribute) {
        List<ProductAttribute> attributes = new ArrayList<ProductAttribute>();
        List<ProductAttribute> selectProductAttributes = mAddSkus.get(mOptPostion)
                .getProductAttributes();
        // Cleared first so the selection is rebuilt only from this result and unchecked values
        // drop out.
        selectProductAttributes.clear(); // 先清空

        for (ProductAttribute pa: productAttribute) {
            if (!pa.isLeaf) {
                for (ProductAttribute pa2: pa.childs) {
                    if (pa2.isCheck) {
                        selectProductAttributes.add(pa2);
                    }
                }
            } else {
                if (pa.isCheck) {
                    selectProductAttributes.add(pa);
                }

            }
        }

        StringBuilder sb = new StringBuilder();
        for (ProductAttribute pa: selectProductAttributes) {
            if (pa.isCheck) {
                sb.append(pa.name + "，");
            }
        }
        // Removes the last character, the trailing separator; with nothing checked the text
        // becomes empty, which the save step then rejects.
        if (sb.indexOf("，") != -1) {
            int len = sb.toString().length();
            sb.replace(len - 1, len, "");
        }
        mTvAttrValueId.setText(sb.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here alone, so the warning dialog holds the screen open.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showWarning();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showWarning() {
        // Any row showing text counts as unsaved work and triggers a confirm dialog; with all rows
        // empty the screen closes at once.
        boolean backWithWarning = false;
        for (int i = 0; i < mAddSkus.size(); i++) {
            mTvAttrValueId = (TextView) mSkuAttrAdapter.getView(i, null, mSkuAttrList)
                    .findViewById(R.id.tv_attr_value_id);
            if (!TextUtils.isEmpty(mTvAttrValueId.getText().toString())) {
                backWithWarning = true;
            }
        }
        if (backWithWarning) {
            AlertDialog dialog = DialogUtil.getAlertDialog(this, "SKU尚未保存，是否确定退出！");
            // Cancel does nothing but close the dialog, leaving the screen open.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        
                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            finish();
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
        dismissLoading();
        // Loading is dismissed first for both request kinds.
        switch (requestCode) {
        case RequestCode.HTTP_REQUESTCODE_PRODUCT_ATTRIBUTE_QUERYVALUE: {
            QueryProductAttributeVo attributeVo = (QueryProductAttributeVo) obj;
            if (null != attributeVo && attributeVo.success) {
                if (null != attributeVo.data) {
                    // The server's values are grouped into a tree, and check marks already chosen
                    // in the tapped row are carried over.
                    List<ProductAttribute> rootList = getGroupAttrs(attributeVo.data);
                    Debug.trace(rootList.toString());
                    Intent intent = new Intent(this, CategoryAttributeAct.class);
                    intent.putExtra("postion", mOptPostion);
                    intent.putExtra("attributes", (Serializable) rootList);
                    intent.putExtra("attId", mAttributeId);
                    intent.putExtra("title", mAttributeName);
                    // The query's request code is reused as the activity request code;
                    // onActivityResult reads only the result code.
                    startActivityForResult(intent, requestCode);

                }
            } else {
                // Shows the server's message, or the generic network error text when there is
                // none.
                this.showShortToast(attributeVo == null || StringUtil.isEmpty(attributeVo.message) ? this.getResources()
                        .getString(R.string.net_error_msg) : attributeVo.message);
            }
            break;
        }
        case RequestCode.HTTP_REQUESTCODE_SKU_ADD: {
            SkuAddVo skuAddVo = (SkuAddVo) obj;
            if (null != skuAddVo && skuAddVo.success) {
                if (null != skuAddVo.data) {
                    // The server's new SKUs go back to the caller as "result" with RESULT_OK, and
                    // the screen closes.
                    List<Sku> addSkus = converSkuList(skuAddVo.data);
                    Intent intent = new Intent();
                    // 保存sku属性
                    Map<String, String> skuAttrMap = new HashMap<String, String>();
                    for (int i = 0; i < mAddSkus.size(); i++) {
                        mTvAttrValueId = (TextView) mSkuAttrAdapter.getView(i, null, mSkuAttrList)
                                .findViewById(R.id.tv_attr_value_id);
                        String attrValue = mTvAttrValueId.getText().toString();
                        if (!StringUtil.isEmpty(attrValue)) { // 不为空
                            skuAttrMap.put(mAddSkus.get(i).getAttribute().name, attrValue);
                        }
                    }

                    intent.putExtra("result", (Serializable) addSkus);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Shows the server's message, or the generic save error text when there is none.
                this.showShortToast(skuAddVo == null || StringUtil.isEmpty(skuAddVo.message) ? this.getResources()
                        .getString(R.string.save_error_msg) : skuAddVo.message);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
        dismissLoading();
        showShortToast(this.getResources().getString(R.string.net_error_msg));
    }

    /**
     * Each element of data is a map whose first key is a SKU id in decimal, mapped to that SKU's
     * name-to-value map. Example: {"105":{"color":"red"}} gives id 105 with that map. A key that
     * isn't a number makes parseInt throw NumberFormatException.
     */
    private List<Sku> converSkuList(List<Map<String, Map<String, String>>> data) {
        List<Sku> skus = new ArrayList<Sku>();
        Sku sku;

        for (Map<String, Map<String, String>> map: data) {
            sku = new Sku();
            String idKey = map.keySet().iterator().next();
            sku.id = Integer.parseInt(idKey);
            sku.skuAttrMap = map.get(idKey);
            sku.state = 1; // 状态在架

            skus.add(sku);
        }
        return skus;
    }

    /**
     * 
     * @Description 将商品中的属性按照组的形式进行分组
     * @param data
     * @return 根目录属性列表，分组属性的childs为其子属性
     */
    public List<ProductAttribute> getGroupAttrs(List<QueryProductAttributeVo.Attribute> data) {
        // 用来存储最根目录的属性(没有其他子属性的属性)
        List<ProductAttribute> rootList = new ArrayList<ProductAttribute>();
        // 如果是分了组的，则先将分组的子属性生成子目录，在将分组目录做为根目录的子目录
        if (needGroup(data)) {
            // 先获取分组的名字，将名字一一对应
            List<String> groupsNameList = getGroupsName(data);
            // A group whose name is already a root node is skipped.
            for (String groupName: groupsNameList) {
                // 如果根目录中还不存在该分组
                if (!containsKeyByList(rootList, groupName)) {
                    // 创建这个group的所有子目录的list
                    List<ProductAttribute> childList = new ArrayList<ProductAttribute>();
                    for (QueryProductAttributeVo.Attribute attribute: data) {
                        // Every attribute with this group name becomes a child, whatever its id.
                        if (groupName.equals(attribute.groupName)) {
                            // 创建子baseData
                            ProductAttribute productAttribute = new ProductAttribute();
                            productAttribute.id = attribute.id;
                            productAttribute.lockId = attribute.lockId;
                            productAttribute.name = attribute.name;
                            productAttribute.groupName = attribute.groupName;
                            productAttribute.isLeaf = true;
                            check(productAttribute);
                            // 将其添加到对应的group名对应的list里
                            childList.add(productAttribute);
                        }

                    }
                    // 创建根baseData
                    ProductAttribute rootProductAttribute = new ProductAttribute();
                    rootProductAttribute.childs = childList;
                    rootProductAttribute.name = groupName;
                    rootProductAttribute.isLeaf = false;
                    check(rootProductAttribute);
                    rootList.add(rootProductAttribute);
                }
            }
        }

        // 再取出没有分组的属性
        for (QueryProductAttributeVo.Attribute attribute: data) {
            // 如果该属性没有组名，并且该属性有数值(部分商品会有空属性值)
            if (TextUtils.isEmpty(attribute.groupName) && !TextUtils.isEmpty(attribute.name)) {
                ProductAttribute productAttribute = new ProductAttribute();
                productAttribute.id = attribute.id;
                productAttribute.lockId = attribute.lockId;
                productAttribute.name = attribute.name;
                productAttribute.groupName = attribute.groupName;
                productAttribute.isLeaf = true;
                check(productAttribute);
                rootList.add(productAttribute);
            }
        }

        return rootList;
    }

    // 按已选属性同步勾选状态
    public void check(ProductAttribute productAttribute) {
        // Copies isCheck from the tapped row's chosen value with the same id; with no match the
        // node keeps the check state it was built with.
        for (ProductAttribute attribute: mAddSkus.get(mOptPostion).getProductAttributes()) {
            if (productAttribute.id == attribute.id) {
                productAttribute.isCheck = attribute.isCheck;
            }
        }
    }

    // 是否存在有组名的属性
    public boolean needGroup(List<QueryProductAttributeVo.Attribute> list) {
        // Stops at the first attribute with a non-empty group name.
        for (QueryProductAttributeVo.Attribute attribute: list) {
            if (!StringUtil.isEmpty(attribute.groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @Description 判断list集合所有值是否存在该key值
     * @param rootList
     * @param key
     * @return
     */
    public boolean containsKeyByList(List<ProductAttribute> rootList, String key) {
        for (ProductAttribute productAttribute: rootList) {
            // Matches nodes by name only.
            if (productAttribute.name.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 
     * @Description 将其所有的分组属性的属性名存入list
     * @param list
     * @return 所有分组属性的属性名
     */
    public List<String> getGroupsName(List<QueryProductAttributeVo.Attribute> list) {
        // Group names keep their first-seen order, which becomes the order of the group nodes.
        List<String> nameList = new ArrayList<String>();
        for (QueryProductAttributeVo.Attribute attribute: list) {
            // 属性ID为0代表其没有属性值
            if (attribute.id != 0) {
                // 属性名和属性值不为空，且该属性名没有被添加过
                if (!StringUtil.isEmpty(attribute.groupName, attribute.name)
                        && !nameList.contains(attribute.groupName)) {
                    nameList.add(attribute.groupName);
                }
            }
        }
        return nameList;
    }

}
