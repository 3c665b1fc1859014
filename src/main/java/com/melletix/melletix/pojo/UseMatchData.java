/*
 * Gson fills its three private fields from the JSON keys errFlag, errNum and errMsg.
 */
package com.melletix.melletix.pojo;

import com.google.gson.annotations.SerializedName;

public class UseMatchData {

    @SerializedName("errFlag")
    private int  errFlag;
    @SerializedName("errNum")
    private int errNum;
    @SerializedName("errMsg")
    private String errormessage;






}
