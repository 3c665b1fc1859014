/*
 * Holds a single package-private error message string with no accessors.
 */
package com.melletix.melletix.pojo;

public class checkin {

    String errMsg;

}
