/*
 * Holds terminal model, carrier, IMSI, IMEI and coordinates set by callers. toJsonString
 * serialises them into one flat JSON object with six fixed keys; the shown code has no getters, so
 * that is how the values are read out.
 */
package com.dorridex.playgame.coin.lib.model2;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 设备信息
 */
public class DeviceInfo {
    /**
     * 终端型号
     */
    private String termModel;

    /**
     * 运营商
     */
    private String carrierOperator;

    /**
     * imsi号
     */
    private String imsi;

    /**
     * imei号
     */
    private String imei;

    private String longitude;

    private String latitude;

    /**
     * 转化成JSON格式
     */
    public String toJsonString() {
        // Keys are written in a fixed order: termModel, carrierOperator, imsi, imei, longitude,
        // latitude. On a JSONException the method prints it and returns "", so callers get an
        // empty string rather than partial JSON.
        JSONStringer json = new JSONStringer();
        String str = "";
        try {
            json.object();
            json.key("termModel").value(termModel);

            json.key("carrierOperator").value(carrierOperator);
            json.key("imsi").value(imsi);
            json.key("imei").value(imei);

            json.key("longitude").value(longitude);
            json.key("latitude").value(latitude);

            json.endObject();
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setTermModel(String termModel) {
        this.termModel = termModel;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

}
