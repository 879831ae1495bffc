/*
 * Stock-change dialog with a quantity field, minus and plus buttons, a radio group of change
 * kinds, and OK and cancel buttons. The selected radio id is tracked in mCheckId. On OK, that id
 * is mapped to a StockType, the quantity is adjusted through MethodUtil.getChangedQty, and both
 * are passed to the registered StockCheckListener before the dialog closes.
 */
package com.velmerio.guider.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.utils.MethodUtil;

public class StockAlert extends AlertDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	public enum StockType {
		unkown, dr, py, sc, tr, dc, pk
	}
	
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mLayout;
	private RadioGroup mGroup;
	private EditText mNumEdit;
	private ImageButton mCutBtn;
	private ImageButton mAddBtn;
	private TextView mOkBtn;
	private TextView mCancelBtn;
	/**
	 * Needs to be set through setOnStockCheckListener before OK is pressed with a choice made,
	 * because onClick calls it without a null check.
	 */
	private StockCheckListener mListener;
	
	/**
	 * 默认选中状态
	 */
	private int mCheckId = -1;
	
	public StockAlert(Context context) {
		super(context);
		construction(context);
	}
	
	public StockAlert(Context context, int themeId) {
		super(context, themeId);
		construction(context);
	}
	
	/**
	 * The views must be inflated before listeners attach to them, and setView must come after
	 * both, since it installs the finished layout.
	 */
	private void construction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initView();
		setListener();
		setView(mLayout);
	}
	
	/**
	 * 获取控件
	 */
	private void initView() {
		mLayout = (LinearLayout) mInflater.inflate(R.layout.widget_alert_stock, null);
		mGroup = (RadioGroup) mLayout.findViewById(R.id.group);
		mNumEdit = (EditText) mLayout.findViewById(R.id.numEdit);
		mNumEdit.setSelection(mNumEdit.length());
		mCutBtn = (ImageButton) mLayout.findViewById(R.id.cutBtn);
		mAddBtn = (ImageButton) mLayout.findViewById(R.id.addBtn);
		mOkBtn = (TextView) mLayout.findViewById(R.id.okBtn);
		mCancelBtn = (TextView) mLayout.findViewById(R.id.cancelBtn);
	}
	
	/**
	 * 设置监听
	 */
	private void setListener() {
		mCutBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(this);
		mCancelBtn.setOnClickListener(this);
	}
	
	public void setOnStockCheckListener(StockCheckListener listener) {
		this.mListener = listener;
	}
	
	public interface StockCheckListener {
		public void onCheckedChanged(int qty, StockType stockType);
	}
	
	@Override
	public void onClick(View view) {
		// An empty quantity shows a toast and stops here for every button, including cancel.
		String numStr = mNumEdit.getText().toString();
		if (TextUtils.isEmpty(numStr)) {
			Toast.makeText(mContext, "请输入数量!", Toast.LENGTH_SHORT).show();
		} else {
			int num = Integer.parseInt(numStr);
			switch (view.getId()) {

			case R.id.cutBtn:
				// Decrementing stops at 0, so the minus button never produces a negative quantity.
				if (num > 0) {
					--num;
					mNumEdit.setText(num + "");
				}
				break;

			case R.id.addBtn:
				++num;
				mNumEdit.setText(num + "");
				break;

			case R.id.cancelBtn:
				cancel();
				break;

			case R.id.okBtn:
				// Only a positive checked id counts as a choice, because mCheckId starts at -1.
				// The dialog closes afterward whether or not a choice was made.
				if (mCheckId > 0) {
					mListener.onCheckedChanged(MethodUtil.getChangedQty(num,getStockType(mCheckId)), 
							getStockType(mCheckId));
				} else {
					Toast.makeText(mContext, "请选择库存变更状态!", Toast.LENGTH_SHORT).show();
				}
				cancel();
				break;
			default:
				break;
			}
			// Moves the cursor back to the end after the text may have been replaced.
			mNumEdit.setSelection(mNumEdit.length());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		mCheckId = id;
	}
	
	/**
	 * Fills in a starting quantity and clears the radio choice, so the dialog can be reused for
	 * another entry.
	 */
	public void setNumber(int number) {
		mNumEdit.setText(number + "");
		mNumEdit.setSelection(mNumEdit.length());
		mGroup.clearCheck();
	}
	
	/**
	 * Maps the three add and the three cut radio ids to their change types; any other id yields
	 * unkown.
	 */
	private StockType getStockType(int id) {
		StockType stockType = StockType.unkown;
		switch (id) {
		case R.id.add_1:
			stockType = StockType.dr;
			break;

		case R.id.add_2:
			stockType = StockType.py;
			break;
			
		case R.id.add_3:
			stockType = StockType.sc;
			break;
			
		case R.id.cut_1:
			stockType = StockType.tr;
			break;
			
		case R.id.cut_2:
			stockType = StockType.dc;
			break;
			
		case R.id.cut_3:
			stockType = StockType.pk;
			break;

		default:
			break;
		}
		return stockType;
	}
	
}
