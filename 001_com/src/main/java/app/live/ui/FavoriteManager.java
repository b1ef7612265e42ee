/*
 * Keeps favorite channels as a JSON array of key strings in the "FAVORITE" preference store,
 * newest first, plus a list of channel objects resolved from those keys through ChannelManager.
 * init must run before the other methods, since it sets the store, the serializer and both lists.
 * addFavorite and removeFavorite edit the keys, write the whole array back and rebuild the list. A
 * key matches a channel when its part before the first colon equals the channel's pid.
 */
package app.live.ui;

import android.content.Context;
import android.text.TextUtils;

import api.live.Channel;

import app.channel.ChannelUtil;
import app.channel.ChannelManager;
import app.util.PinDaoKeys;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
	private PrefStore prefs;
	/**
	 * Rebuilt from favoriteKeys in key order; getFavorites returns this same list, so callers see
	 * later rebuilds.
	 */
	private List<Channel.PinDao> favorites;
	private ArrayList<String> favoriteKeys;
	private Context context;
	private Gson serializer;

	public static FavoriteManager getInstance() {
		return instance;
	}

	/**
	 * Built eagerly, but its fields stay null until init.
	 */
	private static FavoriteManager instance = new FavoriteManager();

	public void addFavorite(Channel.PinDao channel) {
		// Duplicates are checked against the resolved channel list and the stored keys.
		if (channel == null || ChannelUtil.isExcluded(channel) || favorites.contains(channel) || isFavorite(channel)) {
			return;
		} else {
			// Inserted at index 0 so the newest favorite comes first; the full array is rewritten
			// each time.
			String key = PinDaoKeys.toKey(channel);
			try {
				favoriteKeys.add(0, key);
				String jsonArray = serializer.toJson(favoriteKeys);
				prefs.putString("FAVORITE_SET_KEY_NEW2", jsonArray);
				rebuildFavorites();
			} catch (Exception e) {
			}
		}
	}

	public List<Channel.PinDao> getFavorites() {
		return favorites;
	}


	public void init(Context ctx) {
		context = ctx;
		prefs = new PrefStore(ctx, "FAVORITE");
		// 从存储中加载收藏列表
		favorites = new ArrayList<>();
		serializer = new Gson();
		try {
			String jsonArray = prefs.getString("FAVORITE_SET_KEY_NEW2");
			// A missing or malformed value leaves favoriteKeys null, which becomes an empty list
			// below.
			favoriteKeys = serializer.fromJson(jsonArray, ArrayList.class);
		} catch (Exception e) {
		}
		if (null == favoriteKeys) {
			favoriteKeys = new ArrayList<>();
		}

		rebuildFavorites();
	}

	public boolean isFavorite(Channel.PinDao channel) {
		if (channel == null) return false;

		if (null != favoriteKeys && !favoriteKeys.isEmpty()) {
			for (String channelKey : favoriteKeys) {
				if (TextUtils.isEmpty(channelKey)) {
					continue;
				}
				String[] splits = channelKey.split(":");
				if (splits != null && splits.length > 0 && channel.getPid().equals(splits[0])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when context is unset or ChannelManager has no visible groups, leaving
	 * favorites empty until the next rebuild; keys whose pid no longer resolves are kept but left
	 * out.
	 */
	private synchronized boolean rebuildFavorites() {
		favorites.clear();
		if (context == null || favorites == null) return false;
		List<Channel.PGroup> groups = ChannelManager.getInstance().getVisibleGroups();
		if (groups == null || groups.isEmpty()) return false;
		if (favoriteKeys == null || favoriteKeys.size() <= 0) return true;
		for (String channelKey : favoriteKeys) {
			if (TextUtils.isEmpty(channelKey)) {
				continue;
			}
			String[] splits = channelKey.split(":");
			if (splits != null && splits.length > 0) {
				Channel.PinDao channel = ChannelManager.getInstance().findPinByPid(splits[0]);
				if (channel == null) {
					continue;
				}
				favorites.add(channel);
			}
		}
		return true;
	}

	public void removeFavorite(Channel.PinDao channel) {
		if (channel == null) {
			return;
		}

		try {
			if (favoriteKeys != null && !favoriteKeys.isEmpty()) {
				// Scans from the end and stops at the first match, so one key is removed per call;
				// the array is saved even when nothing matched.
				for (int i = favoriteKeys.size() - 1; i >= 0; i--) {
					String channelKey = favoriteKeys.get(i);
					if (TextUtils.isEmpty(channelKey)) {
						continue;
					}
					String[] splits = channelKey.split(":");
					if (splits != null && splits.length > 0 && channel.getPid().equals(splits[0])) {
						favoriteKeys.remove(channelKey);
						break;
					}
				}
			}
		}catch (Throwable t){

		}
		
		String jsonArray = serializer.toJson(favoriteKeys);
		prefs.putString("FAVORITE_SET_KEY_NEW2", jsonArray);
		rebuildFavorites();
	}
}
