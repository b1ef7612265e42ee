/*
 * Catalogs the server endpoints as fixed domain and path pairs, each with a short tag, a method
 * string and an empty version. ApiManager joins domain and path into a URL and may swap the domain
 * for one stored under the tag. It also sets the tag on each OkHttp request it builds, and
 * CacheInterceptor reads that tag back.
 */
package api;

public enum ApiEndpoint {
	/**
	 * Every constant lists GET as its method and an empty version, and the tags are all distinct,
	 * since each tag is both a preference key for a domain override and the tag on built requests.
	 */
	API_CHANNEL("http://203.0.113.10", "channels", "/api/live/v1/pindaos", "GET", ""),
	API_Report("http://stats.example", "report", "/events", "GET", ""),
	API_STARTCN("http://203.0.113.10", "startCn", "/api/app/v1/startad", "GET", ""),
	API_PRODUCT("http://203.0.113.10", "product", "/api/market/v1/members/products", "GET", ""),
	API_PPAGE("http://203.0.113.10", "ppage", "/api/market/v1/members/page", "GET", ""),
	API_Document("http://203.0.113.10", "document", "/api/app/v1/config", "GET", ""),
	API_WEBSOCKET("ws://203.0.113.20:80", "ws", "/api/lc/v1/ws", "GET", ""),
	API_UPGEADE("http://203.0.113.10", "upgrade", "/api/app/v1/app_upgrade", "GET", ""),
	API_UPGEADE_PLAYER("http://203.0.113.10", "upgradePlayer", "/api/app/v1/player_upgrade", "GET", ""),
	API_OFFLINE("http://203.0.113.10", "offline", "/api/live/v1/xiaxian", "GET", ""),
	API_ADS("http://203.0.113.10", "ads", "/api/market/v1/ads", "GET", ""),
	API_RENMELIX("http://203.0.113.10", "renmelix", "/api/market/v1/renmelix", "GET", ""),
	API_GET_USERINFO("http://203.0.113.10", "info", "/api/user/v1/info", "GET", ""),
	API_CHECK_LOGIN_STATUS("http://203.0.113.10", "login", "/api/wechat/v1/login", "GET", ""),
	API_LOGOUT("http://203.0.113.10", "logout", "/api/user/v1/logout", "GET", ""),
	API_GET_WX_QRCODE("http://203.0.113.10", "loginUrl", "/api/wechat/v1/loginUrl", "GET", ""),
	API_GET_WX_QRCODE_STREAM("http://203.0.113.10", "loginUrlStream", "/api/wechat/v1/streamLogin", "GET", ""),
	API_REPORT_STREAM_INVALI("http://203.0.113.10", "reportStream", "/api/m/stream/invalid/report", "GET", ""),
	API_WECHAT_PAY_URL("http://203.0.113.10", "payUrl", "/api/wechat/v1/payUrl", "GET", ""),
	API_WXPAY("http://203.0.113.10", "wxpay", "/api/order/v1/genCode", "GET", ""),
	OLD_API_IPINFO("http://203.0.113.10", "ipInfo", "/api/app/v1/utils/geo", "GET", ""),
	API_Olympic_SPECIAL("http://203.0.113.10", "olympic", "/api/olympic/v1/subject", "GET", ""),
	API_Olympic_Ranks("http://203.0.113.10", "olympicRank", "/api/olympic/v1/medals", "GET", ""),
	API_UEFA_SPECIAL("http://203.0.113.10", "uefa", "/api/match/v1/subject", "GET", ""),
	API_UEFA_SCHEDULES("http://203.0.113.10", "uefasch", "/api/match/v1/europe/schedules", "GET", ""),
	API_UEFA_BPLAYER("http://203.0.113.10", "uefabplayer", "/api/match/v1/europe/top", "GET", ""),
	API_UEFA_RANK("http://203.0.113.10", "uefarank", "/api/match/v1/europe/ranks", "GET", ""),
	API_QRIP("http://203.0.113.10", "qrIp", "/api/m/ip", "GET", "");

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	/**
	 * Holds scheme, host and optional port with no trailing slash; getDefaultURL appends mPath
	 * directly, so every path starts with a slash.
	 */
	private String mDomain;
	/**
	 * ApiManager.resolveUrl reads this key in api.prefs to find a replacement domain, and attaches
	 * the same value as the request tag.
	 */
	private String mTag;
	private String mPath;
	private String mMethod;
	private String mVersion;

	ApiEndpoint(String domain, String tag, String path, String method, String version) {
		this.mDomain = domain;
		this.mTag = tag;
		this.mPath = path;
		this.mMethod = method;
		this.mVersion = version;
	}

	/**
	 * Plain concatenation of domain and path, so the offline endpoint yields its domain followed
	 * by /api/live/v1/xiaxian; no stored domain or rewriting is applied here.
	 */
	public String getDefaultURL() {
		String url = getDomain() + mPath;
		return url;
	}

	public String getDomain() {
		return mDomain;
	}

	public String getMethod() {
		return mMethod;
	}

	public String getPath() {
		return mPath;
	}

	public String getTag() {
		return mTag;
	}

	public String getVersion() {
		return mVersion;
	}
}
