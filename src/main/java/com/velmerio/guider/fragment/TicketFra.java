/*
 * Shows a pull-to-refresh list of receipt orders for one time type, loaded from the server 20 rows
 * per page. The time type arrives as a fragment argument through getInstance and is read in
 * onCreate. Three things go through getReceiptOrderQueryHttpReq: becoming visible with an empty
 * list, pulling down and pulling up. That method either sends a paged query, whose result comes
 * back through onHttpSuccess or onHttpFailure, or posts a delayed "no more data" message to
 * mHandler. receiptOrders and mPage carry the paging state between these calls.
 */
package com.velmerio.guider.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SmallTicketRecordAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryReceiptOrderHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.store.ReceiptOrder;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.HandleManager;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.vo.QueryReceiptOrderVo;

import java.util.ArrayList;
import java.util.List;

public class TicketFra extends BaseFra implements BaseHttpRequest.HttpResponseInterface {
	
	/**
	 * Argument key under which getInstance stores the time type that onCreate reads back into
	 * state.
	 */
	private static final String KEY_STATE = "state";
	
	private View view;
    private String state = "";
    /**
     * Rows loaded so far; its size decides whether another page is requested, and pull-down
     * refresh empties it.
     */
    private List<ReceiptOrder> receiptOrders = new ArrayList<ReceiptOrder>();    
    private int mPage = 0; 	//当前请求的页码，每次发起请求前加一
    private SmallTicketRecordAdapter mAdapter;
    
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private LinearLayout mTicketCountLayout;
    private TextView mRecordNum;
    private TextView mCheckedNum;
    private RelativeLayout mDefaultLayout;
    private Button mDefaultBtn;
    private TextView mDefaultTv;
	
	public TicketFra() {}

