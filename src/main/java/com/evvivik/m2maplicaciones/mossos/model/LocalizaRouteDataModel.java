/*
 * Summary of one route travelled by a device: start and end times, start and end places and
 * coordinates, distance, speed and fuel figures, and peak engine RPM. It is a plain holder with a
 * getter and setter per field and no logic, so the units and formats of these values come from
 * whoever fills it. RouteID is the key that LocalizaRouteListDataModel.getLocalizaRouteDataModel
 * compares.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaRouteDataModel {


    private long RouteID;
    /**
     * Times and places are kept as text and never parsed here; they stay null when unset.
     */
    private String StartDateTime, EndDateTime, StartLocation, EndLocation;
    /**
     * Every numeric figure is a double that defaults to 0.0, including MaxEngineRPM, which a
     * position stores as an int.
     */
    private double StartLatitude, StartLongitude, EndLatitude, EndLongitude, Distance, AverageSpeed,
            MaxSpeed, TotalFuelConsumption, AverageFuelConsumption, MaxEngineRPM;

    public long getRouteID() {
        return RouteID;
    }

    public void setRouteID(long routeID) {
        RouteID = routeID;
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

    public String getStartLocation() {
        return StartLocation;
    }

    public void setStartLocation(String startLocation) {
        StartLocation = startLocation;
    }

    public String getEndLocation() {
        return EndLocation;
    }

    public void setEndLocation(String endLocation) {
        EndLocation = endLocation;
    }

    public double getStartLatitude() {
        return StartLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        StartLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return StartLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        StartLongitude = startLongitude;
    }

    public double getEndLatitude() {
        return EndLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        EndLatitude = endLatitude;
    }

    public double getEndLongitude() {
        return EndLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        EndLongitude = endLongitude;
    }

    public double getDistance() {
        return Distance;
    }

    public void setDistance(double distance) {
        Distance = distance;
    }

    /**
     * Stored as given; nothing here relates AverageSpeed to MaxSpeed or to Distance and the start
     * and end times.
     */
    public double getAverageSpeed() {
        return AverageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        AverageSpeed = averageSpeed;
    }

    public double getMaxSpeed() {
        return MaxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        MaxSpeed = maxSpeed;
    }

    public double getTotalFuelConsumption() {
        return TotalFuelConsumption;
    }

    public void setTotalFuelConsumption(double totalFuelConsumption) {
        TotalFuelConsumption = totalFuelConsumption;
    }

    /**
     * Stored independently of TotalFuelConsumption; no value is derived from another inside this
     * class.
     */
    public double getAverageFuelConsumption() {
        return AverageFuelConsumption;
    }

    public void setAverageFuelConsumption(double averageFuelConsumption) {
        AverageFuelConsumption = averageFuelConsumption;
    }

    public double getMaxEngineRPM() {
        return MaxEngineRPM;
    }

    public void setMaxEngineRPM(double maxEngineRPM) {
        MaxEngineRPM = maxEngineRPM;
    }
}
