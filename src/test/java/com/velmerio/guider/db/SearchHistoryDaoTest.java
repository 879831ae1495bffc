package com.velmerio.guider.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velmerio.guider.AppTestCase;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.SearchHistoryModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Search history as SearchAct and HomeAct's scan keep it. */
public class SearchHistoryDaoTest extends AppTestCase {

    @Test
    public void keepsTheNewestTenPerUserAndMovesARepeatedSearchToTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        save(context, "manni02", "other", 0);
        for (int i = 1; i <= 12; i++) {
            save(context, SELLER, "code" + i, i);
        }
        save(context, SELLER, "code5", 13);

        assertEquals(Arrays.asList("code5", "code12", "code11", "code10", "code9", "code8", "code7", "code6",
                "code4", "code3"), histories(SearchHistoryDao.getAllByUserName(context, 2, SELLER)));
        assertEquals(Arrays.asList("other"), histories(SearchHistoryDao.getAllByUserName(context, 2, "manni02")));
    }

    /** As HomeAct.saveSearchHistory builds a record. */
    private static void save(Context context, String username, String key, long time) {
        CounterSearchHistoryModel model = new CounterSearchHistoryModel();
        model.setId(username + key);
        model.setUserName(username);
        model.setHistory(key);
        model.setTime(time);
        SearchHistoryDao.saveCounterHistory(context, model, username);
    }

    private static List<String> histories(List<? extends SearchHistoryModel> rows) {
        List<String> keys = new ArrayList<String>();
        for (SearchHistoryModel row : rows) {
            keys.add(row.getHistory());
        }
        return keys;
    }
}
