/*
 * Shows tracked devices on a Google map and refreshes their markers about once a minute from the
 * REST API. When the map is ready, updateUI creates one marker per device that Utils says to show
 * and records it in mapMarkerHashMap, keyed by device ID. A Handler loop then calls
 * updateLocation, which fetches the device list and starts RefreshMapDataTask. That task copies
 * the list into mTrackableList and repositions and redraws only markers already in the map. In
 * both passes the camera then fits the devices that Utils marks for centering, so a device with no
 * marker from updateUI is never drawn later.
 */
package com.evvivik.m2maplicaciones.mossos.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GlobalMapFragment extends SupportMapFragment {
    /**
     * Bundle key under which newInstance stores the device list and onCreate reads it back.
     */
    private static final String ARG_TRACKABLELIST = "es.m2maplicaciones.mossos.mossos.ARG_TRACKABLELIST";

    private GoogleMap mMap;
    private static Retrofit retrofit;
    private LocalizaTrackableListDataModel mTrackableList;
    private List<LocalizaTrackableDataModel> trackableListDataModel;
    /**
     * When false, updateLocation only re-arms itself (if the fragment is visible) instead of
     * calling the server, so the first fetch comes one tick after the map is ready.
     */
    private boolean actualizar = false; //La primera vez no hace falta actualizar la ubicación, hay que esperar a que esté visible el fragment
    /**
     * Device ID to marker, filled only by updateUI; RefreshMapDataTask looks markers up here and
     * skips IDs that are missing.
     */
    private HashMap<Long, Marker> mapMarkerHashMap = new HashMap<>();
    /**
     * Show and center flags recorded per device ID at the moment its marker was created in
     * updateUI.
     */
    private HashMap<Long, Boolean> mapMarkerHashMapShouldBeShown = new HashMap<>();
    private HashMap<Long, Boolean> mapMarkerHashMapShouldBeCentered = new HashMap<>();
    /**
     * Whether the map's my-location layer is on; it also decides which show/hide label the menu
     * offers.
     */
    private boolean showingMyLocation = false;

    private Handler mHandler;

    private static final int MENU_MAP_SAT = 0;
    private static final int MENU_MAP_NORMAL = 1;
    private static final int MENU_MAP_SHOWME = 2;
    private static final int MENU_MAP_GEOCODING = 3;

    /**
     * Delay in milliseconds between runs of mStatusChecker.
     */
    private static final int mInterval = 60000; // 1 minute

    /**
     * Stores the list as a Serializable argument so onCreate can read it back when the fragment is
     * created or recreated.
     */
    public static GlobalMapFragment newInstance(LocalizaTrackableListDataModel trackableList) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRACKABLELIST, trackableList);
        GlobalMapFragment fragment = new GlobalMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on each prepare, so the show/hide entry always matches
        // the current showingMyLocation value.
        menu.clear();

        menu.add(0, MENU_MAP_NORMAL, 0, "Map Mode")
                .setIcon(R.drawable.baseline_directions_car_black_18)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, MENU_MAP_SAT, 0, "Sat Mode")
                .setIcon(R.drawable.baseline_directions_bike_black_18)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if(showingMyLocation){
            menu.add(0, MENU_MAP_SHOWME, 0, R.string.hideme_label)
                    .setIcon(R.drawable.baseline_map_black_18)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }else{
            menu.add(0, MENU_MAP_SHOWME, 0, R.string.showme_label)
                    .setIcon(R.drawable.baseline_map_black_18)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case MENU_MAP_SHOWME:
                // The toggle only happens if fine or coarse location is granted; otherwise the
                // flag and the map stay as they were.
                if(ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showingMyLocation = !showingMyLocation;
                    mMap.setMyLocationEnabled(showingMyLocation);
                }
                break;
            case MENU_MAP_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case MENU_MAP_SAT:
                // The satellite entry uses the hybrid type, which adds roads and labels over the
                // imagery.
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }
        // Returning false in every case, including the handled ones, lets other handlers see the
        // same item.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d("MOSSOS APP", "Global MapFragment -  onCreate");

        setHasOptionsMenu(true);

        // If there are no arguments, getArguments() returns null and the call throws; the catch
        // then falls back to the list from LocalizaTrackableListDataModel.get.
        try {
            mTrackableList = (LocalizaTrackableListDataModel)getArguments().getSerializable(ARG_TRACKABLELIST);
        }catch (Exception e){
            mTrackableList = LocalizaTrackableListDataModel.get(getContext());
        }

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Markers are drawn first, and only then is the Handler created, because
                // mStatusChecker posts to mHandler and would fail if it were still null.
                mMap = googleMap;

                updateUI();

                mHandler = new Handler();
                startRepeatingTask();

            }
        });
    }

    public void BeginRefreshMapDataTask(){
        // The two empty strings are ignored by doInBackground.
        new RefreshMapDataTask().execute("","");
    }

    private class RefreshMapDataTask extends AsyncTask<String, Integer, String> {

        /**
         * Built when the task object is created, so the task must be constructed while the
         * fragment still has a context.
         */
        private final ProgressDialog dialog = new ProgressDialog(getContext());

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage(getResources().getString(R.string.loading));
            this.dialog.show();
        }

        /**
         * Copies the list saved by the last successful response into the shared list model that
         * onPostExecute then walks.
         */
        private void getMapMarkers(){
            mTrackableList.setLocalizaTrackableList(trackableListDataModel);
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs off the UI thread and does only the copy; any exception is logged and the map step
         * still runs in onPostExecute.
         */
        protected String doInBackground(String... param) {

            try{
                getMapMarkers();
            }catch (Exception e){
                Log.e("MOSSOS APP", "Exception in RefreshMapDataTask background work: " + e.toString());
            }

            return "";
        }

        // can use UI thread here
        protected void onPostExecute(String result) {

            try{
                // Dismissal is wrapped in its own try so a failure here does not stop the markers
                // from updating.
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            }catch (Exception e){
                Log.e("MOSSOS APP", "Exception dismissing progress dialog");
            }

            try{

                // Collects the positions of centered devices only; shown but uncentered devices
                // move without affecting the camera.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LocalizaTrackableDataModel trackable : mTrackableList.getLocalizaTrackableList()) {

                    if (Utils.shouldShowDevice(getActivity(), trackable.getDeviceID())) {

                        // Devices that had no marker when updateUI ran are skipped, so only
                        // existing markers get new positions and icons.
                        if (mapMarkerHashMap.containsKey(trackable.getDeviceID())) {

                            Marker marker = mapMarkerHashMap.get(trackable.getDeviceID());

                            double latitude = trackable.getLatitude();
                            double longitude = trackable.getLongitude();

                            LatLng latLng = new LatLng(latitude, longitude);

                            if (Utils.shouldCenterDevice(getActivity(), trackable.getDeviceID())) {
                                builder.include(latLng);
                            }

                            marker.setPosition(latLng);

                            // The icon is rebuilt from a freshly inflated layout each time, so the
                            // car or pin image, rotation and title text match the latest data.
                            IconGenerator iconFactory = new IconGenerator(getActivity());
                            iconFactory.setBackground(new ColorDrawable(Color.TRANSPARENT));

                            View viewLayout = getLayoutInflater().inflate(R.layout.maps_marker_view, null);

                            ImageView iconImageView = viewLayout.findViewById(R.id.m_icon);

                            // The title is the name on one line, then speed in km/h only when
                            // moving, then the formatted date, e.g. "Car 1\n42 km/h\n<date>".
                            String markerTitle = trackable.getName() + "\n";

                            if (trackable.getSpeed() > 0) {
                                iconImageView.setImageResource(R.drawable.car);
                                // Subtracting 90 degrees from the course: a course of 90 gives no
                                // rotation, and a course of 0 gives -90.
                                iconImageView.setRotation((float) trackable.getCourse() - 90);
                                markerTitle += Utils.formatStr(trackable.getSpeed()) + " km/h\n";
                            } else {

                                iconImageView.setImageResource(R.drawable.p_blue);
                            }

                            // If the date cannot be formatted, the title keeps only the name and
                            // speed lines.
                            try {
                                markerTitle += Utils.getFriendlyDate(trackable.getDateTime(), false);
                            } catch (Exception e) {
                            }

                            iconFactory.setContentView(viewLayout);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerTitle)));

                        }

                    } else {
                        Log.d("MOSSOS APP", "El dispositivo " + trackable.getName() + " no se muestra en el mapa");
                    }

                }

                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // With a screen 1080 pixels wide, the padding is (int)(1080 * 0.20) = 216 pixels
                // on each side of the bounds.
                int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen

                CameraUpdate cu = null;

                try {
                    // LatLngBounds.Builder.build() throws IllegalStateException when no point was
                    // included, so with no centered device the camera does not move and only the
                    // log line appears.
                    cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                    mMap.animateCamera(cu, 500, null);
                } catch (Exception e) {
                    Log.e("MOSSOS APP", "No elements. Exception building builder: " + e.getMessage());
                }
            }catch (Exception e){
                Log.e("MOSSOS APP", "Exception in onPostExecute: " + e.toString());
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MOSSOS APP","GlobalMapFragment onPause");
        // Cleared on pause and stop, so after returning to the screen one tick only re-arms the
        // flag and the fetch comes a minute later.
        actualizar = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MOSSOS APP","GlobalMapFragment onStop");
        actualizar = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending check so the loop does not keep posting after the fragment is gone.
        stopRepeatingTask();
    }

    private void updateLocation() {
        if(actualizar) {
            Toast.makeText(getContext(), getString(R.string.updating_location), Toast.LENGTH_LONG).show();
            Log.i("MOSSOS APP", getString(R.string.updating_location));

            // The Retrofit instance is static, so it is built once with 100-second connect and
            // read timeouts and then shared by every instance of this fragment.
            if (retrofit == null) {
                Log.i("MOSSOS APP", "Creamos retrofit");
                //Si no se ha creado lo creamos y tambien un cliente con tiempo de conexión superior
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.rest_api_base_url))
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            LocalizaApiService service = retrofit.create(LocalizaApiService.class);

            // The stored login token is sent as a Bearer authorization header.
            Call<List<LocalizaTrackableDataModel>> call = service.getTrackableList("Bearer " + LocalizaLoginDataModelSingleton.get().getToken());

            call.enqueue(new Callback<List<LocalizaTrackableDataModel>>() {
                @Override
                public void onResponse(Call<List<LocalizaTrackableDataModel>> call, Response<List<LocalizaTrackableDataModel>> response) {
                    // Retrofit delivers this callback on the main thread; if the fragment is no
                    // longer attached, nothing is stored and no task is started, because the task
                    // needs a context and resources.
                    if (!isAdded()) {
                        return;    // The screen was left while the request was on its way
                    }

                    if(response.isSuccessful()) {
                        // Guardar los dispositivos recibidos y refrescar el mapa
                        trackableListDataModel = response.body();

                        BeginRefreshMapDataTask();

                    }else{
                        Log.e("MOSSOS APP", "Error en solicitud: " + response.errorBody().toString());

                        try {
                            finalize();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(Call<List<LocalizaTrackableDataModel>> call, Throwable t) {
                    // A network failure is only logged; the next tick tries again.
                    Log.e("MOSSOS APP", t.toString());
                }
            });

        } else {
            // Only a visible fragment arms the next fetch, so a hidden map keeps skipping server
            // calls.
            if(isVisible()){
                //Si es visible, que se actualice la próxima vez que se llame
                actualizar = true;
            }
        }
    }

    /**
     * Each run posts itself again on mHandler, the main-thread handler created in onMapReady, so
     * updates repeat every mInterval milliseconds.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateLocation();
            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    void startRepeatingTask() {
        // The first check runs at once on the calling thread; later ones come from the delayed
        // posts.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // mHandler stays null until the map is ready, so this can run safely before the loop ever
        // started.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    private void updateUI(){

        // Without the map no markers can be added; the flow only calls this from onMapReady, after
        // mMap is set.
        if(mMap == null){
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(LocalizaTrackableDataModel trackable : mTrackableList.getLocalizaTrackableList()){

            // A hidden device gets no marker, so later refreshes also leave it off the map.
            if(Utils.shouldShowDevice(getActivity(), trackable.getDeviceID())) {

                double latitude = trackable.getLatitude();
                double longitude = trackable.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);

                if(Utils.shouldCenterDevice(getActivity(), trackable.getDeviceID())) {
                    builder.include(latLng);
                }

                // Each marker is built in its own try, so one device that fails to build does not
                // stop the others.
                try {

                    IconGenerator iconFactory = new IconGenerator(getActivity());
                    iconFactory.setBackground(new ColorDrawable(Color.TRANSPARENT));

                    View viewLayout = getLayoutInflater().inflate(R.layout.maps_marker_view, null);

                    ImageView iconImageView = viewLayout.findViewById(R.id.m_icon);

                    String markerTitle = trackable.getName() + "\n";

                    if(trackable.getSpeed() > 0) {
                        iconImageView.setImageResource(R.drawable.car);
                        iconImageView.setRotation((float) trackable.getCourse() - 90);
                        markerTitle += Utils.formatStr(trackable.getSpeed()) + " km/h\n";
                    }else{

                        iconImageView.setImageResource(R.drawable.p_blue);
                    }

                    try{
                        markerTitle += Utils.getFriendlyDate(trackable.getDateTime(), false);
                    }catch (Exception e){}


                    iconFactory.setContentView(viewLayout);

                    // An anchor of 0.5, 0.5 centers the icon on the device position instead of
                    // pinning its bottom edge there.
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(markerTitle)
                            .icon(BitmapDescriptorFactory.fromBitmap((iconFactory.makeIcon(markerTitle))))
                            .anchor(0.5f, 0.5f));

                    // Registering the marker by device ID is what lets RefreshMapDataTask find and
                    // update it later.
                    mapMarkerHashMap.put(trackable.getDeviceID(), marker);
                    mapMarkerHashMapShouldBeShown.put(trackable.getDeviceID(), Utils.shouldShowDevice(getActivity(), trackable.getDeviceID()));
                    mapMarkerHashMapShouldBeCentered.put(trackable.getDeviceID(), Utils.shouldCenterDevice(getActivity(), trackable.getDeviceID()));


                    // The tag keeps the device model that was current when the marker was created;
                    // refreshes change the position and icon but not the tag.
                    marker.setTag(trackable);
                }catch (Exception e){
                    Log.e("MOSSOS APP", "Exception creating marker: " + e.getMessage());
                }

            }else{
                Log.d("MOSSOS APP", "El dispositivo " + trackable.getName() + " no se muestra en el mapa");
            }
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen

        CameraUpdate cu = null;

        try {
            // As in the refresh task, if no device is centered, build() throws, the exception is
            // logged, and the initial camera position stays as it was.
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            mMap.animateCamera(cu, 500, null);
        } catch (Exception e) {
            Log.e("MOSSOS APP", "No elements. Exception building builder: " + e.getMessage());
        }

    }

}
