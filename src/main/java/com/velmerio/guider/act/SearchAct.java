/*
 * Search screen with three modes chosen by an int intent extra (1, 2 or 3). Each mode has its own
 * result fragment, hint and stored search history. The screen switches between five panels, of
 * which the show* methods make exactly one visible: the history list, the fragment container, no
 * result, load failed and network disconnected. Typing reloads the user's history and filters it
 * by substring. Submitting a key by enter, the search icon, a history tap or a scan result saves
 * it, resets the fragment's data and asks the fragment to load. onActivityResult applies changes
 * made in screens opened from results to the matching fragment row. onCreate must run iniDatas
 * before iniViews because the mode and scan code decide the fragment and the starting text.
 */
package com.velmerio.guider.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.tgou.codescan.MipcaActivityCapture;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.HistoryAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.SearchHistoryDao;
import com.velmerio.guider.db.model.CounterSearchHistoryModel;
import com.velmerio.guider.db.model.SearchHistoryModel;
import com.velmerio.guider.db.model.TGSearchHistoryModel;
import com.velmerio.guider.db.model.TgouOrderSearchHistoryModel;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.fragment.SearchBaseFra;
import com.velmerio.guider.fragment.SearchCounterProductResultFra;
import com.velmerio.guider.fragment.SearchTgouOrderResultFra;
import com.velmerio.guider.fragment.SearchTgouProductResultFra;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.widget.ClearEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * *</br> 
 * *名称：SearchAct.java</br> 
 * *描述：搜索界面</br> 
 * *类型：JAVA</br>
 */
public class SearchAct extends BaseAct implements View.OnClickListener,TextWatcher{

	/**
	 * Intent extra carrying the search mode read by iniDatas; it defaults to 0 when absent.
	 */
	public static final String KEY_SEARCH_TYPE="com.velmerio.guider.act.SearchAct.key_search_type";
	/**
	 * Intent extra carrying a code already scanned; when present, the screen opens straight on
	 * results for it.
	 */
	public static final String KEY_SCAN_CODE="com.velmerio.guider.act.SearchAct.key_scan_code";
	
	
    /**
     * Request code for the scanner activity, matched in onActivityResult.
     */
    public static final int ACT_REQUEST_CODE_SCANCODE = 0;

	private int mSearchType;
	private String mScanCode;
    
    private ImageView mImgScan;//摄像
    private TextView mTvCancel;//取消按钮
    private ImageView mImgSearch;//搜索
    private ClearEditText mEtSearchKey;//搜索关键字
    // 无搜索结果的布局
    private RelativeLayout mLayoutNoSearchResult;
    // 搜索后的缓存Layout
    private FrameLayout mLayoutFraContainer;
    //加载失败布局
    private RelativeLayout mLayoutLoadFailed;
    //重新加载按钮
    private Button mBtnLoadFailedReload;//重新加载按钮
    //搜索历史记录
    private ListView mHistoryList;
	//搜索历史底部Footer
	private View mHistoryListFooterView;
	private LinearLayout mLayoutHistoryListFooter;
    //清空按钮
    private TextView mTvHistoryListClear;
    //无网络连接
    private RelativeLayout mLayoutNetworkDisconnected;
    //重新加载按钮
    private Button mBtnNetworkDisconnectedReload;
    
    //搜索Fragment管理器
    private FragmentManager mFragmentManager=getSupportFragmentManager();
    /**
     * The transaction is begun when the activity is constructed and committed once in iniViews,
     * when the fragment for the mode is added.
     */
    private FragmentTransaction mFragmentTransaction=mFragmentManager.beginTransaction();
    private SearchBaseFra mFra;
    private User mUser;
    //适配器
    private HistoryAdapter mHistoryAdapter;
    /**
     * History rows for the current mode and user; onTextChanged reloads them from the database on
     * each change.
     */
    private List<? extends SearchHistoryModel> mSearchHistorys;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		if(BaseApp.isLogout()){
			showShortToast("\u767b\u5f55\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
			BaseApp.logout(this);
			return;
		}
        mUser=BaseApp.getLoginUser();
		iniDatas();
		getViews();
		iniViews();
		setListeners();
		// The fragment receives the user and, only when a scan code came in, that code as its
		// search key. The scan-code path saves history and shows the result panel but does not
		// call search() or loadDatas.
		Bundle b=new Bundle();
		b.putSerializable(SearchBaseFra.KEY_USER, mUser);
		if(!TextUtils.isEmpty(mScanCode)){
			b.putString(SearchBaseFra.KEY_SEARCH_KEY, mScanCode);
			saveHistory(mScanCode);
			showSearchResultView();
		}
		
		mFra.setArguments(b);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// The search field takes focus each time the screen returns to the foreground.
		mEtSearchKey.requestFocus();
	}

