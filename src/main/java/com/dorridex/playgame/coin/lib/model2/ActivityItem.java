/*
 * Carries one activity's fields as strings, all starting as empty strings, so an unset value reads
 * as "" rather than null. It is Serializable with no declared serialVersionUID, so its serialized
 * form depends on the class shape. Only id, name, desc, activeType and selActiveType have getters;
 * the gold amounts and the start and end times have setters only.
 */
package com.dorridex.playgame.coin.lib.model2;

import java.io.Serializable;

public class ActivityItem implements Serializable {
    private String id = "";

    private String remark = "";

    private String name = "";

    private String goldTotal = "";

    private String desc = "";

    private String goldOnce = "";

    private String startTime = "";

    private String endTime = "";

    private String activeType = "";

    private String selActiveType = "";

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActiveType() {
        return activeType;
    }

    public void setGoldTotal(String goldTotal) {
        this.goldTotal = goldTotal;
    }

    public String getId() {
        return id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSelActiveType() {
        return selActiveType;
    }

    public void setGoldOnce(String goldOnce) {
        this.goldOnce = goldOnce;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }

    public void setSelActiveType(String selActiveType) {
        this.selActiveType = selActiveType;
    }
}
