/*
 * Receives TvSDKManager's collected upgrade infos, possibly an empty list.
 */
package com.quatetec.tvsdk.api;

import api.app.Upgrade;

import java.util.List;

public interface SDKUpdateListener {

    void onResult(List<Upgrade.UpgradeInfo> upgradeInfo);

}
