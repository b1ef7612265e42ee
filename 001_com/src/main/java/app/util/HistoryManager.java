/*
 * Keeps the played channels, newest first and at most 20, in a shared CopyOnWriteArrayList. add
 * moves a replayed channel to the front rather than listing it twice.
 */
package app.util;

import api.live.Channel;

import app.channel.ChannelUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channels played in this session, the latest first.
 */
public class HistoryManager {
    private static final int MAX = 20;
    private static final HistoryManager instance = new HistoryManager();
    private final List<Channel.PinDao> history = new CopyOnWriteArrayList<>();

    public static HistoryManager getInstance() {
        return instance;
    }

    public List<Channel.PinDao> getHistory() {
        return history;
    }

    public void add(Channel.PinDao pin) {
        // The loop iterates a snapshot, which lets entries be removed inside it.
        for (Channel.PinDao p : history) {
            if (ChannelUtil.isSameChannel(p, pin)) {
                history.remove(p);
            }
        }
        history.add(0, pin);
        // At most one entry past MAX can exist here: with 21 entries, index 20, the oldest, is the
        // one removed.
        if (history.size() > MAX) {
            history.remove(MAX);
        }
    }
}
