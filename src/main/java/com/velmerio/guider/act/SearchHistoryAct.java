/*
 * Runs a search-history screen. On create it checks the login, reads the search type, preset key
 * and source from the launching Intent, loads the stored history for that type through
 * SearchHistoryDao, and shows it in a list that filters as the user types. A search can start from
 * the enter key, the search icon, a history row or a scanned code. Each search saves the term
 * under the logged-in user, then opens a results screen or hands the term back to the caller,
 * depending on type and source. mSearchHistorys holds the full stored list, while the adapter
 * holds only the filtered entries on display.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.HistoryAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.SearchHistoryDao;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.SearchHistoryModel;
import com.velmerio.guider.db.model.TGSearchHistoryModel;
import com.velmerio.guider.db.model.User;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAct extends BaseAct implements TextWatcher {
    /**
     * 传入搜索类别
     */
    public static final String INTENT_SEARCH_HISTORY_TYPE = "intent.search.history.type";
    public static final String INTENT_SEARCH_KEY          = "intent.search.key";
    public static final String INTENT_SEARCH_HISTORY_FROM = "intent_search_history_from";		// 来源标记，不为 -1 时柜台搜索后打开柜台商品页
    
    /**
     * Request code that onActivityResult matches to read the "result" extra from the code-scan
     * screen.
     */
    public static final int ACT_REQUEST_CODE_SCANCODE     = 0;
    
    /**
     * Types 1, 2 and 3 each pick a hint, but only types 1 and 2 save history or navigate; a type-3
     * search does nothing beyond the hint.
     */
    private int                        mType;
    private String                     mSearchKey;
    private int						   mFrom;

    /**
     * Unfiltered history for mType, reloaded on every onResume and emptied by the footer's clear
     * button; filtering never changes it.
     */
    private List<? extends SearchHistoryModel>          mSearchHistorys;
    private User                       mUser;
    private HistoryAdapter             mHistoryAdapter;
    
    private TextView                   mTvCancel;
    private ImageView                  mImgScan;
    private ListView                   mHistoryList;
    private EditText                   mEtSearchKey;
    private ImageView                  mImgSearch;
    
    private View                       mHistoryListFooter;
    private View                   	   mHistoryListFooterLayout;
    private TextView                   mHistoryListClear;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_history);
        super.onCreate(savedInstanceState);
        // On an expired login the view and listener setup below is skipped, and the user is sent
        // through BaseApp.logout.
        if (BaseApp.isLogout()) {
            showShortToast("登录超时，请重新登录");
            BaseApp.logout(SearchHistoryAct.this);
        } else {
            mUser = BaseApp.getLoginUser();
            getViews();
            iniDatas();
            iniViews();
            setListeners();
        }
    }
    
    @Override
    protected void setActionBarLayout(int layoutId) {
        // layoutId is ignored and the bar is hidden, so the screen relies on the cancel, scan and
        // search controls in its own layout.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.hide();
        }
    }
    
    @Override
    public void getViews() {
        mImgScan                 = (ImageView) findViewById(R.id.img_scan);
        mTvCancel                = (TextView) findViewById(R.id.tv_cancel);
        mEtSearchKey             = (EditText) findViewById(R.id.et_search_key);
        mImgSearch               = (ImageView) findViewById(R.id.img_search);
        mHistoryList             = (ListView) findViewById(R.id.search_history_list);

        // The footer's inner layout is kept separately so showHistoryByKey can hide the clear area
        // while the footer row stays in the list.
        mHistoryListFooter = LayoutInflater.from(this).inflate(R.layout.search_history_list_foot_clear, null);
        mHistoryListFooterLayout = mHistoryListFooter.findViewById(R.id.search_history_list_footer);
        mHistoryListClear        = (TextView) mHistoryListFooter.findViewById(R.id.search_history_list_footer_clear);
    }
    
    @Override
    public void iniDatas() {
        
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        }
        mType      = intent.getIntExtra(INTENT_SEARCH_HISTORY_TYPE,0);
        mSearchKey = intent.getStringExtra(INTENT_SEARCH_KEY);
        mFrom      = intent.getIntExtra(INTENT_SEARCH_HISTORY_FROM, -1);
        // The type extra defaults to 0, so a missing type also lands here and closes the screen.
        if (mType <= 0) {
            finish();
        }
        mSearchHistorys = SearchHistoryDao.getAll(this, mType);
    }

    @Override
    public void iniViews() {
        // 投放数据
        mHistoryAdapter = new HistoryAdapter(this, mSearchHistorys);
        // The footer is attached before setAdapter so the ListView wraps the adapter with footer
        // support from the start.
        mHistoryList.addFooterView(mHistoryListFooter);
        mHistoryList.setAdapter(mHistoryAdapter);
        // Visibility is only ever switched on here; with no stored history the list keeps whatever
        // visibility the layout gives it.
        if (mSearchHistorys != null && mSearchHistorys.size() > 0) {
        	mHistoryList.setVisibility(View.VISIBLE);
        }
        mHistoryListClear.setOnClickListener(this);
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast requires the adapter's items to be the history text itself. A tap on
				// the footer row gives null, which search ignores as empty.
				String selectItemStr = (String) mHistoryList.getItemAtPosition(position); 
				search(selectItemStr);
			}
		});

        // 设置搜索框提示语
        switch (mType) {
            case 1:
                mEtSearchKey.setHint(getResources().getString(R.string.hint_tgou_product_search));
                break;
            case 2:
                mEtSearchKey.setHint(getResources().getString(R.string.hint_counter_search));
                break;
            case 3:
                mEtSearchKey.setHint(getResources().getString(R.string.hint_tgou_order_search));
                break;

            default:
                break;
        }
        // The text watcher is not registered until setListeners runs, so setText would not filter;
        // the explicit showHistoryByKey call does.
        if (!TextUtils.isEmpty(mSearchKey)) {
            showHistoryByKey(mSearchKey);
            mEtSearchKey.setText(mSearchKey);
        }
    }

    @Override
    public void setListeners() {
        mImgScan.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mEtSearchKey.addTextChangedListener(this);
        
        mEtSearchKey.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs one search per key press; returning false still
                // lets the EditText handle the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // 处理搜索事件
                            String search = mEtSearchKey.getText().toString().trim();
                            search(search);
                            break;

                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * 保存搜索历史
     * @param search
     */
    private void saveHistory(String search) {
        switch (mType) {
            case 1:
                TGSearchHistoryModel tgModel = new TGSearchHistoryModel();
                // The id is the username followed by the term, e.g. user "amy" searching "tea"
                // gives "amytea", so repeating a search produces the same id.
                tgModel.setId(mUser.getUsername() + search);
                tgModel.setUserName(mUser.getUsername());
                tgModel.setHistory(search);
                tgModel.setTime(System.currentTimeMillis());
                SearchHistoryDao.saveTGHistory(this, tgModel, mUser.getUsername());
                break;

            case 2:
                CounterSearchHistoryModel counterModel = new CounterSearchHistoryModel();
                counterModel.setId(mUser.getUsername() + search);
                counterModel.setUserName(mUser.getUsername());
                counterModel.setHistory(search);
                counterModel.setTime(System.currentTimeMillis());
                SearchHistoryDao.saveCounterHistory(this, counterModel, mUser.getUsername());
                break;
            default:
                break;
        }
    }
    
    /**
     * 搜索
     * @param search
     */
    public void search(String search) {
        // Keyboard and search-icon callers trim first, so blank input does nothing; history taps
        // and scan results pass their text unchanged.
        if (!TextUtils.isEmpty(search)) {
            saveHistory(search);
            switch (mType) {
                case 1:
                    // 团购商品搜索结果页
                    Intent tgIntent = new Intent(this,SearchResultAct.class);
                    // The results screen receives the same extra keys this screen reads, carrying
                    // the type and the term.
                    tgIntent.putExtra(INTENT_SEARCH_HISTORY_TYPE, mType);
                    tgIntent.putExtra(INTENT_SEARCH_KEY, search);
                    startActivity(tgIntent);
                    finish();
                    break;
                case 2:
                	// Either way the screen closes afterwards: it opens the counter product page,
                	// or it returns the term to the caller started for a result.
                	if (mFrom != -1) {
                		// 去柜台商品查询结果页
                		Intent intent = new Intent(this, CounterProductAct.class);
                		intent.putExtra("counter_product_search_condition", search);	// 这里传递的是string
                		startActivity(intent);
                	} else {
                		// 返回搜索条件给前页面
                    	Intent counterIntent = new Intent();
                    	// The caller reads the term back under the "searchStr" key with RESULT_OK.
                    	counterIntent.putExtra("searchStr", search);
                    	setResult(RESULT_OK, counterIntent);
                	}
                	finish();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 通过关键字搜索历史
     * @param key
     */
    private void showHistoryByKey(String key) {
    	boolean hasHistory = mSearchHistorys != null && mSearchHistorys.size() > 0;
        // The clear footer appears only when the box is empty and history exists, so it is offered
        // only on the full, unfiltered list.
        if (TextUtils.isEmpty(key) && hasHistory) {
        	mHistoryListFooterLayout.setVisibility(View.VISIBLE);
        } else {
        	mHistoryListFooterLayout.setVisibility(View.GONE);
        }
        List<SearchHistoryModel> showHistorys = new ArrayList<SearchHistoryModel>();
        // contains("") is true for every entry, so an empty key lists all history. Matching is
        // case-sensitive: key "co" matches "coffee" but not "Cocoa".
        for (SearchHistoryModel model : mSearchHistorys) {
            if (model.getHistory().contains(key)) {
                showHistorys.add(model);
            }
        }
        mHistoryAdapter.setmHistories(showHistorys);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up terms saved while the screen was away, then refilters by
        // whatever text is still in the box.
        mSearchHistorys = SearchHistoryDao.getAll(this, mType);
        String inputStr = mEtSearchKey.getText().toString();
        showHistoryByKey(inputStr);
        mEtSearchKey.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_scan:
            	Intent intent = new Intent(this,MipcaActivityCapture.class);
                startActivityForResult(intent, ACT_REQUEST_CODE_SCANCODE);
                break;
            case R.id.img_search:
                String search = mEtSearchKey.getText().toString().trim();
                search(search);
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.search_history_list_footer_clear:
                // Clearing empties the store, the in-memory list and the adapter together, so a
                // later keystroke cannot filter back entries that were already deleted.
                SearchHistoryDao.delete(SearchHistoryAct.this, mType);
                mSearchHistorys.clear();
                mHistoryListFooterLayout.setVisibility(View.GONE);
                mHistoryAdapter.setmHistories(null);
                mHistoryAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans fall through without touching the search box.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACT_REQUEST_CODE_SCANCODE:
                    String result = data.getStringExtra("result");
                    if (null != result && !result.equals("")) {
                        // setText fires onTextChanged, which refilters the list before search
                        // saves the scanned code and leaves the screen.
                        mEtSearchKey.setText(result);
                        search(result);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole current text from the EditText rather than the changed span, so the
        // filter always matches the full input.
        String inputStr = mEtSearchKey.getText().toString();
        showHistoryByKey(inputStr);
    }
    
}
