/*
 * Saves report rows and reads them by report id or by counter id through DBHelper. Each method
 * closes the helper in finally and logs SQL errors instead of throwing them.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velmerio.guider.db.model.ReportModel;

import java.sql.SQLException;
import java.util.List;

public class ReportDao {

	public static void save(Context context, ReportModel report) {
		Dao<ReportModel, String> dao;
		dao = DBHelper.getInstance(context).getReportDao();
		try {
			// Inserts a new report, or overwrites the row with the same id.
			dao.createOrUpdate(report);
		} catch (SQLException e) {
            Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/**
	 * A null result means either that no such report exists or that the query failed; the caller
	 * cannot tell which.
	 */
	public static ReportModel get(Context context,String reportId) {
		Dao<ReportModel, String> dao;
		dao = DBHelper.getInstance(context).getReportDao();
		try {
			return dao.queryForId(reportId);
		} catch (SQLException e) {
            Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}

    /**
     * Returns the reports whose counterId column equals the argument, with no ordering applied.
     * The list is empty when none match, and null only when the query fails.
     */
    public static List<ReportModel> getAll(Context context,String counterId) {
        Dao<ReportModel, String> dao;
        dao = DBHelper.getInstance(context).getReportDao();
        try {
            QueryBuilder<ReportModel, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("counterId", counterId);
            return queryBuilder.query();
        } catch (SQLException e) {
            Log.e("", "", e);
        } finally {
            DBHelper.getInstance(context).close();
        }
        return null;
    }
}
