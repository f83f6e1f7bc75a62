package com.evvivik.m2maplicaciones.mossos.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Este fragment se encarga de desplegar el mapa con la ubicación de un objetivo en particular
 */

public class MapFragment extends SupportMapFragment {

    private static final String ARG_TRACKABLE_ID = "trackable_id";
    private static final int MENU_MAP_SAT = 0;
    private static final int MENU_MAP_NORMAL = 1;
    private static final int MENU_MAP_SHOWME = 2;

    private static final int MENU_MAP_GEOCODING=3;

    private LocalizaTrackableDataModel mTrackable;    //The trackable data model
    private GoogleMap mMap;    //Map object

    public LocalizaLoginDataModel userLoginDataModel;

    private HashMap<Long, Marker> mapMarkerHashMap = new HashMap<>();    //Hashmap to track source trackables and their respective map markers

    FusedLocationProviderClient fused;

    private static retrofit2.Retrofit retrofit;

    List<LocalizaTrackableDataModel> trackableListDataModel;            //The list of trackables data model

    private GoogleApiClient mClient;

    private boolean showingMyLocation = false;

    private Handler mHandler;
    /**
     * Milliseconds between ticks: 60000 ms = 60 s.
     */
    private static final int mInterval = 60000;         //1 minutes

    private boolean actualizar = false;

