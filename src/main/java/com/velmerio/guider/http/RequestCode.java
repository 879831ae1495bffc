/*
 * Holds the integer codes that each request class passes as the first argument to onHttpSuccess
 * and onHttpFailure, so one listener serving several requests can tell which call finished. The
 * values are plain int constants starting at 1000. Nothing here checks that they are distinct, so
 * uniqueness rests on whoever adds one. The load-more variants at 1052 to 1056 have codes of their
 * own, separate from their base requests, which lets a listener keep a first page apart from an
 * appended one.
 */
package com.velmerio.guider.http;

/**
 * 常量定义
 * 
 */
public final class RequestCode {
	/**
	 * Codes run upward from this value, but not in declaration order: 1056 is declared before 1052
	 * to 1055, so the highest value in use is 1056, and a new constant should start above it
	 * rather than after the last line. For example, the group-buy product query sends 1024, SKU
	 * quantity saving 1011, SKU state saving 1047, property saving 1022, counter notice lookup
	 * 1049, stock lookup 1010 and SKU adding 1006.
	 */
	public static final int HTTP_REQUESTCODE_LOGIN = 1000;
	/** 品牌列表 */
	public static final int HTTP_REQUESTCODE_BRANDLIST = 1001;
	/** 类目列表 */
	public static final int HTTP_REQUESTCODE_CATEGORYLIST = 1002;
	/** 商品新增 */
	public static final int HTTP_REQUESTCODE_PRODUCT_ADD = 1003;
	/** 商品查询通过条形码 */
	public static final int HTTP_REQUESTCODE_PRODUCT_QUERY_BY_BARCODE = 1004;
	/** 商品SKU列表 */
	public static final int HTTP_REQUESTCODE_SKU_QUERY_BY_PRODUCT = 1005;
	/** 商品SKU列表新增 */
	public static final int HTTP_REQUESTCODE_SKU_ADD = 1006;
	/** 查询属性 */
	public static final int HTTP_REQUESTCODE_ATTR_QUERY_BY_CATEGORYCODE = 1007;
	/** 查询属性 */
	public static final int HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE = 1008;
	/** 获取商柜商品信息 */
	public static final int HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST = 1009;
	/** 商品库存查询 */
	public static final int HTTP_REQUESTCODE_SEARCHSTOCK = 1010;
	/** 保存或更新SKU库存 */
	public static final int HTTP_REQUESTCODE_SAVEORUPD_SKUQTY = 1011;
	/** 用户修改密码 */
	public static final int HTTP_REQUESTCODE_UPDPASSWORD = 1012;
	/** 查询商品列表 */
	public static final int HTTP_REQUESTCODE_MALL_PRODUCT_QUERY = 1013;
	/** 商品删除 */
	public static final int HTTP_REQUESTCODE_DELETEPRODUCT = 1014;
	/** 商品下架 */
	public static final int HTTP_REQUESTCODE_SETOFFSHELF = 1015;
	/** 商品上架 */
	public static final int HTTP_REQUESTCODE_ONSHELF = 1016;
	/** 草稿箱 */
	public static final int HTTP_REQUESTCODE_DRAFT = 1017;
	/** 上架商品暂存 */
	public static final int HTTP_REQUESTCODE_SETSTOREPENDING = 1018;
	/** 审核驳回 */
	public static final int HTTP_REQUESTCODE_REJECT = 1019;
	/** 审核删除 */
	public static final int HTTP_REQUESTCODE_DELETED = 1020;
	/** 上传基本信息 */
	public static final int HTTP_REQUESTCODE_UPLOADBASEINFO = 1021;
	/** 上传商品属性 */
	public static final int HTTP_REQUESTCODE_SAVEPROPERTIES = 1022;
	/** 上传团购商品 */
	public static final int HTTP_REQUESTCODE_UPLOADTGOU= 1023;
	/** 查询团购商品信息 */
	public static final int HTTP_REQUESTCODE_QUERYTGOUPRODUCTINFO = 1024;
	/** 更新团购商品 */
	public static final int HTTP_REQUESTCODE_UPDATETGOU = 1025;
	/** 查询收货单列表 */
	public static final int HTTP_REQUESTCODE_QUERY_RECEIPT_ORDER = 1026;
	/** 添加收货单列表 */
	public static final int HTTP_REQUESTCODE_ADDRECEIPTORDER = 1027;
	/** 获取图片存储地址 */
	public static final int HTTP_REQUESTCODE_GETIMAGESTORE = 1028;
	/** 获取核销中的团购底单列表 */
	public static final int HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING = 1029;
	/** 获取已核销的团购底单列表 */
	public static final int HTTP_REQUESTCODE_TGOU_ORDER_VERIFIED = 1030;
	/** 查看团购底单明细 */
	public static final int HTTP_REQUESTCODE_TGOU_ORDER_DETAIL = 1031;
	/**
	 * This code has no doc comment of its own and sits between the group-buy order detail code
	 * 1031 and the order verify code 1033. Like every value here, it may be compared by listeners,
	 * so renumbering it changes which branch a reply reaches.
	 */
	public static final int HTTP_REQUESTCODE_PRODUCT_ATTRIBUTE_QUERYVALUE= 1032;
	/** 团购底单验证 */
	public static final int HTTP_REQUESTCODE_TGOU_ORDER_VERIFY = 1033;
	/** 获取统计信息 */
	public static final int HTTP_REQUESTCODE_STATISTIC = 1034;
	/** 获取商品数量 */
	public static final int HTTP_REQUESTCODE_MALL_PRODUCT_COUNT= 1035;
	/** 获取昨日数据 */
	public static final int HTTP_REQUESTCODE_YESTERDAY_DATA = 1036;
	/** 获取首页快照数据 */
	public static final int HTTP_REQUESTCODE_HOME_PAGE_DATA = 1037;
	/** 设置门店形象图片 */
	public static final int HTTP_REQUESTCODE_SET_COUNTER_IMAGE = 1038;
	/** 查询门店形象图片 */
	public static final int HTTP_REQUESTCODE_QUERY_COUNTER_IMAGE = 1039;
	/** 上传和修改导购个人信息 */
	public static final int HTTP_REQUESTCODE_UPDATE_PERSONAL_INFO = 1040;
	/** 商品解绑 */
	public static final int HTTP_REQUESTCODE_PRODUCT_UNBIND = 1041;
	/** 添加品牌库 */
	public static final int HTTP_REQUESTCODE_ADD_BRAND_LIBRARY = 1042;
	/** 更新原有商品信息 */
	public static final int HTTP_REQUESTCODE_UPDATE_QUICK_MALL_PRODUCT = 1043;
	/** 导购查询试衣记录  */
	public static final int HTTP_REQUESTCODE_QUERY_FITTING_RECORD = 1044;
	/** 查询客户列表  */
	public static final int HTTP_REQUESTCODE_QUERY_FITTING_CUSTOMER = 1045;
	/** 推送优惠券  */
	public static final int HTTP_REQUESTCODE_PUSH_COUPON = 1046;
	/** 商品上下线 */
	public static final int HTTP_REQUESTCODE_SAVE_OR_UPD_SKU_STATE = 1047;
	/** sku校验 */
	public static final int HTTP_REQUESTCODE_VALIDATE_SKU = 1048;
	/** 获取商柜公告 */
	public static final int HTTP_REQUESTCODE_SEARCH_COUNTER_NOTICE_INFO = 1049;
	/** 更新商柜公告 */
	public static final int HTTP_REQUESTCODE_UPDATE_COUNTER_NOTICE= 1050;
	/** 获取商柜订单信息*/
	public static final int HTTP_REQUESTCODE_SEARCH_TGOU_ORDER = 1051;
	/** 获取商柜订单信息 上拉加载更多*/
	public static final int HTTP_REQUESTCODE_SEARCH_TGOU_ORDER_MORE = 1056;
	
	/** 获取商柜商品信息 上拉加载更多*/
	public static final int HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE = 1052;
	/** 首页商品搜索加载更多*/
	public static final int HTTP_REQUESTCODE_MALL_PRODUCT_QUERY_MORE = 1053;
	/** 获取商柜试衣信息 上拉加载更多*/
	public static final int HTTP_REQUESTCODE_QUERY_FITTING_RECORD_MORE = 1054;

	/** 获取核销中的团购底单列表 上拉加载更多*/
	public static final int HTTP_REQUESTCODE_TGOU_ORDER_VERIFYING_MORE = 1055;
}
