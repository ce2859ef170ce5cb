/*
 * Parses a single-app reply. parseData always replaces detail with a new AppDetail and, when the
 * reply has a "result" object, fills it field by field. Numeric strings go through PackageUtils
 * helpers with zero fallbacks. An optional "screenshots" array becomes a list of Screenshot
 * objects that replaces the detail's list. Because the new AppDetail is made before the lookup,
 * getDetail returns a default-valued object, not null, once parseData has run, even when "result"
 * is absent.
 */
package com.dorridex.playgame.coin.lib.model2;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorridex.playgame.coin.lib.util.PackageUtils;

/**
 * App详细信息的实体类
 */
public class AppDetailResponse extends BaseResponse {
    /**
     * Null until parseData runs. It also stays null if the raw text was not valid JSON, since
     * parse then never calls parseData.
     */
    private AppDetail detail = null;

    /**
     * 解析Screenshot
     */
    private void parseScreenshots(JSONArray array) throws JSONException {
        // The list is built separately and handed to detail only at the end, so an exception
        // partway through leaves the detail's screenshots unchanged.
        int length = array.length();
        ArrayList screenshots = new ArrayList();
        Screenshot screenshot = null;
        JSONObject object = null;
        for (int i = 0; i < length; i++) {
            screenshot = new Screenshot();
            object = (JSONObject) array.get(i);
            if (object != null) {
                screenshot.setImageId(getString(object, "imageId"));
                screenshot.setUrl(getString(object, "url"));
                screenshots.add(screenshot);
            }
        }
        detail.setScreenshots(screenshots);
    }

    public AppDetail getDetail() {
        return detail;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        detail = new AppDetail();
        JSONObject obj = getObject(result, "result");
        if (obj != null) {
            detail.setId(getString(obj, "id"));
            detail.setName(getString(obj, "name"));
            detail.setLogo(getString(obj, "logo"));
            detail.setDownloadUrl(getString(obj, "downloadUrl"));
            detail.setDesc(TextUtils.isEmpty(getString(obj, "desc"))
                    || "null".equalsIgnoreCase(getString(obj, "desc")) ? ""
                    : getString(obj, "desc"));
            // The size arrives as a string. Empty or "null" keeps 0; otherwise "2.5" becomes 2.5f
            // and is stored as 2560.0. A non-numeric value makes Float.valueOf throw
            // NumberFormatException, which BaseResponse.parse catches, leaving every later field
            // at its default.
            String raw = getString(obj, "size");
            float fileSize = 0;
            if (!TextUtils.isEmpty(raw) && !"null".equalsIgnoreCase(raw))
                fileSize = Float.valueOf(raw);
            detail.setSize(fileSize * 1024.0f);
            // A missing or "null" creation time is replaced with the string
            // PackageUtils.formatDate builds for the pattern yyyy-MM-dd.
            detail.setCreateTime(TextUtils
                    .isEmpty(getString(obj, "createTime"))
                    || "null".equalsIgnoreCase(getString(obj, "createTime")) ? PackageUtils
                    .formatDate("yyyy-MM-dd")
                    : getString(obj, "createTime"));
            detail.setProviderName(getString(obj, "providerName"));
            detail.setStatus(PackageUtils.parseInt(getString(obj, "status"), 0));
            detail.setTypeId(getString(obj, "typeId"));
            detail.setTypeName(getString(obj, "typeName"));
            detail.setDownloadNum(PackageUtils.parseLong(
                    getString(obj, "downloadNum"), 0L));
            detail.setVersionCode(PackageUtils.parseInt(
                    getString(obj, "versionCode"), 0));
            detail.setVersionName(getString(obj, "versionName"));
            detail.setPackageName(getString(obj, "packageName"));
            detail.setScore(PackageUtils.parseFloat(getString(obj, "score"), 0.0f));
            detail.setFeeType(getString(obj, "feeType"));
            detail.setUpdateDesc(getString(obj, "updateDesc"));
            detail.setLanguage(getString(obj, "language"));
            detail.setRequierSys(getString(obj, "requierSys"));
            // When the key is absent, getArray returns null and the detail keeps its initial empty
            // list.
            JSONArray array = getArray(obj, "screenshots");
            if (array != null)
                parseScreenshots(array);
        }
    }
}
