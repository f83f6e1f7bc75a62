/*
 * Holds one tracked device's latest reported state as plain mutable fields, with a getter and a
 * setter for each field and no validation or derived values. Elsewhere in this document, the list
 * model finds an entry by comparing getDeviceID, and Utils.getSignalImage reads getGpsSignal to
 * pick an icon.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaTrackableDataModel {

    /**
     * DeviceID is the key for lookups in the list model. Entries that share a value cannot be told
     * apart there, because the first match is returned.
     */
    private long DeviceID;
    private String Name;
    private double Latitude;
    private double Longitude;
    /**
     * DateTime is kept as raw text with no parsing or format check here, so any conversion to a
     * time value is up to callers.
     */
    private String DateTime;
    private double Speed;
    private double Course;
    private String ImageURL;
    private String FleetName;
    private boolean Engine;
    private double BatteryVoltage;
    private int DeviceBatteryLevel;
    private boolean Locked;
    /**
     * GpsSignal is only tested for being above zero in Utils.getSignalImage. Zero or any negative
     * value gives the no-signal icon.
     */
    private int GpsSignal;
    private int TrackableTypeID;
    private int TrackableColorID;
    private String Activity;

    /**
     * The no-argument constructor leaves every field at its Java default: position 0.0/0.0, false
     * for Engine and Locked, 0 for the int fields and null for every String.
     */
    public LocalizaTrackableDataModel() {
    }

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

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public String getFleetName() {
        return FleetName;
    }

    public void setFleetName(String fleetName) {
        FleetName = fleetName;
    }

    public boolean isEngine() {
        return Engine;
    }

    public void setEngine(boolean engine) {
        Engine = engine;
    }

    public double getBatteryVoltage() {
        return BatteryVoltage;
    }

    public void setBatteryVoltage(double batteryVoltage) {
        BatteryVoltage = batteryVoltage;
    }

    public int getDeviceBatteryLevel() {
        return DeviceBatteryLevel;
    }

    public void setDeviceBatteryLevel(int deviceBatteryLevel) {
        DeviceBatteryLevel = deviceBatteryLevel;
    }

    public boolean isLocked() {
        return Locked;
    }

    public void setLocked(boolean locked) {
        Locked = locked;
    }

    public int getGpsSignal() {
        return GpsSignal;
    }

    public void setGpsSignal(int gpsSignal) {
        GpsSignal = gpsSignal;
    }

    public int getTrackableTypeID() {
        return TrackableTypeID;
    }

    public void setTrackableTypeID(int trackableTypeID) {
        TrackableTypeID = trackableTypeID;
    }

    public int getTrackableColorID() {
        return TrackableColorID;
    }

    public void setTrackableColorID(int trackableColorID) {
        TrackableColorID = trackableColorID;
    }

    public String getActivity() {
        return Activity;
    }

    public void setActivity(String activity) {
        Activity = activity;
    }
}
