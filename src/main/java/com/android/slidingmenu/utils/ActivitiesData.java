package com.android.slidingmenu.utils;

/**
 * One like on one of the user's moments, as the moment activities reply lists it; isLike is "1"
 * when the user is among the moment's likes.
 */
public class ActivitiesData {

    public String fb_id, first_name, last_name, profile_pic_url, created_date, activity_type,
            moment_id, moment_img_url, moment_expiration_time, moment_total_like, isLike;

    public String getFirst_name() {
        return first_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public String getMoment_img_url() {
        return moment_img_url;
    }

    public String getMoment_expiration_time() {
        return moment_expiration_time;
    }

    public String getMoment_total_like() {
        return moment_total_like;
    }

    public String getIsLike() {
        return isLike;
    }
}
