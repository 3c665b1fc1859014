package com.melletix.melletix.pojo;

/**
 * The invite_action reply: errNum 29 with errFlag 0 when the like or dislike was taken, errNum 37 with errFlag 1 when refused.
 */
public class InviteActionData {

    private int errFlag;
    private int errNum;
    private String errMsg;

    public int getErrFlag() {
        return errFlag;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
