/*
 * Serializable receipt report with category details and a list of per-metric report items.
 */
package com.velmerio.guider.store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 收货报表实体类
 */
public class Report implements Serializable {

    private static final long serialVersionUID = -5205005760208438936L;

    public String categoryName;
    public boolean hasCategory;//是否有左边栏目
    public String counterCount;
    public List<ReportItem> details;

    /**
     * 子收货报表实体类
     */
    public class ReportItem implements Serializable {

        /**
         * ReportItem is a non-static inner class with no serialVersionUID, so serialization
         * derives one from its shape and also writes the enclosing Report.
         */
        public String type;
        public String my;
        public int rankChange;
        public String rank;
        public String first;
        public String firstCounter;
        public String firstCounterId;
        public String avg;
        public BigDecimal beat;
    }
}
