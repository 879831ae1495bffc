/*
 * Shows the outcome of a generated small ticket: the ticket code from the intent is split into two
 * text views and the counter products from the intent are listed. Continue opens
 * SmallTicketQtyPriceAct with a slide animation, the right action button opens the record list,
 * and the left one closes this screen.
 */
package com.velmerio.guider.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.SmallTicketAdapter;
import com.velmerio.guider.store.CounterProductList;

public class SmallTicketCreateSuccessAct extends BaseAct {
    private PullToRefreshScrollView pullToRefreshScrollView;
    
    private ListView                mListView;
    
    private TextView                mTvStartCode;
    private TextView                mTvEndCode;
    
    private CounterProductList      mCounterProductList;
    private String                  mSmallTacketCode;
    
    private Button                  mBtnContinue;
    
    @Override
    @SuppressLint("CutPasteId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_small_ticket_create);
        // iniDatas can run before getViews because it reads only intent extras; iniViews needs
        // both the data and the views.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // This screen is not finished, so going back from the new screen returns here.
                startActivity(new Intent(this, SmallTicketQtyPriceAct.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            break;
            case R.id.actionBarLeftBtn:
                finish();
            break;
            case R.id.actionBarRightBtn:
                // The record list opens on top of this screen, which stays open.
                Intent intent = new Intent(this, SmallTicketRecordAct.class);
                startActivity(intent);
            break;
            default:
            break;
        }
    }
    
    @Override
    public void iniDatas() {
        super.iniDatas();
        Bundle bundle = getIntent().getExtras();
        // The caller must supply the "counterProducts" and "smallTicketCode" extras.
        mCounterProductList = (CounterProductList) bundle.getSerializable("counterProducts");
        mSmallTacketCode = bundle.getString("smallTicketCode");
    }
    
    @Override
    public void getViews() {
        super.getViews();
        mTvStartCode = (TextView) findViewById(R.id.tv_startcode);
        mTvEndCode = (TextView) findViewById(R.id.tv_endcode);
        mListView = (ListView) findViewById(R.id.list);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        
        mBtnContinue = (Button) findViewById(R.id.btn_continue);
        
    }
    
    @Override
    public void iniViews() {
        super.iniViews();
        
        setActionBarTitle("生成成功");
        
        setActionBarRightTitle("纪录");
        
        setActionBarRightBtnVisibility(View.VISIBLE);
        
        // The code must be at least 12 characters long, or substring throws. A 16-character code
        // shows its first 12 characters followed by "-" and then the last 4.
        String startCode = mSmallTacketCode.substring(0, 12);
        String endCode = mSmallTacketCode.substring(12, mSmallTacketCode.length());
        
        mTvStartCode.setText(startCode + "-");
        mTvEndCode.setText(endCode);
        
        // Pulling is enabled in both directions; no refresh listener is set up here.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        
        SmallTicketAdapter adapter = new SmallTicketAdapter(this, mCounterProductList.data, mListView);
        mListView.setAdapter(adapter);
        
    }
    
    @Override
    public void setListeners() {
        super.setListeners();
        // Only the continue button is registered here; the other ids handled in onClick come from
        // the action bar.
        mBtnContinue.setOnClickListener(this);
    }
    
}
