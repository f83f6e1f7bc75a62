/*
 * Shows one tracked device's details and lets the user change its per-device settings. newInstance
 * stores the device ID in the fragment arguments. onCreate turns that ID into the trackable model
 * and schedules a reverse-geocoding lookup. onCreateView fills the text fields, restores the saved
 * checkbox states and wires the checkboxes. Ticking or unticking pursuit saves the settings, then
 * posts a start or stop request; if the server refuses or the call fails, the checkbox is flipped
 * back and saved again so screen and storage agree.
 */
package com.evvivik.m2maplicaciones.mossos.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.model.GenericResponseDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaPursuitRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrackableDetailFragment extends Fragment {
    /**
     * Key shared by newInstance, which writes the ID, and onCreate, which reads it back; both
     * sides must use the same key.
     */
    private static final String ARG_TRACKABLE_ID = "trackable_id";
    /**
     * Set once in onCreate and read afterwards by onCreateView, the checkbox listeners, the
     * geocoding thread and the network callbacks.
     */
    private LocalizaTrackableDataModel mTrackable;
    TextView mTrackableNameTextView;
    TextView mGPSDateTextView;
    TextView mLatitudeLongitudeTextView;
    TextView mTrackableBatteryVoltageTextView;
    TextView mLocationTextView;
    TextView mSpeedTextView;
    TextView mSatellitesTextView;
    CheckBox mShowDeviceCheckBox;
    CheckBox mPursuitDeviceCheckBox;
/**
 * Static, so one Retrofit instance is shared by every instance of this fragment. Whichever of
 * startPursuit or stopPursuit runs first builds it, and the base URL is read from resources at
 * that moment.
 */
private static Retrofit retrofit;
    CheckBox mCenterDeviceCheckBox;

    /*****************************************************************************
     * Pursuit Mode management functions
     *****************************************************************************/

    private void startPursuit(long DeviceID) {
        // Lazy build: this branch only runs when no request has been sent yet. The 100 second
        // connect and read timeouts mean a slow server can leave the checkbox in its optimistic
        // state for that long before a callback reverts it.
        if (retrofit==null) {
            Log.i("MOSSOS APP", "Creamos retrofit");
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(getString(R.string.rest_api_base_url))
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create());

            retrofit = builder.build();
        }

        // Retrofit builds a proxy for the API interface; the call below is a POST defined there.
        LocalizaApiService client = retrofit.create(LocalizaApiService.class);
        final Activity activity = getActivity();    // The answer may come once the screen is left
        LocalizaPursuitRequestDataModel pursuitRequestDataModel = new LocalizaPursuitRequestDataModel();
        pursuitRequestDataModel.setDeviceID(DeviceID);
        // The token is read from the login singleton when the request is built and sent as a
        // Bearer authorization header.
        Call<GenericResponseDataModel> call =
                client.postStartPursuitTrackable("Bearer " + LocalizaLoginDataModelSingleton.get().getToken(), pursuitRequestDataModel);

        // enqueue sends the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, which is why they can touch the checkbox and show toasts
        // directly.
        call.enqueue(new Callback<GenericResponseDataModel>() {
            @Override
            public void onResponse(Call<GenericResponseDataModel> call, Response<GenericResponseDataModel> response) {
                // There are three outcomes. An HTTP 2xx with result true keeps the checkbox
                // ticked. A 2xx with result false, or a non-2xx status, unticks it. A transport
                // failure goes to onFailure, which also unticks it.
                if (response.isSuccessful()) {
                    if (response.body().isResult() == true) {
                        Toast.makeText(activity, activity.getString(R.string.pursuit_started), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(activity,"Problems enabling Pursuit Mode",Toast.LENGTH_LONG).show();
                        // The click listener already saved pursuit as on before sending the
                        // request, so the revert must be saved too, or the stored flag would stay
                        // on. The same final flag (true) as the pursuit listener is passed.
                        mPursuitDeviceCheckBox.setChecked(false);
                        Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(), true);
                    }
                } else {
                    mPursuitDeviceCheckBox.setChecked(false);
                    Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),true);
                    Log.e("MOSSOS APP","Error en solicitud: "+response.errorBody().toString());
                    Toast.makeText(activity,"Problems enabling Pursuit Mode",Toast.LENGTH_LONG).show();
                    try {
                        super.finalize();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericResponseDataModel> call, Throwable t) {
                // Runs when no HTTP response could be used, for example on a network error or
                // timeout.
                Toast.makeText(activity,"Problems enabling Pursuit Mode for device", Toast.LENGTH_LONG).show();
                Log.e("MOSSOS APP",t.toString());
                mPursuitDeviceCheckBox.setChecked(false);
                Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),true);
            }
        });

    }

    /**
     * Mirror of startPursuit: same lazy Retrofit setup and the same error paths, but it posts the
     * stop request, and a failed stop puts the checkbox back to ticked.
     */
    private void stopPursuit(long DeviceID) {
        if (retrofit==null) {
            Log.i("MOSSOS APP", "Creamos retrofit");
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS).build();
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(getString(R.string.rest_api_base_url))
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }

        LocalizaApiService client = retrofit.create(LocalizaApiService.class);
        final Activity activity = getActivity();    // The answer may come once the screen is left
        LocalizaPursuitRequestDataModel pursuitRequestDataModel = new LocalizaPursuitRequestDataModel();
        pursuitRequestDataModel.setDeviceID(DeviceID);
        Call<GenericResponseDataModel> call =
                client.postStopPursuitTrackable("Bearer " + LocalizaLoginDataModelSingleton.get().getToken(), pursuitRequestDataModel);

        call.enqueue(new Callback<GenericResponseDataModel>() {
            @Override
            public void onResponse(Call<GenericResponseDataModel> call, Response<GenericResponseDataModel> response) {
                if (response.isSuccessful()) {
                    if (response.body().isResult() == true) {
                        Toast.makeText(activity, "Pursuit stopped", Toast.LENGTH_LONG).show();
                    }else {
                        Log.e("MOSSOS APP","Error en solicitud, resp es false");
                        Toast.makeText(activity,"Problems disabling Pursuit Mode",Toast.LENGTH_LONG).show();
                        // The user had unticked the box to stop pursuit, so a refused stop
                        // restores the ticked state and saves it.
                        mPursuitDeviceCheckBox.setChecked(true);
                        Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(), true);
                    }
                } else {
                    mPursuitDeviceCheckBox.setChecked(true);
                    Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),true);
                    Log.e("MOSSOS APP","Error en solicitud: "+response.errorBody().toString());
                    Toast.makeText(activity,"Problems disabling Pursuit Mode",Toast.LENGTH_LONG).show();
                    try {
                        super.finalize();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<GenericResponseDataModel> call, Throwable t) {
                Log.e("MOSSOS APP",t.toString());
                Toast.makeText(activity,"Problems disabling Pursuit Mode",Toast.LENGTH_LONG).show();
                mPursuitDeviceCheckBox.setChecked(true);
                Utils.saveDeviceSettings(activity, mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),true);
            }
        });

    }

    /**
     * Reads the three stored flags for this device ID and applies them to the checkboxes.
     * setChecked does not fire an OnClickListener, so restoring state here, or reverting it in the
     * callbacks, never sends a new pursuit request.
     */
    private void loadDeviceSettings(long DeviceID) {
        boolean center = Utils.shouldCenterDevice(getActivity(), DeviceID);
        boolean show = Utils.shouldShowDevice(getActivity(), DeviceID);
        boolean pursuit = Utils.shouldPursuitDevice(getActivity(), DeviceID);
        mCenterDeviceCheckBox.setChecked(center);
        mShowDeviceCheckBox.setChecked(show);
        mPursuitDeviceCheckBox.setChecked(pursuit);
    }

    /*****************************************************************************
     * Fragment functions override
     *****************************************************************************/

    public static TrackableDetailFragment newInstance(long trackableID) {
        // The ID is boxed to a Long and stored as a Serializable; onCreate casts it back to a
        // long.
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRACKABLE_ID, trackableID);
        TrackableDetailFragment fragment = new TrackableDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reverse-geocodes the trackable's latitude and longitude to at most one address and writes
     * that address's first line into mLocationTextView. The Context is captured before the thread
     * starts so the background code does not call into the fragment for it.
     */
    public void getLocation(){
        final Context context = getContext();
        // The geocoder may look the address up on the network: not on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                    // A maximum of one result is requested. If the geocoder throws, for example
                    // when its service is unavailable, the catch below only prints the trace and
                    // the location text stays as the layout set it.
                    final List<Address> addresses = geocoder.getFromLocation(mTrackable.getLatitude(), mTrackable.getLongitude(), 1);

                    // Views may only be changed on the UI thread, so the result is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (addresses.isEmpty()) {
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            } else {
                                if (addresses.size() > 0) {
                                    // Only the first address line of the first result is shown.
                                    mLocationTextView.setText(addresses.get(0).getAddressLine(0));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unboxes the Long written by newInstance, so the fragment must be created through
        // newInstance; otherwise getArguments() has no entry.
        long trackableID = (long)getArguments().getSerializable(ARG_TRACKABLE_ID);
        // Resolves the ID to the model held by the list singleton; the rest of the fragment reads
        // the device from this one object.
        mTrackable = LocalizaTrackableListDataModel.get(getActivity())
                .getLocalizaTrackableDataModel(trackableID);
        // A Handler created here uses the current thread's looper, so getLocation is started from
        // the main thread 1000 ms later. The address it finds is written into mLocationTextView,
        // which onCreateView assigns.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getLocation();
            }

        }, 1000L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_trackable_detail, container, false);

        mTrackableNameTextView = (TextView)v.findViewById(R.id.textViewTrackableName);
        mGPSDateTextView = (TextView)v.findViewById(R.id.textViewGPSDate);
        mLatitudeLongitudeTextView = (TextView)v.findViewById(R.id.textViewLatitudeLongitude);
        mTrackableBatteryVoltageTextView = (TextView)v.findViewById(R.id.textViewBatteryVoltage);
        mLocationTextView = (TextView)v.findViewById(R.id.textViewLocation);
        mSpeedTextView = (TextView)v.findViewById(R.id.textViewSpeed);
        mSatellitesTextView = (TextView)v.findViewById(R.id.textViewSatellites);
        mShowDeviceCheckBox = (CheckBox)v.findViewById(R.id.checkBoxShowDevice);
        // The show and center listeners only save settings and pass false as the last flag; only
        // the pursuit listener passes true and contacts the server.
        mShowDeviceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.saveDeviceSettings(getActivity(), mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(), false);
            }
        });
        mPursuitDeviceCheckBox = (CheckBox)v.findViewById(R.id.checkBoxPursuitDevice);
        mPursuitDeviceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved before the request, so storage first holds the requested
                // state. The start and stop callbacks overwrite it if the server refuses or the
                // call fails.
                Utils.saveDeviceSettings(getActivity(), mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),true);
                if (mPursuitDeviceCheckBox.isChecked()) {
                    startPursuit(mTrackable.getDeviceID());
                } else {
                    stopPursuit(mTrackable.getDeviceID());
                }
            }
        });
        mCenterDeviceCheckBox = (CheckBox)v.findViewById(R.id.checkBoxCenterDevice);
        mCenterDeviceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.saveDeviceSettings(getActivity(), mTrackable.getDeviceID(), mCenterDeviceCheckBox.isChecked(), mShowDeviceCheckBox.isChecked(), mPursuitDeviceCheckBox.isChecked(),false);
            }
        });
        // Each field has its own try block, so a getter or formatter that throws only replaces
        // that field with "---" and the other fields still show.
        try {
            mTrackableNameTextView.setText(mTrackable.getName());
        }
        catch (Exception ex) {
            mTrackableNameTextView.setText("---");
        }
        try {
            mGPSDateTextView.setText(Utils.getFriendlyDate(mTrackable.getDateTime()));
        }
        catch (Exception ex) {
            mGPSDateTextView.setText("---");
        }
        try {
            mLatitudeLongitudeTextView.setText("Lat."+mTrackable.getLatitude()+" Long."+mTrackable.getLongitude());
        }
        catch (Exception ex) {
            mLatitudeLongitudeTextView.setText("---");
        }
        try {
            int batteryLevel = mTrackable.getDeviceBatteryLevel();
            // The battery level value is shown as a percentage, as is, without scaling.
            mTrackableBatteryVoltageTextView.setText(String.valueOf(batteryLevel)+"%");
        }
        catch (Exception ex) {
            mTrackableBatteryVoltageTextView.setText("---");
        }
        try {
            // For example, 3 satellites gives 3*20 = 60%, and 7 satellites gives 140, which
            // Math.min caps at 100%.
            int gpsSignal = Math.min(mTrackable.getGpsSignal()*20, 100);    //5 satellites or more is full signal
            mSatellitesTextView.setText(String.valueOf(gpsSignal)+"%");
        }
        catch (Exception ex) {
            mSatellitesTextView.setText("---");
        }
        try {
            // The speed value is concatenated as is, followed by the unit.
            mSpeedTextView.setText(mTrackable.getSpeed()+" Km/h");
        }
        catch (Exception ex) {
            mSpeedTextView.setText("---");
        }

        // If loading the settings throws, the checkboxes keep the states defined in the layout.
        try {
            // Mostrar check marks de configuración guardada
            loadDeviceSettings(mTrackable.getDeviceID());
        }
        catch (Exception ex) {
        }

        // The returned view becomes the fragment's root; the listeners above hold references to
        // its checkboxes.
        return v;
    }

}
