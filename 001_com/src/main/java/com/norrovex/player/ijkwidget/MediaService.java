package com.norrovex.player.ijkwidget;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

/**
 * A bound service that plays channels for its client: the client binds, takes the service from the
 * binder and asks it to open a channel, switch channels, and tell what it plays and with which
 * player.
 */
public abstract class MediaService extends Service {

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MediaBinder();
    }

    /** The channels the client may list; null for none. */
    public abstract List<String> getDisplayChannelList();

    public abstract String getCurrentPlayChannelId();

    /** The player to start with: 0 Android's MediaPlayer, 1 ijkplayer. */
    public abstract int getInitPlayer();

    /** Plays the channel played last. */
    public abstract void openChannel();

    public abstract void switchChannelByNumber(String id);
}
