package app.live.main.player;

/**
 * Events of the video view's media player, whichever decoder plays (Android's MediaPlayer or
 * ijkplayer). what/extra are the player's own codes.
 */
public interface MediaEventListener {
    void onPrepared();

    boolean onInfo(int what, int extra);

    boolean onError(int what, int extra);

    void onCompletion();

    void onSeekComplete();
}
