/*
 * Stores a per-user history of categories through the shared DBHelper and keeps that history
 * short. Each method gets the DAO, runs one write or query and logs any SQLException. Each one
 * then closes the helper in finally, which also clears the cached DAOs, so the next call builds
 * them again.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velmerio.guider.db.model.CategoryHistoryModel;

import java.sql.SQLException;
import java.util.List;

public class CategoryHistoryDao {


	/**
	 * Writes the entry, then reads the user's rows oldest first by time. If more than three
	 * remain, only the first row, the oldest, is deleted. For example, four rows after the insert
	 * leave three, with the earliest one removed.
	 */
	public static void saveCategoryHistory(Context context, CategoryHistoryModel model,String userName) {
		Dao<CategoryHistoryModel, String> dao;
		dao = DBHelper.getInstance(context).getCategoryHistoryDao();
		try {
			dao.createOrUpdate(model);
		    
		    QueryBuilder<CategoryHistoryModel, String> builder = dao.queryBuilder();
		    builder.where().eq("user_name", userName);
	    	builder.orderBy("time", true);
		    List<CategoryHistoryModel> models = builder.query();
		    
		    if(models != null && models.size() > 3) { // 只保留最新3条
		    	String id = models.get(0).getId();
		    	dao.deleteById(id);
		    }
		} catch(SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

    /**
     * Returns the rows newest first by time. If the query throws, it returns null rather than an
     * empty list.
     */
    public static List<CategoryHistoryModel> getAllByUserName(Context context,String userName) {
        Dao<CategoryHistoryModel, String> dao;
        dao = DBHelper.getInstance(context).getCategoryHistoryDao();
        try {
            QueryBuilder<CategoryHistoryModel, String> builder = dao.queryBuilder();
            builder.where().eq("user_name", userName);
            builder.orderBy("time", false);
            return builder.query();
        } catch(SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }
        return null;
    }

	/**
	 * Uses the same newest-first order as getAllByUserName, but covers rows of every user.
	 */
	public static List<CategoryHistoryModel> getAll(Context context) {
		Dao<CategoryHistoryModel, String> dao;
		dao = DBHelper.getInstance(context).getCategoryHistoryDao();
		try {
			QueryBuilder<CategoryHistoryModel, String> builder = dao.queryBuilder();
			builder.orderBy("time", false);
			return builder.query();
		} catch(SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}
}
