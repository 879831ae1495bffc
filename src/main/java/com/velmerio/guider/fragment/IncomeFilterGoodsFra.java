/*
 * Fragment that holds a custom RadioGroup and handles its selection changes itself. onCreateView
 * inflates the layout, finds the group and registers this fragment as its listener.
 * onCheckedChanged then maps each of thirteen button ids, "all" and 1 to 12, to a short toast that
 * shows that button's label.
 */
package com.velmerio.guider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmerio.guider.R;
import com.velmerio.guider.widget.RadioGroup;

/**
 * @className: IncomeFilterGoodsFra
 * @package: com.velmerio.guider.fragment
 * @description: 栏目选择
 */
public class IncomeFilterGoodsFra extends BaseFra implements RadioGroup.OnCheckedChangeListener{

    private View mView;
    private RadioGroup mRadioGroup;

    /**
     * The arguments bundle is empty and nothing reads it back.
     */
    public static IncomeFilterGoodsFra getInstance(){
        IncomeFilterGoodsFra fra = new IncomeFilterGoodsFra();
        Bundle b = new Bundle();
        fra.setArguments(b);
        return fra;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.income_filter_goods_fra,null);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.group);
        // After this call, every selection change in the group reaches onCheckedChanged below.
        mRadioGroup.setOnCheckedChangeListener(this);
        return mView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The switch has no default, so an id not listed here shows no toast; for example,
        // selecting btn_5 shows "5".
        switch (checkedId){
            case R.id.btn_all:
                // getActivity() supplies the context, so the toast only has one while the fragment
                // is attached.
                showShortToast(getActivity(),"all");
                break;
            case R.id.btn_1:
                showShortToast(getActivity(),"1");
                break;
            case R.id.btn_2:
                showShortToast(getActivity(),"2");
                break;
            case R.id.btn_3:
                showShortToast(getActivity(),"3");
                break;
            case R.id.btn_4:
                showShortToast(getActivity(),"4");
                break;
            case R.id.btn_5:
                showShortToast(getActivity(),"5");
                break;
            case R.id.btn_6:
                showShortToast(getActivity(),"6");
                break;
            case R.id.btn_7:
                showShortToast(getActivity(),"7");
                break;
            case R.id.btn_8:
                showShortToast(getActivity(),"8");
                break;
            case R.id.btn_9:
                showShortToast(getActivity(),"9");
                break;
            case R.id.btn_10:
                showShortToast(getActivity(),"10");
                break;
            case R.id.btn_11:
                showShortToast(getActivity(),"11");
                break;
            case R.id.btn_12:
                showShortToast(getActivity(),"12");
                break;
        }
    }
}
