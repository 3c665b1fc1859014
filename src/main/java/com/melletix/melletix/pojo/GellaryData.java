package com.melletix.melletix.pojo;

/**
 * One picture of the profile gallery.
 */
public class GellaryData {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
