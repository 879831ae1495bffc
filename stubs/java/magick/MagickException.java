/*
 * Stand-in for the Android ImageMagick port, which no registry serves: the error its image calls
 * throw.
 */
package magick;

/**
 * An image that cannot be read, decoded, cut or encoded.
 */
public class MagickException extends Exception {

    private static final long serialVersionUID = 1L;

    public MagickException(String message) {
        super(message);
    }
}
