/*
 * Shows the logged-in user's trackables in a scrolling list, fetched from a REST service and
 * narrowed as the user types in the search box. Each view creation calls updateUI, which runs
 * connectAndGetApiData. That method builds one shared Retrofit if needed, shows a spinner and
 * queues a call that carries the login token. A successful body goes into the shared trackable
 * list model and is referenced by mTrackables. It is then copied into mRecycledTrackables, the
 * list the adapter actually displays. A failure waits ten seconds and fetches again if the
 * fragment is still attached.
 */
package com.evvivik.m2maplicaciones.mossos.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.activity.GlobalMapActivity;
import com.evvivik.m2maplicaciones.mossos.activity.LocalizaBottomNavigationActivity;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaTrackableListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrackableListFragment extends Fragment {

    private RecyclerView mTrackableRecyclerView;
    /**
     * Stays null until the first successful response creates it, so onCreateView sets a null
     * adapter on a fresh fragment and the search listener has to check it.
     */
    private TrackableAdapter mAdapter;
    private LinearLayout movieButtons;

    /**
     * Static, so one Retrofit instance is shared by every instance of this fragment and is built
     * only on the first fetch.
     */
    private static Retrofit retrofit = null;
    /**
     * Handed to Handler.postDelayed, so the unit is milliseconds.
     */
    private static final int mRetryInterval = 10000;    //10 seconds

    /**
     * The most recent queued request, kept so onDestroy can cancel it; each fetch overwrites it.
     */
    private Call<List<LocalizaTrackableDataModel>> mCall;
    /**
     * Spinner of the latest fetch, reached from onDestroy; the callbacks close their own local
     * reference instead.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Full, unfiltered result of the last successful fetch and the source that filter copies from;
     * it is the same list object held by the shared trackable list model.
     */
    List<LocalizaTrackableDataModel> mTrackables;
    /**
     * Filtered copy of mTrackables and the very list object the adapter holds, so clearing or
     * refilling it changes what the RecyclerView shows once notified.
     */
    List<LocalizaTrackableDataModel> mRecycledTrackables;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.v("MOSSOS APP","TrackableListFragment - onCreate");
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search and map items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        Log.v("MOSSOS APP","TrackableListFragment - onCreateView");

        View view = inflater.inflate(R.layout.fragment_trackable_list, container, false);

        mTrackableRecyclerView =
                (RecyclerView) view.findViewById(R.id.trackable_recycler_view);

        mTrackableRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTrackableRecyclerView.setAdapter(mAdapter);    // The trackables already received, if the view is made again

        // Every time the view is rebuilt, the list is fetched again and a new spinner is shown.
        updateUI();

        return view;
    }

    @Override
    public void onResume(){
        Log.v("MOSSOS APP","TrackableListFragment - onResume");

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCall and mProgressDialog are set together in connectAndGetApiData, so a non-null call
        // means a dialog exists. If Retrofit reports the cancel through onFailure, the delayed
        // retry there is skipped because isAdded is false by then.
        if (mCall != null) {
            mCall.cancel();
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_trackable_list, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Filtering happens on every keystroke. Submit only logs, and it returns true to mark the
        // event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("MOSSOS APP", "QueryTextSubmit: " + s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("MOSSOS APP","QueryTextChange: " + s);
                // Typing before the first successful fetch does nothing, because the adapter does
                // not exist yet.
                if (mAdapter != null) {
                    mAdapter.filter(s);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // view_all_trackables opens GlobalMapActivity with the given string argument. Any other
        // item goes to the base class, which returns false unless it handles it.
        switch (item.getItemId()) {
            case R.id.view_all_trackables:

                Intent intent = GlobalMapActivity.newIntent(getContext(), "hola");
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Single refresh entry point, called from onCreateView and from the delayed retry in
     * onFailure.
     */
    private void updateUI() {

        connectAndGetApiData();
    }

    public void connectAndGetApiData(){

        new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request newRequest  = chain.request().newBuilder()
                                .addHeader("Authorization", "Bearer " + LocalizaLoginDataModelSingleton.get().getToken())
                                .build();
                        return chain.proceed(newRequest);
                    }
                });

            // The base URL comes from a string resource, and both timeouts are 100 seconds. A
            // stalled server can therefore keep the spinner up for that long before onFailure
            // schedules a retry.
            if (retrofit==null) {

                Log.i("MOSSOS APP","Creamos retrofit");

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS).build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.rest_api_base_url))
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            LocalizaApiService apiService = retrofit.create(LocalizaApiService.class);

            // A new spinner is made for each fetch, including every retry. The final local copy is
            // what the callbacks close, while the field lets onDestroy reach the latest one.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMax(100);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setTitle("");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            mProgressDialog = progressDialog;

            // The token is read from the login singleton at call time, so each fetch and retry
            // sends whatever token is current; a null token would be sent as the text "Bearer
            // null".
            mCall = apiService.getTrackableList("Bearer " + LocalizaLoginDataModelSingleton.get().getToken());
            mCall.enqueue(new Callback<List<LocalizaTrackableDataModel>>() {

                @Override
                public void onResponse(Call<List<LocalizaTrackableDataModel>> call, retrofit2.Response<List<LocalizaTrackableDataModel>> response) {

                    // Retrofit on Android runs enqueue callbacks on the main thread, so the
                    // adapter and views are updated directly here.
                    LocalizaTrackableListDataModel trackableListDataModel = LocalizaTrackableListDataModel.get(getActivity());

                    Log.i("MOSSOS APP","TrackableList Body: " + response.body());
                    // Retrofit gives a null body for a non-2xx response, and also for an empty
                    // one. In that case the list stays as it was and only the dialog is closed.
                    if (response.body() != null) {

                            trackableListDataModel.setLocalizaTrackableList(response.body());
                            mTrackables = trackableListDataModel.getLocalizaTrackableList();

                            if (mRecycledTrackables == null){
                                mRecycledTrackables = new ArrayList<>();
                            }
                            // Copying instead of aliasing keeps mTrackables whole when filter
                            // clears and refills mRecycledTrackables. For example, 5 received
                            // items give 5 rows; a search matching 2 leaves mTrackables at 5, so
                            // clearing the search can restore all of them.
                            mRecycledTrackables.clear();
                            mRecycledTrackables.addAll(mTrackables);

                            // The first response wraps mRecycledTrackables in a new adapter, and
                            // later responses reuse that adapter. The field keeps the same list
                            // object, so the assignment in the else branch keeps the reference and
                            // notifyDataSetChanged redraws the new contents.
                            if (mAdapter == null){
                                mAdapter = new TrackableAdapter(mRecycledTrackables);
                                mTrackableRecyclerView.setAdapter(mAdapter);
                            } else {
                                Log.i("MOSSOS APP","TrackableListFragment - connectAndGetApiData. notifyDataSetChanged");
                                mAdapter.mLocalizaTrackableList = mRecycledTrackables;
                                mAdapter.notifyDataSetChanged();
                            }
                            Log.i("MOSSOS APP","Data received: " + mTrackables.size());
                    }

                    // Runs whether or not a body arrived, so the spinner closes on every response.
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<List<LocalizaTrackableDataModel>> call, Throwable t) {
                    Log.e("MOSSOS APP",t.toString());
                    // The retry shows its own dialog
                    progressDialog.cancel();
                    // new Handler() binds to the current thread's looper, which is the main thread
                    // in this callback, so the retry runs there after mRetryInterval ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the fragment leaves its activity, getString and getActivity in
                            // the fetch would fail, so the retry is skipped then.
                            if (isAdded()) {
                                updateUI();
                            }
                        }
                    }, mRetryInterval);

                }


            });
    }

    /**
     * Card for one trackable. bind fills it and remembers the trackable, and onClick opens the
     * detail screen for that trackable, so bind must have run before a click is handled.
     */
    private class TrackableHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mNameTextView;
        private TextView mDateTextView;
        private TextView mSpeedTextView;
        private ImageView mSignalImageView;
        private ImageView mMovementOrNot;
        private LocalizaTrackableDataModel mTrackable;

        public TrackableHolder (LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.list_item_cardview_trackable, parent, false));

            itemView.setOnClickListener(this);

            mNameTextView =
                    (TextView) itemView.findViewById(R.id.text_view_trackable_name);
            mDateTextView =
                    (TextView) itemView.findViewById(R.id.text_view_trackable_date);
            mSignalImageView =
                    (ImageView) itemView.findViewById(R.id.image_view_gps_signal);
            mMovementOrNot =
                    (ImageView) itemView.findViewById(R.id.image_view_trackable_icon);

        }

        public void bind(LocalizaTrackableDataModel trackable) {

            this.mTrackable = trackable;

            mNameTextView.setText(this.mTrackable.getName());

            mDateTextView.setText(Utils.getFriendlyDate(this.mTrackable.getDateTime()));

            mSignalImageView.setImageResource(Utils.getSignalImage(mTrackable));

            // Any positive speed shows the movement drawable; zero or a negative value shows the
            // other one. For example, 0.0 gives p_blue and 0.1 gives movement.
            if (this.mTrackable.getSpeed() > 0) {
                mMovementOrNot.setImageResource(R.drawable.movement);
            } else {
                mMovementOrNot.setImageResource(R.drawable.p_blue);
            }
        }

        @Override
        public void onClick(View view) {

            // The next screen receives the bound trackable's device ID and name.
            Intent intent = LocalizaBottomNavigationActivity.
                    newIntent(getActivity(), mTrackable.getDeviceID(), mTrackable.getName());
            startActivity(intent);
        }
    }

    /**
     * Displays the list it was given without copying it, so edits to mRecycledTrackables become
     * visible after a notifyDataSetChanged.
     */
    private class TrackableAdapter extends RecyclerView.Adapter<TrackableHolder> {

        private List<LocalizaTrackableDataModel> mLocalizaTrackableList;

        public TrackableAdapter(List<LocalizaTrackableDataModel> localizaTrackableList) {
            mLocalizaTrackableList = localizaTrackableList;
        }

        @NonNull
        @Override
        public TrackableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            return new TrackableHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackableHolder trackableHolder, int position) {

            // RecyclerView asks only for positions below the count getItemCount reported from this
            // same list.
            LocalizaTrackableDataModel localizaTrackableDataModel = mLocalizaTrackableList.get(position);
            trackableHolder.bind(localizaTrackableDataModel);
        }

        @Override
        public int getItemCount() {
            return mLocalizaTrackableList.size();
        }

        // Keeps the trackables whose name or date contains the text
        public void filter(String charText) {
            // Matching ignores case under the device locale, so the text "Van" becomes "van" and
            // matches a name "White VAN". Empty text restores every item of mTrackables.
            charText = charText.toLowerCase(Locale.getDefault());
            mRecycledTrackables.clear();
            if (charText.length() == 0) {
                mRecycledTrackables.addAll(mTrackables);
            }
            else
            {
                for (LocalizaTrackableDataModel trackable : mTrackables)
                {
                    // && binds tighter than ||, so this reads as (name non-null and contains the
                    // text) or (date non-null and contains the text). A null name or date fails
                    // only its own side instead of throwing.
                    if (trackable.getName() != null
                            && trackable.getName().toLowerCase(Locale.getDefault()).contains(charText)
                            || trackable.getDateTime() != null
                            && trackable.getDateTime().toLowerCase(Locale.getDefault()).contains(charText)) {
                        mRecycledTrackables.add(trackable);
                    }
                }
            }
            // The adapter's list is mRecycledTrackables itself, so this redraw shows the filtered
            // rows.
            notifyDataSetChanged();
        }

    }
}
