/*
 * Sends account, balance, order and device-report requests through RequestManager and routes the
 * replies. Callers share one instance from getInstance. init stores the context, request type,
 * subtype, param and uiHandler in fields. dispatchRequest then chooses a request from requestType,
 * or from subType when requestType is 606. Each request carries an action tag, and onResult
 * matches the tag and error code to a message code posted to httpHandler, a CoinResultHandler that
 * reads the same fields back. Because init overwrites those fields, a later init before a reply
 * arrives changes the subType and param the handler uses for the earlier request.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.model2.EmptyResult;
import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.model2.StatusResult;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.util.DeviceInfo;
import com.dorridex.playgame.coin.lib.util.IdFormatter;
import com.dorridex.playgame.coin.lib.util.MessageSender;

public class CoinRequestManager implements ResultCallback {
    /**
     * Created lazily by getInstance. Every caller shares it and its init state.
     */
    private static CoinRequestManager instance;
    Context context;

    /**
     * Chosen by dispatchRequest's outer switch: 600, 601, 602, 603 or 606. Any other value sends
     * nothing.
     */
    private int requestType;
    /**
     * Read by dispatchRequest when requestType is 606. The handler also echoes it back to
     * uiHandler in its 9026 messages.
     */
    int subType;
    /**
     * For subType 604 its text is the order id. For 608 it is the account name to register, and
     * the handler stores that name on success.
     */
    Object param;
    Handler uiHandler;

    /**
     * Message codes for httpHandler, which CoinResultHandler switches on.
     */
    static final int loginInfoResult = 10006;
    static final int loginInfoError = 10007;

    static final int intentInfoResult = 10008;
    static final int intentInfoError = 10009;

    static final int floatInfoResult = 10010;

    static final int queryOrderResult = 10011;
    static final int combinedInfoResult = 10012;

    static final int userCoinResult = 10013;
    static final int userCoinError = 10014;

    static final int registerResult = 10015;
    static final int registerError = 10016;


    /**
     * Action tags sent with each request. onResult tells replies apart only by these strings.
     */
    private final String actionQueryOrder = "action_query_order";

    private final String actionLoginInfoForLogin = "action_get_user_logininfo_forlogin";
    private final String actionLoginInfoForIntent = "action_get_logininfo_forintent";
    private final String actionLoginInfoForFloat = "action_get_logininfo_forfloatview";

    private final String actionGetUserCoin = "action_get_user_coin";

    private final String actionRegister = "action_register";

    /**
     * CoinResultHandler calls the no-argument Handler constructor, so this handler runs on the
     * Looper of the thread that first calls getInstance. That thread must have a Looper.
     */
    Handler httpHandler = new CoinResultHandler(this);


    /**
     * Picks the best enabled provider for fine accuracy at low power, with no altitude or bearing.
     * Returns null when no provider matches. getLastKnownLocation can also return null when that
     * provider has no fix. Without location permission the platform throws SecurityException.
     */
    private Location getLastLocation(Context context) {
        LocationManager locMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Criteria cri = new Criteria();
        cri.setAccuracy(Criteria.ACCURACY_FINE);
        cri.setAltitudeRequired(false);
        cri.setBearingRequired(false);
        cri.setCostAllowed(true);
        cri.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locMgr.getBestProvider(cri, true);
        return TextUtils.isEmpty(provider)?null:locMgr.getLastKnownLocation(provider);
    }

    /**
     * Not synchronized, so two threads calling at once on first use could each build an instance.
     */
    public static CoinRequestManager getInstance() {
        if (instance == null) {
            instance = new CoinRequestManager();
        }
        return instance;
    }

    /**
     * Looks up one order by id for the stored app id and mmId. The reply is parsed into
     * StatusResult.
     */
    private void queryOrder(String orderId) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B142"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context).getMmId()));
        params.add(new BasicNameValuePair("ordId", orderId));
        RequestManager.getInstance().request(this, 0, actionQueryOrder, params, new StatusResult());
    }

    /**
     * Identifies the user by the first key available: the stored account, then the SIM IMSI when
     * the SIM is ready, then the device IMEI. For example, with no stored account and no ready SIM
     * it sends queryType "imei". All three login-info actions share this body, and only the tag
     * differs.
     */
    private void queryUserInfo(String action) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B145"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        if (!TextUtils.isEmpty(PayPrefs.getInstance(context).getAccount())) {
            params.add(new BasicNameValuePair("queryType", "account"));
            params.add(new BasicNameValuePair("queryInfo", PayPrefs.getInstance(context).getAccount()));
        }else if(DeviceInfo.getInstance(context).isSimReady()){
            params.add(new BasicNameValuePair("queryType", "imsi"));
            params.add(new BasicNameValuePair("queryInfo", DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString()));
        }else{
            params.add(new BasicNameValuePair("queryType", "imei"));
            params.add(new BasicNameValuePair("queryInfo", DeviceInfo.getInstance(context).getImei()));
        }

        // apiKey, version and sign are sent as empty strings.
        params.add(new BasicNameValuePair("apiKey", ""));
        params.add(new BasicNameValuePair("version", ""));
        params.add(new BasicNameValuePair("sign", ""));
        RequestManager.getInstance().request(this, 0, action, params, new RegisterResult());
    }

    /**
     * param must hold the account name given to init. Its text is sent as the account, and the
     * handler saves it again on success. The reply is parsed into RegisterResult.
     */
    private void registerUser() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B143"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        params.add(new BasicNameValuePair("channelId", PayPrefs.getInstance(context).getChannel()));
        params.add(new BasicNameValuePair("account", param.toString()));

        params.add(new BasicNameValuePair("apiKey", ""));
        params.add(new BasicNameValuePair("version", ""));
        params.add(new BasicNameValuePair("sign", ""));


        params.add(new BasicNameValuePair("imsi", DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString()));
        params.add(new BasicNameValuePair("imei", DeviceInfo.getInstance(context).getImei()));
        params.add(new BasicNameValuePair("phoneVersion",android.os.Build.VERSION.RELEASE));

        RequestManager.getInstance().request(this, 0, actionRegister, params, new RegisterResult());
    }


    /**
     * Asks for the balance of the stored mmId. The reply is parsed into UserInfoResponse.
     */
    private void getUserCoin() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B140"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        params.add(new BasicNameValuePair("mmId", PayPrefs.getInstance(context).getMmId()));
        RequestManager.getInstance().request(this, 0, actionGetUserCoin, params, new UserInfoResponse());
    }

    /**
     * Sends device details as JSON under "params". No callback is passed, and "report_log" is
     * matched nowhere in onResult, so no handler message follows.
     */
    private void reportLog() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode", "B131"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        params.add(new BasicNameValuePair("account", PayPrefs.getInstance(context).getAccount()));

        params.add(new BasicNameValuePair("params", buildReportParams()));

        RequestManager.getInstance().request(null, 0, "report_log", params, new EmptyResult());
    }

    /**
     * model2.DeviceInfo is the report object that becomes JSON. The unqualified DeviceInfo is the
     * util class that reads the phone.
     */
    private String buildReportParams() {
        com.dorridex.playgame.coin.lib.model2.DeviceInfo info=new com.dorridex.playgame.coin.lib.model2.DeviceInfo();
        info.setTermModel(Build.MODEL);
        String operators="";
        // With a ready SIM, the IMEI field comes from resolveDeviceId on the formatted SIM id, and
        // the operator label comes from the IMSI prefix. An IMSI without any of the listed
        // prefixes leaves the label empty.
        if (DeviceInfo.getInstance(context).isSimReady()) {
            info.setImei(DeviceInfo.getInstance(context).resolveDeviceId(IdFormatter.format(DeviceInfo.getInstance(context).getSimInfo().get("id").toString())));
            info.setImsi(DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString());
            if (DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString().startsWith("46000") || DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString().startsWith("46002")) {//因为移动网络编号有46000/46002下下，比较特殊，请知晓
                operators = "中国移动";
            } else if (DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString().startsWith("46001")) {
                operators = "中国联通";
            } else if (DeviceInfo.getInstance(context).getSimInfo().get("imsi").toString().startsWith("46003")) {
                operators = "中国电信";
            }
        } else {
            // Without a ready SIM, the device IMEI is used and IMSI and operator stay empty.
            info.setImei(DeviceInfo.getInstance(context).getImei());
            info.setImsi("");
        }
        info.setCarrierOperator(operators);
        // getLastLocation is called up to three times, so latitude and longitude may come from
        // different lookups. With no fix, both are empty strings.
        if (getLastLocation(context) != null) {
            info.setLatitude(String.valueOf(getLastLocation(context).getLatitude()));
            info.setLongitude(String.valueOf(getLastLocation(context).getLongitude()));
        } else {
            info.setLatitude("");
            info.setLongitude("");
        }
        return info.toJsonString();
    }

    /**
     * Only stores values, and dispatchRequest does the sending. requestType and subType are
     * unboxed, so a null for either throws NullPointerException.
     */
    public void init(Context context, Integer requestType, Integer subType, Resources resources, Object param, Handler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
        this.requestType = requestType;
        this.subType = subType;
        this.param = param;
    }

    /**
     * errorCode exactly "0" means success. The order check sits outside the else-if chain, but a
     * reply carries one tag, so at most one branch fires.
     */
    @Override
    public void onResult(String action, String errorCode, String errorInfo, Object result) {
        if ("0".equals(errorCode)) {
            if (actionQueryOrder.equals(action)) {
                httpHandler.obtainMessage(queryOrderResult, result).sendToTarget();
            }
            if (actionLoginInfoForLogin.equals(action)) {
                httpHandler.obtainMessage(loginInfoResult, result).sendToTarget();
            } else if (actionLoginInfoForIntent.equals(action)) {
                httpHandler.obtainMessage(intentInfoResult, result).sendToTarget();
            } else if (actionLoginInfoForFloat.equals(action)) {
                httpHandler.obtainMessage(floatInfoResult, result).sendToTarget();
            } else if (actionGetUserCoin.equals(action)) {
                httpHandler.obtainMessage(userCoinResult, result).sendToTarget();
            } else if (actionRegister.equals(action)) {
                httpHandler.obtainMessage(registerResult, result).sendToTarget();
            }

        } else {
            // Failure codes are put in arg1 through Integer.parseInt, so a null or non-numeric
            // errorCode throws NumberFormatException here. For example, "-100101" on the login
            // action becomes loginInfoError with arg1 -100101.
            if (actionQueryOrder.equals(action)) {
                httpHandler.obtainMessage(queryOrderResult, Integer.parseInt(errorCode), 0, result).sendToTarget();
            }
            if (actionLoginInfoForLogin.equals(action)) {
                httpHandler.obtainMessage(loginInfoError, Integer.parseInt(errorCode), 0, result).sendToTarget();
            } else if (actionLoginInfoForIntent.equals(action)) {
                httpHandler.obtainMessage(intentInfoError, Integer.parseInt(errorCode), 0, result).sendToTarget();
            } else if (actionLoginInfoForFloat.equals(action)) {
                // A failed float-view query also posts intentInfoError, so it gets the same
                // handling as the intent query.
                httpHandler.obtainMessage(intentInfoError, Integer.parseInt(errorCode), 0, result).sendToTarget();
            } else if (actionGetUserCoin.equals(action)) {
                // Coin and register failures skip parseInt. Coin passes only the result, and
                // register posts an empty message, so their handlers see no error code.
                httpHandler.obtainMessage(userCoinError, result).sendToTarget();
            } else if (actionRegister.equals(action)) {
                httpHandler.sendEmptyMessage(registerError);
            }

        }
    }

    /**
     * Logs the type, sends a progress message for most cases, then sends one request. Cases 603
     * and 608 send no progress message.
     */
    public void dispatchRequest() {
        Log.i("tag", "网络查询用户信息类型:"+requestType);
        switch (requestType) {
            case 600:
                MessageSender.send(uiHandler, 20011, 30010, "正在查询登录信息");
                queryUserInfo(actionLoginInfoForLogin);
                break;
            case 601:
                MessageSender.send(uiHandler, 20011, 30010, "正在查询用户信息");
                queryUserInfo(actionLoginInfoForIntent);
                break;
            case 602:
                MessageSender.send(uiHandler, 20011, 30010, "正在查询用户信息");
                queryUserInfo(actionLoginInfoForFloat);
                break;
            case 603:
                reportLog();
                break;
            case 606:
                switch (subType) {
                    case 604:
                        MessageSender.send(uiHandler, 20011, 30010, "正在查询订单信息");
                        // A null or empty order id sends 9026 with status "-1" straight to
                        // uiHandler, and no request is made.
                        if (param!= null&& !TextUtils.isEmpty(param.toString())) {
                            queryOrder(param.toString());
                        } else {
                            MessageSender.send(uiHandler, 20010, 9026, subType, "-1", "订单号不存在");
                        }
                        break;
                    case 607:
                        MessageSender.send(uiHandler, 20011, 30010, "正在查询用户余额");
                        getUserCoin();
                        break;
                    case 608:
                        registerUser();
                        break;

                }
                break;
        }
    }
}
