/*
 * Holds one event reported for a device as plain fields with a getter and setter each. Gson, which
 * this app's Retrofit setup uses, matches JSON keys to field names exactly as written by default.
 * Any instance built that way therefore needs these capitalised names to equal the incoming keys.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaEventDataModel {


    /**
     * EventID is the key that LocalizaEventListDataModel.getLocalizaEventDataModel compares;
     * DeviceID links the event to a device.
     */
    private long DeviceID, EventID;
    /**
     * Doubles left unset are 0.0, so a missing position reads as latitude 0, longitude 0 rather
     * than as absent.
     */
    private double Latitude, Longitude, Speed, Course;
    private int State;
    /**
     * Strings stay null when unset, and DateTime is kept as text without parsing.
     */
    private String Name,DateTime, Parameter;

    public long getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(long deviceID) {
        DeviceID = deviceID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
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

    public String getParameter() {
        return Parameter;
    }

    public void setParameter(String parameter) {
        Parameter = parameter;
    }

    public long getEventID() {
        return EventID;
    }

    public void setEventID(long eventID) {
        EventID = eventID;
    }
}
