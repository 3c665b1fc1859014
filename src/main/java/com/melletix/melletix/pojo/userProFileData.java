package com.melletix.melletix.pojo;

import android.location.Location;

import java.util.Locale;

/**
 * The get_profile reply: the user's name, age, status, description, position, picture URLs and
 * the time last active ("yyyy-MM-dd HH:mm:ss").
 */
public class userProFileData {

    private String firstName;
    private String age;
    private String status;
    private String persDesc;
    private String latitude;
    private String longitude;
    private String[] images;
    private String lastActive;

    public String getFirstName() {
        return firstName;
    }

    public String getAge() {
        return age;
    }

    public String getStatus() {
        return status;
    }

    public String getPersDesc() {
        return persDesc;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String[] getImages() {
        return images;
    }

    public String getLastActive() {
        return lastActive;
    }

    /**
     * The distance from the given location to this user, in miles when isMi is set, else in
     * kilometres, with one decimal.
     */
    public String getDistance(boolean isMi, Location location) {
        float[] metres = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(latitude), Double.parseDouble(longitude), metres);
        double km = metres[0] / 1000.0;
        return String.format(Locale.US, "%.1f", isMi ? km * 0.621371 : km);
    }
}
