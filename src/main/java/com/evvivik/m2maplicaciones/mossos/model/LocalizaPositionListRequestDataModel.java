/*
 * Request body for a device's positions over a time window: Gson writes DeviceID, StartDateTime
 * and EndDateTime from the field names, with the times as plain strings set by the caller.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaPositionListRequestDataModel {

    private long DeviceID;
    private String StartDateTime, EndDateTime;

    public long getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(long deviceID) {
        DeviceID = deviceID;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        EndDateTime = endDateTime;
    }
}
