/*
 * Keeps the user's favorite channels as "pid:name" keys, stored as a JSON array under one key in
 * the "FAVORITE" PrefStore, plus a list of the matching channel objects. init must run first,
 * since it creates the store, the Gson instance and both lists, and every other method uses them.
 * Each change writes the key list and then calls reloadFavorites. That call rebuilds favorites by
 * looking up each key's pid in ChannelManager's current channels. A key whose channel is not found
 * stays in the key list but is absent from favorites.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import api.live.Channel;
import app.live.ui.PrefStore;

import app.channel.ChannelManager;
import app.channel.ChannelUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
    /**
     * Created eagerly, but its fields stay null until init is called.
     */
    public static FavoriteManager INSTANCE = new FavoriteManager();
    public List<Channel.PinDao> favorites;

    public ArrayList<String> favoriteKeys;
    public Context context;
    public Gson gson;

    public PrefStore store;

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    /**
     * New keys go to index 0. A pin already present by pid or excluded by ChannelUtil is ignored,
     * and exceptions during the save are swallowed.
     */
    public void addFavorite(Channel.PinDao pinDao){
        if(pinDao != null && !ChannelUtil.isExcluded(pinDao) && !favorites.contains(pinDao) && !isFavorite(pinDao)){
            String key = PinDaoKeys.toKey(pinDao);
            try {
                favoriteKeys.add(0, key);
                String value = gson.toJson(favoriteKeys);
                store.putString("FAVORITE_SET_KEY_NEW2", value);
                reloadFavorites(); // 重新添加到 favorites 中
            }catch (Exception e){
            }
        }
    }

    /**
     * store.clear() empties the whole "FAVORITE" store, not only the key list entry.
     */
    public void clearFavorites() {
        if (favorites != null) {
            favorites.clear();
        }
        if (favoriteKeys != null) {
            favoriteKeys.clear();
        }
        // 同时清空本地存储
        if (store != null) {
            store.clear();

        }
    }

    public List<Channel.PinDao> getFavorites() {
        return favorites;
    }

    public void init(Context context) {
        this.context = context;
        store = new PrefStore(context, "FAVORITE");
        favorites = new ArrayList<>();
        gson = new Gson();
        try {
            String obj2 = store.getString("FAVORITE_SET_KEY_NEW2");
            // Gson yields a raw ArrayList whose elements are Strings for a stored array of
            // strings. A missing value parses to null and is replaced by an empty list below.
            favoriteKeys = gson.fromJson(obj2, ArrayList.class);
        }catch (Exception e){
        }
        if(favoriteKeys == null){
            favoriteKeys = new ArrayList<>();
        }
        reloadFavorites();
    }

    /**
     * Only the pid before the first colon is compared, so a channel whose name changed still
     * counts as a favorite.
     */
    public boolean isFavorite(Channel.PinDao pinDao){
        if(pinDao == null){
            return false;
        }
        if (favoriteKeys == null || favoriteKeys.isEmpty()) {
            return false;
        }
        for (String key : favoriteKeys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String[] keyParams = key.split(":");
            if(keyParams != null && keyParams.length > 0){
                if(pinDao.getPid().equals(keyParams[0])){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent rebuilds do not interleave on the list. It returns false with an
     * empty list when there is no context or no visible groups. Otherwise it returns true, with
     * favorites in key-list order.
     */
    public final synchronized boolean reloadFavorites() {
        favorites.clear();
        if (context == null || favorites == null ){
            return false;
        }
        List<Channel.PGroup> pGroupList = ChannelManager.getInstance().getVisibleGroups();
        if(pGroupList == null || pGroupList.isEmpty()){
            return false;
        }
        // No keys is a successful load of an empty list.
        if (favoriteKeys == null || favoriteKeys.size() <= 0) {
            return true;
        }
        for (String key : favoriteKeys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String[] keyParams = key.split(":");
            if(keyParams == null || keyParams.length <= 0){
                continue;
            }
            Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(keyParams[0]);
            if(pinDao == null){
                continue;
            }
            favorites.add(pinDao);
        }
        return true;
    }

    /**
     * Rebuilds the key list from a copy. Each key whose channel is found goes back through
     * addFavorite, which rewrites the key with the channel's current name. Keys for unknown
     * channels are kept, and keys for excluded channels are dropped.
     */
    public void refreshFavorites(){
        ArrayList<String> oldFavoriteKeys = new ArrayList<>();
        if (favoriteKeys != null && !favoriteKeys.isEmpty()){
            oldFavoriteKeys.addAll(favoriteKeys);
        }
        clearFavorites();
        if(oldFavoriteKeys.isEmpty()){
            return;
        }
        try {
            for (String key : oldFavoriteKeys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String[] keyParams = key.split(":");
                if(keyParams != null && keyParams.length > 0){
                    Channel.PinDao pinDao = ChannelManager.getInstance().findPinByPid(keyParams[0]);
                    if (pinDao != null) {
                        addFavorite(pinDao);
                    } else {
                        favoriteKeys.add(0, key); // kept until its channel is listed again
                    }

                }
            }
            // This save also covers the unknown keys added directly above, which addFavorite's own
            // saves miss when they come last.
            store.putString("FAVORITE_SET_KEY_NEW2", gson.toJson(favoriteKeys));
        }catch (Exception e){
        }
    }

    /**
     * Scans from the end and removes only the first matching key it finds. The list is saved and
     * reloaded even when no key matched.
     */
    public void removeFavorite(Channel.PinDao pinDao) {
        if(pinDao == null){
            return;
        }
        try {
            if (favoriteKeys != null && !favoriteKeys.isEmpty()){
                for (int i = favoriteKeys.size() - 1; i >= 0; i--) {
                    String key = favoriteKeys.get(i);
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    String[] keyParams = key.split(":");
                    if(keyParams != null && keyParams.length > 0){
                        if(pinDao.getPid().equals(keyParams[0])){
                            favoriteKeys.remove(key);
                            break;
                        }
                    }
                }
            }

        }catch (Throwable e){
        }
        String value = gson.toJson(favoriteKeys);
        store.putString("FAVORITE_SET_KEY_NEW2", value);
        reloadFavorites(); // 重新添加到 favorites 中

    }
}
