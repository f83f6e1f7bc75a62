/*
 * Keeps one process-wide list of events in memory. get creates it lazily, setLocalizaEventList
 * replaces it wholesale, and lookups scan it. The Context passed to the first get is the one
 * stored; later calls ignore their argument.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalizaEventListDataModel {

    private List<LocalizaEventDataModel> mLocalizaEventList;
    private Context mContext;

    private static LocalizaEventListDataModel sLocalizaEventListDataModel;

    /**
     * The instance is created on first use and then returned unchanged, whatever Context later
     * callers pass.
     */
    public static LocalizaEventListDataModel get (Context context){

        if (sLocalizaEventListDataModel==null){

            sLocalizaEventListDataModel = new LocalizaEventListDataModel(context);
        }

        return sLocalizaEventListDataModel;
    }

    private LocalizaEventListDataModel (Context context){

        mContext = context;
        mLocalizaEventList = new ArrayList<LocalizaEventDataModel>();

    }

    public List<LocalizaEventDataModel> getLocalizaEventList() {
        return mLocalizaEventList;
    }

    /**
     * Stores the caller's list object itself, so changes the caller later makes to that list show
     * up here too.
     */
    public void setLocalizaEventList(List<LocalizaEventDataModel> mLocalizaEventList) {
        this.mLocalizaEventList = mLocalizaEventList;
    }

    /**
     * Linear scan that returns the first event whose ID matches. It returns null when none matches
     * or the list is empty.
     */
    public LocalizaEventDataModel getLocalizaEventDataModel(long eventID){


        for (LocalizaEventDataModel localizaEventDataModel : mLocalizaEventList) {

            if (localizaEventDataModel.getEventID() == eventID) {

                return localizaEventDataModel;

            }
        }

        return null;
    }

}
