/*
 * Shows one route of a trackable on a Google map, with a bar chart of its speeds and a replay that
 * moves a marker one position at a time. On creation it takes the route, the trackable and the
 * route list from their singletons. Once the map is ready it posts a position-list request through
 * Retrofit; the response draws the path and then builds the chart, and a failure retries after a
 * delay. The replay shares posMovie, pauseMovie and highlightAr with the chart, and schedules each
 * frame on a Handler. The previous and next buttons swap mRoute, clear the map and fetch again.
 */
package com.evvivik.m2maplicaciones.mossos.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.adapter.DecimalRemover;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPositionDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPositionListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPositionListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RouteMapFragment extends SupportMapFragment {
    /**
     * Bundle keys; newInstance stores both ids as Serializable Long values, which onCreate casts
     * back.
     */
    private static final String ARG_ROUTE_ID ="route_id";
    private static final String ARG_TRACKABLE_ID = "trackable_id";
    /**
     * Null until the getMapAsync callback runs; updateUI returns early while it is null, so button
     * presses before that fetch nothing.
     */
    private GoogleMap mMap;
    private LocalizaRouteDataModel mRoute;
    private LocalizaTrackableDataModel mTrackable;
    private List<LocalizaPositionDataModel> mPositions;
    private GoogleApiClient mClient;
    /**
     * Static, so one Retrofit instance is built lazily and then reused by every instance of this
     * fragment.
     */
    private static Retrofit retrofit = null;
    /**
     * The single replay marker; null means the next frame adds a new one instead of moving it.
     */
    private Marker m = null;
    /**
     * Checked at the start of every frame: when true the frame does nothing and schedules no
     * successor, which ends the chain. The play button also reads it to choose between resuming
     * and restarting.
     */
    private boolean pauseMovie = false;
    /**
     * Gets one Highlight per frame shown, and the whole list is passed to the chart each time, so
     * bars already replayed stay highlighted.
     */
    ArrayList<Highlight> highlightAr = new ArrayList<>();
    /**
     * Index into mPositions of the next frame to show; it is also used as the x value of that
     * frame's highlight.
     */
    int posMovie = 0;
    private List<LocalizaRouteDataModel> mRoutes;
    /**
     * Index of mRoute in mRoutes, moved with wrap-around by the previous and next buttons.
     */
    private int routeSel = 0;
    /**
     * Keyed by device id, so each put replaces the last and only the most recently created marker
     * is kept.
     */
    private HashMap<Long, Marker> mapMarkerHashMap = new HashMap<>();
    BarChart chart = null;
    ArrayList<Date> BarEntryLabels = new ArrayList<Date>();
    ArrayList<String> BarEntryLabelsStr = new ArrayList<String>();
    /**
     * The entries that actually feed the chart: x is minutes since the first position and y is
     * speed.
     */
    List<BarEntry> entries = new ArrayList<>();
    /**
     * Static delay in milliseconds between frames, shared by all instances; the fast button lowers
     * it in 250 ms steps to a floor of 250, and the slow button raises it with no upper limit.
     */
    private static int speedms = 2500;
    private static final int mRetryInterval = 10000;    //10 seconds
    /**
     * Frames are posted to this Handler so the replay runs on the main thread without blocking it.
     */
    private Handler mHandler = new Handler();    //Runs the movie, one position at a time
    LinearLayout movieButtons;
    ImageButton previousButton;
    ImageButton slowButton;
    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton fastButton;
    ImageButton nextButton;
    BarData BARDATA;
    BarDataSet Bardataset;
    ArrayList<BarEntry> BARENTRY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /* filter the view for next movie position */
    private void nextPositionMovie() throws InterruptedException {
        // A pending frame still fires after a pause, but it does nothing here and posts nothing,
        // so the replay stops.
        if (!pauseMovie) {
            //update graph filter
            highlightAr.add(new Highlight(posMovie, 0 ,0));
            chart.highlightValues(highlightAr.toArray(new Highlight[highlightAr.size()]));

            // Marker label: the speed, a newline, then the friendly date. If formatting the date
            // throws, the label keeps only the speed.
            String speedsText = Utils.formatStr(mPositions.get(posMovie).getSpeed()) + " km/h\n";
            try {
                speedsText += Utils.getFriendlyDate(mPositions.get(posMovie).getDateTime(), false);
            }catch(Exception e){}

            LatLng location = new LatLng(mPositions.get(posMovie).getLatitude(), mPositions.get(posMovie).getLongitude());

            // The first frame after start or after clearMap adds the marker; later frames only
            // move it.
            if (m == null) {
                //Define a marker position.
                m = mMap.addMarker(new MarkerOptions().position(location));
            } else {
                m.setPosition(location);
            }

            // Centring the anchor keeps the rotated car icon centred on the point.
            m.setAnchor(.5f, .5f);

            //marker with custom icon from bitmap
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            // The colour value 0 is fully transparent, so only the inflated marker view and its
            // text show in the icon.
            iconGenerator.setBackground(new ColorDrawable(0));
            View markerView = getLayoutInflater().inflate(R.layout.maps_marker_view, null);
            ImageView iconImg = (ImageView) markerView.findViewById(R.id.m_icon); //marker image
            // A moving position shows a car rotated by course minus 90 degrees; for example,
            // course 180 gives a rotation of 90. A stopped position (speed 0 or less) shows the
            // blue icon without rotation.
            if (mPositions.get(posMovie).getSpeed() > 0) {
                iconImg.setImageResource(R.drawable.car);
                iconImg.setRotation((float)mPositions.get(posMovie).getCourse() - 90f);
            } else {
                iconImg.setImageResource(R.drawable.p_blue);
            }
            iconGenerator.setContentView(markerView);
            // makeIcon draws the content view together with speedsText into one bitmap, which
            // replaces the marker icon for every frame.
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(speedsText));
            m.setIcon(markerIcon);

            //Move camera to the location.
            getResources().getDimensionPixelSize(R.dimen.map_inset_margin);
            // Each frame centres the camera on the marker at zoom 14 and animates there over 500
            // ms.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 14.0f);
            //Animates the camera to target over a provided duration, in milliseconds.
            mMap.animateCamera(update, 500, null);

            // The next frame is posted only while posMovie < entries.size(). Going through the
            // Handler instead of calling directly means the call stack does not grow from frame to
            // frame.
            posMovie++;

            if (posMovie < entries.size()){
                playMovie();
            }
        }
    }

    /* clean movie */
    public void initMovie(){
        // Resets only the index and the highlights; the marker stays where it is until the next
        // frame or clearMap moves it.
        posMovie = 0;
        highlightAr.clear();
        chart.highlightValues(highlightAr.toArray(new Highlight[highlightAr.size()]));
    }

    /* Play movie based on the speed of the movie */
    public void playMovie() throws InterruptedException {
        // Dropping any pending frame first means repeated play presses never start a second,
        // parallel chain.
        mHandler.removeCallbacksAndMessages(null);    //Only one movie runs at a time
        // Even the first frame waits speedms, so with the default the marker appears after 2.5 s.
        // speedms is read when each frame is posted, so speed changes take effect from the next
        // frame.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    nextPositionMovie();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, speedms);
    }

    /**
     * Turns mPositions into chart entries. For route id 0 it first puts a zero-speed position at
     * latitude and longitude 0 with a fixed date at the front of mPositions, and that position
     * becomes the time base.
     */
    public void fillGraph() {
        int i = 0;

        if(mRoute.getRouteID()==0){
            LocalizaPositionDataModel lpl = new LocalizaPositionDataModel();
            lpl.setPositionID(0L);
            lpl.setDateTime("2019-09-18 00:00:00");
            lpl.setLatitude(0.0);
            lpl.setLongitude(0.0);
            lpl.setSpeed(0.0);
            mPositions.add(0,lpl);
        }

        Date dt;
        // The base time comes from the first position that parses. i only advances after a
        // successful parse, so if the first date fails, the next good one becomes the base.
        long initTimestamp = -1;
        for (LocalizaPositionDataModel lpl: mPositions) {
            try {
                // A parse failure throws into the catch below, which logs it and skips that
                // position, so the chart can have fewer bars than there are positions.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dt = sdf.parse(lpl.getDateTime());
                Timestamp ts = new Timestamp(dt.getTime());
                long timestamp = ts.getTime();

                if (i == 0){
                    initTimestamp = timestamp;
                }

                // Whole minutes since the base, by integer division: a position 150 s after the
                // first gives diffTime 150 and minutes 2. Positions within the same minute share
                // one x value.
                long diffTime = (timestamp - initTimestamp)/1000;
                long minutes = (diffTime / 60);

                // BARENTRY and the two label lists are filled alongside entries, but createGraph
                // builds the data set only from entries.
                BARENTRY.add(new BarEntry((float) lpl.getSpeed(), i++));
                BarEntryLabels.add(dt);
                BarEntryLabelsStr.add(lpl.getDateTime());
                entries.add(new BarEntry(minutes, (float) lpl.getSpeed()));
            } catch (Exception ex) {
                Log.e("MOSSOS APP", "Exception filling graph: " + ex.getMessage());
            }
        }
    }

    /**
     * The first call finds the chart and the movie buttons in the activity's layout and wires the
     * buttons. Later calls keep those views and only rebuild the data. Any exception in the first
     * branch is logged and nothing more is drawn.
     */
    public void createGraph() {
        if (chart == null) {
            try {
                chart = (BarChart) getActivity().findViewById(R.id.chart1);
                chart.setVisibility(View.VISIBLE);
                chart.setTouchEnabled(true);

                /* buttons for movie of positions / points */

                movieButtons = (LinearLayout) getActivity().findViewById(R.id.movieButtons);
                movieButtons.setVisibility(View.VISIBLE);
                previousButton = (ImageButton) getActivity().findViewById(R.id.backButton);
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity().getApplicationContext(), "Previous", Toast.LENGTH_SHORT).show();
                        // Pausing before switching stops the current chain. The click then wraps
                        // to the last route when at the first; for example, routeSel 0 with 5
                        // routes becomes 4.
                        pauseMovie = true;

                        if (routeSel > 0){
                            routeSel--;
                        }else {
                            routeSel = (mRoutes.size() - 1);
                        }

                        mRoute = mRoutes.get(routeSel);

                        getActivity().setTitle(mTrackable.getName() + ": " + Utils.getFriendlyDate(mRoutes.get(routeSel).getStartDateTime(), false) + " - " + Utils.getFriendlyDate(mRoutes.get(routeSel).getEndDateTime(), false));

                        // The reset order matters: clear highlights, then remove all map objects
                        // and the marker, then fetch. The response redraws the path and calls
                        // createGraph again for the new route.
                        initMovie();
                        clearMap();
                        updateUI();
                    }
                });
                slowButton = (ImageButton) getActivity().findViewById(R.id.slowButton);
                slowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity().getApplicationContext(), "Slower", Toast.LENGTH_SHORT).show();
                        speedms+=250;
                    }
                });
                playButton = (ImageButton) getActivity().findViewById(R.id.playButton);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Toast.makeText(getActivity().getApplicationContext(), "Play", Toast.LENGTH_SHORT).show();

                            //first movie playback
                            if (!pauseMovie){
                                initMovie();
                                playMovie();
                            }else{
                                pauseMovie = false;
                                playMovie();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                pauseButton = (ImageButton) getActivity().findViewById(R.id.pauseButton);
                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity().getApplicationContext(), "Pause ", Toast.LENGTH_SHORT).show();
                        // Only sets the flag; the frame already posted sees it and ends the chain.
                        pauseMovie = true;
                    }
                });
                fastButton = (ImageButton) getActivity().findViewById(R.id.fastButton);
                fastButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity().getApplicationContext(), "Faster", Toast.LENGTH_SHORT).show();
                        // Clamped so the delay stays positive: from 2500, nine presses reach 250,
                        // and further presses keep it there.
                        speedms-=250;
                        if (speedms < 250){
                            speedms = 250;
                        }
                    }
                });
                nextButton = (ImageButton) getActivity().findViewById(R.id.nextButton);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity().getApplicationContext(), "Next Route", Toast.LENGTH_SHORT).show();
                        pauseMovie = true;
                        // Modulo wraps past the last route: with 5 routes, routeSel 4 becomes 0.
                        routeSel = (routeSel+1)%mRoutes.size();
                        mRoute = mRoutes.get(routeSel);

                        getActivity().setTitle(mTrackable.getName() + ": " + Utils.getFriendlyDate(mRoutes.get(routeSel).getStartDateTime(), false) + " - " + Utils.getFriendlyDate(mRoutes.get(routeSel).getEndDateTime(), false));

                        initMovie();
                        clearMap();
                        updateUI();
                    }
                });

                //** graph part **//

                BARENTRY = new ArrayList<>();
                BarEntryLabels = new ArrayList<Date>();

                XAxis xl = chart.getXAxis();

                // Route id 0 hides the chart and skips fillGraph; the description and data set
                // below are still set.
                if (mRoute.getRouteID() == 0) {
                    chart.setVisibility(View.INVISIBLE);
                }else {
                    chart.setVisibility(View.VISIBLE);
                    chart.setTouchEnabled(true);
                    fillGraph();
                }

                chart.getDescription().setText(mRoute.getStartDateTime() + "  -  " + mRoute.getEndDateTime());
                // Axis labels and, below, bar values are formatted through DecimalRemover with a
                // grouped whole-number pattern.
                xl.setValueFormatter(new DecimalRemover(new DecimalFormat("###,##0")));

                Bardataset = new BarDataSet(entries, "Velocidad cada minuto del recorrido");
                BARDATA = new BarData(Bardataset);

		BARDATA.setValueFormatter(new DecimalRemover(new DecimalFormat("###,##0")));

                chart.setData(BARDATA);

                // Bars grow in over 2000 ms each time data is set.
                chart.animateY(2000);

            }catch (Exception ex){
                Log.e("MOSSOS APP", "RouteMapFragment exception: "+ex.toString());
            }
        } else {
            // On later calls the chart and the old data objects are cleared before new data is
            // filled and set.
            chart.clear();
            BARENTRY.clear();
            BarEntryLabels.clear();
            Bardataset.clear();
            BARDATA.clearValues();
            chart.getXAxis().setValueFormatter(new DecimalRemover(new DecimalFormat("###,##0")));

            if (mRoute.getRouteID() == 0) {
                chart.setVisibility(View.INVISIBLE);
            }else {
                chart.setVisibility(View.VISIBLE);
                chart.setTouchEnabled(true);
                fillGraph();
            }

            chart.getDescription().setText(mRoute.getStartDateTime() + "  -  " + mRoute.getEndDateTime());

            Bardataset = new BarDataSet(entries, "Velocidad cada minuto del recorrido");
            BARDATA = new BarData(Bardataset);

            BARDATA.setValueFormatter(new DecimalRemover(new DecimalFormat("###,##0")));
            chart.setData(BARDATA);
            chart.animateY(2000);
        }
    }

    /**
     * The only place the arguments are set, so onCreate depends on the fragment being created
     * through this factory.
     */
    public static RouteMapFragment newInstance(long routeId, long trackableId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROUTE_ID, routeId);
        args.putSerializable(ARG_TRACKABLE_ID, trackableId);
        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MOSSOS APP", "RouteMapFragment -  onPause");
        // Pausing here ends the frame chain while the fragment is not visible; pressing play later
        // resumes from posMovie.
        pauseMovie = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("MOSSOS APP", "RouteMapFragment -  onCreate");

        // Stored as Serializable Long, so the values are cast back to Long and unboxed.
        long routeId = (Long) getArguments().getSerializable(ARG_ROUTE_ID);
        long trackableId = (Long) getArguments().getSerializable(ARG_TRACKABLE_ID);

        // The route, trackable and route list are read from singletons that must already hold
        // them; routeSel comes from the list's indexOf on the current route.
        mRoute = LocalizaRouteListDataModel.get(getActivity()).getLocalizaRouteDataModel(routeId);
        mTrackable = LocalizaTrackableListDataModel.get(getActivity()).getLocalizaTrackableDataModel(trackableId);
        mRoutes = LocalizaRouteListDataModel.get(getActivity()).getLocalizaRouteList();
        routeSel = mRoutes.indexOf(mRoute);

        getActivity().setTitle(mTrackable.getName() + ": "
                + Utils.getFriendlyDate(mRoute.getStartDateTime(), false) + " - "
                + Utils.getFriendlyDate(mRoute.getEndDateTime(), false));

        setHasOptionsMenu(true);
        // The map loads asynchronously; its callback is what first calls updateUI and starts the
        // fetch.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                updateUI();
            }
        });
    }

    /**
     * mMap.clear removes every marker and the polyline. m is reset so the next frame adds a new
     * marker rather than moving the removed one.
     */
    private void clearMap() {
        //Clear all.
        mMap.clear();
        m = null;
    }

    private void updateUI() {
        if (mMap == null) {
            return;
        }

        connectAndGetApiData();
    }

    public void connectAndGetApiData() {
        // Built once with 100-second connect and read timeouts and the base URL taken from a
        // string resource.
        if (retrofit==null) {
            Log.i("MOSSOS APP", "Creamos retrofit");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100,TimeUnit.SECONDS).build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.rest_api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        final LocalizaApiService service = retrofit.create(LocalizaApiService.class);
        LocalizaPositionListRequestDataModel model = new LocalizaPositionListRequestDataModel();
        model.setDeviceID(mTrackable.getDeviceID());
        model.setStartDateTime(mRoute.getStartDateTime());
        model.setEndDateTime(mRoute.getEndDateTime());
        // The request carries the device id and the route's start and end times, authorised with
        // the token held by the login singleton.
        Call<List<LocalizaPositionDataModel>> call = service.postPositionList("Bearer " + LocalizaLoginDataModelSingleton.get().getToken(), model);

        // enqueue runs the call in the background; Retrofit on Android delivers these callbacks on
        // the main thread, where map and view calls are allowed.
        call.enqueue(new Callback<List<LocalizaPositionDataModel>>(){
 		@Override
            public void onResponse(Call<List<LocalizaPositionDataModel>> call, Response<List<LocalizaPositionDataModel>> response) {
                if (!isAdded()) {
                    return;    // The screen was left while the request was on its way
                }
                // A null body (as with an error response) or an empty list is logged with the HTTP
                // code and draws nothing. This also keeps drawRoute from indexing the first and
                // last position of an empty list.
                if (response.body() == null || response.body().isEmpty()) {
                    Log.e("MOSSOS APP", "No positions for the route: " + response.code());
                    return;
                }
                // The list is stored in the positions singleton and read back from it, and the
                // previous list is emptied first.
                LocalizaPositionListDataModel positionsData =  LocalizaPositionListDataModel.get(getActivity());
                positionsData.setLocalizaPositionList(response.body());
                if (mPositions != null){
                    mPositions.clear();
                }
                mPositions = positionsData.getLocalizaPositionList();

                // The path is drawn before createGraph, and both depend on mPositions having just
                // been set.
                drawRoute(false);
		createGraph();
                Log.i("MOSSOS APP", "Position List Data received: " + mPositions.size());
            }

            @Override
            public void onFailure(Call<List<LocalizaPositionDataModel>> call, Throwable t) {
                // Log error here since request failed
                Log.e("MOSSOS APP", t.toString());
                // Each failure schedules another attempt after mRetryInterval, so retries repeat
                // every 10 s until a response arrives or the fragment is detached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            updateUI();
                        }
                    }
                }, mRetryInterval);
            }
        });
    }

    public void drawRoute( boolean viewMarkers) {
        // Per-position markers are drawn only for route id 0 when viewMarkers is true. onResponse
        // passes false, so it always takes the path-and-flags branch.
        if (mRoute.getRouteID() == 0 && viewMarkers){
            IconGenerator iconGenerator = new IconGenerator(getActivity());
            iconGenerator.setBackground(new ColorDrawable(0));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LocalizaPositionDataModel lpm : mPositions) {
                LatLng location = new LatLng(lpm.getLatitude(), lpm.getLongitude());

                try {
                    View markerView = getLayoutInflater().inflate(R.layout.maps_marker_view, null);
                    ImageView iconImg = (ImageView) markerView.findViewById(R.id.m_icon); //marker image

                    if (lpm.getSpeed() > 0) {
                        iconImg.setImageResource(R.drawable.car);
                        iconImg.setRotation((float)lpm.getCourse() - 90f);
                    } else {
                        iconImg.setImageResource(R.drawable.p_blue);
                    }

                    iconGenerator.setContentView(markerView);

                    // If formatting the speed throws, the title stays "0"; if the friendly date
                    // throws, the icon text falls back to the raw date string.
                    String speed="0";
		try {
			speed = Utils.formatStr(lpm.getSpeed());
		}catch(Exception e){}

		String dateTime;
		 try {
                        dateTime = Utils.getFriendlyDate(lpm.getDateTime(), false);
                    }catch(Exception e){ dateTime=lpm.getDateTime(); }
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title(speed)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(dateTime)))
                            .anchor(0.5f, 0.5f));

                    // Every marker goes in under the same device id, so the map keeps only the
                    // last one; the trackable is stored as the marker's tag.
                    mapMarkerHashMap.put(mTrackable.getDeviceID(), marker);
                    marker.setTag(mTrackable);
                } catch (Exception e2) {
                    Log.e("MOSSOS APP", "Exception creating marker: " + e2.getMessage());
                }
                // A position is added to the bounds even when creating its marker failed, so the
                // camera still covers it.
                builder.include(location);
            }

            int padding;
            // Fit area: full width, 70% of the screen height, and padding of 20% of the width; a
            // 1080 x 1920 screen gives 1080 x 1344 with 216 px of padding.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
            padding = (int) (width * 0.2); // offset from edges of the map 20% of screen

            // LatLngBounds.Builder.build throws when no point was included, which the catch logs
            // instead of moving the camera.
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                mMap.animateCamera(update, 500, null);
            } catch (Exception e2) {
                Log.e("MOSSOS APP", "No elements. Exception building builder: " + e2.getMessage());
            }

        }else {
            // draw route path with start and end flags
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // One polyline joins the positions in list order, in the mapPath colour and 6 px wide.
            PolylineOptions lineOptions = new PolylineOptions();
            lineOptions.color(getResources().getColor(R.color.mapPath));
            lineOptions.width(6);

            for (LocalizaPositionDataModel lpm : mPositions) {
                LatLng location = new LatLng(lpm.getLatitude(), lpm.getLongitude());
                builder.include(location);
                lineOptions.add(location);
            }

            mMap.addPolyline(lineOptions);

            // Green flag at the first position and black flag at the last. The anchor, 20% across
            // and 86% down the icon, is the point placed on the coordinate. mPositions must not be
            // empty here.
            BitmapDescriptor currentMarker = getBitmapDescriptor(R.drawable.ic_green_flag);
            LatLng startLatLng = new LatLng(mPositions.get(0).getLatitude(), mPositions.get(0).getLongitude());
            MarkerOptions currentLocationMarker = new MarkerOptions()
                    .position(startLatLng)
                    .title("Current Location")
                    .snippet("Thinking of finding some thing...")
                    .icon(currentMarker)
                    .anchor(0.2f, 0.86f);
            mMap.addMarker(currentLocationMarker);

            BitmapDescriptor toLocation = getBitmapDescriptor(R.drawable.ic_black_flag);
            LatLng endLatLng = new LatLng(mPositions.get(mPositions.size()-1).getLatitude(), mPositions.get(mPositions.size()-1).getLongitude());
            MarkerOptions destinationLocationMarker = new MarkerOptions()
                    .position(endLatLng)
                    .title("Current Location")
                    .snippet("Thinking of finding some thing...")
                    .icon(toLocation)
                    .anchor(0.2f, 0.86f);
            mMap.addMarker(destinationLocationMarker);

            int padding;
            // Same fit as the marker branch: full width, 70% of the height, padding of 20% of the
            // width.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
            padding = (int) (width * 0.2); // offset from edges of the map 20% of screen

            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                mMap.animateCamera(update, 500, null);
            } catch (Exception e2) {
                Log.e("MOSSOS APP", "No elements. Exception building builder: " + e2.getMessage());
            }
        }
    }

    /**
     * Draws the vector drawable onto an ARGB_8888 bitmap at its intrinsic size, because
     * BitmapDescriptorFactory takes bitmaps. The cast throws if the resource is not a
     * VectorDrawable.
     */
    private BitmapDescriptor getBitmapDescriptor(int id) {
        VectorDrawable vectorDrawable = (VectorDrawable) getResources().getDrawable(id, null);
        int h = vectorDrawable.getIntrinsicHeight();
        int w = vectorDrawable.getIntrinsicWidth();
        vectorDrawable.setBounds(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
    }
}
