/*
 * Resolves which host each outgoing service request should use, and classifies playback links.
 * initUrlDomainMapping fetches a UrlConfig from candidate hosts, falling back to a copy cached in
 * prefs, keeps it in a static field and stores per-service domains in prefs. rewriteUrl later uses
 * that config to swap a URL's host and apply regex rewrite rules. isSceUrl and isSceVodUrl test
 * links against domain lists loaded lazily from a shared pref or a bundled asset. loadMappings and
 * findMapping keep program id mappings in memory and in prefs.
 */
package com.quatetec.plugin.config;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quatetec.plugin.net.NetHelper;
import com.quatetec.plugin.prefs.PluginPrefs;
import com.quatetec.plugin.utils.AssetUtils;
import com.quatetec.plugin.utils.HttpHelper;
import com.quatetec.plugin.utils.PluginLogger;
import core.internal.engine.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlDomainConfig {

    /**
     * The four domain lists start null and are filled by loadSceDomains; the plain lists are
     * tested with contains, the Exp lists as full-match regexes.
     */
    private static List<String> sceLiveDomains;
    private static List<String> sceLiveExpDomains;
    private static List<String> sceVodDomains;
    private static List<String> sceVodExpDomains;
    /**
     * Null until loadMappings or findMapping parses a non-empty mapping list; it is replaced
     * wholesale and never emptied.
     */
    private static List<ProgramMapping> mappingCache = null;
    /**
     * Set by initUrlDomainMapping, possibly to null; while it is null, rewriteUrl reads the cached
     * pref copy instead.
     */
    private static UrlConfig urlConfig;

    /**
     * 拉取云端映射配置文件，有缓存
     */
    public static void loadMappings() {
        try {
            String url = NetHelper.buildUrl("");
            String body = HttpHelper.get(url)
                    .connectTimeout(5000)
                    .connectTimeout(5000)
                    .prepare()
                    .execute()
                    .body();
            List<ProgramMapping> list = parseMappings(body);
            // The body is stored in prefs only when it parses into at least one mapping, so an
            // empty or malformed reply keeps both the old cache and the old pref. Any thrown error
            // is ignored.
            if (null == list || list.isEmpty()) {
                return;
            }
            mappingCache = new ArrayList<>(list);
            PluginPrefs.putString("key_y4c_mapping_cache", body);
        } catch (Throwable e) {
            //ignore
        }
    }

    private static void loadSceDomains() {
        // Reloading is skipped once both the live and VOD lists hold an entry. The Exp lists are
        // not part of this check, so while either plain list is empty every call rebuilds the
        // lists, with addDomain ignoring repeats.
        if (null != sceLiveDomains && !sceLiveDomains.isEmpty() && null != sceVodDomains && !sceVodDomains.isEmpty()) {
            return;
        }
        String sceConfig = PluginPrefs.getSharedString("splayer_url_match_config_cache", "");
        JSONArray liveDomains = null;
        JSONArray liveExpDomains = null;
        JSONArray vodDomains = null;
        JSONArray vodExpDomains = null;
        if (!TextUtils.isEmpty(sceConfig)) {
            try {
                JSONObject configObj = new JSONObject(sceConfig);
                liveDomains = configObj.optJSONArray("sceLiveDomain");
                liveExpDomains = configObj.optJSONArray("sceLiveExpDomain");
                vodDomains = configObj.optJSONArray("sceVodDomain");
                vodExpDomains = configObj.optJSONArray("sceVodExpDomain");
            } catch (Throwable e) {
            }

        }
        // The bundled asset is used when the shared pref is empty, unparsable, or lacks the live
        // or VOD array. If the asset parses, its arrays replace all four values read from the
        // pref.
        if (null == liveDomains || null == vodDomains) {
            String defaultConfig = AssetUtils.readAsset("sce_format.gz", true);
            try {
                JSONObject configObj = new JSONObject(defaultConfig);
                liveDomains = configObj.optJSONArray("sceLiveDomain");
                liveExpDomains = configObj.optJSONArray("sceLiveExpDomain");
                vodDomains = configObj.optJSONArray("sceVodDomain");
                vodExpDomains = configObj.optJSONArray("sceVodExpDomain");
            } catch (Throwable ignored) {
            }
        }
        try {
            if (null != liveDomains) {
                for (int i = 0; i < liveDomains.length(); i++) {
                    String item = liveDomains.optString(i, "");
                    if (!TextUtils.isEmpty(item)) {
                        // 相等则跳过
                        sceLiveDomains = addDomain(sceLiveDomains, item);
                    }
                }
            }
            if (null != liveExpDomains) {
                for (int i = 0; i < liveExpDomains.length(); i++) {
                    String item = liveExpDomains.optString(i, "");
                    if (!TextUtils.isEmpty(item)) {
                        // 相等则跳过
                        sceLiveExpDomains = addDomain(sceLiveExpDomains, item);
                    }
                }
            }
            if (null != vodDomains) {
                for (int i = 0; i < vodDomains.length(); i++) {
                    String item = vodDomains.optString(i, "");
                    if (!TextUtils.isEmpty(item)) {
                        // 相等则跳过
                        sceVodDomains = addDomain(sceVodDomains, item);
                    }
                }
            }
            if (null != vodExpDomains) {
                for (int i = 0; i < vodExpDomains.length(); i++) {
                    String item = vodExpDomains.optString(i, "");
                    if (!TextUtils.isEmpty(item)) {
                        // 相等则跳过
                        sceVodExpDomains = addDomain(sceVodExpDomains, item);
                    }
                }
            }
        } catch (Throwable ignored) {

        }

    }

    /**
     * Checks the lists in the order live, live regex, VOD, VOD regex and stops at the first hit.
     * String.matches needs the whole URL to match, so a regex entry must describe the entire link,
     * while a plain entry only has to appear somewhere in it.
     */
    public static boolean isSceUrl(String url) {
        boolean hitSce = false;
        if (!TextUtils.isEmpty(url)) {
            loadSceDomains();
            if (null != sceLiveDomains) {
                for (String domain : sceLiveDomains) {
                    if (url.contains(domain)) {
                        hitSce = true;
                        break;
                    }
                }
            }

            if (!hitSce && null != sceLiveExpDomains) {
                for (String domain : sceLiveExpDomains) {
                    if (url.matches(domain)) {
                        hitSce = true;
                        break;
                    }
                }
            }

            if (!hitSce && null != sceVodDomains) {
                for (String domain : sceVodDomains) {
                    if (url.contains(domain)) {
                        hitSce = true;
                        break;
                    }
                }
            }
            if (!hitSce && null != sceVodExpDomains) {
                for (String domain : sceVodExpDomains) {
                    if (url.matches(domain)) {
                        hitSce = true;
                        break;
                    }
                }
            }
        }
        // The log line is written even for null or empty input, which always yields false.
        PluginLogger.i("link==>" + url + ", hitSce:" + hitSce);

        return hitSce;
    }

    /**
     * Same test as isSceUrl, restricted to the two VOD lists and without the log line.
     */
    public static boolean isSceVodUrl(String url) {
        boolean hitSceVod = false;
        if (!TextUtils.isEmpty(url)) {
            loadSceDomains();
            if (null != sceVodDomains) {
                for (String domain : sceVodDomains) {
                    if (url.contains(domain)) {
                        hitSceVod = true;
                        break;
                    }
                }
            }
            if (!hitSceVod && null != sceVodExpDomains) {
                for (String domain : sceVodExpDomains) {
                    if (url.matches(domain)) {
                        hitSceVod = true;
                        break;
                    }
                }
            }
        }
        return hitSceVod;
    }

    /**
     * Requires "rules", "ws", "data" and "programs", plus either "defaultDomain" or "default",
     * preferring the former when both exist. Any missing one throws and the method returns null.
     * "plugin" and "splayer" default to empty strings.
     */
    static UrlConfig parseUrlConfig(String config) {
        UrlConfig result = null;
        try {
            JSONObject obj = new JSONObject(config);
            JSONArray rules = obj.getJSONArray("rules");
            String ws = obj.getString("ws");
            String data = obj.getString("data");
            String programs = obj.getString("programs");
            String deft = null;
            if (obj.has("defaultDomain")) {
                deft = obj.getString("defaultDomain");
            } else {
                deft = obj.getString("default");
            }
            String plugin = obj.optString("plugin", "");
            String splayer = obj.optString("splayer", "");

            result = new UrlConfig();
            result.setData(data);
            result.setDefaultDomain(deft);
            result.setPlugin(plugin);
            result.setSplayer(splayer);
            result.setWs(ws);
            result.setPrograms(programs);
            ArrayList<UrlConfig.UrlRule> urlRules = null;
            if (null != rules) {
                // A rule entry that is not a JSON object sets the whole rule list to null, but the
                // rest of the config is still returned; missing rule fields become empty strings.
                try {
                    urlRules = new ArrayList<>();
                    for (int i = 0; i < rules.length(); i++) {
                        JSONObject item = rules.getJSONObject(i);
                        String r = item.optString("rule");
                        String domain = item.optString("domain");
                        String rewrite = item.optString("rewrite");
                        UrlConfig.UrlRule urlRule = new UrlConfig.UrlRule();
                        urlRule.setRule(r);
                        urlRule.setDomain(domain);
                        urlRule.setRewrite(rewrite);
                        urlRules.add(urlRule);
                    }
                } catch (Throwable e) {
                    urlRules = null;
                }
            }
            result.setRules(urlRules);
        } catch (Throwable exp) {
            PluginLogger.i("parseApiConfig exp:" + Log.getStackTraceString(exp));
            result = null;
        }
        return result;
    }

    /**
     * Returns null for an empty or unparsable array. An item lacking pid, sid or id throws and
     * ends parsing, but the items read before it are still returned; for example, a bad third item
     * yields a two-item list.
     */
    private static List<ProgramMapping> parseMappings(String body) {
        List<ProgramMapping> list = null;
        try {
            JSONArray items = new JSONArray(body);
            if (items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    String pid = obj.getString("pid");
                    String sid = obj.getString("sid");
                    String id = obj.getString("id");
                    ProgramMapping mapping = new ProgramMapping();
                    mapping.setPid(pid);
                    mapping.setSid(sid);
                    mapping.setId(id);
                    if (null == list) {
                        list = new ArrayList<>();
                    }
                    list.add(mapping);
                }
            }
        } catch (Throwable exp) {
        }
        return list;
    }

    /**
     * Passes a shared ConfigResult, preset to code -1 with no config, and a one-count latch to a
     * ConfigRequestTask on the TaskExecutor, then waits at most 6 seconds. Whatever the result
     * holds when the wait ends is returned, so a timeout or interrupt returns the preset values
     * unless the task has already written others.
     */
    private static ConfigResult requestUrlConfig(String reqUrl) {
        PluginLogger.i("UrlDomainConfig reqApiConfig reqUrl: " + reqUrl);
        ConfigResult result = new ConfigResult();
        result.setCode(-1);
        result.setConfig(null);
        try {
            final CountDownLatch wait = new CountDownLatch(1);
            TaskExecutor.Holder.INSTANCE.execute(new ConfigRequestTask(reqUrl, result, wait));
            wait.await(6, TimeUnit.SECONDS);
        } catch (Throwable e) {
            PluginLogger.i("UrlDomainConfig reqApiConfig exp2: " + Log.getStackTraceString(e));
        }
        PluginLogger.i("reqApiConfig apiConfig:" + result.getConfig());
        return result;
    }

    /**
     * Creates the list on first use and returns it, so callers must store the return value; empty
     * or already present items leave it unchanged.
     */
    private static List<String> addDomain(List<String> src, String item) {
        if (TextUtils.isEmpty(item)) return src;
        if (null == src) {
            src = new ArrayList<>();
        }
        if (!src.contains(item)) {
            src.add(item);
        }
        return src;
    }

    /**
     * While mappingCache is null, rebuilds it from the pref written by loadMappings. Returns the
     * first mapping whose id equals the argument, or null for an empty id or no match.
     */
    public static ProgramMapping findMapping(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (null == mappingCache) {
                String config = PluginPrefs.getString("key_y4c_mapping_cache", "");
                if (!TextUtils.isEmpty(config)) {
                    List<ProgramMapping> list = parseMappings(config);
                    if (null != list && !list.isEmpty()) {
                        mappingCache = new ArrayList<>(list);
                    }
                }
            }

            if (null != mappingCache) {
                for (ProgramMapping mapping : mappingCache) {
                    if (TextUtils.equals(id, mapping.getId())) {
                        return mapping;
                    }
                }
            }
        }
        return null;
    }

    public static void initUrlDomainMapping() {
        String oldDomain = PluginPrefs.getSharedString("host_rp", "");
        try {
            // Candidate hosts come from a comma-separated shared pref with a built-in default. A
            // stored "host_rp" value is appended last, so it is tried only after every listed
            // host.
            String hosts = PluginPrefs.getSharedString("url_config_hosts", "203.0.113.7,203.0.113.215,api.service.example");
            String[] reqDomains = (TextUtils.isEmpty(oldDomain) ? hosts : hosts + "," + oldDomain).split(",");
            String path = NetHelper.buildUrl("");
            UrlConfig apiConfig = null;
            // Hosts are tried one at a time, each taking up to 6 seconds in requestUrlConfig. The
            // first reply with code 0 and a non-null config wins.
            for (String domain : reqDomains) {
                String reqUrl = "http://" + domain + path;
                ConfigResult result = requestUrlConfig(reqUrl);
                if (result.getCode() == 0 && null != result.getConfig()) {
                    apiConfig = result.getConfig();
                    break;
                }
            }
            if (apiConfig == null) {
                // 使用本地缓存的配置
                apiConfig = readCachedUrlConfig();
            }
            // urlConfig is overwritten even when both sources fail, leaving it null, so rewriteUrl
            // falls back to the cached pref.
            urlConfig = apiConfig;
            String defailtDomain = null == apiConfig ? "" : apiConfig.getDefaultDomain();
            // Each service domain falls back to the default domain when its own field is empty;
            // for example, plugin "" with default "d.example" stores "d.example". With no config
            // at all, all three prefs are set to empty strings.
            String pluginDomain = null == apiConfig ? "" : TextUtils.isEmpty(apiConfig.getPlugin()) ? defailtDomain : apiConfig.getPlugin();
            String programDomain = null == apiConfig ? "" : TextUtils.isEmpty(apiConfig.getPrograms()) ? defailtDomain : apiConfig.getPrograms();
            String splayerDomain = null == apiConfig ? "" : TextUtils.isEmpty(apiConfig.getSplayer()) ? defailtDomain : apiConfig.getSplayer();
            PluginPrefs.putString("xxx_domain_mapping_plugin", pluginDomain);
            PluginPrefs.putString("xxx_domain_mapping_program", programDomain);
            PluginPrefs.putString("xxx_domain_mapping_splayer", splayerDomain);
        } catch (Throwable exp) {
            PluginLogger.i("UrlDomainConfig init exp: " + Log.getStackTraceString(exp));
        }
    }

    /**
     * Parses the config stored under "key_url_domain_cache"; returns null when the pref is empty
     * or parseUrlConfig fails.
     */
    private static UrlConfig readCachedUrlConfig() {
        String readConfig = PluginPrefs.getString("key_url_domain_cache", "");
        UrlConfig cached = null;
        if (!TextUtils.isEmpty(readConfig)) {
            PluginLogger.i("interceptorUrl readConfig:" + readConfig);
            cached = parseUrlConfig(readConfig);
        }
        return cached;
    }


    /**
     * Picks a target domain from the URL's path. For paths other than the four fixed service
     * endpoints, the first config rule whose regex matches the query-less URL can also set the
     * domain. It then swaps the URL's host for that domain and applies the rule's rewrite. With no
     * config in memory or prefs, the URL is returned unchanged.
     */
    public static String rewriteUrl(String url) {
        UrlConfig apiConfig = urlConfig;
        if (null == apiConfig) {
            apiConfig = readCachedUrlConfig();
        }
        if (null == apiConfig) return url;
        String result = url;
        if (!TextUtils.isEmpty(url)) {
            String domain = null;
            String regex = null;
            String rewrite = null;
            if (!TextUtils.isEmpty(url)) {
                // The first matching path wins, in the order shown. An empty service field falls
                // back to the default domain, as does a URL matching none of the paths.
                if (url.contains("/events")) {
                    domain = apiConfig.getEvents();
                } else if (url.contains("/api/lc/v1/ws")) {
                    domain = apiConfig.getWs();
                } else if (url.contains("/programs")) {
                    domain = apiConfig.getPrograms();
                } else if (url.contains("/api/app/v1/plugin_upgrade")) {
                    // 插件更新
                    domain = apiConfig.getPlugin();
                } else if (url.contains("/api/app/v1/player_upgrade")) {
                    // SPlayer更新
                    domain = apiConfig.getSplayer();
                }
                if (TextUtils.isEmpty(domain)) {
                    domain = apiConfig.getDefaultDomain();
                }
            }
            // "/events" is not in this set, so event URLs take the events domain and still go
            // through the rule list, which may override it.
            boolean hit = !TextUtils.isEmpty(url) && (url.contains("/api/app/v1/plugin_upgrade") || url.contains("/programs") || url.contains("/api/app/v1/player_upgrade") || url.contains("/api/lc/v1/ws"));
            if (hit) {
                PluginLogger.i("handleIntercept url=====>" + url);
            } else {
                List<UrlConfig.UrlRule> rules = apiConfig.getRules();
                if (null != rules && !rules.isEmpty()) {
                    for (UrlConfig.UrlRule item : rules) {
                        String tempRule = item.getRule();
                        String tmpDomain = item.getDomain();
                        String tempRewrite = item.getRewrite();
                        String tmpUrl;
                        try {
                            int qIndex = url.lastIndexOf("?");
                            tmpUrl = url.substring(0, qIndex);
                        } catch (Throwable e) {
                            tmpUrl = url;
                        }
                        if (tmpUrl.matches(tempRule)) {
                            PluginLogger.i("interceptorUrl, hit 1, tmpUrl:" + tmpUrl + ",regex:" + tempRule);
                            // A matching rule with neither domain nor rewrite records its regex
                            // and empty rewrite but does not stop the loop, so a later match
                            // replaces them. The loop breaks at the first match that carries a
                            // domain or a rewrite.
                            regex = tempRule;
                            rewrite = tempRewrite;
                            if (!(TextUtils.isEmpty(tmpDomain) && TextUtils.isEmpty(tempRewrite))) {
                                // rewrite生效的时候
                                if (!TextUtils.isEmpty(tmpDomain)) {
                                    domain = tmpDomain;
                                }
                                PluginLogger.i("interceptorUrl, rule:" + tempRule + ",domain:" + tmpDomain + ",rewrite:" + tempRewrite);
                                break;
                            }
                        } else {
                            PluginLogger.i("interceptorUrl, hit 0, tmpUrl:" + tmpUrl + ",regex:" + tempRule);
                        }
                    }
                }
            }
            PluginLogger.i("interceptorUrl, url=========>" + url + ",domain:" + domain + ",rewrite:" + rewrite);
            try {
                if (!TextUtils.isEmpty(domain)) {
                    Uri uri = Uri.parse(url);
                    String origin = uri.getHost();
                    if (null != origin) {
                        result = url.replaceFirst(origin, domain);
                    }
                }
                if (!TextUtils.isEmpty(rewrite)) {
                    // replaceAll runs on the host-swapped URL, query included, and the rewrite may
                    // use group references such as $1 from the rule's regex. If it throws, the
                    // host swap is kept.
                    result = result.replaceAll(regex, rewrite);
                }
                PluginLogger.i("interceptorUrl, final url:" + result);
            } catch (Throwable exp) {
                PluginLogger.i("interceptorUrl exp:" + Log.getStackTraceString(exp));
            }
        }
        return result;
    }

}
