/*
 * Maps one entry of the likes array in the get_liked reply; its field names match that reply's
 * keys (fbId, fName, pPic, flag, ladt and so on).
 */
package com.melletix.melletix.pojo;

/**
 * One match of the get_liked reply. flag 4 marks a blocked user; ladt is the match time,
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Likes {

    /**
     * The class has only getters, so nothing in it sets a field; a Likes created with new holds
     * nulls and a flag of 0.
     */
    private String fbId;
    private String fName;
    private String pPic;
    /**
     * The only numeric field; every other value, including age and the coordinates, stays a
     * String.
     */
    private int flag;
    private String ladt;
    private String status;
    private String latitude;
    private String longitude;
    private String age;
    private String sex;

    public String getFbId() {
        return fbId;
    }

    public String getfName() {
        return fName;
    }

    public String getpPic() {
        return pPic;
    }

    public int getFlag() {
        return flag;
    }

    public String getLadt() {
        return ladt;
    }

    public String getStatus() {
        return status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }
}
