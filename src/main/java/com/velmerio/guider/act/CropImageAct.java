/*
 * Lets the user crop a list of images one at a time and returns the list with each entry pointing
 * at its cropped JPEG. onCreate takes the list from saved state or the intent, and setup reads the
 * aspect ratio and output size. changeCropImageViewImage decodes a downsampled preview and places
 * a default crop box. The done button starts a background crop of the full-size file with the
 * magick library, then moves to the next uncropped entry. mIndex, sourceUri, saveUri, exifRotation
 * and sampleSize are set on the UI thread for the current image and read by the background jobs.
 */
package com.velmerio.guider.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.soundcloud.android.crop.CropImageView;
import com.soundcloud.android.crop.CropUtil;
import com.soundcloud.android.crop.HighlightView;
import com.soundcloud.android.crop.ImageViewTouchBase;
import com.soundcloud.android.crop.MonitoredActivity;
import com.soundcloud.android.crop.RotateBitmap;
import com.velmerio.guider.R;
import com.velmerio.guider.adapter.GalleryAdapter;
import com.velmerio.guider.common.IActInit;
import com.velmerio.guider.store.Image;
import com.velmerio.guider.utils.Debug;
import com.velmerio.guider.utils.DialogUtil;
import com.velmerio.guider.utils.ImageUrlUtils;
import com.velmerio.guider.widget.MyRecyclerView;

import fakeawt.Rectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

/**
 * Each Image's croped flag marks an entry as finished. It is also set for images that cannot be
 * decoded, so such an entry never blocks returning the result.
 */
