/*
 * Drives an activation screen that logs an existing account in. bind must run first: it stores the
 * context and uiHandler, finds the account and code fields, the activate label and the register
 * button, and fills the account field from PayPrefs. A click on the label checks the account text
 * and the network, then activate posts the request through RequestManager with this object as
 * callback. onResult passes the outcome to resultHandler as ACTIVATE_OK_WHAT or
 * ACTIVATE_FAIL_WHAT. The register button only sends a navigation message to uiHandler.
 */
package com.dorridex.playgame.coin.lib.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.playgc_static_lib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.manager.PlayGCStaticLibManager;
import com.dorridex.playgame.coin.lib.net.RequestManager;
import com.dorridex.playgame.coin.lib.model2.RegisterResult;
import com.dorridex.playgame.coin.lib.util.MessageSender;
import com.dorridex.playgame.coin.lib.util.NetworkUtil;

public class ActivateView implements View.OnClickListener,ResultCallback {


    /**
     * Acts as the activate button. setButtonEnabled switches it through clickability and text
     * color, not through setEnabled.
     */
    TextView activateLabel;

    private Button registerButton;

    EditText accountEdit;
    EditText codeEdit;


    /**
     * Tag sent with the activate request. onResult ignores replies that carry any other tag.
     */
    private final String activateAction="do_activate";
    /**
     * what codes for resultHandler. The OK message carries the parsed reply and the FAIL message
     * carries the error code string.
     */
    static final int ACTIVATE_OK_WHAT = 1004;
    static final int ACTIVATE_FAIL_WHAT = 1005;

    Handler uiHandler;

    Context context;



    /**
     * Built with this instance, so the handler can call back into the view when the outcome
     * arrives.
     */
    private Handler resultHandler=new ActivateResultHandler(this);


    public static ActivateView create(){
        return new ActivateView();
    }
    public ActivateView(){}


     /**
      * Enabled means clickable with white text. Disabled means not clickable with gray text.
      */
     final void setButtonEnabled(TextView button, boolean enabled) {
        applyButtonState(button, enabled, "#ffffff");
    }

    /**
     * color goes through Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse. It is read only when enabled is true.
     */
    private void applyButtonState(TextView button, boolean enabled, String color) {
        button.setClickable(enabled);
        if (enabled) {
            button.setTextColor(Color.parseColor(color));
        } else {
            button.setTextColor(Color.GRAY);
        }
    }

    /**
     * Reads accountEdit, so bind must run first. The account is stored exactly as typed.
     */
    final void saveAccountInfo(){
        PayPrefs.getInstance(context).setLoggedIn(true);
        PayPrefs.getInstance(context).setAccount(accountEdit.getText().toString());
    }


    /**
     * Account and password are sent exactly as typed, without trimming. The reply is parsed into
     * RegisterResult and reaches resultHandler through onResult.
     */
    private  void activate(){
        MessageSender.send(uiHandler,20011,30010,"正在登录");
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("platform", "android"));
        params.add(new BasicNameValuePair("bizCode","B104"));
        params.add(new BasicNameValuePair("appId", PayPrefs.getInstance(context).getAppId()));
        params.add(new BasicNameValuePair("account",accountEdit.getText().toString()));
        params.add(new BasicNameValuePair("passWord",codeEdit.getText().toString()));
        // apiKey and version are sent as empty strings.
        params.add(new BasicNameValuePair("apiKey", ""));
        params.add(new BasicNameValuePair("version", ""));
        RequestManager.getInstance().request(this, 0, activateAction, params, new RegisterResult());

    }

    private void goToRegister(){
        // Sends only the register flag, with a null payload, to uiHandler.
        MessageSender.send(uiHandler,20011,10003,PlayGCStaticLibManager.ACTIVITY_REGISTER_FLAG,null);
    }

    /**
     * Must run before any click or result, because context, uiHandler and every view field are set
     * only here. parent must contain all four ids, or findViewById returns null and the later
     * calls on that view throw.
     */
    public void bind(Context context,View parent,Handler uiHandler) {
        this.context=context;
        this.uiHandler=uiHandler;
        accountEdit = (EditText) parent.findViewById(R.id.account_edt);
        // The field is filled only when a non-empty account is stored.
        if (!TextUtils.isEmpty(PayPrefs.getInstance(context).getAccount())) {
            accountEdit.setText(PayPrefs.getInstance(context).getAccount());
        }
        activateLabel=(TextView)parent.findViewById(R.id.do_activate);
        activateLabel.setOnClickListener(this);
       // The label starts unclickable. codeWatcher, which holds this instance, is attached to the
       // code field below.
       setButtonEnabled(activateLabel,false);
        registerButton=(Button)parent.findViewById(R.id.to_register_bt);
        registerButton.setOnClickListener(this);
        codeEdit =(EditText)parent.findViewById(R.id.code_edt);
        // codeWatcher is a field initializer, so it already exists when bind runs.
        codeEdit.addTextChangedListener(codeWatcher);
    }






    /**
     * Success means errorCode is exactly "0". A null or any other code takes the failure branch,
     * and both branches act only for activateAction.
     */
    @Override
    public void onResult(String action, String errorCode, String errorInfo, Object result) {
        if ("0".equals(errorCode)) {

            if(activateAction.equals(action)){
                resultHandler.obtainMessage(ACTIVATE_OK_WHAT,result).sendToTarget();
            }

        }else{
            if(activateAction.equals(action)){
                resultHandler.obtainMessage(ACTIVATE_FAIL_WHAT,errorCode).sendToTarget();
            }

        }

    }
    private TextWatcher codeWatcher=new CodeTextWatcher(this);

    @Override
    public void onClick(View v) {
        // Only the account is checked here, so an empty code field does not stop the request. For
        // example, account "" shows the toast and sends nothing.
        if (v.getId()== R.id.do_activate) {
            if (accountEdit.getText().toString().length()==0){
                Toast.makeText(context, "请输入账户名！", Toast.LENGTH_SHORT).show();
            } else{
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, "无法连接网络,请检查网络设置!", Toast.LENGTH_SHORT).show();
                } else {
                    activate();
                }
            }
        } else if(v.getId()== R.id.to_register_bt){
            goToRegister();
        }
    }

}
