package com.melletix.melletix.pojo;

import java.util.ArrayList;

/**
 * The get_liked reply: errFlag 0 and the signed-in user's matches under likes.
 */
public class LikedMatcheData {

    private int errFlag;
    private ArrayList<Likes> likes;

    public int getErrFlag() {
        return errFlag;
    }

    public ArrayList<Likes> getLikes() {
        return likes;
    }
}
