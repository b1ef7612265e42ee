/*
 * Decides whether a channel is currently inside an offline window, using a list that is fetched
 * over HTTP and stored in the singleton. fetchOfflineList replaces offlineList asynchronously when
 * a request succeeds. Until the first successful parse, and whenever the channel or its pid is
 * missing, isChannelOffline answers false. A failed request or a failed parse keeps the previous
 * list.
 */
package app.live.ui;

import android.text.TextUtils;

import api.live.Channel;
import api.live.Offline;

import net.ellazo.ApiConfig;
import net.ellazo.HttpClient;
import net.ellazo.ProtoCodec;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class OfflineManager {

    private static OfflineManager instance;
    private Offline.OfflineList offlineList = null;

    public static OfflineManager getInstance() {
        if (null == instance) {
            synchronized (OfflineManager.class) {
                if (null == instance) {
                    instance = new OfflineManager();
                }
            }
        }

        return instance;
    }

    public boolean isChannelOffline(Channel.PinDao channel) {
        if (channel == null || offlineList == null) {
            return false;
        }

        String pid = channel.getPid();
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        List<Offline.OfflineInfo> offlineInfoList = offlineList.getListList();

        if (offlineInfoList == null || offlineInfoList.isEmpty()) {
            return false;
        }

        for (Offline.OfflineInfo info : offlineInfoList) {
            if (info == null) {
                continue;
            }

            List<String> pIds = info.getPIdsList();

            if (pIds == null || pIds.isEmpty()) {
                continue;
            }

            // One entry that lists the pid and covers the current server time is enough. Windows
            // are given in seconds, so a start of 100 and an end of 200 cover 100000 ms up to, but
            // not including, 200000 ms.
            if (pIds.contains(pid)) {
                long begin = info.getStart() * 1000L;
                long end = info.getEnd() * 1000L;

                long now = ServerClock.getInstance().getServerTime();
                if (now >= begin && now < end) {
                    return true;
                }
            }
        }

        return false;
    }

    public void fetchOfflineList() {
        HttpClient.enqueue(ApiConfig.getInstance().buildOfflineRequest(), new HttpClient.ResponseCallback() {

            @Override
            public void onSuccess(Call call, Response res) {
                try {
                    // The field is replaced only after parsing succeeds, so readers see either the
                    // old list or the new one.
                    offlineList = ProtoCodec.parseResponse(Offline.OfflineList.class, res.body().bytes());
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

        });
    }

}
