package com.velmerio.guider.db.model;

/**
 * 团购单搜索记录实体类
 */
public class TgouOrderSearchHistoryModel extends SearchHistoryModel {
}
