/*
 * Keeps one WebSocket connection to Config.SOCKET_URL alive and turns its incoming JSON into
 * listener callbacks. init builds the shared instance, connects, and starts a daemon timer that
 * retries connect while the connected flag is false. The flag is set in onOpen and cleared in
 * onClosing and onFailure, which also update the main menu's online indicator on the UI thread. On
 * open, a connection message carrying the owned user id is sent first. Each text or binary frame
 * is parsed by handleMsg into three message classes and routed by its type field to the single
 * registered OnWebsocketListener.
 */
package com.jalvivo.smarthome.services;

import android.content.Context;
import android.util.Log;

import com.jalvivo.smarthome.MainActivity;
import com.jalvivo.smarthome.message.DataInitialConnection;
import com.jalvivo.smarthome.message.Message;
import com.jalvivo.smarthome.message.MessageConnectionDevice;
import com.jalvivo.smarthome.message.MessageControlResponse;
import com.jalvivo.smarthome.message.MessageInitialConnection;
import com.jalvivo.smarthome.message.MessageStatusDevice;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Prefs;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class VGSocket {

    /**
     * Most members read and write this shared instance rather than the object they are called on.
     */
    private static VGSocket instance;
    /**
     * Set to true only in onOpen and back to false in onClosing and onFailure; sending and
     * reconnecting both depend on it.
     */
    public boolean connected = false;

    private WebSocket ws;
    private OkHttpClient client;
    private Context mContext;
    private Timer mTimer;
    private TimerTask reconnectTask;

    public interface OnWebsocketListener {
        void onUpdateDevice(MessageStatusDevice message);

        void onControlResponse(MessageControlResponse response);

        void onUpdateConnection(MessageConnectionDevice response);
    }

    private OnWebsocketListener mOnWebsocketListener;

    public void init(Context context) {
        // A fresh instance replaces the old one, so a listener set before init is dropped and must
        // be set again.
        instance = new VGSocket();
        instance.mContext = context;
        instance.connect();
        instance.runKeepConnectThread();
    }

    public static VGSocket getInstance() {

        if (instance == null) {
            // Created without a context or a connection; nothing connects until init or connect is
            // called.
            instance = new VGSocket();
        }
        return instance;
    }

    public void setOnWebsocketListener(
            OnWebsocketListener onWebsocketListener) {
        // Only one listener is kept; a new call replaces the previous one.
        instance.mOnWebsocketListener = onWebsocketListener;
    }

    public void connect() {

        // Skipped while the socket is open.
        if (!instance.connected) {

            Log.d("VGSocket", "connect");

            // A new client with a 3-second connect timeout is built on each attempt.
            client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(Config.SOCKET_URL).build();
            VGWebSocketListener listener = new VGWebSocketListener();

            instance.ws = instance.client.newWebSocket(request, listener);
            instance.client.dispatcher().executorService().shutdown();
        }
    }

    public void sendConnectMessage() {

        MessageInitialConnection msg = new MessageInitialConnection();
        msg.setType(Message.TYPE_CONNECTION);
        DataInitialConnection data = new DataInitialConnection();
        data.setUserId(Prefs.getOwnedUser());
        msg.setData(data);

        // Sent through sendMessage, so it is dropped if the socket is not open; onOpen calls it
        // right after setting connected.
        instance.sendMessage(new Gson().toJson(msg));
    }

    public void sendMessage(String msg) {
        // Messages are sent only on an open socket; otherwise they are logged and dropped, with no
        // queue or retry.
        if (instance.ws != null && instance.connected) {
            Log.d("VGSocket", "Send msg: " + msg);
            instance.ws.send(msg);
        } else if (instance.ws != null && !instance.connected) {
            Log.d("VGSocket", "socket disconnect");
        } else {
            Log.d("VGSocket", "socket null: " + ws);
        }
    }

    private void handleMsg(String msg) {
        MessageConnectionDevice msgConnect = null;
        MessageStatusDevice msgDevice = null;
        MessageControlResponse msgControlResponse = null;

        // connection
        try {
            // Gson fills only the fields each class declares, so one text can parse into all three
            // classes; the type checks below pick which callbacks fire.
            msgConnect = new Gson().fromJson(msg,
                    MessageConnectionDevice.class);
        } catch (Exception e) {
            Log.d("VGSocket", "Format msg connection json error: " + e.getMessage());
        }

        // update device
        try {
            msgDevice = new Gson().fromJson(msg,
                    MessageStatusDevice.class);
        } catch (Exception e) {
            Log.d("VGSocket", "Format msg update device json error: " + e.getMessage());
        }

        // Control response
        try {
            msgControlResponse = new Gson().fromJson(msg,
                    MessageControlResponse.class);
        } catch (Exception e) {
            Log.d("VGSocket", "Format msg control resonse json error: " + e.getMessage());
        }

        if (msgConnect != null
                && Message.TYPE_CONNECTION_UPDATED.equals(msgConnect.getType())
                && instance.mOnWebsocketListener != null) {
            instance.mOnWebsocketListener.onUpdateConnection(msgConnect);

        }

        // Device updates are forwarded only for the online and enable properties; updates for
        // other properties stop here.
        if (msgDevice != null && Message.TYPE_DEVICE_UPDATED.equals(msgDevice.getType())
                && (Config.PROPERTY_ONLINE.equals(msgDevice.getDataStatusDevice().getProperty())
                        || Config.ENABLE_PROPERTY.equals(msgDevice.getDataStatusDevice().getProperty()))
                && instance.mOnWebsocketListener != null) {
            instance.mOnWebsocketListener.onUpdateDevice(msgDevice);

        }

        if (msgControlResponse != null && Message.TYPE_CONTROL_RESPONSE.equals(msgControlResponse.getType())
                   && instance.mOnWebsocketListener != null) {
               instance.mOnWebsocketListener.onControlResponse(msgControlResponse);
        }

    }

    /**
     * Errors from connect are logged, and the next timer tick tries again.
     */
    public void checkAndReconnect() {
        if (!instance.connected) {
            try {
                instance.connect();
                Log.d("VGSocket", "reconnect");
            } catch (Exception e) {
                Log.d("VGSocket", "reconnect error: " + e.getMessage());
            }
        }
    }

    private void updateStatus(final boolean isOnline) {

        // mContext is cast to MainActivity, so init must be given that activity; without a context
        // the status update is skipped.
        if (instance != null && instance.mContext != null) {
            ((MainActivity) instance.mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) instance.mContext).getMainMenu().setStatus(isOnline);
                }
            });
        }
    }

    private final class VGWebSocketListener extends WebSocketListener {
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {

            Log.d("VGSocket", "onOpen");

            instance.connected = true;
            instance.updateStatus(true);
            instance.sendConnectMessage();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {

            Log.d("VGSocket", "Receiving : " + text);
            instance.handleMsg(text);

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

            String message = new String(bytes.toByteArray());

            Log.d("VGSocket", "Message : " + message);

            instance.handleMsg(message);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {

            // Answers the server's close with code 1000, the WebSocket normal-closure code, before
            // marking the socket as down.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);

            Log.d("VGSocket", "Closing : " + code + " / " + reason);
            instance.connected = false;
            instance.updateStatus(false);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {

            Log.d("VGSocket", "Error : " + t.getMessage());
            // Clearing the flag lets the timer's next checkAndReconnect open a new socket.
            instance.connected = false;
            instance.updateStatus(false);
        }

    }

    private void runKeepConnectThread() {

        if (instance.mTimer == null) {

            // A daemon timer, so it does not keep the process alive; it is created once per
            // instance.
            instance.mTimer = new Timer("reconnect", true);
            newTask();
            // The first check runs 30 s after init, then every 10 s at a fixed rate; for example,
            // a socket dropped at 45 s is retried at the 50 s tick.
            instance.mTimer.scheduleAtFixedRate(reconnectTask, 30000, 10000);
        }
    }

    private void newTask() {

        // The task is made once and reused by the one timer.
        if (instance.reconnectTask == null) {

            instance.reconnectTask = new TimerTask() {

                @Override
                public void run() {
                    Log.d("VGSocket", "run thread reconect");
                    instance.checkAndReconnect();
                }
            };
        }
    }

}
