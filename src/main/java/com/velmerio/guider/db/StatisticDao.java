/*
 * Saves and loads Statistic rows by their String id through the shared DBHelper, closing the
 * helper after each call and logging any SQL error instead of throwing it.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.velmerio.guider.db.model.Statistic;

import java.sql.SQLException;

/**
 * 统计数据 数据库操作类
 */
public class StatisticDao {

	/**
	 * 保存或更新个人/柜台统计数据
	 * 
	 * @param statistic
	 *            个人/柜台统计数据
	 */
	public static void save(Context context, Statistic statistic) {
		Dao<Statistic, String> dao = DBHelper.getInstance(context).getStatisticDao();
		try {
			dao.createOrUpdate(statistic);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/**
	 * 获取指定的统计数据
	 * 
	 * @param id
	 *            统计数据Id
	 * @return Statistic
	 */
	public static Statistic get(Context context, String id) {
		Dao<Statistic, String> dao = DBHelper.getInstance(context).getStatisticDao();
		try {
			// queryForId yields null when no row has this id, and the fallback return also gives
			// null after a SQL error, so callers cannot tell the two cases apart.
			return dao.queryForId(id);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}
}
