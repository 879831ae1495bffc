package com.velmerio.guider.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索柜台历史记录model
 */
@DatabaseTable()
public class CounterSearchHistoryModel extends SearchHistoryModel {
}
