package app.market.channel.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The market channel packaged into the app: the manifest meta-data UMENG_CHANNEL, or null.
 */
public class ChannelReader {

    public static String getChannel(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
    }
}
