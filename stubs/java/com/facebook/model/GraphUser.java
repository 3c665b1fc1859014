package com.facebook.model;

/** Stand-in for the Facebook SDK's signed-in user (see com.facebook.Session). */
public interface GraphUser {
    String getId();
    String getFirstName();
    String getLastName();
}
