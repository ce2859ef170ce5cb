/*
 * Turns a reply whose "result" field is a JSON array into a list of ActivityItem objects.
 * BaseResponse.parse stores the error fields first and then calls parseData, which copies each
 * element's string fields into a new item.
 */
package com.dorridex.playgame.coin.lib.model2;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表对象
 */
public class ActivityListResponse extends BaseResponse {
    /**
     * Raw list of ActivityItem, reused across parses. A caller holding the returned reference sees
     * it change on the next parse.
     */
    private ArrayList activities = new ArrayList();

    public ArrayList getActivities() {
        return activities;
    }

    @Override
    protected void parseData(JSONObject result) throws JSONException {
        JSONArray array = getArray(result, "result");
        // Clearing first means a reply without a "result" array leaves an empty list rather than
        // the previous items.
        activities.clear();
        if (array != null) {
            int length = array.length();
            ActivityItem activity = null;
            JSONObject appObj = null;
            for (int i = 0; i < length; i++) {
                // A non-object element throws here, and the items added before it stay in the
                // list.
                appObj = array.getJSONObject(i);
                activity = new ActivityItem();
                activity.setId(getString(appObj, "id"));
                activity.setName(getString(appObj, "name"));
                activity.setGoldTotal(getString(appObj, "goldTotal"));
                activity.setGoldOnce(getString(appObj, "goldOnce"));
                // Both an empty description and a JSON null, which getString reads as the text
                // "null", are stored as "".
                activity.setDesc(TextUtils.isEmpty(getString(appObj, "desc"))
                        || "null".equalsIgnoreCase(getString(appObj, "desc")) ? ""
                        : getString(appObj, "desc"));
                activity.setStartTime(getString(appObj, "startTime"));
                activity.setEndTime(getString(appObj, "endTime"));
                activity.setActiveType(getString(appObj, "activeType"));
                activity.setSelActiveType(getString(appObj, "selActiveType"));
                activities.add(activity);
            }
        }
    }
}
