package app.channel;

import android.text.TextUtils;

import api.live.Channel;

import java.util.List;

/**
 * Channel predicates. A channel's tagCode carries its rights: "vip" for member channels, "login"
 * for channels that need a signed-in user; any other value is free. Self-built channels carry
 * ids starting with ID_PREFIX.
 */
public class ChannelUtil {
    public static final String ID_PREFIX = "self_";
    public static final String TAG_VIP = "vip";
    public static final String TAG_LOGIN = "login";

    /**
     * Same pid and name.
     */
    public static boolean isSameChannel(Channel.PinDao a, Channel.PinDao b) {
        if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.getPid(), b.getPid()) && TextUtils.equals(a.getPName(), b.getPName());
    }

    /**
     * Same pid and buildId, so the same entry of the same group.
     */
    public static boolean isSameBuildPin(Channel.PinDao a, Channel.PinDao b) {
        if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.getPid(), b.getPid()) && TextUtils.equals(a.getBuildId(), b.getBuildId());
    }

    /**
     * Channels that lists and favourites leave out: those without a pid or name, and self-built
     * ones, which live in their own store.
     */
    public static boolean isExcluded(Channel.PinDao pin) {
        return pin == null || TextUtils.isEmpty(pin.getPid()) || TextUtils.isEmpty(pin.getPName()) || isSelfBuilt(pin);
    }

    public static boolean isSelfBuilt(Channel.PinDao pin) {
        return pin != null && pin.getPid().startsWith(ID_PREFIX);
    }

    public static boolean isVip(Channel.PinDao pin) {
        return pin != null && TAG_VIP.equals(pin.getTagCode());
    }

    public static boolean needsLogin(Channel.PinDao pin) {
        return pin != null && TAG_LOGIN.equals(pin.getTagCode());
    }

    public static boolean isFree(Channel.PinDao pin) {
        return pin != null && !isVip(pin) && !needsLogin(pin);
    }

    /**
     * Self-built channels have no programme guide.
     */
    public static boolean hasNoProgram(Channel.PinDao pin) {
        return pin == null || isSelfBuilt(pin);
    }

    /**
     * The types are channel type numbers, as an ad position lists them.
     */
    public static boolean matchesTypes(List<String> types, Channel.PinDao pin) {
        return types != null && pin != null && types.contains(String.valueOf(pin.getPTypeValue()));
    }

    /**
     * The entry that opens the self-build page.
     */
    public static Channel.PinDao getSelfBuildChannel() {
        return Channel.PinDao.newBuilder().setPid(ID_PREFIX).setPName("自建频道").setSelfBuildIcon(1).build();
    }
}
