/*
 * Serializable holder for one app's catalogue data, filled through its setters by
 * AppDetailResponse and AppListResponse and read back through the getters. Most string fields
 * start as "" and numbers as 0, so a value missing from the reply reads as empty or zero.
 * createTime, typeId, typeName and providerName start as null instead.
 */
package com.dorridex.playgame.coin.lib.model2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 游戏详细信息
 */
public class AppDetail implements Serializable {
    private String id = "";

    private String name = "";

    private String logo = "";

    private String desc = "";

    /**
     * Holds the value the parsers store, which is the server's number multiplied by 1024. For
     * example, a server value of 2.5 is stored as 2560.0.
     */
    private float size = 0;

    private String versionName = "";

    private String packageName = "";

    private String downloadUrl = "";

    private float score = 0;

    private String feeType = "";

    private String language = "";

    // 更新描述
    private String updateDesc = "";

    // 要求系统版本
    private String requierSys = "";

    private int reserved = 0;

    private long reservedLong = 0;

    /**
     * Raw list of Screenshot objects. It starts empty, so getScreenshots never returns null unless
     * a caller replaces it.
     */
    private ArrayList screenshots = new ArrayList();

    /**
     * Stays null unless set. AppDetailResponse always sets it, while AppListResponse never does.
     */
    private String createTime;

    private int versionCode;

    private String typeId;

    /**
     * Both parsers pass 0L as the fallback to PackageUtils.parseLong when filling this.
     */
    private long downloadNum;

    private int status;

    private String typeName;

    private String providerName;

    public String getId() {
        return id;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownloadNum(long downloadNum) {
        this.downloadNum = downloadNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null argument empties the current list in place. Otherwise the caller's list object itself
     * becomes the field, so later changes the caller makes to it show up here.
     */
    public void setScreenshots(ArrayList scshts) {
        if (scshts == null)
            screenshots.clear();
        else
            screenshots = scshts;
    }

    public String getName() {
        return name;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getSize() {
        return size;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public ArrayList getScreenshots() {
        return screenshots;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public long getDownloadNum() {
        return downloadNum;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setRequierSys(String requierSys) {
        this.requierSys = requierSys;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
