/*
 * Lets the user choose a folder of gallery images. A background thread queries the media store for
 * JPEG and PNG images, newest first, groups their paths by parent directory name and posts SCAN_OK
 * to mHandler, which turns the groups into ImageFolder entries for the grid. Tapping a folder
 * opens ImageStoreAct with that folder's images plus the selection and crop settings from the
 * caller, and an OK result from it is passed back unchanged to this screen's caller.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.velmerio.guider.R;
import com.velmerio.guider.adapter.ImageFolderAdapter;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.store.ImageFolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFolderAct extends BaseAct {
    public static final int REQUEST_CODE_CROP_IMAGE = 1;

    /**
     * Crop aspect and maximum output size come from the caller, defaulting to 1:1 and 640 by 640,
     * and are passed on unchanged to ImageStoreAct.
     */
    private int aspectX;
    private int aspectY;
    private int maxX;
    private int maxY;

    /**
     * The key is only the parent directory's name, so directories with the same name on different
     * paths share one list; the scan thread fills the map and the main thread reads it after
     * SCAN_OK.
     */
    private HashMap<String, List<Image>> mGruopMap = new HashMap<String, List<Image>>();// 文件夹与图片的数据结构

    private static final int SCAN_OK = 1;
    private GridView mGroupGridView;
    /**
     * Grid entries in map iteration order, replaced when the scan finishes; the click listener
     * looks entries up by grid position.
     */
    private List<ImageFolder> list = new ArrayList<ImageFolder>();
    private boolean selectSingle = false;

    private ImageFolderAdapter adapter;

    @Override
    public void iniDatas() {
        Intent intent = getIntent();
        selectSingle = intent.getBooleanExtra("selectSingle", false);
        aspectY = intent.getIntExtra("aspectY", 1);
        aspectX = intent.getIntExtra("aspectX", 1);

        maxX = intent.getIntExtra("maxX", 640);
        maxY = intent.getIntExtra("maxY", 640);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_imagefolder);
        iniDatas();
        setActionBarTitle("\u56fe\u7247\u5e93\u6587\u4ef6\u5939");
        mGroupGridView = (GridView) findViewById(R.id.main_grid);
        getImages();
        mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The loading view covers the start of ImageStoreAct and is dismissed in onPause.
                showLoading(ImageFolderAct.this);
                // The cast to Serializable holds because each list in the map is created as an
                // ArrayList.
                List<Image> childList = mGruopMap.get(list.get(position).getFolderName());

                Intent intent = new Intent(ImageFolderAct.this, ImageStoreAct.class);
                intent.putExtra("images", (Serializable) childList);
                intent.putExtra("actType", ImageStoreAct.LOCAL_IMAGESTORE);
                // The caller's earlier selection is forwarded as received.
                intent.putExtra("selectImages", getIntent().getSerializableExtra("selectImages"));
                intent.putExtra("folderName", list.get(position).getFolderName());
                intent.putExtra("selectSingle", selectSingle);
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
                intent.putExtra("maxX", maxX);
                intent.putExtra("maxY", maxY);
                // Request code 1 is the case onActivityResult handles.
                startActivityForResult(intent, 1);

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:

                    // The picker's data goes back to this screen's caller unchanged; on cancel
                    // this screen stays open so another folder can be chosen.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    // load the images database
   private void getImages() {
        // Without mounted external storage a toast is shown and no scan runs, so the grid stays
        // empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "\u8bf7\u63d2\u5165\u5185\u5b58\u5361\uff01", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(this);
        // 显示进度条
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = ImageFolderAct.this.getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");

                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Only the last directory name is kept, e.g. /sdcard/DCIM/Camera/a.jpg is
                    // grouped under Camera.
                    String parentName = new File(path).getParentFile().getName();
                    Image image = new Image();
                    image.uploadFlag = 0;
                    image.path = path;
                    if (!mGruopMap.containsKey(parentName)) {
                        List<Image> chileList = new ArrayList<>();
                        chileList.add(image);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(image);
                    }
                }
                mCursor.close();
                // The message is sent only after the whole cursor has been read and closed, so the
                // main thread builds the grid from a complete map.
                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();
    }

   private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loading is dismissed for any message, before its type is checked.
            dismissLoading();
            switch (msg.what) {
                case SCAN_OK:
                    list = subGroupOfImage(mGruopMap);// 初始化,得到文件夹
                    // A null result from an empty map hides the grid instead of setting an empty
                    // adapter.
                    if (list != null && list.size() > 0) {
                        adapter = new ImageFolderAdapter(ImageFolderAct.this, list, mGroupGridView);
                        mGroupGridView.setAdapter(adapter);
                    } else {
                        mGroupGridView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    //把mGruopMap转换为list,每个文件夹取第一张图片作为封面
    private List<ImageFolder> subGroupOfImage(HashMap<String, List<Image>> mGruopMap) {
        // Returns null rather than an empty list when no images were found.
        if (mGruopMap.size() == 0) {
            return null;
        }
        List<ImageFolder> list = new ArrayList<ImageFolder>();
        Iterator<Map.Entry<String, List<Image>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<Image>> entry = it.next();
            ImageFolder mImageBean = new ImageFolder();
            String key = entry.getKey();
            List<Image> value = entry.getValue();

            mImageBean.setFolderName(key);
            mImageBean.setImageCounts(value.size());
            // Each list is created holding one image, so get(0) always succeeds; given the query
            // order it is the folder's newest image.
            mImageBean.setTopImagePath(value.get(0).path);

            list.add(mImageBean);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The action bar's left button closes the screen without setting a result.
            case R.id.actionBarLeftBtn:
                finish();
                break;

            default:
                break;
        }
    }
}
