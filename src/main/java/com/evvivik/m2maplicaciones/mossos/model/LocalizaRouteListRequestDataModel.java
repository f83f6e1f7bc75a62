package com.evvivik.m2maplicaciones.mossos.model;

// Same body as the positions request: DeviceID, StartDateTime, EndDateTime
public class LocalizaRouteListRequestDataModel extends LocalizaPositionListRequestDataModel {

}
