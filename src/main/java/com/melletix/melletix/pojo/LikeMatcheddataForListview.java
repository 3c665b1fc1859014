/*
 * Holds one row of the message list as plain text fields with a getter and setter for each, except
 * filePath, which has only a setter. It carries the same user data as a Likes entry of the
 * get_liked reply, but every value is a String.
 */
package com.melletix.melletix.pojo;

/**
 * A matched user as the message list shows it and DatabaseHandler stores it; flag "4" marks a
 * blocked user, ladt is the match time ("yyyy-MM-dd HH:mm:ss").
 */
public class LikeMatcheddataForListview {

    private String facebookid;
    private String userName;
    private String imageUrl;
    /**
     * A String here, whereas Likes.getFlag returns an int, so copying from one to the other needs
     * a conversion; a blocked user compares equal to "4".
     */
    private String flag;
    /**
     * The lower-case getter and setter names getladt and setladt must be used exactly as written.
     */
    private String ladt;
    private String age;
    private String status;
    /**
     * Latitude and longitude are kept as text; a caller must parse them before computing
     * distances.
     */
    private String latitude;
    private String longitude;
    private String sex;
    private String filePath;

    public String getFacebookid() {
        return facebookid;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getladt() {
        return ladt;
    }

    public void setladt(String ladt) {
        this.ladt = ladt;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
