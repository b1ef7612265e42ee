/*
 * Bound Android service exposing a P2PCore to clients through the P2PRemote binder. onCreate
 * builds the core from the application context; the first onBind while p2pStarted is false starts
 * it and later binds reuse it. shutdown or onDestroy stops the core and clears the flag. Binder
 * calls forward directly to the core, except prepare, which does nothing.
 */
package com.quatetec.tvsdk.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import core.internal.client.aidl.P2PRemote;
import core.internal.engine.p2p.P2PCore;

public class P2PService extends Service {


    public P2PCore core;
    /**
     * Static and set after the first start, so onBind starts core at most once per service
     * instance; cleared when core is stopped.
     */
    public volatile static boolean p2pStarted = false;

    /**
     * Each onBind creates a new binder, but all of them drive the same core field.
     */
    public class P2PBinder extends P2PRemote.Stub {
        @Override
        public void play(String channel) {
            core.playUrl(channel);
        }

        @Override
        public void prepare(){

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
            // Clearing the flag keeps onDestroy from stopping the core again and lets a later
            // onBind restart it; stopSelf then ends the service.
            core.stop();
            p2pStarted=false;
            P2PService.this.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Plugin","P2PService onBind");
        P2PBinder binder=new P2PBinder();
        if(!p2pStarted){
            Log.i("Plugin","P2PService Init p2p service");
            core.start();
            p2pStarted=true;
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i("Plugin","P2PService onCreate");
        super.onCreate();
        // Built here because Android calls onCreate before onBind, so core exists when onBind
        // starts it.
        core=new P2PCore(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i("Plugin","P2PService onDestroy");
        // Stops only a core that was started and not already stopped by shutdown.
        if(p2pStarted){
            core.stop();
            p2pStarted=false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Plugin","P2PService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("Plugin","P2PService onUnbind");
        return super.onUnbind(intent);
    }
}
