/*
 * Stand-in for the Android ImageMagick port, which no registry serves: the description of an image
 * file to read or of an image to write.
 */
package magick;

import java.io.File;

/**
 * Names the file a {@link MagickImage} is read from; empty when it only describes an output.
 */
public class ImageInfo {

    private final String fileName;

    /** Describes an output; the image's own format is used. */
    public ImageInfo() {
        fileName = null;
    }

    /**
     * @throws MagickException when the file cannot be read
     */
    public ImageInfo(String fileName) throws MagickException {
        // JMagick fails only when the image is read, while this stub already fails here.
        if (fileName == null || !new File(fileName).canRead()) {
            throw new MagickException("unable to open image " + fileName);
        }
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }
}
