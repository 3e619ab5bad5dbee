/*
 * Holds a saved login: user id, name, password and a flag for whether the password is kept. Three
 * constructors fill different subsets. equals treats two users as the same when their names match,
 * ignoring id and password.
 */
package com.smarthome.v201501.entity;

/**
 * 定义用户信息
 * 
 */
public final class DBUser {

    private String passWord;
    private boolean isSavePwd;
    private String userName;
    private int userID;

    public DBUser() {
        super();
        // The no-argument form defaults the save flag to true; the other constructors take it
        // explicitly.
        isSavePwd = true;
    }

    public DBUser(int userid, String userName, String passWord, boolean isSavePwd) {
        super();
        this.userID = userid;
        this.userName = userName;
        this.passWord = passWord;
        this.isSavePwd = isSavePwd;
    }

    /**
     * userID is left at 0 here, so callers that need it must set it afterwards.
     */
    public DBUser(String userName, String passWord, boolean isSavePwd) {
        super();
        this.userName = userName;
        this.passWord = passWord;
        this.isSavePwd = isSavePwd;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean getIsSavePwd() {
        return isSavePwd;
    }

    public void setIsSavePwd(boolean isSave) {
        this.isSavePwd = isSave;
    }

    @Override
    public String toString() {
        return "DBUser [userID=" + userID + ", userName=" + userName
                + ", passWord=" + passWord + ", isSavePwd=" + isSavePwd + "]";
    }

    /**
     * 按照用户名称比较用户是否相同
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            result = false;
        } else if (obj == this) {
            result = true;
        } else if (obj instanceof DBUser) {
            // Calls getUserName on this object, so this user's name must be non-null; a null name
            // on the other side just gives false.
            result = this.getUserName().equals(
                    ((DBUser) obj).getUserName());
        }

        return result;
    }

}
