package com.velmerio.guider.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索天狗历史记录model
 */
@DatabaseTable()
public class TGSearchHistoryModel extends SearchHistoryModel {
}
