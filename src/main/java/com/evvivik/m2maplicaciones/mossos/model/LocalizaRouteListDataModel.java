/*
 * Keeps one process-wide list of routes in memory. get creates it lazily, setLocalizaRouteList
 * replaces the list, and getLocalizaRouteDataModel looks one up by ID. Only the Context given on
 * the first get call is stored.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalizaRouteListDataModel {

    private List<LocalizaRouteDataModel> mLocalizaRouteList;
    private Context mContext;

    private static LocalizaRouteListDataModel sLocalizaRouteListDataModel;


    /**
     * The first call builds the instance; each later call returns it unchanged, whatever Context
     * it receives.
     */
    public static LocalizaRouteListDataModel get (Context context){

        if (sLocalizaRouteListDataModel==null){

            sLocalizaRouteListDataModel = new LocalizaRouteListDataModel(context);
        }

        return sLocalizaRouteListDataModel;
    }

    private LocalizaRouteListDataModel (Context context){

        mContext = context;
        mLocalizaRouteList = new ArrayList<LocalizaRouteDataModel>();

    }

    public List<LocalizaRouteDataModel> getLocalizaRouteList() {
        return mLocalizaRouteList;
    }

    /**
     * Holds the caller's list object directly, so later edits by the caller are seen here.
     */
    public void setLocalizaRouteList(List<LocalizaRouteDataModel> mLocalizaRouteList) {
        this.mLocalizaRouteList = mLocalizaRouteList;
    }

    /**
     * Linear scan that returns the first route whose RouteID matches. It returns null when nothing
     * matches or the list is empty.
     */
    public LocalizaRouteDataModel getLocalizaRouteDataModel(long routeID){


        for (LocalizaRouteDataModel localizaRouteDataModel : mLocalizaRouteList) {

            if (localizaRouteDataModel.getRouteID() == routeID) {

                return localizaRouteDataModel;

            }
        }

        return null;
    }

}
