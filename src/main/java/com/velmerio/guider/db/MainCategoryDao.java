/*
 * Saves and loads main category rows by id through DBHelper, and closes the helper after each
 * call.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.velmerio.guider.db.model.MainCategoryModel;

import java.sql.SQLException;

public class MainCategoryDao {

	public static void save(Context context, MainCategoryModel mainCategory) {
		Dao<MainCategoryModel, Integer> dao;
		dao = DBHelper.getInstance(context).getMainCategoryDao();
		try {
			// createOrUpdate inserts the row, or replaces the one with the same id.
			dao.createOrUpdate(mainCategory);
		} catch (SQLException e) {
            Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/**
	 * Returns null both when no row has the id and when the query fails.
	 */
	public static MainCategoryModel get(Context context,Integer id) {
		Dao<MainCategoryModel, Integer> dao;
		dao = DBHelper.getInstance(context).getMainCategoryDao();
		try {
			return dao.queryForId(id);
		} catch (SQLException e) {
            Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}
}
