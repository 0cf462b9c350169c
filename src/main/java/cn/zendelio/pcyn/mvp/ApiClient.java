/*
 * Builds the Retrofit service for the server on top of a single shared OkHttp client.
 */
package cn.zendelio.pcyn.mvp;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import utils.Constant;

public class ApiClient {
    /**
     * One client serves every service and the APK download, so they share its connection pool and
     * threads.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    /** A client for the server at Constant.HOST as it is now; replies arrive on the main thread. */
    public static Api create() {
        // Constant.HOST is read on each call, so presenters created after it changes use the new
        // host. Retrofit requires this base URL to end in "/".
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(Constant.HOST)
                .client(CLIENT)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
}
