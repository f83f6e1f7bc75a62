/*
 * Keeps one process-wide list of device models behind a lazily created shared instance and offers
 * lookup by device ID. Callers obtain the instance through get, then read or replace the list; the
 * list handed out is the live one, so changes made through it reach every holder.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalizaTrackableListDataModel implements Serializable {

    private static LocalizaTrackableListDataModel sLocalizaTrackableListDataModel;
    private List<LocalizaTrackableDataModel> mLocalizaTrackableList;
    private Context mContext;

    /**
     * Only the Context from the first call is stored; arguments to later calls are ignored once
     * the instance exists.
     */
    public static LocalizaTrackableListDataModel get(Context context) {
        if (sLocalizaTrackableListDataModel == null) {
            sLocalizaTrackableListDataModel = new LocalizaTrackableListDataModel(context);
        }
        return sLocalizaTrackableListDataModel;
    }

    private LocalizaTrackableListDataModel(Context context) {
        mContext = context;
        mLocalizaTrackableList = new ArrayList<>();
    }

    public List<LocalizaTrackableDataModel> getLocalizaTrackableList() {
        return mLocalizaTrackableList;
    }

    public void setLocalizaTrackableList(List<LocalizaTrackableDataModel> localizaTrackableList) {
        mLocalizaTrackableList = localizaTrackableList;
    }

    /**
     * Scans linearly and returns the first entry whose DeviceID equals id, or null when none
     * matches or the list is empty.
     */
    public LocalizaTrackableDataModel getLocalizaTrackableDataModel(long id){
        for(LocalizaTrackableDataModel localizaTrackableDataModel: mLocalizaTrackableList){
            if(localizaTrackableDataModel.getDeviceID() == id){
                return localizaTrackableDataModel;
            }
        }

        return null;
    }
}
