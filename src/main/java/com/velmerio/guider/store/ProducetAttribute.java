/*
 * Category attribute whose helpers scan propertyValueList in order and read each PropertyValue's
 * isCheck flag to report the picked options. Each helper requires that list to be non-null,
 * because its for-each loop dereferences it.
 */
package com.velmerio.guider.store;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProducetAttribute {

    /**
     * 唯一ID
     */
    public int id;

    /**
     * 名字
     */
    public String name;
    public int inputType;
    public List<PropertyValue> propertyValueList;

    public boolean required;

    /**
     * 输入属性（inputType 1）填写的内容
     */
    public String value;

    /**
     * Returns a raw Set of the checked values' ids as boxed Integers. Duplicate ids collapse into
     * one entry, and no checked values gives an empty set.
     */
    public Set getCheckedSet() {
        Set set = new HashSet();
        for (PropertyValue pv : this.propertyValueList) {
            if (pv.isCheck) {
                set.add(pv.id);
            }
        }
        return set;

    }

    /******
     * 判断集合是不是有选中项
     * 
     * @return true 有选中项
     */
    public boolean isSelected() {
        // Stops at the first checked value, and an empty list returns false.
        boolean ret = false;
        for (PropertyValue pv : this.propertyValueList) {
            if (pv.isCheck) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /***
     * 用逗号分隔，选中项值的id
     */
    public String getCheckedValueIds() {
        // A comma goes before each id except the first: ids 3 checked, 5 unchecked and 7 checked
        // give "3,7", and none checked gives an empty string.
        StringBuilder valuesIds = new StringBuilder();
        for (PropertyValue pv : this.propertyValueList) {
            if (pv.isCheck) {
                if (valuesIds.length() != 0) {
                    valuesIds.append(",");
                }
                valuesIds.append(pv.id);
            }
        }
        return valuesIds.toString();
    }
    
    /***
     * 用逗号分隔，选中项值的名字
     */
    public String getCheckedValueNames() {
        StringBuilder valuesNames = new StringBuilder();
        for (PropertyValue pv : this.propertyValueList) {
            if (pv.isCheck) {
                if (valuesNames.length() != 0) {
                    valuesNames.append(",");
                }
                valuesNames.append(pv.name);
            }
        }
        return valuesNames.toString();
    }

}
