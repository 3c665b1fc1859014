package com.android.slidingmenu.module;

/**
 * One of the user's public pictures with its like and dislike counts.
 */
public class PublicButtModule {

    public String buttid, image, likeCount, disLikeCount;
}
