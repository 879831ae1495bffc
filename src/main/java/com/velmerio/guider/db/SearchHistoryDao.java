/*
 * Stores and reads per-user search history in three ORMLite tables, one per history model, all
 * sharing the SearchHistoryModel columns user_name and time. Each save method writes a record and
 * then trims that user's rows by deleting the oldest once there are more than ten. The read
 * methods return rows newest first, and delete empties a whole table. Every method takes its DAO
 * from the DBHelper singleton, calls close on it in a finally block, and logs SQL errors instead
 * of throwing them.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.SearchHistoryModel;
import com.velmerio.guider.db.model.TGSearchHistoryModel;
import com.velmerio.guider.db.model.TgouOrderSearchHistoryModel;

import java.sql.SQLException;
import java.util.List;

/**
 * 搜索历史记录数据库操作类
 */
public class SearchHistoryDao {

	/******************************与搜索天狗页面相关***********************************/
	/**
	 * 将与搜索天狗有关的搜索历史记录存入数据库中
	 * 
	 * @param userName 用户名，用于区分不同用户的历史搜索记录
	 */
	public static void saveTGHistory(Context context, TGSearchHistoryModel model, String userName) {
		Dao<TGSearchHistoryModel, String> dao = DBHelper.getInstance(context).getTGSearchHistoryDao();
		try {
			// createOrUpdate inserts a new row or overwrites the one with the same id, so
			// re-saving an existing id does not grow the history.
			dao.createOrUpdate(model);
			QueryBuilder<TGSearchHistoryModel, String> queryBuilder = dao.queryBuilder();
			Where<TGSearchHistoryModel, String> where = queryBuilder.where();
			where.eq("user_name", userName);
			// Ascending time puts this user's oldest row first, which is the one removed below.
			queryBuilder.orderBy("time", true);
			List<TGSearchHistoryModel> list = queryBuilder.query();
			// Only one row is deleted per save: with 11 rows the oldest goes and 10 remain, while
			// a count already above 11 shrinks by just one each call.
			if (list != null && list.size() > 10) {
				String id = list.get(0).getId();
				dao.deleteById(id);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/******************************与搜索柜台页面相关***********************************/
	/**
	 * 将与搜索柜台有关的搜索历史记录存入数据库中
	 * 
	 * @param userName 用户名，用于区分不同用户的历史搜索记录
	 */
	public static void saveCounterHistory(Context context, CounterSearchHistoryModel model, String userName) {
		Dao<CounterSearchHistoryModel, String> dao = DBHelper.getInstance(context).getCounterSearchHistoryDao();
		try {
			// Same insert-then-trim steps as saveTGHistory, applied to the
			// CounterSearchHistoryModel table.
			dao.createOrUpdate(model);
			QueryBuilder<CounterSearchHistoryModel, String> queryBuilder = dao.queryBuilder();
			Where<CounterSearchHistoryModel, String> where = queryBuilder.where();
			where.eq("user_name", userName);
			queryBuilder.orderBy("time", true);
			List<CounterSearchHistoryModel> list = queryBuilder.query();
			if (list != null && list.size() > 10) {
				String id = list.get(0).getId();
				dao.deleteById(id);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}
	/******************************与搜索团购单页面相关***********************************/
	/**
	 * 将与搜索团购单有关的搜索历史记录存入数据库中
	 * 
	 * @param userName 用户名，用于区分不同用户的历史搜索记录
	 */
	public static void saveTgouOrderHistory(Context context, TgouOrderSearchHistoryModel model, String userName) {
		Dao<TgouOrderSearchHistoryModel, String> dao = DBHelper.getInstance(context).getTgouOrderSearchHistoryDao();
		try {
			// Same insert-then-trim steps as saveTGHistory, on the TgouOrderSearchHistoryModel
			// table; here a failure is printed to standard error rather than sent to the Android
			// log.
			dao.createOrUpdate(model);
			QueryBuilder<TgouOrderSearchHistoryModel, String> queryBuilder = dao.queryBuilder();
			Where<TgouOrderSearchHistoryModel, String> where = queryBuilder.where();
			where.eq("user_name", userName);
			queryBuilder.orderBy("time", true);
			List<TgouOrderSearchHistoryModel> list = queryBuilder.query();
			if (list != null && list.size() > 10) {
				String id = list.get(0).getId();
				dao.deleteById(id);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBHelper.getInstance(context).close();
		}
	}
	
	

	/**
	 * 获得指定类型的搜索历史记录
	 *
	 * @param type 搜索记录类型：1 天狗，2 柜台，3 团购单
	 * @param userName 用户名
	 */
	public static List<? extends SearchHistoryModel> getAllByUserName(Context context, int type, String userName) {
		Dao<? extends SearchHistoryModel, String> dao = null;
		// The type number picks the table: 1, 2 and 3 map to the TG, counter and Tgou order
		// history DAOs in that order.
		switch (type) {
		case 1:
			dao = DBHelper.getInstance(context).getTGSearchHistoryDao();
			break;
		case 2:
			dao = DBHelper.getInstance(context).getCounterSearchHistoryDao();
			break;
		case 3:
			dao = DBHelper.getInstance(context).getTgouOrderSearchHistoryDao();
			break;
		default:
			break;
		}
		try {
			QueryBuilder<? extends SearchHistoryModel, String> queryBuilder = dao.queryBuilder();
			Where<? extends SearchHistoryModel, String> where = queryBuilder.where();
			where.eq("user_name", userName);
			// Descending time returns this user's newest search first.
			queryBuilder.orderBy("time", false);
			return queryBuilder.query();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		// Reached only after a SQLException, so callers get null on failure and a possibly empty
		// list on success.
		return null;
	}
	
	/**
	 * 获得指定类型的所有搜索历史记录
	 * 
	 * @param type 搜索记录类型：1 天狗，2 柜台，3 团购单
	 */
	public static List<? extends SearchHistoryModel> getAll(Context context, int type) {
		Dao<? extends SearchHistoryModel, String> dao = null;
		switch (type) {
		case 1:
			dao = DBHelper.getInstance(context).getTGSearchHistoryDao();
			break;
		case 2:
			dao = DBHelper.getInstance(context).getCounterSearchHistoryDao();
			break;
		case 3:
			dao = DBHelper.getInstance(context).getTgouOrderSearchHistoryDao();
			break;
		default:
			break;
		}
		try {
			QueryBuilder<? extends SearchHistoryModel, String> queryBuilder = dao.queryBuilder();
			// There is no user filter here, so rows of every user come back, newest first.
			queryBuilder.orderBy("time", false);
			return queryBuilder.query();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}

	/**
	 * 删除指定类型的所有搜索历史
	 * 
	 * @param type 搜索记录类型：1 天狗，2 柜台，3 团购单
	 */
	public static void delete(Context context, int type) {
		Class<?> clazz = null;
		switch (type) {
		case 1:
			clazz = TGSearchHistoryModel.class;
			break;
		case 2:
			clazz = CounterSearchHistoryModel.class;
			break;
		case 3:
			clazz = TgouOrderSearchHistoryModel.class;
			break;
		default:
			break;
		}
		try {
			// clearTable removes every row of the chosen model's table for all users and leaves
			// the table itself in place.
			TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), clazz);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}
}
