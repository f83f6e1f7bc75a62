/*
 * Carries the result of a login: user ID, login name, display name, the token that the trackable
 * list sends as a bearer credential, and a success flag. It is Serializable, and every field is a
 * primitive or a String, so it can go into an Intent or Bundle as is.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import java.io.Serializable;

public class LocalizaLoginDataModel implements Serializable {

    private int UserId;
    private String UserLogin;
    private String UserName;
    private String Token;
    /**
     * Read through isResult, and false until set.
     */
    private boolean Result;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserLogin() {
        return UserLogin;
    }

    public void setUserLogin(String userLogin) {
        UserLogin = userLogin;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }
}
