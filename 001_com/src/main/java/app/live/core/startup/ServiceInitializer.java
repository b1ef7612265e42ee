package app.live.core.startup;

import android.app.Service;

import app.live.core.player.PlaybackControl;
import app.live.media.view.LiveVideoView;

import com.norrovex.base.remote.RemotePlayHost;
import com.quatetec.tvsdk.plugin.PluginManager;

/**
 * Builds what a play service needs before the plug-in plays in it: a PlaybackControl over a
 * LiveVideoView of the service, the view's player events going to that control, and
 * RemotePlayHost (the host class the service names to the plug-in) pointed at it.
 */
public class ServiceInitializer {
    private final Service service;

    public ServiceInitializer(Service service) {
        this.service = service;
    }

    public void start() {
        PlaybackControl playBack = new PlaybackControl(service.getApplicationContext(), null);
        LiveVideoView videoView = new LiveVideoView(service, playBack.getPlayerType(), playBack.getDecodeType(),
                PluginManager.getNeedRefreshRender());
        videoView.setOnPreparedListener(playBack);
        videoView.setOnInfoListener(playBack);
        videoView.setOnErrorListener(playBack);
        videoView.setOnCompletionListener(playBack);
        videoView.setOnSeekCompleteListener(playBack);
        playBack.setVideoView(videoView);
        RemotePlayHost.setPlayBack(playBack);
    }
}
