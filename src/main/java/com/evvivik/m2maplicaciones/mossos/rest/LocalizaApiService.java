/*
 * Describes a remote HTTP API as a Retrofit interface: Retrofit builds the implementation, and
 * each method returns an unexecuted Call whose body is serialized from the given model and whose
 * reply is converted into the stated type. Login is the only call without an Authorization header;
 * every other call sends the caller's string in that header unchanged.
 */
package com.evvivik.m2maplicaciones.mossos.rest;

import com.evvivik.m2maplicaciones.mossos.model.GenericResponseDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaEventDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaEventListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPositionDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPositionListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPursuitRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LocalizaApiService {

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path rather
     * than the host root.
     */
    @POST("login")
    Call<LocalizaLoginDataModel> postLogin(@Body LocalizaLoginRequestDataModel localizaLoginRequestDataModel);

    /**
     * The only GET here: it sends no body, just the header.
     */
    @GET("Trackables")
    Call<List<LocalizaTrackableDataModel>> getTrackableList(@Header("Authorization") String authorization);

    @POST("Positions")
    Call<List<LocalizaPositionDataModel>> postPositionList(@Header("Authorization") String authorization, @Body LocalizaPositionListRequestDataModel localizaPositionListRequestDataModel);

    @POST("Routes")
    Call<List<LocalizaRouteDataModel>> postRouteList(@Header("Authorization") String authorization, @Body LocalizaRouteListRequestDataModel localizaRouteListRequestDataModel);

    @POST("Events")
    Call<List<LocalizaEventDataModel>> postEventList(@Header("Authorization") String authorization, @Body LocalizaEventListRequestDataModel localizaEventListRequestDataModel);

    /**
     * Start and stop share one request model, so the same object can be sent to either endpoint;
     * both replies use the generic response model.
     */
    @POST("StartPursuit")
    Call<GenericResponseDataModel> postStartPursuitTrackable(@Header("Authorization") String authorization, @Body LocalizaPursuitRequestDataModel localizaPursuitRequestDataModel);

    @POST("StopPursuit")
    Call<GenericResponseDataModel> postStopPursuitTrackable(@Header("Authorization") String authorization, @Body LocalizaPursuitRequestDataModel localizaPursuitRequestDataModel);

}
