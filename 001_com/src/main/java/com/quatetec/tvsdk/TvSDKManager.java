/*
 * Checks four named plugins for upgrades in parallel and hands the collected results to a
 * listener. update only picks the thread: off the main looper it runs loadUpgrades on the caller,
 * on the main looper it queues it on TaskExecutor. loadUpgrades first configures the upgrader from
 * PluginUpgrader.getInstance() and the report flag, then builds one Callable per plugin and blocks
 * in invokeAll until all finish. Null results and failed checks are dropped, so the listener can
 * get fewer than four entries or an empty list.
 */
package com.quatetec.tvsdk;

import android.content.Context;
import android.os.Looper;

import api.app.Upgrade;

import core.internal.engine.upgrade.PluginUpgrader;
import core.internal.engine.util.GroupTypeChecks;
import core.internal.engine.util.ReportFlags;
import core.internal.engine.util.TaskExecutor;

import com.quatetec.tvsdk.api.SDKUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TvSDKManager {

    /**
     * Defers one checkUpgrade call for target until an executor runs the task; all tasks share the
     * same upgrader and context.
     */
    public static Callable<Upgrade.UpgradeInfo> createUpgradeTask(final PluginUpgrader upgrader, final Context context, final String target){
        return new Callable<Upgrade.UpgradeInfo>() {
            @Override
            public Upgrade.UpgradeInfo call() {
                return upgrader.checkUpgrade(context,target);
            }
        };
    }

    public static void loadUpgrades(final Context context, final String serverUrl,
                                     Map<String,String> extraParams,boolean isForceUpdate,
                                     final SDKUpdateListener listener) {
        GroupTypeChecks.init(context);
        PluginUpgrader pluginUpgrader = PluginUpgrader.getInstance();
        // Settings go onto the upgrader before any task exists, so every parallel check sees the
        // same force flag and server parameters.
        pluginUpgrader.setForceUpdate(isForceUpdate);
        pluginUpgrader.setServerParams(serverUrl,extraParams);

        // Reporting is switched on exactly when a forced update is requested.
        ReportFlags.setEnabled(isForceUpdate);
        //并行检查各插件更新
        List<Callable<Upgrade.UpgradeInfo>> updateTasks=new ArrayList<>();
        updateTasks.add(createUpgradeTask(pluginUpgrader,context,"vaci_plugin"));
        updateTasks.add(createUpgradeTask(pluginUpgrader,context,"vaci_epg"));
        updateTasks.add(createUpgradeTask(pluginUpgrader,context,"vaci_pp"));
        updateTasks.add(createUpgradeTask(pluginUpgrader,context,"vaci_tvcore"));
        List<Future<Upgrade.UpgradeInfo>> futures=null;

        try {
            // invokeAll returns only after every task has completed or thrown; if invokeAll itself
            // throws, futures stays null and the listener receives an empty list.
            futures= Executors.newCachedThreadPool().invokeAll(updateTasks);
        }catch (Throwable e){
            e.printStackTrace();
        }

        List<Upgrade.UpgradeInfo> upgradeInfo = new ArrayList<>();

        if (futures != null && !futures.isEmpty()) {
            for (Future<Upgrade.UpgradeInfo> future : futures) {
                try {
                    // Every future is already done after invokeAll; get rethrows a task's
                    // exception, caught below so only that plugin is skipped, e.g. vaci_epg
                    // returning null and vaci_pp throwing leaves two entries.
                    if (future.isDone() && future.get() != null) {
                        upgradeInfo.add(future.get());
                    }
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        // The listener runs on whichever thread executed loadUpgrades, the caller's or a
        // TaskExecutor thread.
        if(listener!=null){
            listener.onResult(upgradeInfo);
        }
    }

    public static void update(final Context context,final String serverUrl,
                               Map<String,String> extraParams,boolean isForceUpdate,
                               final SDKUpdateListener updateListener) {
        //非主线程直接执行,主线程交给线程池执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A thread without a looper has myLooper null, which also differs from the main
            // looper, so it runs the blocking check directly.
            TvSDKManager.loadUpgrades(context, serverUrl,extraParams,isForceUpdate,updateListener);
        }else{
            // Moves the blocking invokeAll off the main thread.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TvSDKManager.loadUpgrades(context, serverUrl,extraParams,isForceUpdate,updateListener);
                }
            });
        }

    }




}
