/*
 * Tests SearchHistoryDao. Counter search history is kept per user, the newest ten are returned
 * newest first, and a repeated search moves back to the top. A database left at version 6 gains
 * the order search history table when opened at the current version. save builds records the way
 * HomeAct.saveSearchHistory does, with an id that joins the user name and the key. histories
 * reduces the rows to their keys in the order the DAO returns them.
 */
package com.velmerio.guider.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.db.model.CategoryHistoryModel;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.MainCategoryModel;
import com.velmerio.guider.db.model.ReportModel;
import com.velmerio.guider.db.model.SearchHistoryModel;
import com.velmerio.guider.db.model.Statistic;
import com.velmerio.guider.db.model.TGSearchHistoryModel;
import com.velmerio.guider.db.model.TgouOrderSearchHistoryModel;
import com.velmerio.guider.db.model.UploadImageModel;
import com.velmerio.guider.db.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Search history as SearchAct and HomeAct's scan keep it. */
public class SearchHistoryDaoTest extends AppTestCase {

    /**
     * Twelve searches with times 1 to 12, then code5 again at time 13.
     */
    @Test
    public void keepsTheNewestTenPerUserAndMovesARepeatedSearchToTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        // A record of another user is saved first, to show that the cap and the order are kept per
        // user.
        save(context, "manni02", "other", 0);
        for (int i = 1; i <= 12; i++) {
            save(context, SELLER, "code" + i, i);
        }
        save(context, SELLER, "code5", 13);

        // code5 comes first as the newest. Then follow code12 down to code6, then code4 and code3,
        // ten in all, so code2 and code1 are gone.
        assertEquals(Arrays.asList("code5", "code12", "code11", "code10", "code9", "code8", "code7", "code6",
                "code4", "code3"), histories(SearchHistoryDao.getAllByUserName(context, 2, SELLER)));
        assertEquals(Arrays.asList("other"), histories(SearchHistoryDao.getAllByUserName(context, 2, "manni02")));
    }

    @Test
    public void anInstallAtVersionSixGetsTheOrderSearchHistoryOfVersionSeven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The DBHelper singleton is closed before the database file is deleted and rebuilt by
        // hand.
        DBHelper.getInstance(context).close();
        context.deleteDatabase("guider.db");
        // The tables of version 6: the order search history came with version 7.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("guider.db"), null);
        AndroidConnectionSource old = new AndroidConnectionSource(db);
        for (Class<?> table : new Class<?>[] {User.class, Statistic.class, TGSearchHistoryModel.class,
                CounterSearchHistoryModel.class, MainCategoryModel.class, ReportModel.class, UploadImageModel.class,
                CategoryHistoryModel.class}) {
            TableUtils.createTable(old, table);
        }
        // Version 6 is stamped on the file, so the next open through DBHelper treats it as an
        // older install.
        db.setVersion(6);
        db.close();

        TgouOrderSearchHistoryModel model = new TgouOrderSearchHistoryModel();
        model.setId(SELLER + "order1");
        model.setUserName(SELLER);
        model.setHistory("order1");
        model.setTime(1);
        // The save and read below succeed only if opening the database created the order search
        // history table.
        SearchHistoryDao.saveTgouOrderHistory(context, model, SELLER);
        assertEquals(Arrays.asList("order1"), histories(SearchHistoryDao.getAllByUserName(context, 3, SELLER)));
    }

    /** As HomeAct.saveSearchHistory builds a record. */
    private static void save(Context context, String username, String key, long time) {
        CounterSearchHistoryModel model = new CounterSearchHistoryModel();
        // A repeated key for the same user yields the same id as its first record.
        model.setId(username + key);
        model.setUserName(username);
        model.setHistory(key);
        model.setTime(time);
        SearchHistoryDao.saveCounterHistory(context, model, username);
    }

    private static List<String> histories(List<? extends SearchHistoryModel> rows) {
        List<String> keys = new ArrayList<String>();
        // Keys keep the order of the rows.
        for (SearchHistoryModel row : rows) {
            keys.add(row.getHistory());
        }
        return keys;
    }
}
