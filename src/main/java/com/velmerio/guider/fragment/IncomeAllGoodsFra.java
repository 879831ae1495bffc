/*
 * Fragment that shows a goods grid inside a pull-to-refresh header grid view. getInstance stores a
 * status string in the arguments, and onCreate copies it into mStatus. onCreateView then inflates
 * the layout, attaches an adapter to the inner grid and fills it with items built locally by
 * loadDatas, whose names carry that status. The fragment therefore depends on being created
 * through getInstance, or on receiving arguments that hold KEY_STATE, before onCreate runs.
 */
package com.velmerio.guider.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.IncomeGridViewAdapter;
import com.velmerio.guider.vo.IncomeGoodsVo;
import com.velmerio.guider.widget.HeaderGridView;
import com.velmerio.guider.widget.PullToRefreshHeaderGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @className: IncomeAllGoodsFra
 * @package: com.velmerio.guider.fragment
 * @description: 分销商品列表
 */
public class IncomeAllGoodsFra extends BaseFra {

    private Button mBtnGoTop;
    private IncomeGridViewAdapter mAdapter;

    private PullToRefreshHeaderGridView mPullToRefreshHeaderGridView;
    private HeaderGridView mHeaderGridView;
    private View mView;

    private String mStatus;
    /**
     * Bundle key written by getInstance and read back in onCreate.
     */
    private static final String KEY_STATE = "state";

    /**
     * @param state status passed to the fragment arguments
     * @return a new fragment for the given status
     */
    public static IncomeAllGoodsFra getInstance(String state){
        IncomeAllGoodsFra fra = new IncomeAllGoodsFra();
        Bundle b = new Bundle();
        b.putString(KEY_STATE,state);
        fra.setArguments(b);
        return fra;
    }

    /**
     * Replaced in onCreateView by the list that loadDatas returns.
     */
    private List<IncomeGoodsVo.IncomeGoods> mDatas = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which getInstance ensures; a missing key just
        // leaves mStatus null.
        mStatus = getArguments().getString(KEY_STATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means no parent is used to build layout parameters for the
        // root view.
        mView = inflater.inflate(R.layout.income_all_goods_fra,null);

        mPullToRefreshHeaderGridView =  (PullToRefreshHeaderGridView) mView.findViewById(R.id.income_all_goods);

        // The adapter goes on this wrapped HeaderGridView, not on the pull-to-refresh container.
        mHeaderGridView = mPullToRefreshHeaderGridView.getRefreshableView();
        // The adapter is given a new empty list; the later reassignment of mDatas does not
        // change the list the adapter holds.
        mAdapter = new IncomeGridViewAdapter(new ArrayList<IncomeGoodsVo.IncomeGoods>(),getActivity());

        mHeaderGridView.setAdapter(mAdapter);

        mBtnGoTop = (Button) mView.findViewById(R.id.btn_gotop);

        // Runs after onCreate, so mStatus is already set; for example, status "1" makes the first
        // name "goods_1 1".
        mDatas = loadDatas();

        // Passes the seven built items to the adapter, which started with an empty list.
        mAdapter.add(mDatas);

        return mView;
    }

    /**
     * Builds seven items that differ only in the number in their name; each has id 1, an empty
     * image URL, price 101 and brokerage 10. Each call returns a new list.
     */
    private List<IncomeGoodsVo.IncomeGoods> loadDatas() {

        List<IncomeGoodsVo.IncomeGoods> lst = new ArrayList<IncomeGoodsVo.IncomeGoods>();
        // IncomeGoods is an inner class, so each item needs an enclosing IncomeGoodsVo instance,
        // which is created here and then discarded.
        IncomeGoodsVo.IncomeGoods g1 = new IncomeGoodsVo().new IncomeGoods();
        g1.setMallActivityProductId(1L);
        g1.setImgUrl("");
        // String concatenation turns a null mStatus into the text "null", for example "goods_1
        // null".
        g1.setGoodsName("goods_1 "+ mStatus);
        // BigDecimal(int) holds the whole number exactly, with scale 0.
        g1.setGoodsPrice(new BigDecimal(101));
        g1.setBrokerage(new BigDecimal(10));
        lst.add(g1);

        IncomeGoodsVo.IncomeGoods g2 = new IncomeGoodsVo().new IncomeGoods();
        g2.setMallActivityProductId(1L);
        g2.setImgUrl("");
        g2.setGoodsName("goods_2 "+ mStatus);
        g2.setGoodsPrice(new BigDecimal(101));
        g2.setBrokerage(new BigDecimal(10));
        lst.add(g2);

        IncomeGoodsVo.IncomeGoods g3 = new IncomeGoodsVo().new IncomeGoods();
        g3.setMallActivityProductId(1L);
        g3.setImgUrl("");
        g3.setGoodsName("goods_3 "+ mStatus);
        g3.setGoodsPrice(new BigDecimal(101));
        g3.setBrokerage(new BigDecimal(10));
        lst.add(g3);

        IncomeGoodsVo.IncomeGoods g4 = new IncomeGoodsVo().new IncomeGoods();
        g4.setMallActivityProductId(1L);
        g4.setImgUrl("");
        g4.setGoodsName("goods_4 "+ mStatus);
        g4.setGoodsPrice(new BigDecimal(101));
        g4.setBrokerage(new BigDecimal(10));
        lst.add(g4);

        IncomeGoodsVo.IncomeGoods g5 = new IncomeGoodsVo().new IncomeGoods();
        g5.setMallActivityProductId(1L);
        g5.setImgUrl("");
        g5.setGoodsName("goods_5 "+ mStatus);
        g5.setGoodsPrice(new BigDecimal(101));
        g5.setBrokerage(new BigDecimal(10));
        lst.add(g5);

        IncomeGoodsVo.IncomeGoods g6 = new IncomeGoodsVo().new IncomeGoods();
        g6.setMallActivityProductId(1L);
        g6.setImgUrl("");
        g6.setGoodsName("goods_6 "+ mStatus);
        g6.setGoodsPrice(new BigDecimal(101));
        g6.setBrokerage(new BigDecimal(10));
        lst.add(g6);

        IncomeGoodsVo.IncomeGoods g7 = new IncomeGoodsVo().new IncomeGoods();
        g7.setMallActivityProductId(1L);
        g7.setImgUrl("");
        g7.setGoodsName("goods_7 "+ mStatus);
        g7.setGoodsPrice(new BigDecimal(101));
        g7.setBrokerage(new BigDecimal(10));
        lst.add(g7);


        return lst;
    }
}
