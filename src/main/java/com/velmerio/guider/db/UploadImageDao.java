/*
 * Tracks images by local path and URL in the UploadImageModel table, each row carrying a status
 * number. save creates a row with status 1, and update rewrites the status of rows matched by
 * local path. The delete, get and getList methods remove or read rows by local path, by URL or all
 * at once. Unlike the other DAOs here, each method builds its own DBHelper and closes it in its
 * finally block, and SQL errors are only logged.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.velmerio.guider.db.model.UploadImageModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片的数据库操作类
 */
public class UploadImageDao {

	public static void save(Context context, String localPath, String url) {
		UploadImageModel model = new UploadImageModel();
		model.setLocalPath(localPath);
		model.setUrl(url);
		// Every new record starts at status 1; update is the only method here that changes it
		// afterwards.
		model.setStatus(1);
		DBHelper dbHelper = new DBHelper(context);
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			dao.createOrUpdate(model);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}

	public static void delete(Context context, String localPath) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			DeleteBuilder<UploadImageModel, Integer> deleteBuilder = dao.deleteBuilder();
			Where<UploadImageModel, Integer> where = deleteBuilder.where();
			where.eq("localPath", localPath);
			// Removes every row whose localPath column matches, not only the first.
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}
	
	public static void deleteByUrl(Context context, String url) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			DeleteBuilder<UploadImageModel, Integer> deleteBuilder = dao.deleteBuilder();
			Where<UploadImageModel, Integer> where = deleteBuilder.where();
			where.eq("url", url);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}

	public static UploadImageModel get(Context context, String url) {
		UploadImageModel result = null;
		DBHelper dbHelper = new DBHelper(context);
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			// Several rows may share a URL, and only the first returned is kept; null comes back
			// when none match or the query fails.
			List<UploadImageModel> list = dao.queryForEq("url", url);
			if (null != list && !list.isEmpty()) {
				result = list.get(0);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		return result;
	}

	public static void update(Context context, String localPath, int status) {
		DBHelper dbHelper = new DBHelper(context);
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			UpdateBuilder<UploadImageModel, Integer> updateBuilder = dao.updateBuilder();
			// The new status is applied to every row whose localPath matches, and no row is
			// created when none match.
			updateBuilder.updateColumnValue("status", status);
			Where<UploadImageModel, Integer> where = updateBuilder.where();
			where.eq("localPath", localPath);
			updateBuilder.update();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
	}

	public static List<UploadImageModel> getList(Context context) {
		DBHelper dbHelper = new DBHelper(context);
		// Starts as an empty list, so a failed query returns an empty list instead of null.
		List<UploadImageModel> list = new ArrayList<UploadImageModel>();
		Dao<UploadImageModel, Integer> dao = dbHelper.getUploadImageDao();
		try {
			list = dao.queryForAll();
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			dbHelper.close();
		}
		return list;
	}
}
