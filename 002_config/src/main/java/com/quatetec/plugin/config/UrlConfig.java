package com.quatetec.plugin.config;

import java.util.List;

/**
 * The API domain config: the default domain, per-service domains and the URL rules that
 * UrlDomainConfig.rewriteUrl applies.
 */
public class UrlConfig {
    private String data;
    private String defaultDomain;
    private String plugin;
    private String splayer;
    private String ws;
    private String programs;
    private String events;
    private List<UrlRule> rules;

    public void setData(String data) {
        this.data = data;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getSplayer() {
        return splayer;
    }

    public void setSplayer(String splayer) {
        this.splayer = splayer;
    }

    public String getWs() {
        return ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public String getPrograms() {
        return programs;
    }

    public void setPrograms(String programs) {
        this.programs = programs;
    }

    public String getEvents() {
        return events;
    }

    public List<UrlRule> getRules() {
        return rules;
    }

    public void setRules(List<UrlRule> rules) {
        this.rules = rules;
    }

    @Override
    public String toString() {
        return "UrlConfig{default=" + defaultDomain + ", data=" + data + ", rules=" + (rules == null ? 0 : rules.size()) + "}";
    }

    public static class UrlRule {
        private String rule;
        private String domain;
        private String rewrite;

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getRewrite() {
            return rewrite;
        }

        public void setRewrite(String rewrite) {
            this.rewrite = rewrite;
        }
    }
}
