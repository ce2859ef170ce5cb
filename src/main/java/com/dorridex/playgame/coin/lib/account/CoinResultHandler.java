/*
 * Handles the follow-up for each reply CoinRequestManager posts: it stores fields from the parsed
 * reply through PayPrefs and sends status and navigation messages to the owner's uiHandler. It
 * reads the owner's context, uiHandler, subType and param, so these must still hold the values
 * init set for the request being answered. Some cases repost to owner.httpHandler instead of
 * finishing there. Intent and float-view successes pass through combinedInfoResult, missing fields
 * there become intentInfoError, and an empty balance becomes userCoinError.
 */
package com.dorridex.playgame.coin.lib.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.model2.StatusResult;
import com.dorridex.playgame.coin.lib.model2.UserInfoResponse;
import com.dorridex.playgame.coin.lib.util.DeviceInfo;
import com.dorridex.playgame.coin.lib.util.MessageSender;

 class CoinResultHandler extends Handler {
  /**
   * The manager whose fields and httpHandler this handler uses. It is set once in the constructor.
   */
  final CoinRequestManager owner;

 CoinResultHandler(CoinRequestManager owner) {
        super();
        this.owner = owner;
        }

@Override
public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.i("tag", "httpAction---- msg.what="+msg.what);
        switch (msg.what) {
        case CoinRequestManager.loginInfoResult: //login info for login
        // The user counts as registered only when obj is a RegisterResult whose hasRegister is
        // exactly "1". Otherwise the user is marked logged out and sent to a login screen.
        if (msg.obj != null&&msg.obj instanceof RegisterResult&&"1".equals(((RegisterResult)msg.obj).getHasRegister())) {
        // An empty value, or the text "null" in any case, is not stored, so the value stored
        // earlier stays.
        if (!TextUtils.isEmpty(((RegisterResult) msg.obj).getAuthCode())&&!((RegisterResult) msg.obj).getAuthCode().equalsIgnoreCase("null")) {
        PayPrefs.getInstance(owner.context).setAuthCode(((RegisterResult) msg.obj).getAuthCode());
        }
        if (!TextUtils.isEmpty(((RegisterResult) msg.obj).getAccount())&&!((RegisterResult) msg.obj).getAccount().equalsIgnoreCase("null")){
        PayPrefs.getInstance(owner.context).setAccount(((RegisterResult) msg.obj).getAccount());
        }
        if (!TextUtils.isEmpty(((RegisterResult) msg.obj).getMmid())&&!((RegisterResult) msg.obj).getMmid().equalsIgnoreCase("null")) {
        PayPrefs.getInstance(owner.context).setMmId(((RegisterResult) msg.obj).getMmid());
        }
        // directPay is true only for exactly "1". Anything else, including empty, stores false.
        if (!TextUtils.isEmpty(((RegisterResult) msg.obj).getDirectPay())&&"1".equals(((RegisterResult) msg.obj).getDirectPay())) {
        PayPrefs.getInstance(owner.context).setDirectPay(true);
        } else {
        PayPrefs.getInstance(owner.context).setDirectPay(false);
        }
        PayPrefs.getInstance(owner.context).setLoggedIn(true);
        MessageSender.send(owner.uiHandler, 20010, 9009);
        } else {
        MessageSender.send(owner.uiHandler, 20011, 30011);

        PayPrefs.getInstance(owner.context).setLoggedIn(false);
        // A ready SIM picks the rapid-login screen. Otherwise the regular login screen is chosen.
        if (DeviceInfo.getInstance(owner.context).isSimReady()) { //has sim card
        MessageSender.send(owner.uiHandler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_RAPIDLOGIN_FLAG, null);
        } else {
        MessageSender.send(owner.uiHandler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_LOGIN_FLAG, null);
        }
        }
        break;
        case CoinRequestManager.loginInfoError: //login info query for login failed
        // arg1 holds the server error code from onResult, and -100101 sends only 9002. For other
        // codes the stored login flag decides: a user logged in earlier still gets 9009.
        if (msg.arg1 == -100101) {
        MessageSender.send(owner.uiHandler, 20010, 9002);
        } else {
        if (PayPrefs.getInstance(owner.context).isLoggedIn()) {
        MessageSender.send(owner.uiHandler, 20010, 9009);
        } else {
        MessageSender.send(owner.uiHandler, 20011, 30011);

        if (DeviceInfo.getInstance(owner.context).isSimReady()) {//has sim card
        MessageSender.send(owner.uiHandler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_RAPIDLOGIN_FLAG, null);
        } else {
        MessageSender.send(owner.uiHandler, 20011, 10003, PlayGCStaticLibManager.ACTIVITY_LOGIN_FLAG, null);
        }
        }
        }
        break;
        case CoinRequestManager.intentInfoResult:// login info for intent
        // Intent and float-view replies share combinedInfoResult, and arg1 carries the origin code so
        // that combinedInfoResult can pick the follow-up messages.
        owner.httpHandler.obtainMessage(CoinRequestManager.combinedInfoResult, CoinRequestManager.intentInfoResult, 0, msg.obj).sendToTarget();
        break;
        // Reached from onResult with the server code in arg1, and from combinedInfoResult with
        // arg1 0, which always leads to 9014.
        case CoinRequestManager.intentInfoError:
        if (msg.arg1 == -100101) {
        MessageSender.send(owner.uiHandler, 20010, 9002);
        } else {
        MessageSender.send(owner.uiHandler, 20010, 9014);
        }
        break;
        case CoinRequestManager.floatInfoResult://login info for float view
        owner.httpHandler.obtainMessage(CoinRequestManager.combinedInfoResult, CoinRequestManager.floatInfoResult, 0, msg.obj).sendToTarget();
        break;
        case CoinRequestManager.queryOrderResult:
        // A non-null obj gives status "0", even when onResult posted this after a failure.
        // errorCode is then the reply's status, or "-1" when that is empty. For example, a null
        // obj sends status "-1" and errorCode "-1".
        String status = "0";
        String errorCode = "-1";
        if (msg.obj != null) {
        status = "0";
        if (!TextUtils.isEmpty(((StatusResult) msg.obj).getStatus())) {
        errorCode = ((StatusResult) msg.obj).getStatus();
        } else {
        errorCode = "-1";
        }
        } else {
        status = "-1";
        errorCode = "-1";
        }
        MessageSender.send(owner.uiHandler, 20010, 9026, owner.subType, status, errorCode);
        break;

        case CoinRequestManager.combinedInfoResult: //store login info for intent or float view, arg1 tells which
        // Fields are checked in order: authCode, account, mmid. The first one that is empty or
        // "null" aborts with intentInfoError and arg1 0, which leads to 9014. Fields stored before the abort
        // stay saved.
        if (TextUtils.isEmpty(((RegisterResult)msg.obj).getAuthCode())||((RegisterResult)msg.obj).getAuthCode().equalsIgnoreCase("null")) {
        owner.httpHandler.obtainMessage(CoinRequestManager.intentInfoError, Integer.valueOf(0)).sendToTarget();
        } else {
        PayPrefs.getInstance(owner.context).setAuthCode(((RegisterResult) msg.obj).getAuthCode());
        if (TextUtils.isEmpty(((RegisterResult) msg.obj).getAccount())||((RegisterResult)msg.obj).getAccount().equalsIgnoreCase("null")){
        owner.httpHandler.obtainMessage(CoinRequestManager.intentInfoError, Integer.valueOf(0)).sendToTarget();
        }else{
        PayPrefs.getInstance(owner.context).setAccount(((RegisterResult) msg.obj).getAccount());
        if (TextUtils.isEmpty(((RegisterResult) msg.obj).getMmid())||((RegisterResult)msg.obj).getMmid().equalsIgnoreCase("null")) {
        owner.httpHandler.obtainMessage(CoinRequestManager.intentInfoError, Integer.valueOf(0)).sendToTarget();
        }else{
        PayPrefs.getInstance(owner.context).setMmId(((RegisterResult) msg.obj).getMmid());
        if (!TextUtils.isEmpty(((RegisterResult) msg.obj).getDirectPay())&&"1".equals(((RegisterResult) msg.obj).getDirectPay())) {
        PayPrefs.getInstance(owner.context).setDirectPay(true);
        } else {
        PayPrefs.getInstance(owner.context).setDirectPay(false);
        }
        // arg1 holds the origin code set by the intent or float case. Intent sends 30011 then
        // 10003, and float sends 30011 then the float-view show code. Any other arg1 sends nothing
        // after storing.
        switch(msg.arg1) {
        case CoinRequestManager.intentInfoResult:
        MessageSender.send(owner.uiHandler, 20011, 30011);
        MessageSender.send(owner.uiHandler, 20011, 10003);
        break;

        case CoinRequestManager.floatInfoResult:
        MessageSender.send(owner.uiHandler, 20011, 30011);
        MessageSender.send(owner.uiHandler, 20011, PlayGCStaticLibManager.MANAGER_FLOATVIEW_SHOW);
        break;
        }
        }
        }
        }
        break;
        case CoinRequestManager.userCoinResult:
        String strBalance = "";
        // An empty coin value is rerouted to userCoinError and no success is sent. A null or other-typed
        // obj still sends success, with an empty balance.
        if (msg.obj != null && msg.obj instanceof UserInfoResponse) {
        strBalance = ((UserInfoResponse) msg.obj).getCoin();
        if ("1".equals(((UserInfoResponse)msg.obj).getDirectPay())) {
        PayPrefs.getInstance(owner.context).setDirectPay(true);
        } else {
        PayPrefs.getInstance(owner.context).setDirectPay(false);
        }
        if (TextUtils.isEmpty(strBalance)) {
        owner.httpHandler.sendEmptyMessage(CoinRequestManager.userCoinError);
        // This break leaves the switch, so the success message below is skipped.
        break;
        }
        }
        MessageSender.send(owner.uiHandler, 20010, 9026, owner.subType, "0", strBalance);
        break;
        case CoinRequestManager.userCoinError:
        // Reports failure with the integer 0 as payload, not a string.
        MessageSender.send(owner.uiHandler, 20010, 9026, owner.subType, "-1", 0);
        break;
        case CoinRequestManager.registerResult://register succeeded
        // The toast appears before anything is stored.
        Toast.makeText(owner.context,"一键登录成功!",Toast.LENGTH_SHORT).show();
        String authCode="";
        String mmid="";
        // A reply that is not a RegisterResult throws on the cast. The exception is caught and
        // logged, and the empty defaults are stored below.
        try {
        if (msg.obj != null) {
        authCode=((RegisterResult)msg.obj).getAuthCode();
        mmid=((RegisterResult)msg.obj).getMmid();
        String payFlag= ((RegisterResult)msg.obj).getDirectPay();
        if (!TextUtils.isEmpty(payFlag)&&"1".equals(payFlag)) {
        PayPrefs.getInstance(owner.context).setDirectPay(true);
        } else {
        PayPrefs.getInstance(owner.context).setDirectPay(false);
        }
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        // Runs even when obj is null. In that case the login flag is still set, and authCode and
        // mmid are overwritten with empty strings.
        PayPrefs.getInstance(owner.context).setLoggedIn(true);
        PayPrefs.getInstance(owner.context).setAuthCode(authCode);
        PayPrefs.getInstance(owner.context).setMmId(mmid);
        // The account comes from owner.param, the name that registerUser sent, not from the reply.
        PayPrefs.getInstance(owner.context).setAccount(owner.param.toString());
        MessageSender.send(owner.uiHandler, 20010, 9026, owner.subType, "0", msg.obj);
        break;
        case CoinRequestManager.registerError:
        // msg.obj is null here, because onResult posts registerError as an empty message.
        MessageSender.send(owner.uiHandler, 20011, 30011);
        MessageSender.send(owner.uiHandler, 20010, 9026, owner.subType, "-1", msg.obj);
        break;
        }
        }
        }
