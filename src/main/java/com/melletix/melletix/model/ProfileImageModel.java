/*
 * Holds one profile image: its URL and two integer identifiers, read and written only through
 * plain getters and setters.
 */
package com.melletix.melletix.model;

public class ProfileImageModel {
    private String imageUrl;
    /**
     * Both ints start at 0 until set.
     */
    private int indexId,imageId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
