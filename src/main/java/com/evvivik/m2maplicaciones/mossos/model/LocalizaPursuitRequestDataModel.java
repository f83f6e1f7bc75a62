/*
 * Holds a single device ID, under a lower-case field name unlike the capitalised fields of the
 * other models.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaPursuitRequestDataModel {


    private long deviceID;

    public long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }
}
