package com.melletix.melletix.pojo;

/**
 * The delete_account reply; errFlag 0 when the account was deleted.
 */
public class DeleteUserAccountData {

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
