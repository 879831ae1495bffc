/*
 * Stand-in for the Android ImageMagick port, which no registry serves: an image read from a file,
 * rotated, cropped, scaled and encoded, all done with android.graphics.
 */
package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fakeawt.Rectangle;

/**
 * An image in memory. Each of rotateImage, cropImage and scaleImage returns a new image and leaves
 * this one as it is; {@link #destroyImages} frees the pixels. The format (JPEG or PNG) is that of
 * the file read until {@link #setImageFormat} chooses another.
 */
public class MagickImage {

    private static final int JPEG_QUALITY = 92;

    private Bitmap bitmap;
    private Bitmap.CompressFormat format;

    private MagickImage(Bitmap bitmap, Bitmap.CompressFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    /**
     * Decodes the file the info names, with its pixels as stored (no EXIF rotation applied).
     *
     * @throws MagickException when the info names no file or the file is no image
     */
    public MagickImage(ImageInfo info) throws MagickException {
        String fileName = info.getFileName();
        if (fileName == null) {
            throw new MagickException("no image file named");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Read through a stream of our own: under Robolectric, BitmapFactory.decodeFile closes its
        // descriptor by reflection into java.io, which the JVM refuses without an --add-opens.
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new MagickException("unable to open image " + fileName);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // The pixels are read; nothing is left to do with the stream.
                }
            }
        }
        if (bitmap == null) {
            throw new MagickException("unable to decode image " + fileName);
        }
        // Every file that is not PNG, GIF or WebP included, is written as JPEG unless
        // setImageFormat chooses PNG. ImageMagick would keep the file's own format.
        format = "image/png".equals(options.outMimeType)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    /**
     * @param imageFormat "JPEG" (or "JPG") or "PNG", in any case
     * @throws MagickException for any other format
     */
    public void setImageFormat(String imageFormat) throws MagickException {
        if ("JPEG".equalsIgnoreCase(imageFormat) || "JPG".equalsIgnoreCase(imageFormat)) {
            format = Bitmap.CompressFormat.JPEG;
        } else if ("PNG".equalsIgnoreCase(imageFormat)) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            throw new MagickException("unsupported image format " + imageFormat);
        }
    }

    /**
     * The image turned clockwise by degrees; for other than right angles, its size is that of the
     * turned image's bounds.
     */
    public MagickImage rotateImage(double degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return derived(rotated);
    }

    /**
     * The part of the image inside the rectangle; a rectangle reaching past the image is cut to
     * the image.
     *
     * @throws MagickException when the rectangle and the image do not overlap
     */
    public MagickImage cropImage(Rectangle rectangle) throws MagickException {
        Rect area = new Rect(rectangle.x, rectangle.y, rectangle.x + rectangle.width,
                rectangle.y + rectangle.height);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || area.isEmpty()) {
            throw new MagickException("crop rectangle lies outside the image");
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(),
                area.height());
        return derived(cropped);
    }

    /**
     * The image scaled to exactly cols by rows pixels.
     */
    public MagickImage scaleImage(int cols, int rows) {
        return derived(Bitmap.createScaledBitmap(bitmap, cols, rows, true));
    }

    /**
     * The image encoded in its format (JPEG at quality 92). The info describes the output but
     * names no format here, so it changes nothing.
     *
     * @throws MagickException when the encoder fails
     */
    public byte[] imageToBlob(ImageInfo info) throws MagickException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, JPEG_QUALITY, out)) {
            throw new MagickException("unable to encode image");
        }
        return out.toByteArray();
    }

    /**
     * Frees the pixels; the image cannot be used afterwards.
     */
    public void destroyImages() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * A new image of the result, in this image's format. Bitmap.createBitmap hands back its
     * source when nothing changes; such a result is copied so the two images stay independent.
     */
    private MagickImage derived(Bitmap result) {
        if (result == bitmap) {
            result = bitmap.copy(bitmap.getConfig(), false);
        }
        return new MagickImage(result, format);
    }
}
