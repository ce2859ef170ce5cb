package com.dorridex.playgame.coin.lib.net;

import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.BaseResponse;

import java.util.List;

/**
 * 请求管理器：把每个请求交给执行器在后台线程中执行
 */
public class RequestManager {
    /**
     * 平台接口地址（接在服务器地址之后）
     */
    public static final String API_PATH = "/platform_manage/manage/sdkInterface_Public.action";

    private static RequestManager instance;

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * @param type 0: GET, 2: POST
     */
    public void request(ResultCallback callback, int type, String action, List params, BaseResponse response) {
        // the context every entry point stores, so a page that reads no setting first still finds them
        String url = PayPrefs.getInstance(PlayGCStaticLibManager.ctx).getServerUrl() + API_PATH;
        TaskExecutor.execute(new HttpRequestTask(type, action, url, params, callback, response));
    }
}
