/*
 * Pairs one sales attribute with the attribute values picked for it when adding SKUs; callers fill
 * the list returned by getProductAttributes in place, since it has no setter.
 */
package com.velmerio.guider.store;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加SKU时的一行：一个销售属性和为它选中的属性值
 */
public class AddSku {

    private Attribute attribute;

    /**
     * 选中的属性值；列表本身不会被替换，只清空后重新填充
     */
    private List<ProductAttribute> productAttributes = new ArrayList<ProductAttribute>();

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public List<ProductAttribute> getProductAttributes() {
        return productAttributes;
    }
}