public class CropImageAct extends MonitoredActivity implements View.OnClickListener, IActInit
{
    private static final int IMAGE_MAX_SIZE = 300;
    /**
     * Preview size bound used when the OpenGL texture-size query returns 0.
     */
    private static final int SIZE_DEFAULT = 1024;
    /**
     * Upper bound on the preview size even when the GPU reports a larger texture limit.
     */
    private static final int SIZE_LIMIT = 2048;
    /**
     * Created while the activity is built on the main thread, so anything posted to it from
     * background jobs runs on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * EXIF rotation in degrees of the current source; used to rotate the preview and to rotate the
     * full image before cropping.
     */
    private int exifRotation;
    private int aspectY;
    /**
     * Target file for the current image, regenerated on every image change; the crop job writes
     * here.
     */
    private Uri saveUri;
    private Uri sourceUri;
    private RotateBitmap rotateBitmap;
    /**
     * Power-of-two factor the preview was decoded with; the crop box is scaled by it to match the
     * full-size file.
     */
    private int sampleSize;
    private CropImageView imageView;
    /**
     * Crop box of the current preview; stays null until Cropper places the first box, and
     * onSaveClicked does nothing while it is null.
     */
    private HighlightView cropView;
    private MyRecyclerView mLlGallery;
    private GalleryAdapter mAdapter;
    private List<Image> mImages;
    private ImageView mBtnDone;
    /**
     * Index into mImages of the image being shown and cropped.
     */
    private int mIndex = 0;
    /**
     * True only when the current image decoded, which gates the done button.
     */
    private boolean mCanCrop = false;
    private int aspectX;
    private int maxX;
    private int maxY;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_cropimages);
        // Restoring from saved state keeps croped flags and replaced paths across activity
        // recreation.
        if (savedInstanceState != null)
        {
            mImages = (List<Image>) savedInstanceState.getSerializable("savedImages");
        } else
        {
            mImages = (List<Image>) getIntent().getSerializableExtra("images");
        }
        // getViews must run before iniViews, which uses the views; setListeners must run after
        // iniViews, which creates mAdapter.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The cast requires the runtime list to be Serializable, or it throws ClassCastException.
        outState.putSerializable("savedImages", (Serializable) mImages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void iniDatas()
    {
        setup();
    }

    @Override
    public void getViews()
    {
        imageView = (CropImageView) findViewById(R.id.crop_image);
        mBtnDone = (ImageView) findViewById(R.id.btn_done);
        mLlGallery = (MyRecyclerView) findViewById(R.id.ll_gallery);
    }

    @Override
    public void iniViews()
    {
        imageView.context = this;

        // Bitmaps the crop view lets go of are recycled at once to free their pixel memory.
        imageView.setRecycler(new ImageViewTouchBase.Recycler()
        {
            @Override
            public void recycle(Bitmap b)
            {
                b.recycle();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLlGallery.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this, mImages);
        mLlGallery.setAdapter(mAdapter);
        // Starts on the first entry, since mIndex begins at 0.
        changeCropImageViewImage(mIndex);
    }

    @Override
    public void setListeners()
    {
        mBtnDone.setOnClickListener(this);
        findViewById(R.id.actionBarLeftBtn).setOnClickListener(this);
        findViewById(R.id.actionBarRightBtn).setOnClickListener(this);
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (mImages == null || mImages.isEmpty())
                {
                    return;
                }
                Image image = mImages.get(position);
                String path = image.path;
                File file = new File(path);
                // The file was removed after the list was built: every entry with this path is
                // dropped, the preview is cleared and display restarts at index 0.
                if (!file.exists())
                {
                    removeViewByPath(path);
                    clearImageView();
                    mAdapter.notifyDataSetChanged();
                    if (mImages.size() > 0)
                    {
                        mIndex = 0;
                        changeCropImageViewImage(mIndex);
                    }
                } else
                {
                    mIndex = position;
                    changeCropImageViewImage(position);
                }
            }
        });
    }

    private void setup()
    {
        Intent intent = getIntent();
        // Without extras the crop is square (1:1) and the output 640 by 640.
        aspectX = intent.getIntExtra("aspectX", 1);
        aspectY = intent.getIntExtra("aspectY", 1);
        maxX = intent.getIntExtra("maxX", 640);
        maxY = intent.getIntExtra("maxY", 640);
    }

    /**
     * Removes every entry whose path equals the given one. The i-- re-checks the element shifted
     * into the freed slot; for [a,b,b,c], removing b at 1 leaves [a,b,c], and i returns to 1 to
     * catch the second b.
     */
    public void removeViewByPath(String path)
    {
        if (mImages == null || mImages.isEmpty())
        {
            return;
        }
        for (int i = 0; i < mImages.size(); i++)
        {
            Image image = mImages.get(i);
            if (image.path.equals(path))
            {
                mImages.remove(i);
                i--;
            }
        }
    }

    /**
     * Returns the first index whose path equals the argument, or -1 for a missing path or an empty
     * or null list.
     */
    public int getIndexFromList(String path)
    {
        if (mImages == null || mImages.isEmpty())
        {
            return -1;
        }
        for (int i = 0; i < mImages.size(); i++)
        {
            Image image = mImages.get(i);
            if (path.equals(image.path))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Points mIndex at the first uncropped entry; when all are cropped, mIndex keeps its old
     * value.
     */
    private void nextCroped()
    {
        for (int i = 0; i < mImages.size(); i++)
        {
            Image image = mImages.get(i);
            if (!image.croped)
            {
                mIndex = i;
                break;
            }
        }
    }

    /**
     * Recycles the preview pixels but keeps the rotateBitmap reference.
     */
    private void clearImageView()
    {
        imageView.clear();
        if (rotateBitmap != null)
        {
            rotateBitmap.recycle();
        }
    }

    private void changeCropImageViewImage(int index)
    {
        imageView.clear();
        Image image = mImages.get(index);
        // Source and target are built as file URIs so content-resolver and EXIF code can read
        // them.
        Uri source = Uri.parse("file://" + image.path);
        File saveImageDir = ImageUrlUtils.getDetailImageDir();
        // A null directory means no storage to write into, so a toast is shown and cropping is
        // disabled.
        if (saveImageDir == null)
        {
            Toast.makeText(this, "请插入内存卡！", Toast.LENGTH_SHORT).show();
            mCanCrop = false;
        } else
        {
            // The current time in milliseconds names the file, so each call targets a fresh file.
            Uri save = Uri.parse("file://" + saveImageDir + "/" + System.currentTimeMillis() + ".jpg");
            changeImage(source, save);
            // After a failed decode rotateBitmap is null, and startCrop returns without doing
            // anything.
            startCrop();
            if (mCanCrop)
            {
                mBtnDone.setClickable(true);
                // The done icon shows whether this entry is already cropped.
                if (image.croped)
                {
                    mBtnDone.setImageResource(R.drawable.check_box_select);
                } else
                {
                    mBtnDone.setImageResource(R.drawable.check_box_unselect);
                }
            } else
            {
                mBtnDone.setClickable(false);
            }
        }
    }

    private void changeImage(Uri source, Uri save)
    {
        saveUri = save;
        sourceUri = source;
        if (sourceUri != null)
        {
            String imagePath = CropUtil.getFromMediaUri(this, getContentResolver(), sourceUri);
            exifRotation = CropUtil.getExifRotation(imagePath);
            InputStream is = null;
            Bitmap bitmap;
            try
            {
                // The bounds pass opens and closes its own stream, so the pixel decode needs a
                // second stream opened after it.
                sampleSize = calculateBitmapSampleSize(sourceUri);
                is = getContentResolver().openInputStream(sourceUri);
                BitmapFactory.Options option = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves preview memory.
                option.inPreferredConfig = Bitmap.Config.RGB_565;
                option.inPurgeable = true;
                option.inInputShareable = true;
                option.inSampleSize = sampleSize;
                // The previous preview is recycled before decoding, so two full previews are never
                // held at once.
                if (rotateBitmap != null)
                {
                    rotateBitmap.recycle();
                    rotateBitmap = null;
                }
                bitmap = BitmapFactory.decodeStream(is, null, option);
                if (bitmap == null)
                {
                    throw new IOException("not a decodable image");
                }
                rotateBitmap = new RotateBitmap(bitmap, exifRotation);
                mCanCrop = true;
            } catch (IOException e)
            {
                // The earlier bitmap was given up in imageView.clear() and must not be shown again.
                rotateBitmap = null;
                mCanCrop = false;
                // Marking the failed entry croped lets checkAllCroped pass and nextCroped skip it,
                // while its path stays the original file.
                mImages.get(mIndex).croped = true;
                Toast.makeText(this, "无法解析该图片！", Toast.LENGTH_SHORT).show();
                Debug.error("Error reading image: " + e.getMessage());
            } catch (OutOfMemoryError e)
            {
                mCanCrop = false;
                mImages.get(mIndex).croped = true;
                Toast.makeText(this, "无法解析该图片！", Toast.LENGTH_SHORT).show();
                Debug.error("OOM reading image: " + e.getMessage());
            } finally
            {
                CropUtil.closeSilently(is);
            }
        }
    }

    /**
     * Decodes only the image bounds, then doubles the factor until both sides fit. For 4000x3000
     * with a limit of 2048: factor 1 gives 4000 > 2048, and factor 2 gives 2000 and 1500, so the
     * result is 2.
     */
    private int calculateBitmapSampleSize(Uri bitmapUri) throws IOException
    {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try
        {
            is = getContentResolver().openInputStream(bitmapUri);
            BitmapFactory.decodeStream(is, null, options);
        } finally
        {
            CropUtil.closeSilently(is);
        }

        int maxSize = getMaxImageSize();
        int sampleSize = 1;
        while (options.outHeight / sampleSize > maxSize || options.outWidth / sampleSize > maxSize)
        {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    private int getMaxImageSize()
    {
        int textureLimit = getMaxTextureSize();
        // A limit of 4096 gives 2048, 1024 gives 1024, and 0 falls back to 1024.
        return (textureLimit == 0) ? SIZE_DEFAULT : Math.min(textureLimit, SIZE_LIMIT);
    }

    private int getMaxTextureSize()
    {
        // The OpenGL texture size is the maximum size that can be drawn in an ImageView
        int[] maxSize = new int[1];
        // The array starts at zero, so a query that writes nothing yields 0, which getMaxImageSize
        // treats as unknown.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    private void startCrop()
    {
        Debug.error("startCrop", "----->startCrop");
        if (isFinishing())
        {
            return;
        }
        if (rotateBitmap == null)
        {
            return;
        }
        // The preview is set and the base matrix reset before the job, so later scale and
        // centering checks see the new image.
        imageView.setImageRotateBitmapResetBase(rotateBitmap, true);
        CropUtil.startBackgroundJob(this, null, getResources().getString(R.string.crop__wait), new Runnable()
        {
            public void run()
            {
                // The background thread blocks until the posted centering has run on the UI
                // thread, so the crop box is placed after the view settles.
                final CountDownLatch latch = new CountDownLatch(1);
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        Debug.error("imageView.getScale()", "----->" + imageView.getScale());
                        if (imageView.getScale() == 1F)
                        {
                            imageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try
                {
                    latch.await();
                } catch (InterruptedException e)
                {
                    // An interrupted wait is rethrown unchecked, so the job ends instead of
                    // placing a box.
                    throw new RuntimeException(e);
                }
                // Only uncropped entries get a default crop box.
                if (!mImages.get(mIndex).croped)
                {
                    new Cropper().crop();
                }
            }
        }, handler);
    }

    /**
     * When the source file is gone, its entries are removed and display restarts at index 0, and
     * the activity finishes if nothing is left. Otherwise the entry is marked cropped and the
     * full-size crop is started.
     */
    private void onSaveClicked(Image image)
    {
        Debug.error("------>onSaveClicked");
        if (cropView == null)
        {
            return;
        }
        File file = new File(image.path);
        if (!file.exists())
        {
            removeViewByPath(image.path);
            clearImageView();
            mAdapter.notifyDataSetChanged();
            nextCroped();
            if (mImages != null && mImages.size() > 0)
            {
                mIndex = 0;
                Image firstImage = mImages.get(mIndex);
                if (firstImage != null)
                {
                    File firstFile = new File(firstImage.path);
                    if (firstFile.exists())
                    {
                        changeCropImageViewImage(mIndex);
                    } else
                    {
                        // Each recursive call removes at least one entry, so the recursion ends
                        // once the list is empty or the first file exists.
                        onSaveClicked(firstImage);
                    }
                }
            } else
            {
                Toast.makeText(this, "截取图片已失效！", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else
        {
            // Set before the job starts; the job clears it again if the crop fails.
            image.croped = true;
            mBtnDone.setImageResource(R.drawable.check_box_select);
            // Passing sampleSize gives a rectangle in the full-size file's pixels, not the
            // preview's.
            Rect r = cropView.getScaledCropRect(sampleSize);
            cropImageByPath(r);
        }
    }

    /**
     * Runs off the UI thread: it reads the original file, rotates it by the EXIF angle, crops,
     * scales to maxX by maxY and writes the JPEG bytes to saveUri. Every intermediate image is
     * collected so finally can destroy them.
     */
    private void cropImageByPath(final Rect rect)
    {
        CropUtil.startBackgroundJob(this, null, getResources().getString(R.string.crop__saving),
                new Runnable()
                {
                    public void run()
                    {
                        List<MagickImage> oldMagickImages = new ArrayList<MagickImage>();
                        try
                        {
                            ImageInfo inputImageInfo = new ImageInfo(sourceUri.getPath());
                            MagickImage magickImage = new MagickImage(inputImageInfo);
                            magickImage.setImageFormat("JPEG");
                            // Rotation comes before cropping because the box was drawn on the
                            // rotated preview, so its coordinates are in rotated space.
                            if (exifRotation != 0)
                            {
                                // The unrotated original is kept for destruction, since
                                // rotateImage returns a new image.
                                oldMagickImages.add(magickImage);
                                magickImage = magickImage.rotateImage(exifRotation);
                            }
                            oldMagickImages.add(magickImage);
                            magickImage = magickImage.cropImage(new Rectangle(rect.left,
                                    rect.top, rect.width(), rect.height()));
                            oldMagickImages.add(magickImage);

                            magickImage = magickImage.scaleImage(maxX, maxY);
                            ImageInfo outputImageInfo = new ImageInfo();
                            byte[] blob = magickImage.imageToBlob(outputImageInfo);
                            Debug.trace("--------------blob.length" + blob.length);
                            FileOutputStream fos = new FileOutputStream(new File(saveUri.getPath()));
                            fos.write(blob);
                            fos.close();
                            oldMagickImages.add(magickImage);
                            // Recompress the saved file when it is larger than 300 KB
                            if (blob.length > 307200)
                            {
                                // Quality is proportional to how far the file exceeds the limit; a
                                // 614400-byte blob gives (307200 / 614400) * 100 = 50.
                                int quality = (int) (((float) 307200 / (float) blob.length) * 100);
                                // The file just written is decoded and re-encoded at the lower
                                // quality, overwriting it in place.
                                Bitmap image = BitmapFactory.decodeFile(new File(saveUri.getPath()).getAbsolutePath());
                                OutputStream outputStream = null;
                                try
                                {
                                    try
                                    {
                                        outputStream = getContentResolver().openOutputStream(saveUri);
                                        if (outputStream != null)
                                        {
                                            image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                        }
                                    } catch (IOException e)
                                    {
                                        Debug.error("Cannot open file: " + saveUri);
                                    }
                                } finally
                                {
                                    CropUtil.closeSilently(outputStream);
                                    image.recycle();
                                }
                            }
                        } catch (MagickException e)
                        {
                            e.printStackTrace();
                            // On failure the entry goes back to uncropped, so the done button can
                            // retry it and checkAllCroped still blocks the result.
                            mImages.get(mIndex).croped = false;
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            mImages.get(mIndex).croped = false;
                        } finally
                        {
                            // Native images are released whether or not the crop succeeded.
                            for (MagickImage image : oldMagickImages)
                            {
                                image.destroyImages();
                            }
                        }
                        // View and adapter updates must run on the UI thread, so they are posted
                        // to the handler.
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                clearImageView();
                                // The pixels are already rotated, so the orientation tag is set to
                                // 0 to keep viewers from rotating them a second time.
                                if (exifRotation != 0)
                                {
                                    try
                                    {
                                        ExifInterface exif = new ExifInterface(saveUri.getPath());
                                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(0));
                                        exif.saveAttributes();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                // From here on the list entry points at the cropped file, which is
                                // the path returned to the caller. A failed crop leaves the entry
                                // as it was, not cropped.
                                Image image = mImages.get(mIndex);
                                if (image.croped)
                                {
                                    image.path = saveUri.getPath();
                                    image.fileName = new File(image.path).getName();
                                }
                                mAdapter.notifyDataSetChanged();
                                // Moves to the first uncropped entry, or stays put when all are
                                // done, and reloads the preview.
                                nextCroped();
                                changeCropImageViewImage(mIndex);
                            }
                        });
                    }
                }, handler);
    }

    /**
     * Places the initial crop box on the current preview.
     */
    private class Cropper
    {
        private void makeDefault()
        {
            if (rotateBitmap == null)
            {
                return;
            }

            HighlightView hv = new HighlightView(imageView);
            final int width = rotateBitmap.getWidth();
            final int height = rotateBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // The box starts at four fifths of the shorter side, and one side is then shrunk to
            // the ratio. For 1000x800 with 4:3: width 640, height 640*3/4 = 480, centered at
            // x=180, y=160.
            int cropWidth = Math.min(width, height) * 4 / 5;
            @SuppressWarnings("SuspiciousNameCombination") int cropHeight = cropWidth;
            // A zero in either aspect value means a free-form box; the last argument to setup
            // tells HighlightView whether to keep the ratio.
            if (aspectX != 0 && aspectY != 0)
            {
                if (aspectX > aspectY)
                {
                    cropHeight = cropWidth * aspectY / aspectX;
                } else
                {
                    cropWidth = cropHeight * aspectX / aspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;
            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(imageView.getUnrotatedMatrix(),
                    imageRect,
                    cropRect,
                    aspectX != 0 && aspectY != 0);
            imageView.add(hv);
        }

        public void crop()
        {
            // Posted to the UI thread because crop() is called from the background job.
            handler.post(new Runnable()
            {
                public void run()
                {
                    makeDefault();
                    imageView.invalidate();
                    // cropView is taken only when exactly one box exists on the view.
                    if (imageView.highlightViews.size() == 1)
                    {
                        cropView = imageView.highlightViews.get(0);
                        cropView.setFocus(true);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (rotateBitmap != null)
        {
            // Releases the preview pixels when the activity goes away.
            rotateBitmap.recycle();
        }
    }

    @Override
    public boolean onSearchRequested()
    {
        // Returning false keeps the search key from starting a search.
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_done:
                if (mImages == null || mImages.isEmpty())
                {
                    return;
                }
                if (mIndex != -1)
                {
                    Image image = mImages.get(mIndex);
                    // Only an uncropped entry with a decoded preview can be saved; otherwise the
                    // tap is ignored.
                    if (!image.croped && mCanCrop)
                    {
                        onSaveClicked(image);
                    }
                }
                break;
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:
                // The list is returned only when every entry is croped, including entries that
                // failed to decode, and type 1 is sent with it.
                if (checkAllCroped())
                {
                    // Frees the preview before finishing.
                    recycleBitmaps();
                    Intent intent = new Intent();
                    intent.putExtra("images", (Serializable) mImages);
                    intent.putExtra("type", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else
                {
                    // The OK button only dismisses the dialog, and the user stays on this screen.
                    AlertDialog alertDialog = DialogUtil.getAlertDialog(this, "还有尚未裁剪的图片！");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                        }
                    });
                    alertDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for an empty list.
     */
    private boolean checkAllCroped()
    {
        for (Image image : mImages)
        {
            if (!image.croped)
            {
                return false;
            }
        }
        return true;
    }

    private void recycleBitmaps()
    {
        clearImageView();
    }

    /**
     * Groups the same four crop settings that setup reads from intent extras.
     */
    public class CropParams implements Serializable
    {
        public int aspectX;
        public int aspectY;
        public int maxX;
        public int maxY;
    }
}
