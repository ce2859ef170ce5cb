/*
 * Parses a reply whose "result" array holds app summaries into a list of AppDetail objects. It
 * fills only a subset of what AppDetailResponse sets: no create time, status, type, score or
 * screenshots. It cleans values the same way, turning "null" descriptions into "" and multiplying
 * sizes by 1024.
 */
package com.dorridex.playgame.coin.lib.model2;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorridex.playgame.coin.lib.util.PackageUtils;

/**
 * App列表对象
 */
public class AppListResponse extends BaseResponse {
    private ArrayList apps = new ArrayList();

    public ArrayList getApps() {
        return apps;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONArray array = getArray(result, "result");
        // Cleared before reading, so a missing array yields an empty list.
        apps.clear();
        if (array != null) {
            int length = array.length();
            AppDetail detail = null;
            JSONObject appObj = null;
            for (int i = 0; i < length; i++) {
                appObj = array.getJSONObject(i);
                detail = new AppDetail();
                detail.setId(getString(appObj, "id"));
                detail.setName(getString(appObj, "name"));
                detail.setLogo(getString(appObj, "logo"));
                detail.setDesc(TextUtils.isEmpty(getString(appObj, "desc"))
                        || "null".equalsIgnoreCase(getString(appObj, "desc")) ? ""
                        : getString(appObj, "desc"));
                String raw = getString(appObj, "size");
                float fileSize = 0;
                // For example, "10" becomes 10240.0. A non-number throws; BaseResponse.parse
                // catches it, and the apps added before it remain in the list.
                if (!TextUtils.isEmpty(raw) && !"null".equalsIgnoreCase(raw))
                    fileSize = Float.valueOf(raw);
                detail.setSize(fileSize * 1024.0f);
                detail.setVersionCode(PackageUtils.parseInt(
                        getString(appObj, "versionCode"), 0));
                detail.setVersionName(getString(appObj, "versionName"));
                detail.setPackageName(getString(appObj, "packageName"));
                detail.setDownloadNum(PackageUtils.parseLong(
                        getString(appObj, "downloadNum"), 0L));
                detail.setDownloadUrl(getString(appObj, "downloadUrl"));
                apps.add(detail);
            }
        }
    }
}
