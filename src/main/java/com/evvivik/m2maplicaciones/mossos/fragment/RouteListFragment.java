/*
 * Lists one trackable's routes for today and opens a route's map on tap. Each time the view is
 * created, it posts the device id and today's start and end strings, with the login token as a
 * Bearer header. It then fills the RecyclerView from the reply and also stores the list in
 * LocalizaRouteListDataModel. RouteHolder shows each route's time span and builds the
 * RouteMapActivity intent from the route id and this fragment's trackable id.
 */
package com.evvivik.m2maplicaciones.mossos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.activity.RouteMapActivity;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteListDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaRouteListRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.model.Utils;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Este fragment muestra las rutas de hoy de un objetivo
 */
public class RouteListFragment extends Fragment {

    private static final String ARG_TRACKABLE_ID = "trackable_id";

    private RecyclerView mRouteRecyclerView;
    private long mTrackableID;

    /**
     * Static and separate from the LoginActivity instance; it is built on the first fetch and
     * reused by every later instance of this fragment.
     */
    private static Retrofit retrofit = null;

    /**
     * The id is boxed into a Long and stored as Serializable, and onCreate casts it back, so this
     * factory must be used or onCreate fails on null arguments.
     */
    public static RouteListFragment newInstance(long trackableID) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TRACKABLE_ID, trackableID);
        RouteListFragment fragment = new RouteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("MOSSOS APP", "RouteListFragment - onCreate");
        super.onCreate(savedInstanceState);
        mTrackableID = (long) getArguments().getSerializable(ARG_TRACKABLE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_list, container, false);

        mRouteRecyclerView = (RecyclerView) view.findViewById(R.id.route_recycler_view);
        mRouteRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Runs on every view creation, such as a return from the back stack, so the list is
        // fetched again each time.
        connectAndGetApiData();

        return view;
    }

    public void connectAndGetApiData() {
        if (retrofit == null) {
            Log.i("MOSSOS APP", "Creamos retrofit");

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
        LocalizaRouteListRequestDataModel model = new LocalizaRouteListRequestDataModel();
        model.setDeviceID(mTrackableID);
        // The window sent runs from today's start to today's end, as strings built by Utils.
        model.setStartDateTime(Utils.getTodayStartStr());
        model.setEndDateTime(Utils.getTodayEndStr());

        // Reads the token that login stored in LocalizaLoginDataModelSingleton, so a login must
        // have set it first.
        apiService.postRouteList("Bearer " + LocalizaLoginDataModelSingleton.get().getToken(), model).enqueue(new Callback<List<LocalizaRouteDataModel>>() {
            @Override
            public void onResponse(Call<List<LocalizaRouteDataModel>> call, Response<List<LocalizaRouteDataModel>> response) {
                // A null body, as from a non-2xx status, leaves the list as it was.
                if (response.body() != null) {
                    // Saves the same list in the model tied to the activity's context before
                    // showing it.
                    LocalizaRouteListDataModel.get(getActivity()).setLocalizaRouteList(response.body());
                    mRouteRecyclerView.setAdapter(new RouteAdapter(response.body()));
                    Log.i("MOSSOS APP", "Route List Data received: " + response.body().size());
                }
            }

            // Failures are only logged, and the list stays as it was.
            @Override
            public void onFailure(Call<List<LocalizaRouteDataModel>> call, Throwable t) {
                Log.e("MOSSOS APP", t.toString());
            }
        });
    }

    private class RouteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTimeTextView;
        private LocalizaRouteDataModel mRoute;

        public RouteHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.list_item_route, parent, false));

            itemView.setOnClickListener(this);
            mTimeTextView = (TextView) itemView.findViewById(R.id.text_view_route_time);
        }

        /**
         * Shows the span as "start - end", each part formatted by Utils.getFriendlyDate with
         * false.
         */
        public void bind(LocalizaRouteDataModel route) {
            mRoute = route;
            mTimeTextView.setText(Utils.getFriendlyDate(mRoute.getStartDateTime(), false) + " - "
                    + Utils.getFriendlyDate(mRoute.getEndDateTime(), false));
        }

        @Override
        public void onClick(View view) {
            // mRoute is set in bind, which the adapter calls before a holder is shown.
            Intent intent = RouteMapActivity.newIntent(getActivity(), mRoute.getRouteID(), mTrackableID);
            startActivity(intent);
        }
    }

    private class RouteAdapter extends RecyclerView.Adapter<RouteHolder> {

        /**
         * Keeps the response list itself, and position indexes it directly.
         */
        private List<LocalizaRouteDataModel> mRoutes;

        public RouteAdapter(List<LocalizaRouteDataModel> routes) {
            mRoutes = routes;
        }

        @NonNull
        @Override
        public RouteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RouteHolder(LayoutInflater.from(getActivity()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RouteHolder routeHolder, int position) {
            routeHolder.bind(mRoutes.get(position));
        }

        @Override
        public int getItemCount() {
            return mRoutes.size();
        }
    }
}
