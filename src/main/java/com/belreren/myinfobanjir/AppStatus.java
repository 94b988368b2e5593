/*
 * Answers two connectivity questions through one shared instance: whether the device has an active
 * network, and whether the configured server host answers a reachability probe. getInstance stores
 * the application context in a static field that isOnline needs, so getInstance must be called
 * first. Both checks write the same connected field and return it.
 */
package com.belreren.myinfobanjir;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class AppStatus
{
    private static AppStatus instance = new AppStatus();
    static Context context;
    ConnectivityManager connectivityManager;

    boolean connected = false;
    /**
     * Read from the system property infobanjir.server.host when it is set, otherwise the built-in
     * default is used.
     */
    final String host = System.getProperty("infobanjir.server.host", "10.9.80.201");
    final int port = 80;
    final int timeout = 30000;
    private Socket socket;

    public static AppStatus getInstance(Context ctx)
    {
        // The application context is stored rather than the caller's, so the static field does not
        // keep an activity alive.
        context = ctx.getApplicationContext();
        return instance;
    }


    public boolean isOnline()
    {
        try
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // True only when there is an active network that is both available and connected; a
            // null NetworkInfo means there is no active network.
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            Log.i("Network Available ?", "availability = " + connected);

        }
        catch (Exception ex)
        {
            System.out.println("CheckConnectivity Exception: " + ex.getMessage());
            Log.e("Network Not Available", ex.getMessage());
        }

        // If an exception was thrown, connected keeps the value left by the previous check.
        return connected;
    }

    public boolean isServerAvailable()
    {
        // Reset first, so a probe that throws or times out reports false.
        connected = false;
        try
        {
            // isReachable blocks for up to timeout (30000 ms), and network calls are not allowed
            // on the main thread, so the probe runs on its own thread, which is waited for.
            Thread probe = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connected = InetAddress.getByName(host).isReachable(timeout);
                    } catch (IOException e) {
                        Log.e("Server Unavailable", e.getMessage());
                    }
                }
            });
            probe.start();
            // join blocks the caller until the probe ends, up to the 30000 ms timeout plus the
            // name lookup. It also makes the probe's write to connected visible on this thread.
            probe.join();
        } catch (Exception ex) {
            Log.i("Exception", ex.getMessage());
        }

        Log.i("Server Available ?", "Availability = " + connected);

        return connected;
    }

}
