/*
 * Serializable pair of image id and URL for one screenshot, filled by AppDetailResponse; both
 * fields start as "".
 */
package com.dorridex.playgame.coin.lib.model2;

import java.io.Serializable;

/**
 * 游戏截屏实体
 */
public class Screenshot implements Serializable {
    private String imageId = "";

    private String url = "";

    public String getUrl() {
        return url;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
