package app.util;

import app.base.common.BaseBindingFragment;

/**
 * The channel panel's hold on the sound of the player behind it: the panel registers itself, and
 * its shop, sign-in and ad screens silence the player while the panel is on screen. The mute lasts
 * only while the panel shows, so the sound comes back when it closes.
 */
public class PlayerControlManager {
    private static final PlayerControlManager instance = new PlayerControlManager();
    private BaseBindingFragment<?> panel;

    public static PlayerControlManager getInstance() {
        return instance;
    }

    public void register(BaseBindingFragment<?> panel) {
        this.panel = panel;
    }

    public void muteSound() {
        setMuted(panel != null && panel.isShowing());
    }

    public void restoreSound() {
        setMuted(false);
    }

    private void setMuted(boolean muted) {
        if (panel != null && panel.livePlayController != null) {
            panel.livePlayController.setAudioMuted(muted);
        }
    }
}
