/*
 * One recorded position of a device: coordinates, speed, course, altitude, time as text, a
 * validity flag and engine RPM, each with a getter and setter and no logic. PositionID is the key
 * that LocalizaPositionListDataModel.getLocalizaPositionDataModel compares.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaPositionDataModel {

    private long PositionID;
    /**
     * Unset doubles read as 0.0, so a missing altitude or speed cannot be told apart from a real
     * zero.
     */
    private double Latitude, Longitude, Speed, Course, Altitude;
    private String DateTime;
    /**
     * The getter is named isValidity, and the value is false until set.
     */
    private boolean Validity;
    /**
     * Whole numbers only, unlike the double MaxEngineRPM kept on a route.
     */
    private int EngineRPM;

    public long getPositionID() {
        return PositionID;
    }

    public void setPositionID(long positionID) {
        PositionID = positionID;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public double getSpeed() {
        return Speed;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public double getCourse() {
        return Course;
    }

    public void setCourse(double course) {
        Course = course;
    }

    public double getAltitude() {
        return Altitude;
    }

    public void setAltitude(double altitude) {
        Altitude = altitude;
    }

    public boolean isValidity() {
        return Validity;
    }

    public void setValidity(boolean validity) {
        Validity = validity;
    }

    public int getEngineRPM() {
        return EngineRPM;
    }

    public void setEngineRPM(int engineRPM) {
        EngineRPM = engineRPM;
    }
}
