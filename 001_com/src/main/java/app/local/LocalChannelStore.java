/*
 * Keeps the user's self-built channels in a process-wide store backed by the preferences file
 * LOCAL_CHANNELS. The whole list lives there as one Base64 string of a serialized Channel.PGroup
 * under the key channels. getChannels loads that string lazily into an in-memory list, and
 * findChannel searches that list. saveChannels replaces both the memory copy and the stored
 * string. requestQrCode stands apart from the list: it fetches the scan address from the backend
 * and reports it through QrCallback.
 */
package app.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import okhttp3.Call;
import okhttp3.Response;

import api.ApiManager;
import api.HttpRequestHelper;
import api.live.Channel;

import app.live.ui.AppRuntime;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The self-built channels, kept as one serialized group in the app's preferences.
 */
public class LocalChannelStore {
    /**
     * Created on the first getInstance and cleared by release; both go through the class lock.
     */
    private static LocalChannelStore instance;
    private final SharedPreferences prefs;
    private List<Channel.PinDao> channels;

    public interface QrCallback {
        void onResult(String url);
    }

    private LocalChannelStore(Context context) {
        // Uses the application context, so the singleton does not hold the caller's context.
        prefs = context.getApplicationContext().getSharedPreferences("LOCAL_CHANNELS", Context.MODE_PRIVATE);
    }

    public static synchronized LocalChannelStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalChannelStore(context);
        }
        return instance;
    }

    /**
     * Decoded once per instance; malformed Base64 or protobuf data is swallowed and leaves an
     * empty list. Callers get the cached list itself, not a copy.
     */
    public synchronized List<Channel.PinDao> getChannels() {
        if (channels == null) {
            channels = new ArrayList<>();
            String saved = prefs.getString("channels", "");
            if (!TextUtils.isEmpty(saved)) {
                try {
                    channels.addAll(Channel.PGroup.parseFrom(Base64.decode(saved, Base64.DEFAULT)).getPsList());
                } catch (Exception ignored) {
                }
            }
        }
        return channels;
    }

    /**
     * Returns the first channel with an equal pid, or null when none matches.
     */
    public Channel.PinDao findChannel(String pid) {
        for (Channel.PinDao pin : getChannels()) {
            if (TextUtils.equals(pin.getPid(), pid)) {
                return pin;
            }
        }
        return null;
    }

    public synchronized void saveChannels(List<Channel.PinDao> list) {
        // The cache gets its own copy, so later changes to the caller's list do not reach it;
        // apply writes the preference asynchronously.
        channels = new ArrayList<>(list);
        byte[] bytes = Channel.PGroup.newBuilder().addAllPs(list).build().toByteArray();
        prefs.edit().putString("channels", Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
    }

    /**
     * Asks the backend for the address that the user scans to add self-built channels, and hands
     * it over on the main thread; a failed request hands over nothing.
     */
    public void requestQrCode(final QrCallback callback) {
        HttpRequestHelper.enqueue(ApiManager.getInstance().qrIpRequest(), new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    // Expects a body shaped as {"data":{"url":...}}. A missing field or non-JSON
                    // text throws a RuntimeException that is swallowed, so the callback never
                    // runs.
                    final String url = JsonParser.parseString(r.body().string()).getAsJsonObject()
                            .getAsJsonObject("data").get("url").getAsString();
                    AppRuntime.getInstance().post(() -> callback.onResult(url));
                } catch (RuntimeException ignored) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Drops the shared instance; the next getInstance reads the store afresh.
     */
    public void release() {
        synchronized (LocalChannelStore.class) {
            // The cached list goes with the instance, so the next getInstance decodes the
            // preference again.
            instance = null;
        }
    }
}
