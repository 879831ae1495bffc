/*
 * Owns the app's single SQLite database through OrmLite. On first install it creates every table
 * in tables, on upgrade it migrates older schema versions, and it hands out one lazily built DAO
 * per model. The instance and the DAOs are kept in static fields, so getInstance and the DAO
 * getters return the same objects until close runs. close shuts the connection and clears all of
 * them, and the next getInstance builds a new helper that opens the database again. The DAO
 * classes here follow that cycle: get a DAO, use it, then close.
 */
package com.velmerio.guider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velmerio.guider.db.model.CategoryHistoryModel;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.FKCounterProductModel;
import com.velmerio.guider.db.model.MainCategoryModel;
import com.velmerio.guider.db.model.ReportModel;
import com.velmerio.guider.db.model.Statistic;
import com.velmerio.guider.db.model.TGSearchHistoryModel;
import com.velmerio.guider.db.model.TgouOrderSearchHistoryModel;
import com.velmerio.guider.db.model.UploadImageModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.store.CounterProduct;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "guider.db";
	/**
	 * Raising this runs onUpgrade; each new version needs its own branch from the one before
	 * there, or installs fall through to onCreate.
	 */
	private static final int DB_VERSION = 8;
	/**
	 * This shared instance is set to null by close, so the next getInstance creates a fresh one.
	 */
	private static DBHelper mDBHelper;

    /**
     * Each of these DAO caches is built on first request and cleared by close.
     */
    private static Dao<User, Integer> mUserDao;
	private static Dao<Statistic, String> mStatisticDao;
	private static Dao<TGSearchHistoryModel,String> mTGSearchHistoryDao;
	private static Dao<CounterSearchHistoryModel,String> mCounterSearchHistoryDao;
	private static Dao<TgouOrderSearchHistoryModel,String> mTgouOrderSearchHistoryDao;

	private static Dao<MainCategoryModel, Integer> mMainCategoryDao;

	private static Dao<ReportModel, String> mReportDao;
    private static Dao<UploadImageModel, Integer> mUploadImageDao;
    private static Dao<CategoryHistoryModel,String> mCategoryHistoryDao;

    private static Dao<CounterProduct, Integer> mCounterProductDao;
    private static Dao<FKCounterProductModel, Integer> mFKCounterProductDao;

    /**
     * Lists every table onCreate builds, in this order. A new model must be added here and also to
     * an onUpgrade branch.
     */
    @SuppressWarnings("rawtypes")
	private static Class[] tables = {User.class, Statistic.class, TGSearchHistoryModel.class
        ,CounterSearchHistoryModel.class,TgouOrderSearchHistoryModel.class
        ,MainCategoryModel.class
        ,ReportModel.class
        ,UploadImageModel.class
        ,CategoryHistoryModel.class
        ,CounterProduct.class
        ,FKCounterProductModel.class
    };

	public DBHelper(Context context) {
		// Passing the application context means the static singleton holds that context, not the
		// possibly shorter-lived one the caller passed.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// If a create fails part way, the error is logged and the loop ends. Any tables after
			// the failing one are left uncreated.
			for(@SuppressWarnings("rawtypes") Class clazz: tables) {
				TableUtils.createTable(connectionSource, clazz);
			}
		} catch (SQLException e) {
			Log.e("", "", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try{
            // Exact old/new pairs are handled; a jump that matches none, such as 5 to 8, is made
            // as the jump to the version before the target and then the last step.
            if(oldVersion == 1 && newVersion == 4) {
                // Drops and recreates User and Statistic, which discards their rows, and then
                // creates the tables added since version 1.
                TableUtils.dropTable(getConnectionSource(), User.class, false);
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.dropTable(getConnectionSource(), Statistic.class, false);
                TableUtils.createTable(connectionSource, Statistic.class);
                TableUtils.createTable(connectionSource, TGSearchHistoryModel.class);
                TableUtils.createTable(connectionSource, CounterSearchHistoryModel.class);
                TableUtils.createTable(connectionSource, MainCategoryModel.class);
                TableUtils.createTable(connectionSource, ReportModel.class);
            } else if(oldVersion == 2 && newVersion == 4){
                TableUtils.dropTable(getConnectionSource(), User.class, false);
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.createTable(connectionSource, MainCategoryModel.class);
                TableUtils.createTable(connectionSource, ReportModel.class);
            } else if(oldVersion == 3 && newVersion == 4) {
                TableUtils.dropTable(getConnectionSource(), User.class, false);
                TableUtils.createTable(connectionSource, User.class);
            } else if (oldVersion == 3 && newVersion == 5){
                TableUtils.createTable(connectionSource,UploadImageModel.class);
            } else if (oldVersion == 4 && newVersion == 5){
                TableUtils.createTable(connectionSource,UploadImageModel.class);
            }else if (oldVersion == 4 && newVersion == 6){
                TableUtils.createTable(connectionSource,UploadImageModel.class);
                TableUtils.dropTable(getConnectionSource(), User.class, false);
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.createTable(connectionSource, CategoryHistoryModel.class);
            }else if (oldVersion == 5 && newVersion == 6){
                TableUtils.dropTable(getConnectionSource(), User.class, false);
                TableUtils.createTable(connectionSource, User.class);
                TableUtils.createTable(connectionSource, CategoryHistoryModel.class);
            }else if(oldVersion == 6 && newVersion == 7) {
                // Recreating the two search-history tables discards their saved rows. The last
                // three tables in this branch are new in version 7.
                TableUtils.dropTable(getConnectionSource(),TGSearchHistoryModel.class,false);
                TableUtils.dropTable(getConnectionSource(),CounterSearchHistoryModel.class,false);
                TableUtils.createTable(connectionSource, TGSearchHistoryModel.class);
                TableUtils.createTable(connectionSource, CounterSearchHistoryModel.class);
                TableUtils.createTable(connectionSource, TgouOrderSearchHistoryModel.class);
                TableUtils.createTable(connectionSource, CounterProduct.class);
                TableUtils.createTable(connectionSource, FKCounterProductModel.class);
            }else if(oldVersion == 7 && newVersion == 8) {
                // Dropping and recreating these two tables clears all saved category history and
                // statistics rows.
                TableUtils.dropTable(getConnectionSource(), CategoryHistoryModel.class, false);
                TableUtils.dropTable(getConnectionSource(), Statistic.class, false);
                TableUtils.createTable(connectionSource, CategoryHistoryModel.class);
                TableUtils.createTable(connectionSource,Statistic.class);
            }
            else if (oldVersion < newVersion - 1) {
                onUpgrade(db, connectionSource, oldVersion, newVersion - 1);
                onUpgrade(db, connectionSource, newVersion - 1, newVersion);
            }
            else {
                onCreate(db);
            }
        } catch (SQLException e) {
            Log.e("","",e);
        }
    }


	/**
	 * Synchronized so that two threads cannot each see null and build separate helpers.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (mDBHelper == null) {
			mDBHelper = new DBHelper(context);
		}
		return mDBHelper;
	}

    /**
     * Each DAO getter builds its DAO on first use and caches it. If getDao throws, the error is
     * logged, null is returned, and the next call tries again.
     */
    public Dao<User, Integer> getUserDao()  {
        if (mUserDao == null) {
            try {
                mUserDao = getDao(User.class);
            } catch (SQLException e) {
				Log.e("", "", e);
            }
        }
        return mUserDao;
    }

	public Dao<Statistic, String> getStatisticDao() {
		if (mStatisticDao == null) {
			try {
				mStatisticDao = getDao(Statistic.class);
			} catch (SQLException e) {
				Log.e("", "", e);
			}
		}
		return mStatisticDao;
	}

	public Dao<TGSearchHistoryModel,String> getTGSearchHistoryDao() {
		if (mTGSearchHistoryDao == null) {
			try {
				mTGSearchHistoryDao = getDao(TGSearchHistoryModel.class);
			} catch (SQLException e) {
				Log.e("","",e);
			}
		}
		return mTGSearchHistoryDao;
	}

	public Dao<CounterSearchHistoryModel,String> getCounterSearchHistoryDao() {
		if (mCounterSearchHistoryDao == null) {
			try {
				mCounterSearchHistoryDao = getDao(CounterSearchHistoryModel.class);
			} catch (SQLException e) {
				Log.e("","",e);
			}
		}
		return mCounterSearchHistoryDao;
	}

	public Dao<TgouOrderSearchHistoryModel,String> getTgouOrderSearchHistoryDao() {
		if (mTgouOrderSearchHistoryDao == null) {
			try {
				mTgouOrderSearchHistoryDao = getDao(TgouOrderSearchHistoryModel.class);
			} catch (SQLException e) {
				Log.e("","",e);
			}
		}
		return mTgouOrderSearchHistoryDao;
	}

    public Dao<CategoryHistoryModel,String> getCategoryHistoryDao() {
        if (mCategoryHistoryDao == null) {
            try {
                mCategoryHistoryDao = getDao(CategoryHistoryModel.class);
            } catch (SQLException e) {
                Log.e("","",e);
            }
        }
        return mCategoryHistoryDao;
    }
    public Dao<ReportModel, String> getReportDao()  {
        if (mReportDao == null) {
            try {
                mReportDao = getDao(ReportModel.class);
            } catch (SQLException e) {
                Log.e("", "", e);
            }
        }
        return mReportDao;
    }

	public Dao<MainCategoryModel,Integer> getMainCategoryDao() {
		if (mMainCategoryDao == null) {
			try {
				mMainCategoryDao = getDao(MainCategoryModel.class);
			} catch (SQLException e) {
				Log.e("","",e);
			}
		}
		return mMainCategoryDao;
	}

    public Dao<UploadImageModel,Integer> getUploadImageDao() {
        if (mUploadImageDao == null) {
            try {
                mUploadImageDao = getDao(UploadImageModel.class);
            } catch (SQLException e) {
                Log.e("","",e);
            }
        }
        return mUploadImageDao;
    }

    public Dao<CounterProduct,Integer> getCounterProductDao() {
        if (mCounterProductDao == null) {
            try {
                mCounterProductDao = getDao(CounterProduct.class);
            } catch (SQLException e) {
                Log.e("","",e);
            }
        }
        return mCounterProductDao;
    }

    public Dao<FKCounterProductModel,Integer> getFKCounterProductDao() {
        if (mFKCounterProductDao == null) {
            try {
                mFKCounterProductDao = getDao(FKCounterProductModel.class);
            } catch (SQLException e) {
                Log.e("","",e);
            }
        }
        return mFKCounterProductDao;
    }

	@Override
	public void close() {
		// super.close releases the connection. Clearing the statics afterwards means the next
		// caller gets a new helper and new DAOs, not ones tied to the closed connection.
		super.close();
		mDBHelper = null;
        mUserDao = null;
		mStatisticDao = null;
		mTGSearchHistoryDao = null;
		mCounterSearchHistoryDao = null;
		mTgouOrderSearchHistoryDao = null;
		mMainCategoryDao = null;
		mReportDao = null;
        mUploadImageDao = null;
        mCategoryHistoryDao = null;
        mCounterProductDao = null;
        mFKCounterProductDao = null;
	}
}
