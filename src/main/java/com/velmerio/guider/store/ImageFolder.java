/*
 * Describes one local image folder: its name, how many images it holds and the path of the cover
 * image; values are set by whoever scans the folders, and nothing here checks them.
 */
package com.velmerio.guider.store;

/**
 * 本地图片文件夹，以第一张图片作封面
 */
public class ImageFolder {

    private String folderName;
    private int imageCounts;
    private String topImagePath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
