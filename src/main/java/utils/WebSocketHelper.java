/*
 * Opens one WebSocket when the service is created and closes it when the service is destroyed.
 * Messages made only of digits are forwarded to Constant.globalHandler as message codes; any other
 * text is only logged.
 */
package utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.zendelio.pcyn.mvp.ApiClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketHelper {

    /** Keeps a WebSocket to the server (Constant.HOST + "ws") and hands each number it sends to Constant.globalHandler. */
    public static class WebSocketService extends Service {
        private WebSocket socket;

        @Override
        public void onCreate() {
            super.onCreate();
            // A base starting with http becomes ws and one starting with https becomes wss, then
            // "ws" is appended; Constant.HOST is read once per service start.
            String url = Constant.HOST.replaceFirst("^http", "ws") + "ws";
            LogCat.e("WebSocket->" + url);
            socket = ApiClient.CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogCat.e("WebSocket message->" + text);
                    // Read once into a local, so the null check and the send use the same handler.
                    Handler handler = Constant.globalHandler;
                    if (handler != null && text.trim().matches("\\d+")) {
                        // The number becomes the message's what; a digit string beyond int range
                        // makes parseInt throw.
                        handler.sendEmptyMessage(Integer.parseInt(text.trim()));
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LogCat.e("WebSocket failure->" + t.getMessage());
                }
            });
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so the service cannot be bound, only started.
            return null;
        }

        @Override
        public void onDestroy() {
            // Code 1000 is the normal WebSocket closure.
            socket.close(1000, null);
            super.onDestroy();
        }
    }
}