	@Override
	public void iniDatas() {
        Intent intent=this.getIntent();
		if(intent==null) finish();
		mSearchType=intent.getIntExtra(KEY_SEARCH_TYPE, 0);
		mScanCode=intent.getStringExtra(KEY_SCAN_CODE);
	}

	@Override
	public void getViews() {
		
        mImgScan=(ImageView)findViewById(R.id.img_scan);
        mTvCancel=(TextView)findViewById(R.id.tv_cancel);
        mImgSearch=(ImageView)findViewById(R.id.img_search);
        mEtSearchKey=(ClearEditText)findViewById(R.id.et_search_key);
        mLayoutNoSearchResult=(RelativeLayout)findViewById(R.id.layout_no_search_result);
        mLayoutFraContainer=(FrameLayout)findViewById(R.id.layout_fra_container);
        mLayoutLoadFailed=(RelativeLayout)findViewById(R.id.layout_load_failed);
        mBtnLoadFailedReload=(Button)findViewById(R.id.btn_load_failed_reload);
        mHistoryList=(ListView)findViewById(R.id.search_history_list);
        
		// The footer is inflated without a parent; only its inner layout is hidden or shown, which
		// toggles the clear button.
		mHistoryListFooterView = LayoutInflater.from(this).inflate(
				R.layout.search_history_list_foot_clear, null);
		mLayoutHistoryListFooter=(LinearLayout)mHistoryListFooterView.findViewById(R.id.search_history_list_footer);
		mTvHistoryListClear=(TextView)mHistoryListFooterView.findViewById(R.id.search_history_list_footer_clear);
        
        mLayoutNetworkDisconnected=(RelativeLayout)findViewById(R.id.layout_network_disconnected);
        mBtnNetworkDisconnectedReload=(Button)findViewById(R.id.btn_network_disconnected_reload);
	
		
	}

	@Override
	public void iniViews() {
		
		if(!TextUtils.isEmpty(mScanCode)){
			mEtSearchKey.setText(mScanCode);
		}
		//设置搜索历史记录
		mSearchHistorys=SearchHistoryDao.getAllByUserName(this, mSearchType, mUser.getUsername());
		// The footer is added before setAdapter, the order that older ListView versions require.
		mHistoryList.addFooterView(mHistoryListFooterView);
		
		
        mHistoryAdapter=new HistoryAdapter(this,mSearchHistorys);
		mHistoryList.setAdapter(mHistoryAdapter);
		// The starting filter uses the field text, which is the scan code when one was passed in.
		String inputStr=mEtSearchKey.getText().toString().trim();
		showHistoriesByKey(inputStr);
		// 按搜索类型创建结果Fragment
        switch(mSearchType){
            case 1:
            	mFra=new SearchTgouProductResultFra();
            	mEtSearchKey.setHint(getResources().getString(R.string.hint_tgou_product_search));
            	break;
            case 2:
            	mFra=new SearchCounterProductResultFra();
            	mEtSearchKey.setHint(getResources().getString(R.string.hint_counter_search));
            	break;
            case 3:
            	mFra=new SearchTgouOrderResultFra();
            	mEtSearchKey.setHint(getResources().getString(R.string.hint_tgou_order_search));
            	break;
            default:
            	break;
        }
        mFragmentTransaction.add(R.id.layout_fra_container, mFra);
        mFragmentTransaction.commit();
	}