	/**
	 * The state goes through fragment arguments so it is still there when the system re-creates
	 * the fragment with the empty constructor.
	 */
	public static TicketFra getInstance(String state) {
    	
    	TicketFra ticketFra = new TicketFra();
    	
    	Bundle bundle = new Bundle();
    	bundle.putString(KEY_STATE, state);
    	ticketFra.setArguments(bundle);

    	return ticketFra;
    }
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		state = bundle.getString(KEY_STATE);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so widgets, listener and adapter
		// are set up only once and later calls return the same view with its loaded rows.
		if (view == null) {
			view = inflater.inflate(R.layout.frag_ticket, null);
			
			/* 记录数 */
			mTicketCountLayout = (LinearLayout) view.findViewById(R.id.layout_ticket_count);
			mRecordNum = (TextView) view.findViewById(R.id.tv_ticket_record_num);
			mCheckedNum = (TextView) view.findViewById(R.id.tv_ticket_checked_num);
			
			/* 无记录视图 */
			mDefaultLayout = (RelativeLayout) view.findViewById(R.id.layout_default);
			mDefaultTv = (TextView)  view.findViewById(R.id.tv_default);
			mDefaultBtn = (Button) view.findViewById(R.id.btn_default);
			
			pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getReceiptOrderQueryHttpReq(state);
				}
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {					
					// Resetting mPage and emptying the list makes the size check pass (0 % 20 ==
					// 0), so the request asks for page 1.
					mPage = 0;
					if (receiptOrders != null) {
						receiptOrders.clear();
						mAdapter.notifyDataSetChanged();
					}
					getReceiptOrderQueryHttpReq(state);
				}
			});
			
			mListView = pullToRefreshListView.getRefreshableView();
			mAdapter = new SmallTicketRecordAdapter(getActivity(), receiptOrders);
			mListView.setAdapter(mAdapter);				
			
		}
		
		// A reused view may still be attached to an earlier container, and Android rejects adding
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Debug.trace("------------>FragmentPage4 ---> startActivityForResult");
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		
		// Loads only when the tab becomes visible with nothing loaded, so returning to a filled
		// tab sends no request.
		if (isVisibleToUser && (receiptOrders == null || receiptOrders.size() == 0)) {
			getReceiptOrderQueryHttpReq(state);
		}
			
			
	}
	
	/**
	 * 查询电子小票记录
	 * @param state
	 */
	public void getReceiptOrderQueryHttpReq(String state) {
		
		// A size that is a multiple of 20 means every page so far was full: with 40 rows mPage
		// goes from 2 to 3 and page 3 is asked for. With 45 rows the last page was short, so no
		// request is sent.
		if (receiptOrders.size() % 20 == 0) {
			mPage++;
			
			QueryReceiptOrderHttpReq httpReq = new QueryReceiptOrderHttpReq(this);
			
			User user = BaseApp.getLoginUser();
			
			BaseParams baseParams = new BaseParams(user);
			
			baseParams.put("storeId", user.getStoreId());
			baseParams.add("counterId",String.valueOf(user.getCounterId()));
			baseParams.add("timeType", state);
			baseParams.put("page",mPage);
			baseParams.put("rows", 20);
			
			HandleManager.getInstance().addHandle(httpReq.search(getActivity(), baseParams), getActivity());
		} else {
			
			// The one-second wait runs on its own thread so the caller is not blocked; mHandler
			// then closes the indicator and shows the toast.
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								mHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			).start();
		}
	}
	
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The message may arrive after the screen was left.
			if (msg.what == 0 && getActivity() != null) {
				pullToRefreshListView.onRefreshComplete();
				Toast.makeText(getActivity(), "无更多数据！", Toast.LENGTH_SHORT).show();
			}
		};

	};
	
	/**
	 * 成功的响应
	 */
	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		
		switch(requestCode) {
			
			case RequestCode.HTTP_REQUESTCODE_QUERY_RECEIPT_ORDER:
				
				QueryReceiptOrderVo queryReceiptOrderVo = (QueryReceiptOrderVo)obj;
				
				// A response with no data or with success false goes to the toast branch, which
				// shows the server message or, if that is empty, the default network error text.
				if (queryReceiptOrderVo.data != null && queryReceiptOrderVo.success) {
					
					/* 拿到success为true并且有数据返回，先显示记录当前的电子小票记录数*/
					QueryReceiptOrderVo.QueryReceiptOrder queryReceiptOrder = queryReceiptOrderVo.data;
					int stateNum = queryReceiptOrder.stateNum;
					QueryReceiptOrderVo.QueryReceiptOrder.Page page = queryReceiptOrder.page; 
					
					if (page != null && page.rows != null && page.rows.size() > 0) { 
						
						/* 有数据则隐藏默认文本 */						
						mDefaultLayout.setVisibility(View.GONE);
						mTicketCountLayout.setVisibility(View.VISIBLE);
						
						List<ReceiptOrder> tempReceiptOrders = page.rows;
						// Rows go into receiptOrders, which drives the page check, and into the
						// adapter for display.
						receiptOrders.addAll(tempReceiptOrders);
						mAdapter.addReceiptOrders(tempReceiptOrders);
						mRecordNum.setText(String.valueOf(page.total));
						mCheckedNum.setText(String.valueOf(stateNum));
						
					} else if (receiptOrders.size() == 0) {
						// An empty page with no rows loaded hides the count row and shows the
						// no-records text; an empty page after earlier pages leaves them.
						mTicketCountLayout.setVisibility(View.GONE);
						mDefaultLayout.setVisibility(View.VISIBLE);
						mDefaultTv.setText("主人，您还没有电子小票纪录哦，继续努力哈！");
						mDefaultBtn.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getActivity(), StringUtil.isEmpty(queryReceiptOrderVo.message) ? getResources().getString(R.string.net_error_msg) : queryReceiptOrderVo.message, Toast.LENGTH_SHORT).show();
				}
				
				// Runs for every response to this request code, so the pull indicator closes after
				// rows, an empty page or an error.
				pullToRefreshListView.onRefreshComplete();
				break;
		}
		
	}

	/**
	 * 失败的响应
	 */
	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		
		//网络出现故障的时候给出提示信息
		Toast.makeText(getActivity(), getResources().getString(R.string.net_error_msg), Toast.LENGTH_SHORT).show();
		// The page that failed is asked for again by the next request.
		mPage--;
		pullToRefreshListView.onRefreshComplete();
	}

}
