/*
 * Start screen that reads the login and password fields and posts them to the Localiza REST API
 * through Retrofit. On success it stores the response in LocalizaLoginDataModelSingleton and opens
 * the trackable list. The Retrofit instance is static and built on the first tap, so later taps
 * and later instances of this activity reuse it.
 */
package com.evvivik.m2maplicaciones.mossos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvivik.m2maplicaciones.mossos.R;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModel;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginRequestDataModel;
import com.evvivik.m2maplicaciones.mossos.rest.LocalizaApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// The app's start: logs in to Localiza, then opens the trackable list
public class LoginActivity extends Activity {

    private EditText mLoginEditText;
    private EditText mPasswordEditText;

    /**
     * Static, so it outlives the activity; the base URL, client and converter are fixed when it is
     * first built.
     */
    private static Retrofit retrofit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginEditText = (EditText) findViewById(R.id.login);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        if (retrofit == null) {
            Log.i("MOSSOS APP", "Creamos retrofit");

            // Connecting and reading may each wait up to 100 seconds before the call fails and
            // onFailure runs.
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
        LocalizaLoginRequestDataModel loginRequestDataModel = new LocalizaLoginRequestDataModel();
        loginRequestDataModel.setUserLogin(mLoginEditText.getText().toString());
        loginRequestDataModel.setPassword(mPasswordEditText.getText().toString());

        // enqueue runs the call off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so they may touch views and start activities.
        apiService.postLogin(loginRequestDataModel).enqueue(new Callback<LocalizaLoginDataModel>() {
            @Override
            public void onResponse(Call<LocalizaLoginDataModel> call, Response<LocalizaLoginDataModel> response) {
                // body() is null for a non-2xx status or an empty body, and a parsed body with
                // Result false also counts as a failed login.
                if (response.body() != null && response.body().isResult()) {
                    // Stored before the next screen starts, because later requests read the token
                    // from this singleton.
                    LocalizaLoginDataModelSingleton.set(response.body());
                    startActivity(TrackableListActivity.newIntent(LoginActivity.this));
                } else {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LocalizaLoginDataModel> call, Throwable t) {
                // Reached for network errors and for bodies the Gson converter cannot parse, not
                // for HTTP error statuses.
                Log.e("MOSSOS APP", t.toString());
                Toast.makeText(LoginActivity.this, "Problems connecting to Localiza", Toast.LENGTH_LONG).show();
            }
        });
    }
}
