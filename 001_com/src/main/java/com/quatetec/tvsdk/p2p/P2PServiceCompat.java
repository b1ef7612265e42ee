/*
 * Same lifecycle as P2PService: onCreate builds the core, the first onBind starts it, shutdown or
 * onDestroy stops it and clears the flag. It uses its own binder class and its own static
 * p2pStarted, so its started state is tracked apart from P2PService's.
 */
package com.quatetec.tvsdk.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import core.internal.client.aidl.P2PRemote;
import core.internal.engine.p2p.P2PCore;

public class P2PServiceCompat extends Service {


    public P2PCore core;
    /**
     * Static, so it outlives one instance; a new instance sees true only if the core was never
     * stopped.
     */
    public volatile static boolean p2pStarted=false;
    public class P2PCompatBinder extends P2PRemote.Stub {
        @Override
        public void prepare() {

        }

        @Override
        public void play(String channel) {
            core.playUrl(channel);
        }

        @Override
        public void seekTo(long millisecond) {
            core.seekTo(millisecond);
        }

        @Override
        public String query(String action) {
            return core.query(action);
        }

        @Override
        public void shutdown() {
            // Resetting the flag lets a later onBind start the core again and keeps onDestroy from
            // stopping it twice.
            core.stop();
            p2pStarted=false;
            P2PServiceCompat.this.stopSelf();;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Plugin","P2PServiceCompat onBind");
        P2PCompatBinder binder=new P2PCompatBinder();
        // Starts the core only on the first bind while the flag is clear.
        if(!p2pStarted){
            Log.i("Plugin","P2PServiceCompat Init p2p service");
            core.start();
            p2pStarted=true;
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("Plugin","P2PServiceCompat onCreate");
        super.onCreate();
        core=new P2PCore(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i("Plugin","P2PServiceCompat onDestroy");
        // Skips stop when shutdown already stopped the core.
        if(p2pStarted){
            core.stop();
            p2pStarted=false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Plugin","P2PServiceCompat onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("Plugin","P2PServiceCompat onUnbind");
        return super.onUnbind(intent);
    }
}
