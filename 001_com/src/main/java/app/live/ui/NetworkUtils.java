/*
 * Static helpers that read the device's network identity and probe reachability. MAC lookups use
 * the NetworkInterface API, WifiManager or the sysfs address file, in an order that depends on SDK
 * level. Each source falls back to another one when its result is empty or equals
 * "02:00:00:00:00:00", and formatMac normalizes the final value. getLocalIp, isNetworkConnected
 * and getType query the current interfaces or ConnectivityManager and swallow errors. checkNetwork
 * tries TCP connections to host:port pairs inside a BackgroundTask and reports through
 * NetworkCallback.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.task.core.async.BackgroundTask;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Entries are written as host:port, the form that checkNetwork splits on the colon.
     */
    private static final String[] pingHosts = new String[]{
            "180.76.76.76:80",
            "119.29.29.29:80",
            "182.254.116.116:80",
            "8.8.8.8:53",
    };

    /**
     * Strips the colons and upper-cases the rest, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
     * Null or empty input gives "".
     */
    private static String formatMac(String mac) {
        if (!TextUtil.isEmpty(mac)) {
            return mac.replace(":", "").toUpperCase();
        }

        return "";
    }

    public static String getEthernetMac() {
        String macAddrString = null;

        try {
            NetworkInterface nic = NetworkInterface.getByName("eth0");

            if (nic != null) {
                macAddrString = TextUtil.toHexString(nic.getHardwareAddress(), ":");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // An empty result, or exactly "02:00:00:00:00:00", sends the lookup to the sysfs file. The
        // first line read there is used as is, and formatMac later drops its colons.
        if (TextUtil.isEmpty(macAddrString) || "02:00:00:00:00:00".equals(macAddrString)) {
            try {
                Process process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(process.
                        getInputStream()));
                try {
                    macAddrString = reader.readLine();
                } finally {
                    // Closing the reader and destroying the process in finally runs even if
                    // readLine throws, so no shell process is left behind.
                    reader.close();
                    process.destroy();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return formatMac(macAddrString);
    }

    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();

            // Returns the first IPv4 address that is neither loopback nor link-local, in the order
            // the system lists interfaces and their addresses. IPv6 addresses are skipped.
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return TextUtil.nullToEmpty(null);
    }

    public static String getDeviceMac(Context context) {
        String macAddrString = null;

        // Below M, the MAC comes from WifiManager, falling back to the shell and then to
        // NetworkInterface. At exactly M it comes from the sysfs file, falling back to
        // NetworkInterface. Above M it is read directly from the wlan0 interface. Only this path
        // passes the result through formatMac.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddrString = getWifiMacFromManager(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            macAddrString = getWlanMacFromShell();
        } else {
            macAddrString = getWlanMac();
        }

        return formatMac(macAddrString);
    }

    public static String getWlanMac() {
        String macAddrString = null;

        try {
            NetworkInterface nic = NetworkInterface.getByName("wlan0");

            if (nic != null) {
                macAddrString = TextUtil.toHexString(nic.getHardwareAddress(), ":");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Returns the colon-separated form unformatted, or null, so callers other than
        // getDeviceMac receive it raw.
        return macAddrString;
    }

    private static String getWifiMacFromManager(Context context) {
        String macAddrString = null;

        try {
            @SuppressLint("WifiManagerLeak") WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                macAddrString = info.getMacAddress();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtil.isEmpty(macAddrString) || "02:00:00:00:00:00".equals(macAddrString)) {
            macAddrString = getWlanMacFromShell();
        }

        return macAddrString;
    }

    private static String getWlanMacFromShell() {
        String macAddrString = null;

        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(process.
                    getInputStream()));
            try {
                macAddrString = reader.readLine();
            } finally {
                reader.close();
                process.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtil.isEmpty(macAddrString) || "02:00:00:00:00:00".equals(macAddrString)) {
            macAddrString = getWlanMac();
        }

        return macAddrString;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkAvailable = false;

        try {
            ConnectivityManager cmr = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cmr != null) {
                NetworkInfo info = cmr.getActiveNetworkInfo();

                // A network counts only if it exists and is connected; any exception leaves the
                // result false.
                if (info != null && info.isConnected()) {
                    isNetworkAvailable = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isNetworkAvailable;
    }

    /**
     * The active network's type name ("WIFI", "ETHERNET", "MOBILE" ...); "" with none.
     */
    public static String getType(Context context) {
        try {
            ConnectivityManager cmr = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cmr == null ? null : cmr.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Throwable e) {
            return "";
        }
    }

    public static void checkNetwork(final String[] hosts, final NetworkCallback callback) {
        // With no hosts, success is reported at once on the calling thread, so callback must be
        // non-null on this path.
        if (hosts == null || hosts.length == 0) {
            callback.onNetworkSuccess();
            return;
        }

        new BackgroundTask<Void>() {

            @Override
            public Void doInBackground() {
                // Hosts are tried in order, each with a 2-second connect timeout. The first host
                // that accepts a connection reports success and ends the loop. onNetworkError
                // fires only after the last host fails, so four unreachable hosts take about eight
                // seconds. Each entry must have the form host:port with a numeric port.
                for (int i = 0; i < hosts.length; i++) {
                    String [] parts = hosts[i].split(":");
                    String host = parts[0];
                    int port = Integer.parseInt(parts[1]);

                    try {
                        Socket socket = new Socket();
                        try {
                            socket.connect(new InetSocketAddress(host, port), 2000);
                        } finally {
                            // The socket is closed in finally whether or not connect succeeded.
                            socket.close();
                        }

                        if (callback != null) {
                            callback.onNetworkSuccess();
                        }
                        return null;
                    } catch (Throwable e) {
                        if (i >= hosts.length - 1 && callback != null) {
                            callback.onNetworkError();
                        }
                    }
                }

                return null;
            }

        }.execute();
    }

    public interface NetworkCallback {

        void onNetworkSuccess();

        void onNetworkError();

    }

}
