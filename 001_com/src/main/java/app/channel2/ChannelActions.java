package app.channel2;

import app.live.ui.AppSettings;

/**
 * The action names are built once, when this class loads, from the app id. AppSettings.getClientId() must
 * therefore be usable before this class is first touched.
 */
public class ChannelActions {
    public static String keyChannelId = "channel_id";
    public static String keyChannelNum = "channel_num";
    public static String keyChannelName = "channel_name";
    public static String actionChangePre = String.format("%s.action.CHANGE_CHANNEL_PRE", new Object[]{AppSettings.getClientId()});
    public static String actionChangeNext = String.format("%s.action.CHANGE_CHANNEL_NEXT", new Object[]{AppSettings.getClientId()});
    public static String actionChangeById = String.format("%s.action.CHANGE_CHANNEL_BY_ID", new Object[]{AppSettings.getClientId()});
    public static String actionChangeByNum = String.format("%s.action.CHANGE_CHANNEL_BY_NUM", new Object[]{AppSettings.getClientId()});
    public static String actionChangeByName = String.format("%s.action.CHANGE_CHANNEL_BY_NAME", new Object[]{AppSettings.getClientId()});
}
