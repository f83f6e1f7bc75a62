/*
 * Login body filled by LoginActivity from its two fields; Gson writes it with the keys UserLogin
 * and Password, taken from the field names.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaLoginRequestDataModel {

    private String UserLogin;
    private String Password;

    public String getUserLogin() {
        return UserLogin;
    }

    public void setUserLogin(String userLogin) {
        UserLogin = userLogin;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
