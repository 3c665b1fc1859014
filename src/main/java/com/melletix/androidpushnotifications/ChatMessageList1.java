/*
 * A plain holder for one chat message that the chat screens read through its getters and setters;
 * it has no logic of its own, and its fields are filled either through the five-argument
 * constructor or one setter at a time.
 */
package com.melletix.androidpushnotifications;

/**
 * One chat message as the chat screens draw it and the local stores keep it.
 */
public class ChatMessageList1 {
    private String id;
    private String strMessage;
    /**
     * Set from the isSender constructor argument despite its name: true means the signed-in user
     * sent the message.
     */
    private boolean strSender;
    private String strDateTime;
    private boolean isDelete;
    private String fbid;
    private int status;
    private String msg_status;

    /**
     * Leaves every field at its default (nulls, false and a status of 0) for callers that fill the
     * message through the setters.
     */
    public ChatMessageList1() {
    }

    /**
     * Sets only the five core fields; fbid and msg_status stay null and status stays 0 until their
     * setters are called.
     */
    public ChatMessageList1(String id, String message, boolean isSender, String dateTime, boolean isDelete) {
        this.id = id;
        this.strMessage = message;
        this.strSender = isSender;
        this.strDateTime = dateTime;
        this.isDelete = isDelete;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStrMessage() { return strMessage; }
    public void setStrMessage(String strMessage) { this.strMessage = strMessage; }
    public boolean getStrSender() { return strSender; }
    public void setStrSender(boolean strSender) { this.strSender = strSender; }
    public String getStrDateTime() { return strDateTime; }
    public void setStrDateTime(String strDateTime) { this.strDateTime = strDateTime; }
    public boolean getIsDelete() { return isDelete; }
    public void setIsDelete(boolean isDelete) { this.isDelete = isDelete; }
    public String getFbid() { return fbid; }
    public void setFbid(String fbid) { this.fbid = fbid; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMsg_status() { return msg_status; }
    public void setMsg_status(String msg_status) { this.msg_status = msg_status; }
}