	@Override
	public void setListeners() {
		mImgScan.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
		mImgSearch.setOnClickListener(this);
		mEtSearchKey.setOnClickListener(this);
		mEtSearchKey.addTextChangedListener(this);
		//键盘回车事件
		mEtSearchKey.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						String searchKey=mEtSearchKey.getText().toString().trim();
						search(searchKey);
						break;

					default:
						break;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		//设置历史记录ListView的监听事件
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the adapter returning the history string for a row; empty strings are
				// ignored.
				String selectItemStr=(String)mHistoryList.getItemAtPosition(position);
				if(!TextUtils.isEmpty(selectItemStr)){
					mEtSearchKey.setText(selectItemStr);
					search(selectItemStr);
				}
			}
		});
		//清空按钮
		mTvHistoryListClear.setOnClickListener(this);
		//重新加载按钮
		mBtnLoadFailedReload.setOnClickListener(this);
		//无网络重新加载
		mBtnNetworkDisconnectedReload.setOnClickListener(this);
	}
	
	public User getmUser() {
		return mUser;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_scan:
				// The scanned text comes back in onActivityResult under ACT_REQUEST_CODE_SCANCODE
				// as the "result" extra.
				Intent intent = new Intent(this, MipcaActivityCapture.class);  
				startActivityForResult(intent, ACT_REQUEST_CODE_SCANCODE);
				break;
			case R.id.img_search:
				String searchKey=mEtSearchKey.getText().toString().trim();
				search(searchKey);
				break;
			case R.id.tv_cancel:
				finish();
				break;
			// Tapping the field brings back the history list and hides the results; the other
			// panels are left as they are.
			case R.id.et_search_key:
				mHistoryList.setVisibility(View.VISIBLE);
				mLayoutFraContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_load_failed_reload:
				// A reload happens only when the fragment is attached and the field holds a
				// non-blank key; the loading indicator is shown here, and the fragment can clear
				// it through cancelLoading.
				if (mFra.getActivity() != null) {
					if(!TextUtils.isEmpty(mEtSearchKey.getText().toString().trim())){
						showLoading(SearchAct.this);
						mFra.loadDatas(mEtSearchKey.getText().toString().trim());	
					}
				}
				break;
			case R.id.btn_network_disconnected_reload:
				if (mFra.getActivity() != null) {
					if(!TextUtils.isEmpty(mEtSearchKey.getText().toString().trim())){
						showLoading(SearchAct.this);
						mFra.loadDatas(mEtSearchKey.getText().toString().trim());	
					}
				}
				break;
			// Deletes stored history for the current mode, empties the in-memory list, hides the
			// footer and gives the adapter a null list.
			case R.id.search_history_list_footer_clear://清空
				SearchHistoryDao.delete(SearchAct.this, mSearchType);
				mSearchHistorys.clear();
				mLayoutHistoryListFooter.setVisibility(View.GONE);
				mHistoryAdapter.setmHistories(null);
				mHistoryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
		
	}
	/**
	 * Public entry point for dismissing the loading indicator from outside this class.
	 */
	public void cancelLoading(){
		dismissLoading();
	}
	
	/**
	 * Each show* method sets one panel VISIBLE and the other four GONE.
	 */
	public void showNoSearchResultView(){
		mLayoutNoSearchResult.setVisibility(View.VISIBLE);
		mHistoryList.setVisibility(View.GONE);
		mLayoutFraContainer.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}
	
	public void showSearchResultView(){
		mLayoutFraContainer.setVisibility(View.VISIBLE);
		mHistoryList.setVisibility(View.GONE);
		mLayoutNoSearchResult.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}
	
	public void showHistoriesListView(){
		mHistoryList.setVisibility(View.VISIBLE);
		mLayoutFraContainer.setVisibility(View.GONE);
		mLayoutNoSearchResult.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}

	
	public void showLoadFailedView() {
		mLayoutLoadFailed.setVisibility(View.VISIBLE);
		mHistoryList.setVisibility(View.GONE);
		mLayoutFraContainer.setVisibility(View.GONE);
		mLayoutNoSearchResult.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}

	public void showNetworkDisconnectedView() {
		mLayoutNetworkDisconnected.setVisibility(View.VISIBLE);
		mHistoryList.setVisibility(View.GONE);
		mLayoutFraContainer.setVisibility(View.GONE);
		mLayoutNoSearchResult.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
	}
	/**
	 * Ignores layoutId; it sets the action bar to show only custom content and then hides it.
	 */
	@Override
	protected void setActionBarLayout(int layoutId) {
		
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. HangtagCameraAct may report RESULT_OK without
		// data, so the id is read only when data came back.
		if (resultCode == RESULT_OK){
	        //接受商品ID(门店商品)
	        long mallActivityProductId = data == null ? -1 : data.getLongExtra("mallActivityProductId", -1);
			// The product lookup runs for every result code, with id -1 when no data or no id came
			// back; only codes 1, 4097 and 10 use it.
			CounterProduct counterProduct = CounterProductDao.get(this, mallActivityProductId);
	        int position;
			switch(requestCode){
	            case ACT_REQUEST_CODE_SCANCODE:
	            	// A non-empty scan result fills the field and runs search, which also saves it
	            	// to history.
	            	String result = data.getStringExtra("result");
	            	if(result != null && !result.equals("")){
						mEtSearchKey.setText(result);
	            		search(result);
	            	}
	                break;
                // A stored product replaces the row at the index. Otherwise, for a valid index,
                // the image and price are updated and the state only changes when it is not draft
                // to draft. Example: "draft" to "onshelf" calls changeState(index, "onshelf"),
                // while "draft" to "draft" skips it.
                case 1:
                	if(data != null){
	                	position = data.getIntExtra("index", -1);
	                    if(counterProduct != null){
	                    	mFra.refresh(position, counterProduct);
	                    }
	                    else{
	                    	if(position != -1){
		                    	String state = data.getStringExtra("state");
		                    	String toState = data.getStringExtra("toState");
		                    	String imageUrl = data.getStringExtra("imgUrl");
		                    	BigDecimal productPrice = (BigDecimal)data.getSerializableExtra("productPrice");
		                    	mFra.changeImageUrl(position, imageUrl);
		                    	mFra.changeTgouPrice(position, productPrice);
		                    	if(!(state.equals("draft") && toState.equals("draft"))){
			                    	mFra.changeState(position, toState);
		                    	}
		                    }
	
	                    }
                	}
                	break;
                // 4099 locates the row before reloading; 4100 reloads first and then locates.
                case 4099:
                	if(data != null){
                		position = data.getIntExtra("index",-1);
                		mFra.locate(position);
                	}
                	mFra.refresh();
            		break;
                case 4100:
                	position = data.getIntExtra("index",-1);
                	mFra.refresh();
                	mFra.locate(position);
            		break;
                case 4098:
					// HangtagCameraAct passes on ShortcutQrAct's result (or none when left without a
					// photo); the new photo and price are in the stored product, so as for 4097 the
					// list is reloaded and the row located.
					position = data == null ? -1 : data.getIntExtra("position", -1);
					if(position != -1){
						mFra.refresh();
						mFra.locate(position);
					}
					break;
                // In mode 1, a stored product replaces the row, or else the price is parsed from
                // the tgouPrice string. In mode 2, the list is reloaded and the row located. Mode
                // 3 does nothing.
                case 4097:
                	position = data.getIntExtra("position", -1);
                	if(position != -1){
                		switch (mSearchType) {
                		case 1:
                	   		if(counterProduct != null){
                	       		mFra.refresh(position, counterProduct);
	                    	}else{
	                    		String tgouPriceStr = data.getStringExtra("tgouPrice");
	                         	mFra.changeTgouPrice(position, new BigDecimal(tgouPriceStr));
	                    	}
							break;
						case 2:
							mFra.refresh();
                			mFra.locate(position);
							break;
						}
               		}
            		break;
            	// A stored product replaces the row; otherwise the row is marked offshelf only
            	// when every SKU was taken off shelf and the index is valid.
            	case 10:
            		position = data.getIntExtra("index", -1);
            		if(counterProduct != null){
                		mFra.refresh(position, counterProduct);
            		}
            		else{
            			boolean allSkuOffshelf = data.getBooleanExtra("all_sku_offshelf", false);
                		if(allSkuOffshelf && position != -1){
                    		mFra.changeState(position, "offshelf");
            			}
            		}
            		break;
	        }
		}
		
	}
	
	/**
	 * Blank keys are ignored. A valid key is saved, the result panel is shown and the fragment is
	 * reset before loading, if it is attached.
	 */
	public void search(String search) {
		if (!TextUtils.isEmpty(search)) {
            saveHistory(search);
            showSearchResultView();
            // The order fragment is told to load more, while the product fragments drop their old
            // rows and total so that new results do not add onto the previous ones.
            if (mFra instanceof SearchTgouOrderResultFra) {
                ((SearchTgouOrderResultFra) mFra).setmLoadMoreData(true);
            }
            else if(mFra instanceof SearchCounterProductResultFra){
            	((SearchCounterProductResultFra) mFra).clearDatas();
            	((SearchCounterProductResultFra) mFra).clearTotal();
            }
            else if(mFra instanceof SearchTgouProductResultFra){
            	((SearchTgouProductResultFra) mFra).clearDatas();
            	((SearchTgouProductResultFra) mFra).clearTotal();
            }
            // 进行搜索
            if (mFra.getActivity() != null) {
                mFra.loadDatas(search);
            }
        }
	}
	
	/**
	 * The history id is the username joined to the key, so the same user and key always give the
	 * same id; for example "amy" and "123" give "amy123". Modes other than 1 to 3 save nothing.
	 */
	private void saveHistory(String searchKey){
		switch(mSearchType){
		case 1:
			TGSearchHistoryModel tgModel=new TGSearchHistoryModel();
			tgModel.setId(mUser.getUsername() + searchKey);
			tgModel.setUserName(mUser.getUsername());
			tgModel.setHistory(searchKey);
			tgModel.setTime(System.currentTimeMillis());
			SearchHistoryDao.saveTGHistory(SearchAct.this, tgModel, mUser.getUsername());
			
			break;
		case 2:
			CounterSearchHistoryModel counterModel=new CounterSearchHistoryModel();
			counterModel.setId(mUser.getUsername() + searchKey);
			counterModel.setUserName(mUser.getUsername());
			counterModel.setHistory(searchKey);
			counterModel.setTime(System.currentTimeMillis());
			SearchHistoryDao.saveCounterHistory(SearchAct.this, counterModel, mUser.getUsername());
			
			break;
		case 3:
			TgouOrderSearchHistoryModel orderModel=new TgouOrderSearchHistoryModel();
			orderModel.setId(mUser.getUsername() + searchKey);
			orderModel.setUserName(mUser.getUsername());
			orderModel.setHistory(searchKey);
			orderModel.setTime(System.currentTimeMillis());
			SearchHistoryDao.saveTgouOrderHistory(SearchAct.this, orderModel, mUser.getUsername());
			
			break;
		default:
			break;
		}
		
		
	}
	
	
	
	/**
	 * 展示搜索记录
	 * @param searchKey 当前输入的搜索字
	 */
	private void showHistoriesByKey(String searchKey){
		// With no stored history, only the footer is hidden and the panels stay as they are. With
		// a key, rows whose text contains it are kept (case-sensitive) and the footer is hidden;
		// for example "sho" keeps "shoe" and "shoes" but not "bag". Without a key, all rows and
		// the clear footer are shown.
		boolean hasHistory=false;
		if(mSearchHistorys!=null && mSearchHistorys.size()>0){
			hasHistory=true;
		}
		if(hasHistory){
			showHistoriesListView();
			if(!TextUtils.isEmpty(searchKey)){
				//有输入字符
				List<SearchHistoryModel>filteredHistories=new ArrayList<SearchHistoryModel>();
				for(SearchHistoryModel model : mSearchHistorys){
					if(model.getHistory().contains(searchKey)){
						filteredHistories.add(model);
					}
				}
				mHistoryAdapter.setmHistories(filteredHistories);
				mLayoutHistoryListFooter.setVisibility(View.GONE);
			}else{
				//无输入字符
				mHistoryAdapter.setmHistories(mSearchHistorys);
				mLayoutHistoryListFooter.setVisibility(View.VISIBLE);
			}
		}else{
			mLayoutHistoryListFooter.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// History is re-read from the database on each change, so keys saved by earlier searches
		// appear in the list.
		String inputStr=mEtSearchKey.getText().toString();
		mSearchHistorys=SearchHistoryDao.getAllByUserName(this, mSearchType, mUser.getUsername());
		showHistoriesByKey(inputStr);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
