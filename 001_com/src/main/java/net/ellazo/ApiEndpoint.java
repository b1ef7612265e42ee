/*
 * Lists the API endpoints, each with a built-in domain, a tag, a path, an HTTP method and a
 * version string. The tag is both the SharedPreferences key that ApiConfig reads to override the
 * domain and the OkHttp request tag. The default URL is the domain joined to the path. API_CHANNEL
 * and OLD_API_CHANNELS share the tag "channels", so one stored override changes both.
 */
package net.ellazo;

public enum ApiEndpoint {
    API_CHANNEL       ("http://203.0.113.10",             "channels", "/api/live/v1/pindaos", "GET", ""),
    API_Report        ("http://203.0.113.20",         "report", "/events", "GET", ""),
    API_STARTCN       ("http://203.0.113.10",             "startCn", "/api/app/v1/startad", "GET", ""),
    API_UPGEADE        ("http://203.0.113.10",             "upgrade",              "/api/app/v1/app_upgrade", "GET", ""),
    API_UPGEADE_PLAYER        ("http://203.0.113.10",         "upgradePlayer",              "/api/app/v1/player_upgrade", "GET", ""),
    API_OFFLINE        ("http://203.0.113.10",             "offline",              "/api/live/v1/xiaxian", "GET", ""),
    API_AD             ("http://203.0.113.10",             "ad",                   "/api/market/v1/ad", "GET", ""),
    API_PROGRAM       ("http://guide.service.example",     "program",              "/programs", "GET", ""),

    /**
     * RetryInterceptor looks for this path inside request URLs to decide whether a failed request
     * gets a second attempt.
     */
    OLD_API_CHANNELS ("http://203.0.113.10", "channels", "/api/v6/channels", "GET", ""),
    OLD_API_STREAMS ("http://203.0.113.10", "glsblive", "/gslb/live", "GET", ""),
    OLD_API_CDN ("http://203.0.113.10", "cdnresource", "/cdn", "GET", ""),
    OLD_API_SWITCH_CONFIG("http://203.0.113.10", "switchConfigDocument", "/api/pay/documents", "POST", ""),
    OLD_API_APK_UPDATE("http://203.0.113.10", "apkUpdate", "/api/update/new_version", "GET", ""),
    OLD_API_IPINFO("http://203.0.113.10", "ipInfo", "/api/app/v1/utils/geo", "GET", "");

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    private String mDomain;
    private String mPath;
    private String mTag;
    private String mVersion;
    private String mMethod;

    /**
     * Arguments are taken in the same order as the constant columns: domain, tag, path, method,
     * version; every version is empty.
     */
    ApiEndpoint(String domain, String tag, String path, String method, String version) {
        mDomain = domain;
        mTag = tag;
        mPath = path;
        mMethod = method;
        mVersion = version;
    }

    public String getDefaultURL() {
        return getDomain()+mPath;
    }
    public String getDomain() {
        return mDomain;
    }
    public String getMethod() {
        return  mMethod;
    }

    public String getPath() {
        return mPath;
    }
    public String getTag() {
        return  mTag;
    }

    public String getVersion() {
        return mVersion;
    }
}
