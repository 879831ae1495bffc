/*
 * Stand-in for the fakeawt.Rectangle of the Android ImageMagick port, which no registry serves:
 * the crop geometry handed to magick.MagickImage.cropImage.
 */
package fakeawt;

/**
 * A rectangle by its top-left corner and its size, in pixels.
 */
public class Rectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
