/*
 * Declares an empty model type with no fields, constructors or methods.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class LocalizaTrackableListRequestDataModel {

}