    /***
     * Regresa una nueva instancia de este fragmento usando el ID de trackable proporcionado.
     * @param trackableID The database ID of the trackable to be visualized on the map
     * @return A new instance of MapFragment with the given trackable ID
     */
    public static MapFragment newInstance(long trackableID){
        Bundle args=new Bundle();
        args.putSerializable(ARG_TRACKABLE_ID, trackableID);

        MapFragment fragment=new MapFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Construye el menú de opciones del mapa
     * @param menu The Menu to be prepared
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //Construct menu. Item 0 is Satellite mode. Item 1 is Map mode.
        menu.clear();
        menu.add(0, MENU_MAP_NORMAL, 0, "Map Mode")
                .setIcon(R.drawable.baseline_directions_car_black_18)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, MENU_MAP_SAT, 0, "Sat Mode")
                .setIcon(R.drawable.baseline_directions_bike_black_18)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // The label follows the current state, so after a toggle the next display offers the
        // opposite action.
        if(showingMyLocation){
            menu.add(0, MENU_MAP_SHOWME, 0, R.string.hideme_label)
                    .setIcon(R.drawable.baseline_map_black_18)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            menu.add(0, MENU_MAP_SHOWME, 0, R.string.showme_label)
                    .setIcon(R.drawable.baseline_map_black_18)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(0, MENU_MAP_GEOCODING, 0, "Get Location")
                .setIcon(R.drawable.round_directions_car_black_18)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }
    public void getLocation (){
        // The context is captured up front so the worker thread does not call back into the
        // fragment.
        final Context context = getContext();
        // The geocoder may look the address up on the network: not on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                    // At most one address is requested; the coordinates are read when the thread
                    // runs, not when the menu item was chosen.
                    final List<Address> addresses = geocoder.getFromLocation(mTrackable.getLatitude()
                            , mTrackable.getLongitude(), 1);
                    // Toasts must be shown from the main thread, so the result is handed to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (addresses.isEmpty()) {
                                Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                            } else {

                                if (addresses.size() > 0)
                                {
                                    Toast.makeText(context,addresses.get(0).getAddressLine(0),Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // A lookup failure, such as no geocoder service or a network error, is only
                    // printed; the user sees no toast.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Detiene la actualización de ubicación de trackable
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ticks keep running while paused; clearing the flag only makes them skip the request
        // until a visible tick re-arms it.
        actualizar = false;
    }

    /**
     * Maneja la selección del menú
     * @param item The MenuItem selected
     * @return Flag indicating if the selection handling was performed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case MENU_MAP_SHOWME:
                //If the "Show me" menu item was selected
                //Check to see if we have been granted permission to access GPS location
                if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)&&
                        (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
                    //If we don't have permission, do nothing.

                } else {
                    //We do have permission
                    showingMyLocation=!showingMyLocation;

                    // setMyLocationEnabled needs a location permission, which the check above
                    // guarantees here.
                    mMap.setMyLocationEnabled(showingMyLocation);
                }
                break;

            case MENU_MAP_SAT:
                //Change the GoogleMap's mode to Satellite (hybrid)
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case MENU_MAP_NORMAL:
                //Change the GoogleMap's mode to Normal

                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case MENU_MAP_GEOCODING:
                getLocation();
                break;
            default:
                break;
        }

        // Returns false even for handled items, so normal menu processing continues after this.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    public void BeginRefreshMapDataTask() {
        // The string arguments are not read by the task.
        new RefreshMapDataTask().execute("","");
    }


    /**
     * This task runs in the background and updates the map in the foreground with the up to date marker information
     */
    private class RefreshMapDataTask extends AsyncTask<String, Integer, String> {
        /**
         * The dialog is built when the task is created, which happens only after the isAdded check
         * in the response callback.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            //We haven't downloaded the trackables yet
            //Display a message to this effect on the progress dialog and display it
            this.dialog.setMessage(getResources().getString(R.string.loading));
            this.dialog.show();
        }


        private void getMapMarkers(){
            for (LocalizaTrackableDataModel tdm: trackableListDataModel
                    ) {
                // Only the entry with the same device ID is copied onto mTrackable. If none
                // matches, mTrackable keeps its last values and the marker is redrawn in place.
                if(tdm.getDeviceID()==mTrackable.getDeviceID()){
                    // Each field is copied in its own try, so a failing getter or setter skips
                    // only that field and the rest are still updated.
                    try{
                        mTrackable.setLatitude(tdm.getLatitude());
                    } catch (Exception e){

                    }
                    try{
                        mTrackable.setLongitude(tdm.getLongitude());
                    } catch (Exception e){

                    }
                    try{
                        mTrackable.setCourse(tdm.getCourse());
                    } catch (Exception e){

                    }
                    try {
                        mTrackable.setSpeed(tdm.getSpeed());
                    } catch (Exception e){

                    }
                    try{
                        mTrackable.setDateTime(tdm.getDateTime());
                    } catch (Exception e){

                    }
                    try{
                        mTrackable.setActivity(tdm.getActivity());
                    } catch (Exception e){
                    }
                    try {
                        mTrackable.setBatteryVoltage(tdm.getBatteryVoltage());
                    } catch (Exception e){

                    }
                    try {
                        mTrackable.setDeviceBatteryLevel(tdm.getDeviceBatteryLevel());
                    } catch (Exception e){

                    }
                    try {
                        mTrackable.setEngine(tdm.isEngine());
                    } catch (Exception e){

                    }
                    try {
                        mTrackable.setGpsSignal(tdm.getGpsSignal());
                    } catch (Exception e){

                    }
                    try {
                        mTrackable.setLocked(tdm.isLocked());
                    } catch (Exception e){

                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                this.getMapMarkers();
            }
            catch (Exception e){
                // A failure here is only logged; onPostExecute still runs and redraws from
                // whatever mTrackable holds.
                Log.e("MOSSOS APP", "Exception in RefreshMapDataTask background work: " + e.toString());
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String name) {
            try {
                //Dismiss the progress dialog
                if(this.dialog.isShowing()){
                    this.dialog.dismiss();
                }
            }
            catch (Exception e){
                Log.e("MOSSOS APP", "Exception dismissing progress dialog");
            }
            try{
                // Only the marker that updateUI managed to add exists in the map; if adding it
                // failed, refreshes move nothing.
                if (mapMarkerHashMap.containsKey(mTrackable.getDeviceID())) {
                    //Hash map contains marker for this trackable
                    //Get the corresponding marker from the hash and set it to the new location
                    Marker m = mapMarkerHashMap.get(mTrackable.getDeviceID());
                    LatLng loc = new LatLng(mTrackable.getLatitude(), mTrackable.getLongitude());

                    m.setPosition(loc);

                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    iconFactory.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    View view = getLayoutInflater().inflate(R.layout.maps_marker_view, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.m_icon);
                    // A moving trackable gets the rotated car image; a stopped one gets the
                    // unrotated image. The view is inflated fresh each time, so no rotation
                    // carries over.
                    if (mTrackable.getSpeed() > 0) {
                        imageView.setImageResource(R.drawable.car);
                        // Course minus 90: a course of 90 draws the car unrotated, and a course of
                        // 0 turns it 90 degrees counter-clockwise.
                        imageView.setRotation((float) mTrackable.getCourse() - 90);
                    } else {
                        imageView.setImageResource(R.drawable.p_blue);

                    }
                    iconFactory.setContentView(view);
                    // The icon is rebuilt on every refresh so the image and rotation follow the
                    // latest speed and course.
                    m.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(mTrackable.getName())));
                    //Update the camera view
                    int padding = getResources().getDimensionPixelSize(R.dimen.map_inset_margin);           //Padding in pixels to put around bounding box

                    // The camera is recentred at zoom 14 over 500 ms on each refresh, so any
                    // panning by the user is undone every update.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(loc,14);
                    mMap.animateCamera(cu, 500, null);

                }

            }
            catch (Exception e){
                Log.e("MOSSOS APP", "Exception in onPostExecute: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateLocation();
            } finally {
                // Posting the next tick in finally keeps the polling alive even when
                // updateLocation throws; the cycle only ends through stopRepeatingTask in
                // onDestroy.
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    private void updateLocation() {
        // The flag is armed on one tick and used on the next, so the first request goes out one
        // interval after a visible tick. After onPause clears it, a resumed screen waits up to two
        // ticks, 2 x 60 s = 120 s, before fetching again.
        if(actualizar) {
            Toast.makeText(getContext(), getString(R.string.updating_location), Toast.LENGTH_LONG).show();

            Log.i("MOSSOS APP", getString(R.string.updating_location));
            // Static, so one Retrofit instance is built per process and shared by every
            // MapFragment; the base URL and the 100 s timeouts are read only on that first build.
            if (retrofit == null) {
                Log.i("MOSSOS APP", "Creamos retrofit");
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();
                retrofit = new retrofit2.Retrofit.Builder()
                        .baseUrl(getString(R.string.rest_api_base_url))
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            LocalizaApiService service = retrofit.create(LocalizaApiService.class);

            // The token is read from the singleton on every tick, so a renewed token is used by
            // the next request.
            Call<List<LocalizaTrackableDataModel>> call = service.getTrackableList("Bearer " + LocalizaLoginDataModelSingleton.get().getToken());

            call.enqueue(new Callback<List<LocalizaTrackableDataModel>>() {
                @Override
                public void onResponse(Call<List<LocalizaTrackableDataModel>> call, Response<List<LocalizaTrackableDataModel>> response) {
                    // Callbacks can arrive after the fragment is detached, when getString,
                    // getContext and the task's dialog would have no host.
                    if (!isAdded()) {
                        return;    // The screen was left while the request was on its way
                    }
                    if (response.isSuccessful()) {
                        // The whole list is replaced on each successful response; getMapMarkers
                        // reads it on the background thread.
                        trackableListDataModel = response.body();
                        BeginRefreshMapDataTask();
                    } else {
                        Log.e("MOSSOS APP", "Error en solicitud: " + response.errorBody().toString());
                        try {
                            finalize();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<LocalizaTrackableDataModel>> call, Throwable t) {
                    Log.e("MOSSOS APP", t.toString());
                }
            });
        } else {
            // Ticks on a hidden fragment do nothing, so no requests are made while it is not
            // visible.
            if(isVisible()){
                actualizar = true;
            }
        }
    }

    void startRepeatingTask() {
        // Runs the first tick at once, on the calling thread; later ticks are posted by the
        // runnable itself.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // mHandler is still null if the fragment is destroyed before the map became ready.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Desencadena la actualización de ubicación de trackable
     * @param savedInstanceState Instance saved for the OnCreate
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Log.e("MOSSOS APP", "MapFragment -  onCreate");
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; without them getArguments is null. The stored
        // value is a boxed long and is unboxed here.
        long trackableID=(long) getArguments().getSerializable(ARG_TRACKABLE_ID);

        mTrackable = LocalizaTrackableListDataModel.get(getActivity()).getLocalizaTrackableDataModel(trackableID);
        setHasOptionsMenu(true);

        // The handler and the polling start only once the map exists, so mMap is set before any
        // tick uses it and mHandler stays null until then.
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                updateUI();

                // Bound to the calling thread's looper; onMapReady runs on the main thread, so
                // ticks run there too, which Toast requires.
                mHandler = new Handler();
                startRepeatingTask();
            }
        });
    }

    private void updateUI(){

        if(mMap==null){
            return;
        }

        // Before the first refresh this is the position held by the shared trackable list.
        LatLng myLoc = new LatLng(mTrackable.getLatitude(), mTrackable.getLongitude());

        //Create and display markers
        LatLngBounds.Builder mapCenterBounds = new LatLngBounds.Builder();
        mapCenterBounds.include(myLoc);

        //Create auto-generated bounds of the markers in the Google Map View
        LatLngBounds bounds = mapCenterBounds.build();

        //Create an Icon Generator for generating the maps markers
        IconGenerator iconFactory = new IconGenerator(getActivity());
        iconFactory.setBackground(new ColorDrawable(Color.TRANSPARENT));


        try {
            MarkerOptions markerOptions;
            Marker marker;
            //Generate the maps marker based on the trackable state
            View view = getLayoutInflater().inflate(R.layout.maps_marker_view, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.m_icon);

            if (mTrackable.getSpeed() > 0) {
                imageView.setImageResource(R.drawable.car);
                imageView.setRotation((float) mTrackable.getCourse() - 90);
            } else {
                imageView.setImageResource(R.drawable.p_blue);

            }


            iconFactory.setContentView(view);

            //Create the map marker
            markerOptions = new MarkerOptions()
                    .position(myLoc)
                    .title(mTrackable.getName())
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(mTrackable.getName())))
                    .anchor(0.5f, 0.5f);
            marker = mMap.addMarker(markerOptions);
            // Keyed by device ID; the refresh task looks the marker up with the same key. Only
            // this one trackable is ever stored.
            mapMarkerHashMap.put(mTrackable.getDeviceID(), marker);
            //Set Marker Tag so we know which traceable is being tracked when we view zoom on listeners
            marker.setTag(mTrackable);

        } catch (Exception e){
            Log.e("MOSSOS APP", "Exception creating marker: " + e.getMessage());
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.map_inset_margin);           //Padding in pixels to put around bounding box

        //Update the camera view
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(myLoc,14);
        mMap.animateCamera(cu, 500, null);

    }
}
