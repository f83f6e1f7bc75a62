/*
 * Keeps one process-wide list of positions in memory. get creates it lazily,
 * setLocalizaPositionList swaps in a new list, and getLocalizaPositionDataModel finds one by ID.
 * The Context from the first get call is stored; later calls ignore their argument.
 */
package com.evvivik.m2maplicaciones.mossos.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocalizaPositionListDataModel {

    private List<LocalizaPositionDataModel> mLocalizaPositionList;
    private Context mContext;

    private static LocalizaPositionListDataModel sLocalizaPositionListDataModel;

    /**
     * Creates the instance on first use and returns that same instance on every later call.
     */
    public static LocalizaPositionListDataModel get (Context context){

        if (sLocalizaPositionListDataModel==null){

            sLocalizaPositionListDataModel = new LocalizaPositionListDataModel(context);
        }

        return sLocalizaPositionListDataModel;
    }

    private LocalizaPositionListDataModel (Context context){

        mContext = context;
        mLocalizaPositionList = new ArrayList<LocalizaPositionDataModel>();

    }

    public List<LocalizaPositionDataModel> getLocalizaPositionList() {
        return mLocalizaPositionList;
    }

    /**
     * Keeps the caller's list object rather than a copy, so that list and this model stay linked.
     */
    public void setLocalizaPositionList(List<LocalizaPositionDataModel> mLocalizaPositionList) {
        this.mLocalizaPositionList = mLocalizaPositionList;
    }

    /**
     * Linear scan that returns the first position whose ID equals positionID. It returns null when
     * nothing matches or the list is empty.
     */
    public LocalizaPositionDataModel getLocalizaPositionDataModel(long positionID){


        for (LocalizaPositionDataModel localizaPositionDataModel : mLocalizaPositionList) {

            if (localizaPositionDataModel.getPositionID() == positionID) {

                return localizaPositionDataModel;

            }
        }

        return null;
    }

}
