/*
 * Builds the JSON body reporting a finished app download from values fixed at construction.
 */
package com.dorridex.playgame.coin.lib.model2;

import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 应用下载完成上报的内容
 */
public class AppDownloadReport {
    private final String id;

    private final String networkType;

    private final PackageInfo packageInfo;

    public AppDownloadReport(String id, String networkType, PackageInfo packageInfo) {
        this.id = id;
        this.networkType = networkType;
        this.packageInfo = packageInfo;
    }

    /**
     * Always writes appId and networkType, and writes packageName, versionName and versionCode
     * only when packageInfo is non-null, e.g.
     * {"appId":"7","networkType":"wifi","packageName":"a.b","versionName":"1.0","versionCode":3};
     * a JSONException yields "".
     */
    public String toJson() {
        JSONStringer json = new JSONStringer();
        try {
            json.object();
            json.key("appId").value(id);
            json.key("networkType").value(networkType);
            if (packageInfo != null) {
                json.key("packageName").value(packageInfo.packageName);
                json.key("versionName").value(packageInfo.versionName);
                json.key("versionCode").value(packageInfo.versionCode);
            }
            json.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }
}
