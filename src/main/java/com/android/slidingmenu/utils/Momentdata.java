package com.android.slidingmenu.utils;

/**
 * One moment (a picture that expires a day after it was posted) and its poster; isLike is "1"
 * when the signed-in user liked it.
 */
public class Momentdata {

    public String fb_id, first_name, last_name, profile_pic_url, moment_id, moment_img_url,
            created_date, system_created_datetime, elapsed_time, moment_expiration_time,
            expire_at, message, totalLike, isLike;

    public String getFb_id() {
        return fb_id;
    }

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

    public String getCreated_date() {
        return created_date;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public String getIsLike() {
        return isLike;
    }
}
