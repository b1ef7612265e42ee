/*
 * One shared instance passes each resumed page name to MobclickAgent's page tracking.
 */
package app.core.report;

import com.umeng.analytics.MobclickAgent;

/**
 * Page views for analytics.
 */
public class Reporter {
    private static final Reporter instance = new Reporter();

    public static Reporter getInstance() {
        return instance;
    }

    public void onPageResumed(String page) {
        MobclickAgent.onPageStart(page);
    }
}
