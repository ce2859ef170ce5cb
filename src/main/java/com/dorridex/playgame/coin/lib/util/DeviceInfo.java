/*
 * Reads SIM state and device identifiers through the telephony service, and keeps one shared
 * instance built from the application context. getImei chains the pieces: getSimInfo reads the raw
 * id, IdFormatter strips and upper-cases it, and resolveDeviceId swaps an empty or all-zero result
 * for ANDROID_ID.
 */
package com.dorridex.playgame.coin.lib.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SIM卡与设备标识
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        // Holding the application context instead of the caller's lets the shared instance outlive
        // any activity passed in.
        this.context = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        // Only the first caller's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * SIM卡存在且可用
     */
    public boolean isSimReady() {
        TelephonyManager tm = telephony();
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * imsi: SIM卡的IMSI；id: 设备号。读不到时为空串。
     */
    public Map getSimInfo() {
        Map info = new HashMap();
        String imsi = null;
        String id = null;
        // A SecurityException from either read leaves that value null, which the puts below turn
        // into an empty string, so both keys are always present.
        try {
            imsi = telephony().getSubscriberId();
            id = telephony().getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        info.put("imsi", imsi == null ? "" : imsi);
        info.put("id", id == null ? "" : id);
        return info;
    }

    public String getImei() {
        return resolveDeviceId(IdFormatter.format(getSimInfo().get("id").toString()));
    }

    /**
     * 设备号为空或全为0时，改用ANDROID_ID
     */
    public String resolveDeviceId(String id) {
        // Example: "000000000000000" becomes "" once zeros are removed, so ANDROID_ID is used;
        // "35A0" becomes "35A", which is not empty, so "35A0" is returned unchanged.
        if (TextUtils.isEmpty(id) || id.replace("0", "").length() == 0) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        }
        return id;
    }
}
