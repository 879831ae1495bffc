/*
 * Runs the listing editor for one counter product as a chain of requests whose responses all
 * arrive in onHttpSuccess, keyed by request code, where each success starts the next step or
 * finishes. mCurrentState picks the save path and the button labels, and mToState stays null until
 * a save succeeds, after which leaving the screen always returns a result. Pictures live in the
 * adapter's mImages, whose last element is the add tile, so every count and subList here subtracts
 * one. Local pictures get their server path while save builds the parameters and are queued for
 * upload only after the server accepts the listing.
 */
package com.velmerio.guider.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.path.android.jobqueue.JobManager;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.FlowRadioButtonAdapter;
import com.velmerio.guider.adapter.GvAddImageAdapter;
import com.velmerio.guider.adapter.ProducetAttributeAdapter;
import com.velmerio.guider.adapter.SearchTicketAdapter;
import com.velmerio.guider.common.BaseApp;
import com.velmerio.guider.db.CounterProductDao;
import com.velmerio.guider.db.model.User;
import com.velmerio.guider.http.BaseHttpRequest.HttpResponseInterface;
import com.velmerio.guider.http.BaseParams;
import com.velmerio.guider.http.QueryAllByCategoryCodeHttpReq;
import com.velmerio.guider.http.QueryTgouProductInfoHttpReq;
import com.velmerio.guider.http.RequestCode;
import com.velmerio.guider.http.SavePropertiesHttpRequest;
import com.velmerio.guider.http.UpdateTgouHttpRequest;
import com.velmerio.guider.http.UploadBaseInfoHttpRequest;
import com.velmerio.guider.http.UploadTgouHttpRequest;
import com.velmerio.guider.job.UploadImageJob;
import com.velmerio.guider.store.CounterProduct;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.store.ProducetAttribute;
import com.velmerio.guider.store.PropertyValue;
import com.velmerio.guider.store.Sku;
import com.velmerio.guider.store.Velmerio;
import com.velmerio.guider.utils.DecimalDigitsInputFilter;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.utils.SizeUtil;
import com.velmerio.guider.utils.StringUtil;
import com.velmerio.guider.utils.TgouProductTextWatcher;
import com.velmerio.guider.vo.BaseVo;
import com.velmerio.guider.vo.QueryAllByCategoryCodeVo;
import com.velmerio.guider.vo.TgouProductVo;
import com.velmerio.guider.widget.ExtendedEditText;
import com.velmerio.guider.widget.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传天狗商品 / 编辑天狗商品
 * <p>
 * Started for result with a Bundle: counterProduct (its id is the mallActivityProductId), type (0 first
 * upload, 1 edit) and index (the caller's row). It loads the listing (1024) and then the properties of its
 * category (1008); saving stays off until both are in, so a save never clears pictures or properties it
 * did not show. A product that is not on shelf is saved with 1021 + 1022 and becomes a draft ("保存草稿"),
 * or is also submitted with 1023 and becomes pending ("提交审核"). A product on shelf is saved with 1025 and
 * stays on shelf. Products under review cannot be edited. New pictures are cropped local files: each gets
 * an FTP path that the listing sends, and an UploadImageJob uploads it once the listing is saved.
 * <p>
 * Result (RESULT_OK): index, mallActivityProductId (long), state (the state the caller listed it under),
 * toState, productName (the listing title), productPrice (BigDecimal) and imgUrl (the main picture). The
 * stored counter product is updated too, since the counter product lists reload from it.
 */
public class UploadVelmerioAct extends BaseAct implements HttpResponseInterface, View.OnFocusChangeListener {

	/** 图片最多5张（与图片库、云搜索的上限相同） */
	private static final int MAX_IMAGE_COUNT = 5;

	/**
	 * Request codes for onActivityResult: the first three all return an "images" list and share
	 * one branch, while the property picker returns a value list for a row position.
	 */
	private static final int REQUEST_CODE_IMAGE_FOLDER = 1;
	private static final int REQUEST_CODE_IMAGE_STORE = 2;
	private static final int REQUEST_CODE_SEARCH_PICTURE = 3;
	private static final int REQUEST_CODE_PROPERTY_SELECT = 4;

	/**
	 * Read once in onCreate; it supplies the store and counter ids of every request this screen
	 * sends.
	 */
	private User mUser;
	private CounterProduct mCounterProduct;
	/**
	 * 1 selects the edit title; any other value, including the default 0 when absent, shows the
	 * upload title.
	 */
	private int mType;
	/**
	 * Returned unchanged in the result so the caller can find its row; -1 when the extra is
	 * missing.
	 */
	private int mIndex;
	/** 调用方列表中的状态，原样带回 */
	private String mState;
	/** 商品当前状态，以1024返回的为准 */
	private String mCurrentState;
	/** 保存后的状态；null表示还没有保存成功过 */
	private String mToState;
	/** true：保存后提交审核 */
	private boolean mSubmit;

	/**
	 * The listing from request 1024, null until that response; showVelmerio, queryProperties and
	 * mergeProperties dereference it, so they run only from that response.
	 */
	private Velmerio mVelmerio;
	/**
	 * Tag price of the counter product, possibly null; it feeds the price and discount watchers
	 * and the upper bound checked in save.
	 */
	private BigDecimal mOriginalPrice;
	/**
	 * Snapshot taken by save, so every request of one save chain and the result carry the same
	 * title, price and image paths.
	 */
	private String mName;
	private BigDecimal mPrice;
	private String mImageUrls;

	private TextView mTvProduct;
	private TextView mTvOriginalPrice;
	private TextView mTvStock;
	private EditText mEtName;
	private ExtendedEditText mEtTgouPrice;
	private ExtendedEditText mEtTgouDiscount;
	private GridView mGvImage;
	private MyListView mLvAttribute;
	private MyListView mLvSku;
	private Button mBtnSave;
	private Button mBtnSubmit;

	private GvAddImageAdapter mGvAddImageAdapter;
	private ProducetAttributeAdapter mAttributeAdapter;
	/**
	 * Shared with mAttributeAdapter, so it is refilled in place (clear, then addAll) rather than
	 * replaced.
	 */
	private List<ProducetAttribute> mAttributes = new ArrayList<ProducetAttribute>();
	/** 已分配FTP路径、等待保存成功后上传的本地图片 */
	private List<Image> mPendingUploads = new ArrayList<Image>();
	/**
	 * Set in iniViews and used by notifyGvAddImageAdapter to size the grid height.
	 */
	private int mGvColumns;
	private int mGvItemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_velmerio);
		// When logged out nothing else is set up; no view or request of this screen is touched.
		if (BaseApp.isLogout()) {
			showShortToast("登录超时，请重新登录");
			BaseApp.logout(this);
		} else {
			mUser = BaseApp.getLoginUser();
			// Order matters: iniViews reads mCounterProduct and mOriginalPrice set by iniDatas and
			// the views found by getViews, and the 1024 query goes last because its response fills
			// adapters created in iniViews.
			iniDatas();
			getViews();
			iniViews();
			setListeners();
			queryTgouProductInfo();
		}
	}

	@Override
	public void iniDatas() {
		Bundle bundle = getIntent().getExtras();
		// The extras must carry counterProduct; mState and mCurrentState both start from its state
		// until 1024 reports one.
		mCounterProduct = (CounterProduct) bundle.getSerializable("counterProduct");
		mType = bundle.getInt("type", 0);
		mIndex = bundle.getInt("index", -1);
		mState = mCounterProduct.state;
		mCurrentState = mState;
		mOriginalPrice = mCounterProduct.originalPrice;
	}

	@Override
	public void getViews() {
		mTvProduct = (TextView) findViewById(R.id.tv_product);
		mTvOriginalPrice = (TextView) findViewById(R.id.tv_original_price);
		mTvStock = (TextView) findViewById(R.id.tv_stock);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtTgouPrice = (ExtendedEditText) findViewById(R.id.et_tgou_price);
		mEtTgouDiscount = (ExtendedEditText) findViewById(R.id.et_tgou_discount);
		mGvImage = (GridView) findViewById(R.id.gv_image);
		mLvAttribute = (MyListView) findViewById(R.id.lv_attribute);
		mLvSku = (MyListView) findViewById(R.id.lv_sku);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void iniViews() {
		setActionBarTitle(mType == 1 ? "编辑天狗商品" : "上传天狗商品");

		CounterProduct.Product product = mCounterProduct.product;
		StringBuilder info = new StringBuilder();
		// Title line falls back from the nested product's name to the list's productName, then to
		// an empty string; for example, with no nested product and productName "Coat", it shows
		// "Coat" with no barcode, brand or category lines.
		info.append(product != null && !TextUtils.isEmpty(product.name) ? product.name
				: StringUtil.isEmpty(mCounterProduct.productName) ? "" : mCounterProduct.productName);
		if (product != null && !TextUtils.isEmpty(product.barcode)) {
			info.append("\n条码：").append(product.barcode);
		}
		if (product != null && !TextUtils.isEmpty(product.brandName)) {
			info.append("\n品牌：").append(product.brandName);
		}
		if (product != null && !TextUtils.isEmpty(product.categoryName)) {
			info.append("\n品类：").append(product.categoryName);
		}
		mTvProduct.setText(info.toString());
		// Shows "--" when no tag price is known, otherwise the currency sign followed by the
		// price.
		mTvOriginalPrice.setText(mOriginalPrice == null ? "--" : getString(R.string.rmb) + mOriginalPrice);

		// 天狗价为正整数，折扣最多一位小数，与生成二维码时的规则相同
		mEtTgouPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				DecimalDigitsInputFilter.TGOU_PRICE_VERIFY) });
		mEtTgouDiscount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
				DecimalDigitsInputFilter.DISCOUNT_VERFIY) });
		// Until the listing arrives the fields show what the caller's list knew.
		mEtName.setText(mCounterProduct.productName);
		// Only a positive sold price is prefilled; setTgouPrice rounds it and derives the
		// discount.
		if (mCounterProduct.soldPrice != null && mCounterProduct.soldPrice.signum() > 0) {
			setTgouPrice(mCounterProduct.soldPrice);
		}

		// Columns of the width of one picture cell; the grid gets the height of all its rows, since
		// it sits in the ScrollView.
		mGvItemSize = SizeUtil.dip2px(this, 88);
		// Example: a 1080 px wide screen at density 3 gives cells of 264 px and a grid width of
		// 1080 - 96 = 984, so 984 / 264 = 3 columns; max keeps at least one column, which
		// notifyGvAddImageAdapter divides by.
		int gridWidth = getResources().getDisplayMetrics().widthPixels - SizeUtil.dip2px(this, 32);
		mGvColumns = Math.max(1, gridWidth / mGvItemSize);
		mGvImage.setNumColumns(mGvColumns);
		mGvAddImageAdapter = new GvAddImageAdapter(this);
		mGvImage.setAdapter(mGvAddImageAdapter);
		// Run once here so the grid gets its height before any picture is added.
		notifyGvAddImageAdapter();

		// The base adapter builds the row and sets its ViewHolder as the view's tag; this subclass
		// then binds the attribute-specific parts through bindAttribute.
		mAttributeAdapter = new ProducetAttributeAdapter(this, mAttributes, mLvAttribute) {
			@Override
			public View getView(final int pos, View convertView, ViewGroup parent) {
				View view = super.getView(pos, convertView, parent);
				bindAttribute(pos, (ProducetAttributeAdapter.ViewHolder) view.getTag());
				return view;
			}
		};
		// Lets the EditText inside attribute rows take focus within the list.
		mLvAttribute.setItemsCanFocus(true);
		mLvAttribute.setAdapter(mAttributeAdapter);

		// Both stay hidden until showSkus decides between the total stock line and the SKU list.
		mTvStock.setVisibility(View.GONE);
		mLvSku.setVisibility(View.GONE);

		// Saving stays off until properties have loaded; updateButtons only changes labels and
		// visibility, never the enabled state.
		mBtnSave.setEnabled(false);
		mBtnSubmit.setEnabled(false);
		updateButtons();
	}

	@Override
	public void setListeners() {
		mEtTgouPrice.setOnFocusChangeListener(this);
		mEtTgouDiscount.setOnFocusChangeListener(this);
		mBtnSave.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mGvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell is the add tile.
				if (position == mGvAddImageAdapter.getCount() - 1) {
					// Add tile tapped: the limit is checked before the source dialog opens.
					if (getImageCount() >= MAX_IMAGE_COUNT) {
						showShortToast(R.string.picture_over_limit);
					} else {
						showAddImageDialog();
					}
				} else {
					// Any other cell opens the preview with a copy of the adapter list and the
					// tapped position.
					Intent intent = new Intent(UploadVelmerioAct.this, WholeImageAct.class);
					intent.putExtra("images", new ArrayList<Image>(mGvAddImageAdapter.mImages));
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn:
			// The action bar back goes through back() like the hardware key, so an earlier save
			// still reports its result.
			back();
			break;
		case R.id.btn_save:
			save(false);
			break;
		case R.id.btn_submit:
			save(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event is handled, and it is consumed so the default finish without a
		// result never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回；已经保存过（例如保存成功而提交审核失败）时把结果带回，列表按新的状态刷新
	 */
	private void back() {
		// Non-null only after a save succeeded, for example when the draft saved but submitting
		// for review failed.
		if (mToState != null) {
			setResultAndFinish();
		} else {
			finish();
		}
	}

	/**
	 * 图片删除后由GvAddImageAdapter调用，也在图片增加后调用：刷新图片并按行数设置高度
	 */
	public void notifyGvAddImageAdapter() {
		mGvAddImageAdapter.notifyDataSetChanged();
		// Ceiling division of cells by columns: 4 pictures plus the tile are 5 cells, and with 3
		// columns (5 + 2) / 3 = 2 rows, so the height is two cells plus the vertical paddings.
		int rows = (mGvAddImageAdapter.getCount() + mGvColumns - 1) / mGvColumns;
		ViewGroup.LayoutParams params = mGvImage.getLayoutParams();
		params.height = rows * mGvItemSize + mGvImage.getPaddingTop() + mGvImage.getPaddingBottom();
		mGvImage.setLayoutParams(params);
	}

	/**
	 * 已选图片数，不含最后的添加按钮
	 */
	private int getImageCount() {
		// 0 when only the add tile is present.
		return mGvAddImageAdapter.mImages.size() - 1;
	}

	/**
	 * 已选图片，不含添加按钮
	 */
	private ArrayList<Image> getSelectedImages() {
		List<Image> images = mGvAddImageAdapter.mImages;
		// Copied into an ArrayList so it can go into an intent extra and later grid changes do not
		// alter it.
		return new ArrayList<Image>(images.subList(0, images.size() - 1));
	}

	private void showAddImageDialog() {
		new AlertDialog.Builder(this).setTitle("添加图片")
				.setItems(new String[] { "本地相册", "商品图片库", "云搜索" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						switch (which) {
						case 0:
							// 相册：选文件夹，多选图片后裁剪
							intent = new Intent(UploadVelmerioAct.this, ImageFolderAct.class);
							// Multiple pictures, each cropped 1:1 to at most 640 by 640; the
							// current selection is passed along.
							intent.putExtra("selectSingle", false);
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("maxX", 640);
							intent.putExtra("maxY", 640);
							intent.putExtra("selectImages", getSelectedImages());
							startActivityForResult(intent, REQUEST_CODE_IMAGE_FOLDER);
							break;
						case 1:
							// 该商品的图片库（网络图片，不裁剪）
							intent = new Intent(UploadVelmerioAct.this, ImageStoreAct.class);
							// Browses the network images of this counter product; it relies on
							// fkProductId, which the 1024 handler fills in when missing.
							intent.putExtra("actType", ImageStoreAct.NET_IMAGESTORE);
							intent.putExtra("counterProduct", mCounterProduct);
							intent.putExtra("selectImages", getSelectedImages());
							startActivityForResult(intent, REQUEST_CODE_IMAGE_STORE);
							break;
						case 2:
							intent = new Intent(UploadVelmerioAct.this, SearchPictureAct.class);
							// Passes how many pictures are already used and the trimmed title as
							// the search text.
							intent.putExtra("LastImageCount", getImageCount());
							intent.putExtra("SearchStr", mEtName.getText().toString().trim());
							startActivityForResult(intent, REQUEST_CODE_SEARCH_PICTURE);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or one without data leaves everything unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_IMAGE_FOLDER:
		case REQUEST_CODE_IMAGE_STORE:
		case REQUEST_CODE_SEARCH_PICTURE:
			List<Image> images = (List<Image>) data.getSerializableExtra("images");
			if (images != null) {
				// type 0: pictures of the image store, which also hands back those already chosen;
				// type 1: cropped local files.
				addImages(images, data.getIntExtra("type", 1) == 0);
			}
			break;
		case REQUEST_CODE_PROPERTY_SELECT:
			// pos echoes the row index bindAttribute sent; an index outside the current list is
			// ignored.
			int pos = data.getIntExtra("pos", -1);
			List<PropertyValue> values = (List<PropertyValue>) data.getSerializableExtra("result");
			if (values != null && pos >= 0 && pos < mAttributes.size()) {
				// Replaces the whole value list with the checked states chosen in
				// PropertySelectAct.
				mAttributes.get(pos).propertyValueList = values;
				mAttributeAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加在添加按钮之前，最多MAX_IMAGE_COUNT张；网络图片按url去重
	 */
	private void addImages(List<Image> images, boolean net) {
		List<Image> list = mGvAddImageAdapter.mImages;
		boolean over = false;
		for (Image image : images) {
			// Only network pictures are deduplicated, by url; local crops are always added.
			if (net && containsUrl(list, image.url)) {
				continue;
			}
			// Stops at the limit and toasts once: with 4 pictures and 3 new ones, one is added and
			// the rest are dropped.
			if (list.size() - 1 >= MAX_IMAGE_COUNT) {
				over = true;
				break;
			}
			// Inserting at size - 1 keeps the add tile as the last element.
			list.add(list.size() - 1, image);
		}
		if (over) {
			showShortToast(R.string.picture_over_limit);
		}
		notifyGvAddImageAdapter();
	}

	private boolean containsUrl(List<Image> images, String url) {
		for (Image image : images) {
			// A null url never matches, so pictures without a url are never treated as duplicates.
			if (url != null && url.equals(image.url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 属性行：选择属性显示已选的值，点击打开PropertySelectAct；输入属性的内容随输入保存到属性上
	 */
	private void bindAttribute(final int pos, ProducetAttributeAdapter.ViewHolder holder) {
		// Rows past the end of mAttributes are left as the base adapter drew them.
		if (pos >= mAttributes.size()) {
			return;
		}
		final ProducetAttribute attribute = mAttributes.get(pos);
		String hint = attribute.required ? "必填" : "";
		// inputType 1 is a free-text attribute; other types open PropertySelectAct, which receives
		// the type as "select".
		if (attribute.inputType == 1) {
			// The watcher is kept in the EditText's tag, so a recycled row gets exactly one
			// listener however often it is rebound.
			AttributeTextWatcher watcher = (AttributeTextWatcher) holder.editText.getTag();
			if (watcher == null) {
				watcher = new AttributeTextWatcher();
				holder.editText.setTag(watcher);
				holder.editText.addTextChangedListener(watcher);
			}
			// A recycled row may hold another attribute: detach while its text is replaced.
			watcher.attribute = null;
			String value = attribute.value == null ? "" : attribute.value;
			// Text is replaced only when it differs, and while the watcher is detached, so the
			// previous attribute of a recycled row is never overwritten.
			if (!value.equals(holder.editText.getText().toString())) {
				holder.editText.setText(value);
			}
			holder.editText.setHint(hint);
			watcher.attribute = attribute;
		} else {
			holder.checkName.setText(attribute.getCheckedValueNames());
			holder.checkName.setHint(hint);
			// Rebuilt on each bind so the click uses this row's current position and attribute.
			holder.checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UploadVelmerioAct.this, PropertySelectAct.class);
					// PropertySelectAct gets a copy of the values; its result comes back through
					// onActivityResult with the same pos.
					intent.putExtra("result", new ArrayList<PropertyValue>(attribute.propertyValueList));
					intent.putExtra("select", attribute.inputType);
					intent.putExtra("pos", pos);
					intent.putExtra("title", attribute.name);
					startActivityForResult(intent, REQUEST_CODE_PROPERTY_SELECT);
				}
			});
		}
	}

	/**
	 * 输入属性的内容写回属性
	 */
	class AttributeTextWatcher implements TextWatcher {
		ProducetAttribute attribute;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Null while the row is being rebound, so text set by bindAttribute is not written
			// back.
			if (attribute != null) {
				attribute.value = s.toString();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus changes nothing; the listener stays until the other field gains focus.
		if (!hasFocus) {
			return;
		}
		// Only the focused field drives the other one; two watchers would keep rewriting each other.
		mEtTgouPrice.clearTextChangedListeners();
		mEtTgouDiscount.clearTextChangedListeners();
		switch (v.getId()) {
		case R.id.et_tgou_price:
			// The focused field is the source and the other the target; the fourth argument is 1
			// for the price field and 0 for the discount field.
			mEtTgouPrice.addTextChangedListener(new TgouProductTextWatcher(this, mEtTgouPrice, mEtTgouDiscount, 1,
					mOriginalPrice));
			break;
		case R.id.et_tgou_discount:
			mEtTgouDiscount.addTextChangedListener(new TgouProductTextWatcher(this, mEtTgouDiscount, mEtTgouPrice, 0,
					mOriginalPrice));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示天狗价（取整）并算出折扣
	 */
	private void setTgouPrice(BigDecimal price) {
		// Listeners are cleared first so setText does not start a cross-update between the two
		// fields.
		mEtTgouPrice.clearTextChangedListeners();
		mEtTgouDiscount.clearTextChangedListeners();
		// Rounded half up to a whole number: 99.5 shows as 100 and 99.4 as 99.
		mEtTgouPrice.setText(String.valueOf(price.setScale(0, BigDecimal.ROUND_HALF_UP)));
		// A one-off watcher, never attached, computes the discount from the new price text.
		new TgouProductTextWatcher(this, mEtTgouPrice, mEtTgouDiscount, 1, mOriginalPrice)
				.afterTextChanged(mEtTgouPrice.getText());
		// Clearing above also removed the focused field's listener, so it is attached again here.
		if (mEtTgouPrice.hasFocus()) {
			onFocusChange(mEtTgouPrice, true);
		} else if (mEtTgouDiscount.hasFocus()) {
			onFocusChange(mEtTgouDiscount, true);
		}
	}


	/**
	 * 已上架的商品整体更新（1025），仍为上架；其余的保存基本信息和属性（1021、1022），成为草稿，可再提交审核（1023）
	 */
	private boolean isOnshelf() {
		// mCurrentState comes from the caller's list, then from 1024, then from each successful
		// save.
		return "onshelf".equals(mCurrentState);
	}

	private void updateButtons() {
		if (isOnshelf()) {
			mBtnSave.setText("保存");
			mBtnSubmit.setVisibility(View.GONE);
		} else {
			mBtnSave.setText("保存草稿");
			mBtnSubmit.setVisibility(View.VISIBLE);
		}
	}

	private void setButtonsEnabled(boolean enabled) {
		mBtnSave.setEnabled(enabled);
		mBtnSubmit.setEnabled(enabled);
	}

	/**
	 * 查询天狗商品信息（1024）
	 */
	private void queryTgouProductInfo() {
		// The loading dialog stays up through the properties query and is dismissed there or on
		// any failure.
		showLoading(this);
		QueryTgouProductInfoHttpReq httpReq = new QueryTgouProductInfoHttpReq(this);
		BaseParams params = new BaseParams(mUser);
		// The counter product's id serves as the mallActivityProductId of every request.
		params.put("mallActivityProductId", mCounterProduct.id);
		params.put("storeId", mUser.getStoreId());
		params.put("counterId", mUser.getCounterId());
		addRequestHandle(httpReq.getTgouProductInfo(this, params));
	}

	/**
	 * 查询品类的全部属性（1008）
	 */
	private void queryProperties() {
		// The listing's category comes first; the nested product's category is the fallback.
		String categoryCode = mVelmerio.categoryCode;
		if (TextUtils.isEmpty(categoryCode) && mCounterProduct.product != null) {
			categoryCode = mCounterProduct.product.categoryCode;
		}
		if (TextUtils.isEmpty(categoryCode)) {
			// 没有品类也就没有属性
			dismissLoading();
			setButtonsEnabled(true);
			return;
		}
		QueryAllByCategoryCodeHttpReq httpReq = new QueryAllByCategoryCodeHttpReq(this);
		BaseParams params = new BaseParams(mUser);
		params.put("code", categoryCode);
		addRequestHandle(httpReq.post(this, params));
	}

	/**
	 * 显示天狗商品信息：标题、天狗价、图片、规格库存
	 */
	private void showVelmerio() {
		if (!TextUtils.isEmpty(mVelmerio.name)) {
			mEtName.setText(mVelmerio.name);
			// Cursor placed at the end of the loaded title.
			mEtName.setSelection(mEtName.getText().length());
		}
		if (mVelmerio.price > 0) {
			// The price is converted through its string form before rounding and discount
			// calculation.
			setTgouPrice(new BigDecimal(String.valueOf(mVelmerio.price)));
		}
		if (mVelmerio.images != null) {
			// Listing pictures carry urls, go before the add tile and count toward the limit.
			addImages(mVelmerio.images, false);
		}
		showSkus(mVelmerio.mallActivitySkuMessageList == null ? new ArrayList<Sku>()
				: mVelmerio.mallActivitySkuMessageList);
		// 1024 may have reported a different state, so labels and the submit button are refreshed.
		updateButtons();
	}

	/**
	 * 规格库存：每个销售属性一行，选中属性值后显示对应库存；没有销售属性时只显示总库存
	 */
	private void showSkus(List<Sku> skus) {
		int qty = 0;
		for (Sku sku : skus) {
			// Total stock over every SKU, shown only when there are no sales attributes.
			qty += sku.qty;
		}
		List<Map<String, Object>> flowData = SearchTicketAdapter.getFlowData(skus);
		// Empty flow data means no sales attributes, so only the total is shown.
		if (flowData.isEmpty()) {
			mTvStock.setText("库存：" + qty);
			mTvStock.setVisibility(View.VISIBLE);
			mLvSku.setVisibility(View.GONE);
		} else {
			// The value buttons share the screen width less the paddings of the list and its rows.
			int width = getResources().getDisplayMetrics().widthPixels - SizeUtil.dip2px(this, 32);
			mLvSku.setAdapter(new FlowRadioButtonAdapter(this, flowData, width, skus));
			mTvStock.setVisibility(View.GONE);
			mLvSku.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 品类属性上标出该商品已填的值
	 */
	private void mergeProperties(List<ProducetAttribute> attributes) {
		for (ProducetAttribute attribute : attributes) {
			if (attribute.propertyValueList == null) {
				// bindAttribute copies this list into an ArrayList, which needs a non-null list.
				attribute.propertyValueList = new ArrayList<PropertyValue>();
			}
			if (mVelmerio.properties == null) {
				continue;
			}
			for (ProducetAttribute saved : mVelmerio.properties) {
				// Saved properties are matched to category attributes by id; saved ones missing
				// from the category are dropped.
				if (saved.id != attribute.id) {
					continue;
				}
				// Text values are copied as they are; check flags are copied only onto category
				// values with the same id.
				attribute.value = saved.value;
				if (saved.propertyValueList != null) {
					for (PropertyValue value : attribute.propertyValueList) {
						for (PropertyValue savedValue : saved.propertyValueList) {
							if (savedValue.id == value.id) {
								value.isCheck = savedValue.isCheck;
							}
						}
					}
				}
			}
		}
	}

	private boolean isFilled(ProducetAttribute attribute) {
		if (attribute.inputType == 1) {
			// A text attribute counts as filled only when it has non-blank text.
			return attribute.value != null && attribute.value.trim().length() > 0;
		}
		return attribute.isSelected();
	}

	/**
	 * 已填属性：[{"id","valueIds":"3,7"}]，输入属性为[{"id","value"}]
	 */
	private String getPropertyJson() {
		// Only filled attributes are sent; a selected attribute 5 and a text attribute 9 with "
		// cotton " give [{"id":5,"valueIds":"3,7"},{"id":9,"value":"cotton"}].
		JSONArray array = new JSONArray();
		for (ProducetAttribute attribute : mAttributes) {
			if (!isFilled(attribute)) {
				continue;
			}
			JSONObject object = new JSONObject();
			object.put("id", attribute.id);
			if (attribute.inputType == 1) {
				object.put("value", attribute.value.trim());
			} else {
				object.put("valueIds", attribute.getCheckedValueIds());
			}
			array.add(object);
		}
		return array.toJSONString();
	}

	/**
	 * 图片的FTP路径，主图在前；新裁剪的本地图片在这里分配路径，保存成功后上传
	 */
	private String getImageUrls() {
		List<String> urls = new ArrayList<String>();
		for (Image image : getSelectedImages()) {
			// A picture without a url is a local crop; its path is assigned once, so a retried
			// save reuses it and does not queue it again.
			if (TextUtils.isEmpty(image.url)) {
				image.url = ImageUrlUtils.gatherFileName("jpg", "product", "update");
				mPendingUploads.add(image);
			}
			urls.add(image.url);
		}
		// Joined in grid order, so the first path is the main picture.
		return TextUtils.join(",", urls);
	}

	/**
	 * 后台上传已随商品保存的本地图片；UploadImageJob加入队列时记录待上传的图片
	 */
	private void uploadImages() {
		if (mPendingUploads.isEmpty()) {
			return;
		}
		JobManager jobManager = BaseApp.getInstance().getJobManager();
		for (Image image : mPendingUploads) {
			// Each job uploads the local file to the path the listing already references.
			jobManager.addJobInBackground(new UploadImageJob(image.path, image.url));
		}
		jobManager.start();
		// Cleared so a later save does not queue the same files again.
		mPendingUploads.clear();
	}

	/**
	 * 保存（submit为false）或保存并提交审核
	 */
	private void save(boolean submit) {
		// Checks run in order (title, price present, price positive, price not above tag price,
		// then required attributes) and stop at the first failure with a toast.
		String name = mEtName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showShortToast("请输入商品标题");
			return;
		}
		String priceText = mEtTgouPrice.getText().toString();
		if (TextUtils.isEmpty(priceText)) {
			showShortToast("请输入天狗价");
			return;
		}
		BigDecimal price = new BigDecimal(priceText);
		if (price.signum() <= 0) {
			showShortToast("天狗价必须大于0，请重新输入");
			return;
		}
		// A discount above 10 is refused, as when the QR code is made.
		if (mOriginalPrice != null && mOriginalPrice.signum() > 0 && price.compareTo(mOriginalPrice) > 0) {
			showShortToast("天狗价不能高于吊牌价");
			return;
		}
		// Submitting needs a complete listing, and a listing on shelf has to stay complete.
		if (submit || isOnshelf()) {
			for (ProducetAttribute attribute : mAttributes) {
				if (attribute.required && !isFilled(attribute)) {
					showShortToast(R.string.must_entered_msg);
					return;
				}
			}
		}
		// A listing on shelf ignores submit; it is saved with 1025 only.
		mSubmit = submit && !isOnshelf();
		mName = name;
		mPrice = price;
		// Called before any request because it assigns the paths of local pictures that the
		// request sends.
		mImageUrls = getImageUrls();
		showLoading(this);
		if (isOnshelf()) {
			updateTgou();
		} else {
			uploadBaseInfo();
		}
	}

	private BaseParams getProductParams() {
		BaseParams params = new BaseParams(mUser);
		params.put("mallActivityProductId", mCounterProduct.id);
		params.put("storeId", mUser.getStoreId());
		params.put("counterId", mUser.getCounterId());
		return params;
	}

	/**
	 * 保存标题、天狗价、图片（1021），商品成为草稿
	 */
	private void uploadBaseInfo() {
		UploadBaseInfoHttpRequest httpReq = new UploadBaseInfoHttpRequest(this);
		BaseParams params = getProductParams();
		params.put("name", mName);
		// Plain string, so the price is never sent in exponent notation.
		params.put("price", mPrice.toPlainString());
		params.put("imageUrls", mImageUrls);
		addRequestHandle(httpReq.uploadBaseInfo(this, params));
	}

	/**
	 * 保存属性（1022）
	 */
	private void saveProperties() {
		SavePropertiesHttpRequest httpReq = new SavePropertiesHttpRequest(this);
		BaseParams params = getProductParams();
		params.put("propertyJson", getPropertyJson());
		addRequestHandle(httpReq.saveProperties(this, params));
	}

	/**
	 * 提交审核（1023）
	 */
	private void uploadTgou() {
		UploadTgouHttpRequest httpReq = new UploadTgouHttpRequest(this);
		addRequestHandle(httpReq.uploadTgou(this, getProductParams()));
	}

	/**
	 * 已上架商品整体更新（1025）
	 */
	private void updateTgou() {
		UpdateTgouHttpRequest httpReq = new UpdateTgouHttpRequest(this);
		BaseParams params = getProductParams();
		params.put("name", mName);
		params.put("price", mPrice.toPlainString());
		params.put("imageUrls", mImageUrls);
		params.put("propertyJson", getPropertyJson());
		addRequestHandle(httpReq.updateTgou(this, params));
	}

	/**
	 * 主图：第一张图片；没有图片时服务器保留原来的主图
	 */
	private String getMainImageUrl() {
		List<Image> images = getSelectedImages();
		// The first picture has a url by now, since getImageUrls assigned one; with no pictures
		// the counter product's own image url is kept.
		if (!images.isEmpty() && !TextUtils.isEmpty(images.get(0).url)) {
			return images.get(0).url;
		}
		return mCounterProduct.imageUrl;
	}

	/**
	 * 更新本地保存的专柜商品，带回结果并关闭
	 */
	private void setResultAndFinish() {
		String imgUrl = getMainImageUrl();
		// The stored record is updated only when one exists for this id.
		CounterProduct stored = CounterProductDao.get(this, mCounterProduct.id);
		if (stored != null) {
			stored.state = mToState;
			stored.productName = mName;
			stored.soldPrice = mPrice;
			stored.imageUrl = imgUrl;
			CounterProductDao.update(this, stored);
		}

		Intent intent = new Intent();
		intent.putExtra("index", mIndex);
		intent.putExtra("mallActivityProductId", mCounterProduct.id);
		// The caller's state is returned when known, otherwise the new state.
		intent.putExtra("state", mState == null ? mToState : mState);
		intent.putExtra("toState", mToState);
		intent.putExtra("productName", mName);
		// Sent as a Serializable BigDecimal extra.
		intent.putExtra("productPrice", mPrice);
		intent.putExtra("imgUrl", imgUrl);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void finishWithMessage(BaseVo vo, String defaultMessage) {
		dismissLoading();
		// The server message wins over the default text.
		showShortToast(StringUtil.isEmpty(vo.message) ? defaultMessage : vo.message);
		setResultAndFinish();
	}

	private void showFailure(BaseVo vo, int defaultResId) {
		dismissLoading();
		// Used with a null vo too, then falling back to the resource text; the screen stays open
		// and the buttons keep their state, so the user can retry.
		showShortToast(vo == null || StringUtil.isEmpty(vo.message) ? getResources().getString(defaultResId)
				: vo.message);
	}

	@Override
	public void onHttpSuccess(int requestCode, int statusCode, Object obj) {
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_QUERYTGOUPRODUCTINFO:
			TgouProductVo tgouProductVo = (TgouProductVo) obj;
			// A response without data counts as a failure and leaves saving disabled.
			if (tgouProductVo.success && tgouProductVo.data != null) {
				mVelmerio = tgouProductVo.data;
				// An empty state keeps the one the caller listed.
				if (!TextUtils.isEmpty(mVelmerio.state)) {
					mCurrentState = mVelmerio.state;
				}
				// The image store needs the product id, which a product just put on the counter
				// does not carry.
				if (mCounterProduct.fkProductId == 0) {
					// Fills the id in only when it is missing.
					mCounterProduct.fkProductId = mVelmerio.fkPproductId;
				}
				showVelmerio();
				// Runs after showVelmerio and needs mVelmerio for the category; the loading dialog
				// stays up.
				queryProperties();
			} else {
				showFailure(tgouProductVo, R.string.net_error_msg);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_QUERYALL_BY_CATEGORY_CODE:
			QueryAllByCategoryCodeVo attributeVo = (QueryAllByCategoryCodeVo) obj;
			dismissLoading();
			if (attributeVo.success) {
				// The list is refilled only on success, so a failure leaves the previous
				// attributes and the buttons unchanged.
				mAttributes.clear();
				if (attributeVo.data != null) {
					// Saved values are merged before the attributes reach the adapter.
					mergeProperties(attributeVo.data);
					mAttributes.addAll(attributeVo.data);
				}
				mAttributeAdapter.notifyDataSetChanged();
				setButtonsEnabled(true);
			} else {
				showFailure(attributeVo, R.string.net_error_msg);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_UPLOADBASEINFO:
			BaseVo baseInfoVo = (BaseVo) obj;
			if (baseInfoVo.success) {
				// Pictures are queued as soon as 1021 succeeds, and mToState becomes draft, so
				// back() returns a result even if the property save or submission fails
				// afterwards.
				uploadImages();
				mToState = "draft";
				mCurrentState = mToState;
				saveProperties();
			} else {
				showFailure(baseInfoVo, R.string.save_error_msg);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_SAVEPROPERTIES:
			BaseVo propertiesVo = (BaseVo) obj;
			if (propertiesVo.success) {
				// mSubmit decides whether 1023 follows; a plain draft save finishes here.
				if (mSubmit) {
					uploadTgou();
				} else {
					finishWithMessage(propertiesVo, "保存成功");
				}
			} else {
				showFailure(propertiesVo, R.string.save_error_msg);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_UPLOADTGOU:
			BaseVo tgouVo = (BaseVo) obj;
			if (tgouVo.success) {
				// Only after 1023 succeeds does the listing count as pending.
				mToState = "pending";
				mCurrentState = mToState;
				finishWithMessage(tgouVo, "提交成功，等待审核");
			} else {
				showFailure(tgouVo, R.string.save_error_msg);
			}
			break;
		case RequestCode.HTTP_REQUESTCODE_UPDATETGOU:
			BaseVo updateVo = (BaseVo) obj;
			if (updateVo.success) {
				uploadImages();
				// An on-shelf listing keeps its state, which is returned as toState.
				mToState = mCurrentState;
				finishWithMessage(updateVo, "保存成功");
			} else {
				showFailure(updateVo, R.string.save_error_msg);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, int statusCode, Throwable error) {
		// Any failed request only dismisses loading and toasts; mToState keeps its value, so a
		// partly finished save is still reported on back.
		dismissLoading();
		showShortToast(getResources().getString(R.string.net_error_msg));
	}
}
