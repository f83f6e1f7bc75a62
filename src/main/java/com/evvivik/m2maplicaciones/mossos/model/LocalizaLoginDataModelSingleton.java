/*
 * Holds the current login for the whole process. get always returns an object; before set is
 * called, that object is an empty login whose token is null.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaLoginDataModelSingleton {

    private static LocalizaLoginDataModel sLocalizaLoginDataModel;

    public static LocalizaLoginDataModel get() {

        if (sLocalizaLoginDataModel == null) {

            sLocalizaLoginDataModel = new LocalizaLoginDataModel();
        }

        return sLocalizaLoginDataModel;
    }

    /**
     * Passing null makes the next get create a fresh empty login.
     */
    public static void set(LocalizaLoginDataModel localizaLoginDataModel){

        sLocalizaLoginDataModel = localizaLoginDataModel;

    }


}
