/*
 * Keeps the channel list loaded from a Channel.Plist in shared static lists and answers lookups
 * over it for groups, pins, regions and group-to-group navigation. loadChannelList is the entry
 * point: it gives every pin a build id and fills allGroups, visibleGroups, groupIds, allPins and
 * areaPins. It then appends a default group, may prune excluded pins, and derives regionPins from
 * areaPins. Hidden group ids are kept in one static list and stored under key_gids_hide;
 * setGroupHidden edits that list and rebuilds visibleGroups from allGroups. Most finders scan
 * visibleGroups or allPins in order and return the first match or null.
 */
package app.channel;

import android.text.TextUtils;

import api.live.Channel;

import app.AppConstants;
import app.live.ui.ServerClock;
import app.util.DeviceUtil;
import app.account.CacheConfig;
import app.local.LocalChannelStore;
import app.util.AdManager;
import app.util.AppConfig;
import app.util.FavoriteManager;
import app.util.HistoryManager;
import app.util.RegionHelper;
import app.live.ui.TextUtil;

import com.norrovex.base.entity.ProRegionEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance, but the group and pin lists are static, so every instance and caller sees
 * the same data.
 */
public class ChannelManager {
    public static ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }
    /**
     * Groups the user can see; a hidden group stays here only when it has no valid pins. Rebuilt
     * by loadChannelList, pruneGroups and setGroupHidden.
     */
    public static List<Channel.PGroup> visibleGroups = new CopyOnWriteArrayList<>();
    /**
     * Every loaded group, hidden ones included, plus the default group; setGroupHidden rebuilds
     * visibleGroups from this list.
     */
    public static List<Channel.PGroup> allGroups = new CopyOnWriteArrayList<>();

    /**
     * gIds of the groups in visibleGroups, used to reject duplicates; an empty set makes
     * addGroupAt and insertGroup refuse, as before any load.
     */
    public static Set<String> groupIds = new HashSet<>();
    /**
     * Pins of the visible groups at load time, later pruned of excluded pins and adjusted when
     * groups are hidden or shown.
     */
    public static List<Channel.PinDao> allPins = new CopyOnWriteArrayList<>();
    /**
     * Set true only while loadChannelList rebuilds the lists and false once it finishes; a rebuild
     * happens only when this is false, and refreshIfEnabled prunes only when it is false.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Null until refreshCacheFlag first runs, so readers other than refreshIfEnabled check it for
     * null.
     */
    public AtomicBoolean cacheEnabled = null;

    /**
     * Subset of areaPins whose area is in the stored lc_rg_Ids list, built by refreshRegionPins.
     */
    public List<Channel.PinDao> regionPins = new CopyOnWriteArrayList<>();
    /**
     * Pins of type PTypeLocal collected from visible groups during loadChannelList.
     */
    public List<Channel.PinDao> areaPins = new CopyOnWriteArrayList<>();

    /**
     * Static and never reassigned; loadHiddenGroupIds fills it once, and setGroupHidden adds or
     * removes ids in it.
     */
    public static final List<String> hiddenGroupIds = new ArrayList<>();
    /**
     * The lc_rg_Ids string regionPins were last built from, so unchanged input skips the rebuild.
     */
    public String lastRegionIds = "";

    public final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Replaces the flag object on each call rather than setting the old one.
     */
    public void refreshCacheFlag() {
        cacheEnabled = new AtomicBoolean(CacheConfig.getInstance().isEnabled());
    }

    /**
     * Runs at most one real load: once any id is in the list, later calls return at once.
     */
    public final void loadHiddenGroupIds() {
        if (!hiddenGroupIds.isEmpty()) {
            return;
        }
        // Without vipOpen nothing is loaded, so no group counts as hidden.
        if (!AppConfig.getInstance().vipOpen) {
            return;
        }
        String idsJson = ServerClock.getInstance().getString("key_gids_hide", "");
        if (TextUtils.isEmpty(idsJson)) {
            return;
        }
        try {
            // A parse error stops the loop; ids added before the failing element stay in the list.
            org.json.JSONArray array = new org.json.JSONArray(idsJson);
            for (int i = 0; i < array.length(); i++) {
                String gId = array.getString(i);
                if (!TextUtils.isEmpty(gId)) {
                    hiddenGroupIds.add(gId);
                }
            }
        } catch (Exception ignored) {
        }
    }


    public boolean isGroupHidden(String gId) {
        if (TextUtils.isEmpty(gId) || hiddenGroupIds.isEmpty()) {
            return false;
        }
        return hiddenGroupIds.contains(gId);
    }

    /**
     * Compares by position in visibleGroups: if the list is empty and the group is missing,
     * indexOf gives -1 and size-1 is also -1, so the result is true.
     */
    public boolean isLastGroup(Channel.PGroup group) {
        if (group == null) {
            return false;
        }
        int index = visibleGroups.indexOf(group);
        return index == visibleGroups.size() - 1;
    }

    /**
     * Compares the stored lc_rg_Ids against lastRegionIds and rebuilds regionPins only when they
     * differ; when both are empty it returns before clearing, so regionPins keeps what it held.
     */
    public void refreshRegionPins() {
        String regionIdss = ServerClock.getInstance().getString("lc_rg_Ids", "");
        if (TextUtils.equals(lastRegionIds, regionIdss)) {
            return;
        }
        // An empty stored value clears regionPins but leaves lastRegionIds as it was.
        if (TextUtils.isEmpty(regionIdss)) {
            regionPins.clear();
            return;
        }

        List<String> regionIds = new ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(regionIdss);
            for (int i = 0; i < array.length(); i++) {
                regionIds.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        // A parse failure or an empty JSON array clears regionPins without recording the string,
        // so the next call parses it again.
        if (regionIds.isEmpty()) {
            regionPins.clear();
            return;
        }
        lastRegionIds = regionIdss;
        regionPins.clear();
        // lastRegionIds is recorded before this check, so a call made while areaPins is still
        // empty leaves regionPins empty until the string changes or loadChannelList resets
        // lastRegionIds.
        if (areaPins.isEmpty()) {
            return;
        }

        List<Channel.PinDao> pins = new ArrayList<>();
        for (Channel.PinDao pin : areaPins) {
            if (pin == null) {
                continue;
            }
            // Example: with lc_rg_Ids ["11","12"] and areaPins whose areas are 11 and 13, only the
            // area 11 pin enters regionPins.
            if (!regionIds.contains(pin.getArea())) {
                continue;
            }
            pins.add(pin);
        }

        if (!pins.isEmpty()) {
            regionPins.addAll(pins);
        }
    }


    /**
     * Returns new group objects whose pins carry a buildId of the form pid_gId_index, so the same
     * pid in two groups stays distinct; null groups are dropped.
     */
    public final List<Channel.PGroup> assignBuildIds(List<Channel.PGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return groups;
        }
        try {
            List<Channel.PGroup> newGroups = new ArrayList<>();
            // Counts across all groups and is not reset per group, so every pin in the list gets a
            // different index.
            int channelIndex = 0;
            for (Channel.PGroup group : groups) {
                if (group == null) {
                    continue;
                }
                List<Channel.PinDao> pins = group.getPsList();
                if (pins == null || pins.isEmpty()) {
                    newGroups.add(group);
                    continue;
                }

                Channel.PGroup.Builder gb = group.toBuilder();
                gb.clearPs();
                for (int i = 0; i < pins.size(); i++) {
                    Channel.PinDao pin = pins.get(i);
                    if (pin == null) {
                        continue;
                    }
                    Channel.PinDao.Builder pb = pin.toBuilder();
                    // Example: pid "p1" in group "g2" when channelIndex is 5 gets buildId
                    // "p1_g2_5".
                    pb.setBuildId(pin.getPid() + "_" + group.getGId() + "_" + channelIndex);
                    gb.addPs(pb.build());
                    // Null pins are skipped before this step, so they use up no index.
                    channelIndex++;
                }
                newGroups.add(gb.build());
            }
            return newGroups;
        } catch (Exception ignored) {
            // On any failure the input list is returned unchanged, with no build ids set.
            return groups;
        }
    }


    public void setBusy(boolean busy) {
        this.busy.set(busy);
    }


    /**
     * Refreshes cacheEnabled first, so the flag is non-null here; pruning happens only when
     * caching is on and no load is in progress.
     */
    public void refreshIfEnabled() {
        refreshCacheFlag();
        if (cacheEnabled.get() && loaded != null && !loaded.get()) {
            pruneGroups();
        }
    }

    /**
     * Inserts one new group into both visibleGroups and allGroups at the same index and records
     * its gId; returns false for null, duplicate gId or before any load.
     */
    public boolean addGroupAt(Channel.PGroup group, int pos) {
        if (visibleGroups == null || group == null) {
            return false;
        }
        if (groupIds == null || groupIds.isEmpty()) {
            return false;
        }
        if (groupIds.contains(group.getGId())) {
            return false;
        }
        // A negative pos puts the group first, and a pos at or past the end of visibleGroups
        // appends it. allGroups can be longer because it keeps hidden groups, so the same index
        // may land at a different place there.
        if (pos < 0) {
            visibleGroups.add(0, group);
            allGroups.add(0, group);
        } else {
            if (pos >= visibleGroups.size()) {
                visibleGroups.add(group);
                allGroups.add(group);
            } else {
                visibleGroups.add(pos, group);
                allGroups.add(pos, group);
            }
        }
        groupIds.add(group.getGId());
        return true;
    }

    /**
     * Adds a group and its pins; at most one local group is removed first, so a new one takes its
     * place.
     */
    public boolean insertGroup(Channel.PGroup group, List<Channel.PinDao> pins) {
        if (groupIds == null || groupIds.isEmpty()) {
            return false;
        }
        if (group == null) {
            return false;
        }
        if (groupIds.contains(group.getGId())) {
            return false;
        }

        if (visibleGroups != null) {
            for (Channel.PGroup g : visibleGroups) {
                // Removing inside the loop is allowed because a CopyOnWriteArrayList iterator
                // works on a snapshot; the break stops after the first local group.
                if (ChannelGroupUtils.isLocalGroup(g)) {
                    visibleGroups.remove(g);
                    allGroups.remove(g);
                    break;
                }
            }

            // When isSortFirst is on and the list is not empty, the group goes to index 1, right
            // after the first group; otherwise it is appended.
            if (DeviceUtil.isSortFirst() && visibleGroups.size() > 0) {
                visibleGroups.add(1, group);
                allGroups.add(1, group);
            } else {
                visibleGroups.add(group);
                allGroups.add(group);
            }
        }
        if (pins != null && !pins.isEmpty()) {
            for (Channel.PinDao pin : pins) {
                // contains uses equals, so a pin equal to one already present is not added twice.
                if (pin != null && !allPins.contains(pin)) {
                    allPins.add(pin);
                }
            }
        }

        groupIds.add(group.getGId());
        return true;
    }


    /**
     * Removes pins that ChannelUtil.isExcluded flags: from allPins directly, and from each visible
     * group by rebuilding that group without them. allGroups keeps the unpruned groups.
     */
    public final void pruneGroups() {
        if (!allPins.isEmpty()) {
            for (int i = 0; i < allPins.size(); i++) {
                Channel.PinDao pin = allPins.get(i);
                if (ChannelUtil.isExcluded(pin)) {
                    allPins.remove(pin);
                    // the next pin has moved into this index
                    i--;
                }
            }
        }
        if (!visibleGroups.isEmpty()) {
            try {
                // Works on a copy because visibleGroups and groupIds are cleared and refilled from
                // it in the same order.
                List<Channel.PGroup> groups = new ArrayList<>(visibleGroups);
                groupIds.clear();
                visibleGroups.clear();

                for (Channel.PGroup group : groups) {
                    if (group == null) {
                        continue;
                    }
                    Channel.PGroup.Builder builder = group.toBuilder();
                    builder.clearPs();
                    List<Channel.PinDao> pins = group.getPsList();
                    if (pins != null && !pins.isEmpty()) {
                        for (Channel.PinDao pin : pins) {
                            if (ChannelUtil.isExcluded(pin)) {
                                continue;
                            }
                            builder.addPs(pin);
                        }
                    }
                    Channel.PGroup newGroup = builder.build();
                    visibleGroups.add(newGroup);
                    groupIds.add(newGroup.getGId());
                }
            } catch (Exception ignored) {
            }
        }
    }

    public List<Channel.PGroup> getVisibleGroups() {
        return ChannelManager.visibleGroups;
    }

    public List<Channel.PGroup> getAllGroups() {
        return ChannelManager.allGroups;
    }


    /**
     * Looks for a pin matching both pid and buildId; with no buildId, or no exact match, it falls
     * back to the first pin with that pid.
     */
    public Channel.PinDao findPinByPidAndBuildId(String pid, String buildId) {
        if (allPins == null || TextUtil.isEmpty(pid)) {
            return null;
        }
        if (TextUtils.isEmpty(buildId)) {
            return findPinByPid(pid);
        }

        for (Channel.PinDao pin : allPins) {
            if (pin == null) {
                continue;
            }
            if (pid.equals(pin.getPid()) && TextUtils.equals(buildId, pin.getBuildId())) {
                return pin;
            }
        }
        return findPinByPid(pid);
    }

    /**
     * Returns the first pin in allPins whose pid equals the argument, or null.
     */
    public Channel.PinDao findPinByPid(String pid) {
        Channel.PinDao bean = null;
        if (TextUtils.isEmpty(pid)) {
            return null;
        }
        if (allPins == null || allPins.size() == 0) {
            return null;
        }
        for (Channel.PinDao pin : ChannelManager.allPins) {
            if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(pin.getPid()) && pin.getPid().equals(pid)) {
                bean = pin;
                break;
            }
        }
        return bean;
    }

    /**
     * Matches by substring of the pin name, first hit wins; an empty or null name never matches,
     * so null is returned.
     */
    public Channel.PinDao findPinByName(String name) {
        Channel.PinDao bean = null;
        if (allPins == null || allPins.size() == 0) {
            return null;
        }

        for (Channel.PinDao pin : ChannelManager.allPins) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pin.getPName()) && pin.getPName().contains(name)) {
                bean = pin;
                break;
            }
        }
        return bean;
    }


    /**
     * Returns the first pin whose pNumber equals the argument; negative numbers return null
     * without scanning.
     */
    public Channel.PinDao findPinByNumber(int number) {
        Channel.PinDao bean = null;
        if (allPins == null || allPins.isEmpty()) {
            return null;
        }
        if (number < 0) {
            return null;
        }

        for (Channel.PinDao pin : ChannelManager.allPins) {
            if (pin == null) {
                continue;
            }
            if (number == pin.getPNumber()) {
                bean = pin;
                break;
            }
        }
        return bean;
    }

    /**
     * Same substring match as findPinByName but skips null pins and rejects an empty keyword up
     * front.
     */
    public Channel.PinDao findPinByNameKeyword(String keyword) {
        if (allPins == null || TextUtil.isEmpty(keyword)) {
            return null;
        }

        for (Channel.PinDao pin : allPins) {
            if (pin == null) {
                continue;
            }
            if (pin.getPName().contains(keyword)) {
                return pin;
            }
        }
        return null;
    }

    /**
     * Scans every visible group. Region groups are checked against regionPins, special groups
     * against areaPins, and all others against their own pins, all with ChannelUtil.isSameChannel.
     */
    public Channel.PGroup findGroupOfPin(Channel.PinDao pin) {
        Channel.PGroup res = null;
        if (pin == null || TextUtils.isEmpty(pin.getPid())) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }
        for (Channel.PGroup group : ChannelManager.visibleGroups) {
            if (group == null) {
                continue;
            }

            List<Channel.PinDao> dds = null;
            if (ChannelGroupUtils.isRegionGroup(group)) {
                dds = getRegionPins();
            } else if (ChannelGroupUtils.isSpecialGroup(group)) {
                dds = areaPins;
            } else {
                dds = group.getPsList();
            }

            if (dds == null || dds.isEmpty()) {
                continue;
            }

            try {
                boolean in = false;
                for (Channel.PinDao p : dds) {
                    if (p == null || TextUtils.isEmpty(p.getPid()) || TextUtils.isEmpty(p.getPName())) {
                        continue;
                    }
                    if (ChannelUtil.isSameChannel(p, pin)) {
                        in = true;
                        break;
                    }
                }
                // the last matching group wins
                if (in) {
                    res = group;
                }
            } catch (Exception ignored) {
            }
        }

        return res;
    }

    /**
     * Prefers the given group: it is looked up by gId in visibleGroups, so a stale copy still
     * resolves to the current object. Its pins, taken from getPinsOf, must match on number, pid
     * and name; otherwise the search falls back to findGroupOfPin.
     */
    public Channel.PGroup findGroupOfPinIn(Channel.PinDao pinDao, Channel.PGroup group) {
        if (pinDao == null || TextUtils.isEmpty(pinDao.getPid())) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }

        Channel.PGroup realG = null;
        if (group != null) {
            for (Channel.PGroup g : visibleGroups) {
                if (g == null) {
                    continue;
                }
                if (TextUtils.equals(g.getGId(), group.getGId())) {
                    realG = g;
                    break;
                }
            }

            if (realG != null) {
                List<Channel.PinDao> dds = getPinsOf(realG);
                if (dds == null || dds.isEmpty()) {
                    return findGroupOfPin(pinDao);
                }
                boolean in = false;
                for (Channel.PinDao p : dds) {
                    if (p == null) {
                        continue;
                    }
                    if (p.getPNumber() == pinDao.getPNumber() && TextUtils.equals(p.getPid(), pinDao.getPid())
                            && TextUtils.equals(p.getPName(), pinDao.getPName())) {
                        in = true;
                        break;
                    }
                }
                if (in) {
                    return realG;
                }
            }
        }

        return findGroupOfPin(pinDao);
    }

    /**
     * Returns the first visible group with the given gId, or null.
     */
    public Channel.PGroup findGroupById(String gId) {
        Channel.PGroup res = null;
        if (TextUtils.isEmpty(gId)) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }

        for (Channel.PGroup group : ChannelManager.visibleGroups) {
            if (group == null) {
                continue;
            }
            if (TextUtils.equals(gId, group.getGId())) {
                res = group;
                break;
            }
        }
        return res;
    }

    /**
     * Like findGroupOfPin but stops at the first matching group. direction 1 skips region groups;
     * direction -1 checks region groups against regionPins with isSameChannel, and every other
     * group is checked with isSameBuildPin.
     */
    public Channel.PGroup findGroupForPin(Channel.PinDao pin, int direction) {
        Channel.PGroup res = null;
        if (pin == null || TextUtils.isEmpty(pin.getPid())) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }

        for (Channel.PGroup group : ChannelManager.visibleGroups) {
            if (group == null) {
                continue;
            }

            List<Channel.PinDao> dds = null;
            if (ChannelGroupUtils.isRegionGroup(group)) {
                dds = getRegionPins();
            } else if (ChannelGroupUtils.isSpecialGroup(group)) {
                dds = areaPins;
            } else {
                dds = group.getPsList();
            }

            // Any direction other than 1 or -1 neither skips region groups nor marks them as a
            // match, so they are compared with isSameBuildPin too.
            if (direction == 1 && ChannelGroupUtils.isRegionGroup(group)) {
                continue;
            }

            boolean match = false;

            if (direction == -1 && ChannelGroupUtils.isRegionGroup(group)) {
                match = true;
            }

            if (match && regionPins != null && !regionPins.isEmpty()) {
                dds = regionPins;
            }

            if (dds == null || dds.isEmpty()) {
                continue;
            }

            try {
                boolean in = false;
                for (Channel.PinDao p : dds) {
                    if (p == null || TextUtils.isEmpty(p.getPid()) || TextUtils.isEmpty(p.getPName())) {
                        continue;
                    }

                    if (match) {
                        if (ChannelUtil.isSameChannel(p, pin)) {
                            in = true;
                            break;
                        }
                    } else {
                        if (ChannelUtil.isSameBuildPin(p, pin)) {
                            in = true;
                            break;
                        }
                    }
                }
                if (in) {
                    res = group;
                    break;
                }
            } catch (Exception ignored) {
            }
        }

        return res;
    }

    /**
     * Picks the pin list for a group by its kind: favorites, history, region pins, the local
     * channel store, area pins for special groups, or else the group's own pins. The region and
     * area cases return this manager's own lists, not copies.
     */
    public List<Channel.PinDao> getPinsOf(Channel.PGroup group) {
        if (group == null) {
            return null;
        }
        List<Channel.PinDao> dds = null;
        if (ChannelGroupUtils.isFavoriteGroup(group)) {
            dds = FavoriteManager.getInstance().getFavorites();
        } else if (ChannelGroupUtils.isHistoryGroup(group)) {
            dds = HistoryManager.getInstance().getHistory();
        } else if (ChannelGroupUtils.isRegionGroup(group)) {
            return getRegionPins();
        } else if (ChannelGroupUtils.isLocalGroup(group)) {
            dds = LocalChannelStore.getInstance(AppConstants.context).getChannels();
        } else if (ChannelGroupUtils.isSpecialGroup(group)) {
            return areaPins;
        } else {
            return group.getPsList();
        }
        return dds;
    }

    public List<Channel.PinDao> getRegionPins() {
        return regionPins;
    }


    /**
     * Returns the first group after the given one whose getPinsOf list is non-empty, or null. A
     * group not in the list gives indexOf -1, so the search starts at index 0.
     */
    public Channel.PGroup nextNonEmptyGroup(Channel.PGroup group) {
        Channel.PGroup res = null;
        if (group == null) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }
        int index = visibleGroups.indexOf(group) + 1;

        for (; index < visibleGroups.size(); index++) {
            Channel.PGroup next = visibleGroups.get(index);
            if (next == null) {
                continue;
            }
            List<Channel.PinDao> list = getPinsOf(next);
            if (list == null || list.isEmpty()) {
                continue;
            }
            break;
        }
        // Reaching the end without a break means no later group has pins.
        if (index >= visibleGroups.size()) {
            return null;
        }
        res = visibleGroups.get(index);
        return res;
    }

    /**
     * Maps a group, possibly a stale copy, to a current visible group by name. With an empty name
     * it takes the first group of type PgTypeCctv; otherwise it falls back to the first group. If
     * visibleGroups is empty the argument is returned as is.
     */
    public Channel.PGroup resolveGroup(Channel.PGroup group) {
        if (visibleGroups.isEmpty()) {
            return group;
        }

        Channel.PgType tp = Channel.PgType.PgTypeCctv;
        String gname = "";
        if (group != null) {
            gname = group.getGName();
        }

        Channel.PGroup res = null;

        try {
            for (Channel.PGroup g : visibleGroups) {
                if (g == null) {
                    continue;
                }
                if (g.getGName().equals(gname)) {
                    res = g;
                    break;
                }
            }

            // The type search runs only for an empty or null name; a non-empty name that matches
            // nothing goes straight to the first group.
            if (res == null && TextUtil.isEmpty(gname)) {
                for (Channel.PGroup g : visibleGroups) {
                    if (g == null) {
                        continue;
                    }
                    if (g.getTp() == tp) {
                        res = g;
                        break;
                    }
                }
            }

            if (res == null) {
                res = visibleGroups.get(0);
            }
        } catch (Exception ignored) {
        }

        return res;
    }

    /**
     * Mirror of nextNonEmptyGroup going backwards. A group not in the list gives index -2, the
     * loop never runs, and the result is null.
     */
    public Channel.PGroup previousNonEmptyGroup(Channel.PGroup group) {
        Channel.PGroup res = null;
        if (group == null) {
            return null;
        }
        if (visibleGroups == null || visibleGroups.isEmpty()) {
            return null;
        }

        int index = visibleGroups.indexOf(group) - 1;
        for (; index >= 0; index--) {
            Channel.PGroup next = visibleGroups.get(index);
            if (next == null) {
                continue;
            }
            List<Channel.PinDao> list = getPinsOf(next);
            if (list == null || list.isEmpty()) {
                continue;
            }
            break;
        }
        if (index < 0) {
            return null;
        }
        res = visibleGroups.get(index);
        return res;
    }

    /**
     * Collects areaPins whose area is among the codes RegionHelper derives from the pin's own
     * area; always returns a new list, empty when nothing applies.
     */
    public List<Channel.PinDao> getPinsInArea(Channel.PinDao pin) {
        if (pin == null || TextUtils.isEmpty(pin.getArea())) {
            return new ArrayList<>();
        }
        List<Channel.PinDao> ds = new ArrayList<>();
        List<String> areaCodes = RegionHelper.getAreaCodes(pin.getArea());
        if (areaCodes == null || areaCodes.isEmpty()) {
            return ds;
        }
        for (Channel.PinDao d : areaPins) {
            if (d == null) {
                continue;
            }
            if (!areaCodes.contains(d.getArea())) {
                continue;
            }
            ds.add(d);
        }
        return ds;
    }

    /**
     * Same filter as getPinsInArea, with the codes taken from a region entity; a region without a
     * code gives an empty list.
     */
    public List<Channel.PinDao> getPinsInRegion(ProRegionEntity region) {
        if (region == null || TextUtils.isEmpty(region.getCode())) {
            return new ArrayList<>();
        }
        List<Channel.PinDao> ds = new ArrayList<>();
        List<String> areaCodes = RegionHelper.getAreaCodes(region);
        if (areaCodes == null || areaCodes.isEmpty()) {
            return ds;
        }
        for (Channel.PinDao d : areaPins) {
            if (d == null) {
                continue;
            }
            if (!areaCodes.contains(d.getArea())) {
                continue;
            }
            ds.add(d);
        }
        return ds;
    }

    /**
     * Same filter, with the codes taken from an area id string.
     */
    public List<Channel.PinDao> getPinsInAreas(String areaIds) {
        if (TextUtils.isEmpty(areaIds)) {
            return new ArrayList<>();
        }
        List<Channel.PinDao> ds = new ArrayList<>();
        List<String> areaCodes = RegionHelper.getAreaCodes(areaIds);
        if (areaCodes == null || areaCodes.isEmpty()) {
            return ds;
        }
        for (Channel.PinDao d : areaPins) {
            if (d == null) {
                continue;
            }
            if (!areaCodes.contains(d.getArea())) {
                continue;
            }
            ds.add(d);
        }
        return ds;
    }

    /**
     * The start channel the server names, while the start-channel setting is on.
     */
    public Channel.PinDao findStoredPinDao() {
        // Uses the fully qualified app.config.AppConfig and app.live.ui.AdManager, not the
        // imported app.util classes of the same names.
        if (!app.config.AppConfig.getInstance().isStartCn()) {
            return null;
        }
        return findPinByPid(app.live.ui.AdManager.startChannelId);
    }

    public boolean isBusy() {
        return busy.get();
    }

    /**
     * Adds or removes one id in hiddenGroupIds and returns early when nothing changes. Otherwise
     * it stores the list, rebuilds visibleGroups and groupIds from allGroups, and moves that
     * group's pins out of or into allPins.
     */
    public void setGroupHidden(String gId, boolean hidden) {
        if (TextUtils.isEmpty(gId)) {
            return;
        }
        if (hidden) {
            if (!hiddenGroupIds.contains(gId)) {
                hiddenGroupIds.add(gId);
            } else {
                return;
            }
        } else {
            if (hiddenGroupIds.contains(gId)) {
                hiddenGroupIds.remove(gId);
            } else {
                return;
            }
        }

        try {
            // An empty list is stored as an empty string, not "[]".
            String json = "";
            if (!hiddenGroupIds.isEmpty()) {
                org.json.JSONArray array = new org.json.JSONArray();
                for (String id : hiddenGroupIds) {
                    array.put(id);
                }
                json = array.toString();
            }
            ServerClock.getInstance().putString("key_gids_hide", json);
        } catch (Exception ignored) {
        }

        visibleGroups.clear();
        groupIds.clear();
        List<Channel.PinDao> pins = null;
        for (Channel.PGroup g : allGroups) {
            if (g == null) {
                continue;
            }
            if (TextUtils.isEmpty(g.getGId())) {
                continue;
            }

            // Keeps the toggled group's pins so allPins can be adjusted after the rebuild.
            if (TextUtils.equals(gId, g.getGId())) {
                pins = g.getPsList();
            }

            // A hidden group is left out only when it has valid pins; a hidden group with none
            // stays visible.
            if (hiddenGroupIds.contains(g.getGId())) {
                if (ChannelGroupUtils.countValidPins(g) > 0) {
                    continue;
                }
            }
            visibleGroups.add(g);
            groupIds.add(g.getGId());
        }

        if (pins != null && !pins.isEmpty()) {
            if (hidden) {
                // Hiding removes every pin equal to one of the group's pins, even if another group
                // holds an equal pin; showing appends them to the end of allPins.
                allPins.removeAll(pins);
            } else {
                allPins.addAll(pins);
            }
        }
        // Reads CacheConfig directly instead of cacheEnabled, so it does not depend on
        // refreshCacheFlag having run.
        if (CacheConfig.getInstance().isEnabled()) {
            pruneGroups();
        }
    }

    /**
     * Returns true when after loading both visibleGroups and allPins are non-empty. Lists are
     * rebuilt only when loaded is false; otherwise only regionPins is refreshed.
     */
    public boolean loadChannelList(Channel.Plist plist) {
        // Clearing lastRegionIds makes refreshRegionPins rebuild regionPins from the new areaPins
        // even if lc_rg_Ids is unchanged.
        lastRegionIds = "";
        loadHiddenGroupIds();

        boolean res = false;
        if (plist == null) {
            return res;
        }
        try {
            if (plist.getListList().isEmpty()) {
                return res;
            }

            AdManager.tid = plist.getTid();

            // Covers both a null flag and a false one, so a rebuild never runs inside another
            // rebuild.
            if (loaded == null || !loaded.get()) {
                if (loaded == null) {
                    loaded = new AtomicBoolean(true);
                } else {
                    loaded.set(true);
                }

                visibleGroups.clear();
                groupIds.clear();
                allPins.clear();
                allGroups.clear();
                areaPins.clear();

                {
                    List<Channel.PGroup> list = plist.getListList();
                    List<Channel.PinDao> locles = new ArrayList<>();
                    // Groups get build ids before being stored, so every pin in allPins and the
                    // group lists carries one.
                    for (Channel.PGroup g : assignBuildIds(list)) {
                        if (g == null || g.getPsList() == null || g.getPsList().isEmpty()) {
                            continue;
                        }
                        // Empty groups are dropped entirely; non-empty ones enter allGroups even
                        // when hidden.
                        allGroups.add(g);

                        String gId = g.getGId();
                        // Pins of hidden groups with valid pins are not added to allPins or
                        // areaPins.
                        if (hiddenGroupIds.contains(gId)) {
                            if (ChannelGroupUtils.countValidPins(g) > 0) {
                                continue;
                            }
                        }

                        visibleGroups.add(g);
                        groupIds.add(gId);

                        for (Channel.PinDao p : g.getPsList()) {
                            if (p == null) {
                                continue;
                            }
                            allPins.add(p);

                            if (p.getPType() == Channel.PType.PTypeLocal) {
                                locles.add(p);
                            }
                        }
                    }
                    if (!locles.isEmpty()) {
                        areaPins.addAll(locles);
                    }
                }

                {
                    // The default group is added after the loaded groups, so it is always last in
                    // both lists and never hidden.
                    Channel.PGroup g = ChannelGroupUtils.createDefaultGroup();
                    allGroups.add(g);

                    visibleGroups.add(g);
                    groupIds.add(g.getGId());
                }

                // Clears the in-progress mark before pruning, so refreshIfEnabled may prune again
                // from now on.
                loaded.set(false);
                // Prunes when cacheEnabled is set and true, or when the device supports the cache
                // and has the capability; cacheEnabled may still be null here.
                if ((cacheEnabled != null && cacheEnabled.get()) || (DeviceUtil.isCacheSupported() && DeviceUtil.hasCapability())) {
                    pruneGroups();
                }
            }

            // Runs after areaPins is filled and also in the failure path, so regionPins tracks
            // whatever areaPins holds.
            refreshRegionPins();
            res = !visibleGroups.isEmpty() && !allPins.isEmpty();
        } catch (Throwable ignored) {
            refreshRegionPins();
        }
        return res;
    }
}
