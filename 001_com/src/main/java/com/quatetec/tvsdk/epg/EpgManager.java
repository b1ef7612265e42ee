/*
 * Loads the vaci_epg plugin file into an EpgBridge and answers EPG queries through it, either
 * asynchronously with a callback or synchronously. init must run first: it creates pluginInvoker,
 * extracts the plugin file when absent and initializes the bridge, reporting the code through
 * InitCallback. Async requests check their arguments, then EpgRequestTask queries on a
 * TaskExecutor thread and notifyResult maps the answer to one callback. pluginInvoker is the state
 * every path shares.
 */
package com.quatetec.tvsdk.epg;

import android.content.Context;
import android.text.TextUtils;

import core.internal.engine.epg.EpgBridge;
import core.internal.engine.upgrade.PluginUpgrader;
import core.internal.engine.util.TaskExecutor;

import com.quatetec.tvsdk.api.InitCallback;
import com.quatetec.tvsdk.utils.TvSDKLogger;

import java.io.File;

/**
 * epg查询代理管理
 */

public class EpgManager {
    /**
     * Null until init runs; before that async requests end in onFail and getSynEpg returns "".
     */
    public EpgBridge pluginInvoker;
    public static final String TAG=EpgManager.class.getSimpleName();
    public static final EpgManager INSTANCE=new EpgManager();

    public static EpgManager getInstance(){
        return  INSTANCE;
    }

    /**
     * A null or empty result becomes onFail with IllegalStateException, any other string goes to
     * onSuccess; with a null callback the result is dropped.
     */
    public final void notifyResult(String result,EpgLoaderCallback callback) {

        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(result)) {
            callback.onFail(new IllegalStateException("epg content is null"));
        } else {
            callback.onSuccess(result);
        }
    }

    /**
     * 异步获取epg
     */
    public void getEpg(String channelId,String date, EpgLoaderCallback callback){
        // Bad arguments fail at once on the caller's thread without queuing a task.
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(date)){
            if(callback!=null){
                callback.onFail(new IllegalArgumentException("channelId/date is null..."));
            }
            return;
        }
        // The callback later fires on the executor thread, not the caller's.
        TaskExecutor.getInstance().execute(new EpgRequestTask(channelId,date,callback));
    }

    public class EpgRequestTask implements Runnable{
        public final String channelId;
        public final String date;
        public final EpgLoaderCallback callback;

        public EpgRequestTask(String channelId, String date, EpgLoaderCallback callback) {
            this.channelId = channelId;
            this.date = date;
            this.callback = callback;
        }

        @Override
        public void run() {

            String result=null;
            // init has not run: passing the null result through notifyResult yields onFail.
            if(pluginInvoker==null){
                TvSDKLogger.i("EpgManager getEpg mPluginInvoker is null...");
                notifyResult(result,callback);
                return;
            }
            TvSDKLogger.i("EpgManager getEpg request, channelId:"+channelId+",date:"+date);
            result= pluginInvoker.queryEpg(channelId,date);
            TvSDKLogger.i("EpgManager getEpg request result:"+result);
            notifyResult(result,callback);
        }
    }

    public String getSynEpg(String channelId,String date){
        try {
            // Any Throwable, including the NullPointerException when init has not run, is logged
            // and "" returned; a null from queryEpg is returned unchanged.
            return pluginInvoker.queryEpg(channelId,date);
        }catch (Throwable e){
            TvSDKLogger.e(TAG,"EpgManager getSynEpg",e);
        }
        return "";
    }



    public void init(final Context context, boolean debug, boolean needPxy, InitCallback initCallback){
        // Each init call replaces any earlier bridge with a fresh one.
        pluginInvoker = new EpgBridge();
        PluginUpgrader pluginUpgrader = PluginUpgrader.getInstance();
        File dexFile = pluginUpgrader.getPluginFile(context,"vaci_epg");
        TvSDKLogger.i("epg dexFile exists: "+dexFile.exists());
        // Extraction is tried only when the file is missing; its result is just logged, and the
        // exists check below decides.
        if(!dexFile.exists()){
            boolean extractResult = pluginUpgrader.extractPlugin(context,dexFile,"vaci_epg");
            TvSDKLogger.i("epg dexFile extractResult: "+ extractResult);
        }
        if(dexFile.exists()){
            int initResult = pluginInvoker.init(context,dexFile);
            TvSDKLogger.i("epg dexFile initResult: "+ initResult);
            // Proxy and debug flags are set only after a successful init code of 0; other codes
            // reach the callback with "err".
            if(initResult== 0){
                pluginInvoker.setProxyBlock(needPxy);
                pluginInvoker.setDebug(debug);
            }
            if(initCallback!=null){
                initCallback.onResult(initResult,initResult== 0?"ok":"err");
            }
        }else{
            TvSDKLogger.i("epg dexFile invalid...");
            if(initCallback!=null){
                // -1 means the plugin file is still missing after extraction.
                initCallback.onResult(-1,"epg dexFile invalid...");
            }
        }

    }

}
