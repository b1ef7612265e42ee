package app.live.core.stats;

/**
 * The place a sign-in or payment was started from, kept for the purchase that follows.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker();
    private String source = "";

    public static EventTracker getInstance() {
        return instance;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
