/*
 * Base for presenters. It holds the page as view and its own Api, and wraps Retrofit calls so that
 * each ends in exactly one ok or fail callback, followed by the optional finish, all on the main
 * thread.
 */
package cn.zendelio.pcyn.mvp.presenter;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.zendelio.pcyn.mvp.Api;
import cn.zendelio.pcyn.mvp.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasePresenter<V> {
    protected final V view;
    protected final Api api;
    /**
     * Lets subclasses post to the main thread from their own worker threads.
     */
    protected final Handler main = new Handler(Looper.getMainLooper());

    public BasePresenter(V view) {
        this.view = view;
        this.api = ApiClient.create();
    }

    public interface Reply<T> {
        void on(T t);
    }

    /** ok or fail on the main thread, then finish (if any). */
    protected <T> void enqueue(Call<T> call, Reply<T> ok, Reply<String> fail, Runnable finish) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // A non-2xx status or an empty body is a failure that carries only the HTTP code,
                // for example "HTTP 500". A 200 reply with an error in Msg still goes to ok.
                if (response.isSuccessful() && response.body() != null) {
                    ok.on(response.body());
                } else {
                    fail.on("Máy chủ trả về lỗi: HTTP " + response.code());
                }
                if (finish != null) {
                    finish.run();
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                fail.on("Lỗi kết nối máy chủ: " + t.getMessage());
                if (finish != null) {
                    finish.run();
                }
            }
        });
    }

    /** A JSON body from key, value, key, value... */
    protected static Map<String, String> body(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // Pairs each key with the value after it, so body("AppCode", "a", "Version", "1.2")
            // gives {AppCode=a, Version=1.2}. A repeated key keeps its last value, and an odd
            // count throws.
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
