/*
 * Shows the logged-in user's counter products in a pull-to-refresh list, fetched page by page from
 * the server and copied into the local CounterProductDao store. Pulling down clears the list and
 * asks for page one; pulling up asks for the next page only while isCanLoadMore, which each
 * successful list reply sets by comparing the server total with the rows held. A long press stores
 * the row index in mPosition and opens a confirm dialog whose text depends on the product's state.
 * Confirming a deletable state sends a delete request, and its success reply removes the row at
 * that same mPosition, so the index must stay set until the reply arrives. Screens started for a
 * result either reload the list from the local store or patch one row.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.CounterProductAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.CounterProductHttpReq;
import com.velmerio.guider.http.DeleteProductHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.NetUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.vo.CounterProductVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CounterProductAct extends BaseAct implements
		BaseHttpRequest.HttpResponseInterface
{

	/**
	 * Page size sent as "rows" in every list request, and the divisor used to work out which page
	 * to ask for next.
	 */
	public static final int LOAD_ROWS = 20;

	public static final String COUNTER_PRODUCT_SEARCH_CONDITION =
	                                                            "counter_product_search_condition";
	/**
	 * Wrapper that draws the pull indicators; the refresh listener goes on it, while header,
	 * scroll and long-click listeners go on the inner mCpListView.
	 */
	private PullToRefreshListView mLvCp;
	private ListView mCpListView;
	private CounterProductAdapter mCpAdapter;
	private ImageView mIconSearch;
	private ImageView mIconReturn;
	private Button mBtnGoTop;
	private User mUser;
	/**
	 * Rows on screen, handed to the adapter in iniViews; after changing it the code calls
	 * notifyDataSetChanged so the list redraws.
	 */
	private List<CounterProduct> mCpDatas = new ArrayList<CounterProduct>();
	private View mLayoutNoDatas;
	private TextView mNoDatasHint;
	/**
	 * Index into mCpDatas of the row picked by a long press, or -1 when none; deleteProduct and
	 * the delete reply both read it.
	 */
	private int mPosition = -1;
	/**
	 * Stays false until a successful list reply sets it; while false, a pull-up only ends the
	 * indicator and shows a toast.
	 */
	public boolean isCanLoadMore = false;
	/**
	 * Last parsed list reply, kept so checkNum can read its pageSize after a delete.
	 */
	private CounterProductVo mCpVo;
	private RelativeLayout mLayoutLoadFailed;
	private Button mBtnLoadFailedReload;
	private ImageView mImgLoading;
	private RelativeLayout mLayoutLoading;
	/**
	 * Replaced by a new request object for every list or more-rows request.
	 */
	private CounterProductHttpReq mCpHttpReq;
	private RelativeLayout mLayoutNetworkDisconnected;
	private Button mBtnNetworkDisconnectedReload;
	private ImageView mIconUpload;
	//删除专柜商品用
	private DeleteProductHttpReq mDpHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_counter_product);
		// With an expired session the activity logs out at once and builds no views, so mUser and
		// every view field stay null.
		if (BaseApp.isLogout())
		{
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		}
		else
		{
			mUser = BaseApp.getLoginUser();
			getViews();
			iniViews();
			setListeners();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void getViews()
	{
		mLvCp = (PullToRefreshListView) findViewById(R.id.lv_counterproduct);
		// The inner ListView that really holds the rows and header views.
		mCpListView = mLvCp.getRefreshableView();
		// Inflated with no parent; it is only ever attached as a list header by showNoDatasView.
		mLayoutNoDatas =
		                 LayoutInflater.from(this)
		                               .inflate(R.layout.layout_no_datas, null);
		mNoDatasHint = (TextView) mLayoutNoDatas.findViewById(R.id.hint_no_datas);
		mLayoutNetworkDisconnected = (RelativeLayout) findViewById(R.id.layout_network_disconnected);
		mBtnNetworkDisconnectedReload = (Button) findViewById(R.id.btn_network_disconnected_reload);
		mLayoutLoadFailed = (RelativeLayout) findViewById(R.id.layout_load_failed);
		mBtnLoadFailedReload = (Button) findViewById(R.id.btn_load_failed_reload);
		mLayoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
		mImgLoading = (ImageView) findViewById(R.id.img_loading);
		mBtnGoTop = (Button) findViewById(R.id.btn_gotop);
		mIconReturn = (ImageView) findViewById(R.id.icon_return);
		mIconUpload = (ImageView) findViewById(R.id.icon_upload_counter_product);
		mIconSearch = (ImageView) findViewById(R.id.icon_search_counter_product);
	}

	@Override
	public void iniViews()
	{
		// BOTH turns on the pull-down and the pull-up callbacks set up in setListeners.
		mLvCp.setMode(PullToRefreshBase.Mode.BOTH);
		setRefreshStyle(mLvCp);
		mCpAdapter = new CounterProductAdapter(this, mCpDatas,mUser);
		mLvCp.setAdapter(mCpAdapter);
		mNoDatasHint.setText("汪，没有专柜商品哦~");
		// The loading layout stays up until the first reply, or the network check in
		// loadCounterProducts, swaps it for another layout.
		showLoadingView();
		loadCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
	}

	@Override
	public void setListeners()
	{
		mIconReturn.setOnClickListener(this);
		mIconSearch.setOnClickListener(this);
		mIconUpload.setOnClickListener(this);
		mBtnGoTop.setOnClickListener(this);

		mLvCp.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				setRefreshStyle(mLvCp);
				// Rows are cleared before the request is sent, so old rows are gone while the
				// fresh page one loads.
				if (mCpDatas != null)
				{
					mCpDatas.clear();
					mCpAdapter.notifyDataSetChanged();
				}
				loadCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				setRefreshStyle(mLvCp);
				loadMoreCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE);
			}
		});

		mCpListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// The go-top button shows once the first visible item index passes 3: shown at 4,
				// hidden at 3.
				if (firstVisibleItem > 3)
				{
					mBtnGoTop.setVisibility(View.VISIBLE);
				}
				else
				{
					mBtnGoTop.setVisibility(View.GONE);
				}
			}
		});

		mCpListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The clicked position counts a header row before the data, so 1 is subtracted:
				// position 1 maps to mCpDatas index 0.
				mPosition = position - 1;
				final String state = mCpDatas.get(mPosition).state;
				String msg="";
				//根据专柜商品状态显示不同的删除对话框：
				//1、草稿（draft）、已下架（offshelf）、已驳回（rejected）状态删除后不能恢复
				//2、以下状态不能删除：上架（onshelf），审核中（pending），个人待审核（personPending），柜长待审核（storePending）
				if (state.equals("offline"))
				{
					msg = getResources().getString(R.string.counter_product_ensuretodelete_product);
				}else
				if (state.equals("onshelf")||state.equals("pending")||state.equals("personPending")||state.equals("storePending"))
				{
					msg = getResources().getString(R.string.counter_product_cannotdelete_product);
				}
				else
				if (state.equals("draft")||state.equals("rejected")||state.equals("offshelf"))
				{
					msg = getResources().getString(R.string.counter_product_ensuretodelete_product_norecover);
				}else
				{
					msg=state+"错误状态，请与示例公司联系";
				}
				AlertDialog alertDialog = DialogUtil.getAlertDialog(CounterProductAct.this, msg);
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Cancelling clears the selection so a later delete reply cannot act on a
						// stale index.
						mPosition = -1;
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						//草稿（draft）、已下架（offshelf）、已驳回（rejected）、线上（offline）状态可以删除
						if (state.equals("draft")||state.equals("rejected")||state.equals("offshelf")||state.equals("offline") )
						{
							deleteProduct();
						}else
						//以下状态不能删除：上架（onshelf），审核中（pending），个人待审核（personPending），柜长待审核（storePending）
						if (state.equals("onshelf")||state.equals("pending")||state.equals("personPending")||state.equals("storePending"))
						{
							mPosition = -1;
						}
					}
				});
				alertDialog.show();
				return false;
			}
		});

		mBtnLoadFailedReload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both reload buttons clear the rows, show the shared loading dialog from BaseAct
				// and ask for page one again.
				mCpDatas.clear();
				showLoading(CounterProductAct.this);
				loadCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
			}
		});
		
		mBtnNetworkDisconnectedReload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCpDatas.clear();
				showLoading(CounterProductAct.this);
				loadCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
			}
		});

	}

	private void showNoDatasView()
	{
		// Removing first means the header is never added twice when the empty view is shown again.
		mCpListView.removeHeaderView(mLayoutNoDatas);
		mCpListView.addHeaderView(mLayoutNoDatas);
		// While empty, the wrapper takes no clicks or long clicks, so the no-data header cannot
		// open the delete dialog.
		mLvCp.setClickable(false);
		mLvCp.setLongClickable(false);
		mLvCp.setVisibility(View.VISIBLE);
		mLayoutLoading.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
	}

	private void showDatasView()
	{
		// Removing the no-data header here keeps the long-click position offset at one header row.
		mCpListView.removeHeaderView(mLayoutNoDatas);
		mLvCp.setClickable(true);
		mLvCp.setLongClickable(true);
		mLvCp.setVisibility(View.VISIBLE);
		mLayoutLoading.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
	}

	private void showLoadFailedView()
	{
		// The failed, loading, disconnected and list layouts are switched so that only one of them
		// is visible at a time.
		mLayoutLoadFailed.setVisibility(View.VISIBLE);
		mLvCp.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}

	private void showLoadingView()
	{
		AnimationDrawable animationDrawable =
		                                      (AnimationDrawable) mImgLoading.getDrawable();
		// The frame animation is started only when the image has a drawable.
		if (animationDrawable != null)
		{
			animationDrawable.start();
		}
		mLayoutLoading.setVisibility(View.VISIBLE);
		mLayoutLoadFailed.setVisibility(View.GONE);
		mLvCp.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.GONE);
	}

	private void showNetworkDisconnectedView()
	{
		mLvCp.setVisibility(View.GONE);
		mLayoutLoadFailed.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.GONE);
		mLayoutNetworkDisconnected.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setActionBarLayout(int layoutId)
	{
		// The action bar is configured and then hidden; this screen uses its own return, search
		// and upload icons.
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.hide();
		}
	}

	// 刷新数据
	private void loadCounterProducts(int requestCode)
	{
		// With no network the loading dialog is dismissed and the disconnected layout shown; no
		// request is sent and no reply callback runs.
		if(!NetUtil.canNetworkUseful(this))
		{
			dismissLoading();
			showNetworkDisconnectedView();
			return;
		}
		BaseParams params = new BaseParams(mUser);
		params.put("counterId", String.valueOf(mUser.getCounterId()));
		params.put("storeId", String.valueOf(mUser.getStoreId()));
		params.put("qtyRequired", true);
		params.put("page", String.valueOf(1));
		params.put("rows", LOAD_ROWS);
		// The request code given here comes back in onHttpSuccess or onHttpFailure and picks the
		// branch that handles the reply.
		mCpHttpReq = new CounterProductHttpReq(this, requestCode);
		addRequestHandle(mCpHttpReq.getCounterProductList(this, params));
	}

	// 加载更多数据
	private void loadMoreCounterProducts(int requestCode)
	{
		if(!NetUtil.canNetworkUseful(this))
		{
			dismissLoading();
			showNetworkDisconnectedView();
			return;
		}
		
		if (isCanLoadMore)
		{
			// The page after those held, a partial page counting as held: with 40 rows loaded it
			// asks for page 3, with 39 (one deleted) for page 3 too, not for page 2 again.
			int page = (int) Math.ceil(mCpDatas.size() / (double) LOAD_ROWS) + 1;
			BaseParams params = new BaseParams(mUser);
			params.put("counterId", String.valueOf(mUser.getCounterId()));
			params.put("storeId", String.valueOf(mUser.getStoreId()));
			params.put("qtyRequired", true);
			params.put("page", String.valueOf(page));
			params.put("rows", LOAD_ROWS);
			mCpHttpReq = new CounterProductHttpReq(this, requestCode);
			addRequestHandle(mCpHttpReq.getCounterProductList(this, params));
		}
		else
		{
			// With nothing more to load, the indicator is ended through mHandler, from a posted
			// message after this refresh callback has returned.
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private void deleteProduct()
	{
		// Needs mPosition to point at a valid row of mCpDatas; the success reply deletes that same
		// index locally.
		showLoading(this);
		if (null == mDpHttpReq)
		{
			mDpHttpReq = new DeleteProductHttpReq(this);
		}
		BaseParams params = new BaseParams(mUser);

		params.add("operator", mUser.getUsername());

		// The server takes a set of product ids; here it always holds the single selected
		// product's id.
		Set<Long> set = new HashSet<Long>();
		set.add(mCpDatas.get(mPosition).id);
		params.put("mallProductIdSet", set);

		params.put("storeId",mUser.getStoreId());

		params.put("counterId",String.valueOf(mUser.getCounterId()));

		addRequestHandle(mDpHttpReq.deleteProduct(this, params));
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.icon_return:
				finish();
				break;
			case R.id.icon_upload_counter_product:
			{
				Intent intent = new Intent(this, HangtagCameraAct.class);
				// 4098 is the request code onActivityResult matches to handle this screen's
				// result.
				startActivityForResult(intent, 4098);
				break;
			}
			case R.id.icon_search_counter_product:
			{
				Intent intent = new Intent(this, SearchAct.class);
				intent.putExtra(SearchAct.KEY_SEARCH_TYPE, 2);
				startActivity(intent);
				break;
			}
			case R.id.btn_gotop:
				// Jumps straight to the first row, which also hides the button on the next scroll
				// callback.
				mCpListView.setSelection(0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results change the list; cancelled screens leave it as it was.
		if (resultCode == RESULT_OK)
		{
			int position;
			List<CounterProduct> counterProducts;
			switch (requestCode)
			{
				case 4097:
				{
					// The whole list is rebuilt from the local store rather than the server; the
					// returned "position" is used only when in range, so 5 with three rows does
					// not scroll.
					counterProducts = CounterProductDao.getAll(this, 2, mUser.getUsername());
					mCpDatas.clear();
					mCpDatas.addAll(counterProducts);
					mCpAdapter.notifyDataSetChanged();
					if (mCpDatas != null && mCpDatas.size() > 0)
					{
						showDatasView();
					}
					if (null != data)
					{
						position = data.getIntExtra("position", -1);
						if (position >= 0 && position < mCpDatas.size())
						{
							mCpListView.setSelection(position);
						}
					}
					break;
				}

				case 4098:
				{
					counterProducts = CounterProductDao.getAll(this, 2, mUser.getUsername());
					mCpDatas.clear();
					mCpDatas.addAll(counterProducts);
					mCpAdapter.notifyDataSetChanged();
					if (mCpDatas != null && mCpDatas.size() > 0)
					{
						showDatasView();
					}
					if (null != data)
					{
						position = data.getIntExtra("position", -1);
						if (position >= 0 && position < mCpDatas.size())
						{
							mCpListView.setSelection(position);
						}
					}
					break;
				}

				// 更新专柜商品列表
				case 4099:
				{
					// Same rebuild from the local store, but the scroll target comes from "index"
					// and the layouts are not switched.
					int index = -1;
					if (data != null)
					{
						index = data.getIntExtra("index", -1);
					}

					counterProducts = CounterProductDao.getAll(this, 2, mUser.getUsername());
					mCpDatas.clear();
					mCpDatas.addAll(counterProducts);
					mCpAdapter.notifyDataSetChanged();
					if (index >= 0 && index < mCpDatas.size())
					{
						mCpListView.setSelection(index);
					}
					break;
				}
				//修改单个sku库存
				case 4100:
				{
					// Patches one row in place instead of reloading: stockQty keeps its old value
					// when "qty" is absent, and the sku list is replaced from "skus".
					int index = -1;
					if (data != null)
					{
						index = data.getIntExtra("index", -1);
					}
					if (index != -1 && null != mCpDatas && 0 != mCpDatas.size())
					{
						mCpDatas.get(index).stockQty =
						                               data.getIntExtra("qty",
						                                                mCpDatas.get(index).stockQty);
						mCpDatas.get(index).mallActivitySkuMessageList =
						                                                 (List) data.getSerializableExtra("skus");
						mCpAdapter.notifyDataSetChanged();
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj)
	{
		// Every reply first closes the shared loading dialog opened by showLoading.
		dismissLoading();
		switch (requestCode)
		{
			case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
				mCpVo = (CounterProductVo) obj;
				if (mCpVo != null && mCpVo.success == true&& null != mCpVo.data)
				{
					if (mCpVo.data.rows != null && mCpVo.data.rows.size() > 0)
					{						
						// A non-empty page one replaces both the screen rows and the local store
						// for this user, so neither keeps older rows.
						mCpDatas.clear();
						//删除本地库中的专柜商品
						CounterProductDao.deleteAll(this,2, mUser.getUsername());
						showDatasView();
						//将从服务器加载的新的专柜商品写入数据库
						CounterProductDao.saveAll(this, mCpVo.data.rows, 2, mUser.getUsername());
						mCpDatas.addAll(mCpVo.data.rows);
						mCpAdapter.notifyDataSetChanged();
					}
					else
					{
						showNoDatasView();
					}
					// More can be loaded while the server total exceeds the rows held.
					isCanLoadMore = mCpVo.data.total > mCpDatas.size();
				}
				else
				{
					// A reply that is missing, unsuccessful or without data shows the failed
					// layout and toasts the server message, or a generic one when it has none.
					showLoadFailedView();
					showShortToast(mCpVo == null || StringUtil.isEmpty(mCpVo.message) ? getResources().getString(R.string.net_error_msg)
							: mCpVo.message);
				}
				// Called in every branch so the pull indicator never stays spinning.
				mLvCp.onRefreshComplete();
				break;

			case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE:
				mCpVo = (CounterProductVo) obj;
				if (mCpVo != null && mCpVo.success == true&& null != mCpVo.data)
				{
					if (mCpVo.data.rows != null && mCpVo.data.rows.size() > 0)
					{
						// More rows are appended on screen and added to the local store without
						// clearing anything first.
						showDatasView();
						CounterProductDao.saveAll(this, mCpVo.data.rows, 2, mUser.getUsername());
						mCpDatas.addAll(mCpVo.data.rows);
						mCpAdapter.notifyDataSetChanged();
					}
					else
					{
						showShortToast("无更多数据！");
					}
					// Example: total 45 with 40 held gives true; once all 45 are held it gives
					// false.
					isCanLoadMore = mCpVo.data.total > mCpDatas.size();
				}
				else
				{
					showShortToast(mCpVo == null || StringUtil.isEmpty(mCpVo.message) ? getResources().getString(R.string.net_error_msg)
							: mCpVo.message);
				}
				mLvCp.onRefreshComplete();
				break;
			case RequestCode.HTTP_REQUESTCODE_DELETEPRODUCT:
			{
				dismissLoading();
				BaseVo baseVo = (BaseVo) obj;
				if (baseVo != null && baseVo.success == true)
				{
					// Deletes from the local store and the adapter list by mPosition, the row
					// picked when the dialog was confirmed.
					CounterProductDao.delete(this, mCpAdapter.mCounterProductList.get(mPosition).id);
					mCpAdapter.mCounterProductList.remove(mPosition);
					mCpAdapter.notifyDataSetChanged();
					// When the last row is deleted, checkNum reloads page one, unless the previous
					// reply gave a page size of 0, which shows the empty view; without a usable
					// previous reply it reloads.
					checkNum();
					
					// Cleared only after a successful delete; on failure the index is left as it
					// was.
					mPosition = -1;
					showShortToast("删除成功！");
				}
				else
				{
					showShortToast(baseVo == null || StringUtil.isEmpty(baseVo.message) ? getResources().getString(R.string.delete_error_msg)
							: baseVo.message);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error)
	{
		dismissLoading();
		switch (requestCode)
		{
			case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST:
				// A failed pull-down refresh keeps the current layout and just shows a toast,
				// while a failed first load or reload shows the failed layout.
				if(mLvCp.isRefreshing())
				{
					showShortToast(getResources().getString(R.string.net_error_msg));
				} else
				{
					showLoadFailedView();
				}
				mLvCp.onRefreshComplete();
				break;
			case RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST_MORE:
				// A failed more-rows request leaves isCanLoadMore unchanged, so the next pull-up
				// tries the same page again.
				showShortToast(getResources().getString(R.string.net_error_msg));
				mLvCp.onRefreshComplete();
				break;

			default:
				break;
		}
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only message 0 is handled, sent by loadMoreCounterProducts when nothing more can be
			// loaded.
			if (msg.what == 0)
			{
				mLvCp.onRefreshComplete();
				showShortToast("无更多数据！");
			}
		}
	};
	public void checkNum()
	{
//		刷新界面
		if (mCpDatas.size() <= 0)
		{
			// pageSize comes from mCpVo, the last list reply held, not from the delete reply.
			if(mCpVo == null || mCpVo.data == null || mCpVo.data.pageSize>0)
			{
				showLoading(this);
				loadCounterProducts(RequestCode.HTTP_REQUESTCODE_COUNTER_PRODUCT_LIST);
			}else
			{
				showNoDatasView();
			}
		}else
		{
			showDatasView();
		}
	}
}
