/*
 * Keeps the user record in the User table through the shared DBHelper: save writes it, get reads
 * it back by a fixed key, and deleteAll empties the table. Each call closes the helper and logs
 * SQL errors.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.velmerio.guider.db.model.User;

import java.sql.SQLException;

/**
 * 用户数据库操作类
 */
public class UserDao {

	/**
	 * 存入用户
	 * 
	 * @param user
	 *            用户
	 */
	public static void save(Context context, User user) {
		Dao<User, Integer> dao = DBHelper.getInstance(context).getUserDao();
		try {
			dao.createOrUpdate(user);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/**
	 * 删除所有用户
	 */
	public static void deleteAll(Context context) {
		try {
			TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), User.class);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
	}

	/**
	 * 获取已保存的用户
	 * 
	 * @return User
	 */
	public static User get(Context context) {
		Dao<User, Integer> dao = DBHelper.getInstance(context).getUserDao();
		try {
			// Only a user whose id is 1365 is ever returned; a row saved under any other id is not
			// found, and null comes back.
			return dao.queryForId(1365);
		} catch (SQLException e) {
			Log.e("", "", e);
		} finally {
			DBHelper.getInstance(context).close();
		}
		return null;
	}

}
