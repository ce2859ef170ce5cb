/*
 * Performs one HTTP call and delivers the parsed reply through a ResultCallback. run calls
 * execute, which chooses GET or POST by type. On GET, the query string is built through
 * encryptParams: for the codes listed in isSpecialBizCode, it replaces the plain parameters with
 * an AES-encrypted message, an RSA-encrypted random key and an HMAC-SHA1 signature. After the
 * response arrives, run verifies and decrypts it for those same codes, then lets the BaseResponse
 * listener parse the text and reports its error code and info. randomKey, sign and bizCode are
 * written during the request and read afterward in run on the same thread.
 */
package com.dorridex.playgame.coin.lib.net;

import android.util.Log;

import com.dorridex.playgame.coin.lib.account.PayPrefs;
import com.dorridex.playgame.coin.lib.e.ResultCallback;
import com.dorridex.playgame.coin.lib.f.CryptoHelper;
import com.dorridex.playgame.coin.lib.model2.BaseResponse;
import com.dorridex.playgame.coin.lib.model2.SignedResponse;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求任务
 */
public class HttpRequestTask implements Runnable {
    private String requestId;

    private String url;

    /**
     * 0 selects GET and 2 selects POST. Any other value makes execute return null, which run
     * reports as a network failure.
     */
    private int type = 0;

    /**
     * Expected to hold BasicNameValuePair items; encryptParams casts each element, so any other
     * type throws ClassCastException.
     */
    private List params;

    private ResultCallback callback = null;

    /**
     * Parses the successful reply text. When it is null, run never invokes the callback on the
     * success path.
     */
    private BaseResponse listener = null;

    private String randomKey = "";

    private String sign = "";

    // 业务代码
    private String bizCode = "";

    /**
     * Leaves params null, so a GET request is sent to the bare URL with no query string.
     */
    public HttpRequestTask(int type, String requestId, String url,
            ResultCallback callback, BaseResponse listener) {
        this.type = type;
        this.url = url;
        this.requestId = requestId;
        this.callback = callback;
        this.listener = listener;
    }

    public HttpRequestTask(int type, String requestId, String url,
            List params, ResultCallback callback, BaseResponse listener) {
        this(type, requestId, url, callback, listener);
        this.params = params;
    }

    /**
     * 判断是否属于需要数据加密传输的接口
     */
    private boolean isSpecialBizCode(String code) {
        // Exact, case-sensitive match against ten codes; an empty or null code returns false.
        if ("B104".equals(code) || "B140".equals(code) || "B141".equals(code)
                || "B142".equals(code) || "B143".equals(code)
                || "B145".equals(code) || "B147".equals(code)
                || "B148".equals(code) || "B155".equals(code)
                || "B159".equals(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get方式请求
     */
    private String doGet() {
        try {
            // buildQueryString also generates a new randomKey and may set bizCode, so it must run
            // before run checks bizCode.
            String urlString = url + buildQueryString();
            Log.v("tag", "request url : " + urlString);

            HttpGet httpRequest = new HttpGet(urlString);
            HttpClient httpclient = HttpClientHolder.getClient();
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Any status other than 200 falls through and returns null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // EntityUtils.toString decodes as ISO-8859-1 when the response declares no
                // charset. Turning that text back into bytes and decoding them as UTF-8 recovers
                // UTF-8 content such as Chinese messages.
                return new String(EntityUtils.toString(
                        httpResponse.getEntity()).getBytes("iso-8859-1"),
                        "UTF-8");
            }
        } catch (Throwable e) {
            // sneakyThrow rethrows checked exceptions such as IOException without wrapping them.
            // execute catches them as Exception, while Errors pass on through run.
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * Post方式请求
     */
    private String doPost() {
        try {
            Log.v("tag", "request url : " + url);
            // POST parameters are sent as a plain UTF-8 form and never go through encryptParams.
            // bizCode therefore stays "" on a fresh task, and run does not decrypt POST replies.
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpclient = HttpClientHolder.getClient();
            HttpResponse httpResponse = httpclient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return new String(EntityUtils.toString(
                        httpResponse.getEntity()).getBytes("iso-8859-1"),
                        "UTF-8");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return null;
    }

    /**
     * 构建Get方式请求参数
     */
    private String buildQueryString() {
        // A new 16-character key for each GET request; it becomes the AES key for this request's
        // message.
        randomKey = CryptoHelper.randomString(16);
        String buf = "";
        try {
            // With no params, the URL is used as is and encryptParams is skipped.
            if (params != null && params.size() > 0) {
                buf = "?"
                        + URLEncodedUtils.format(encryptParams(randomKey,
                                params), "UTF-8");
            }
        } catch (Exception e) {
            // On an exception the query string stays empty and the request is still sent.
            e.printStackTrace();
        }
        return buf;
    }

    public Object execute() {
        try {
            // Both request methods run on the calling thread, normally a TaskExecutor pool thread,
            // and block until the response arrives.
            if (type == 0) {
                return doGet();
            } else if (type == 2) {
                return doPost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sorts params three ways: bizCode is remembered, appId is kept aside, and every other pair is
     * appended to a message string such as "a=1&b=2&". When it succeeds, it returns a new list of
     * bizCode, appId, req_msg, req_key and sign.
     */
    public List encryptParams(String randomKey, List params) {
        List pairs = new ArrayList();
        String strMsg = "";
        String strAppId = "";
        String msg = "";
        String req_key = "";
        // 遍历参数，构造请求消息
        Iterator iterator = params.iterator();
        while (iterator.hasNext()) {
            BasicNameValuePair nvp = (BasicNameValuePair) iterator.next();
            if (nvp.getName().equals("bizCode")) {
                bizCode = nvp.getValue();
                if (!isSpecialBizCode(bizCode)) {
                    // Returning here discards any partial message; the original list, including
                    // pairs after bizCode that were never examined, is sent unchanged.
                    return params;
                }
            } else if (nvp.getName().equals("appId")) {
                strAppId = nvp.getValue();
            } else {
                strMsg += nvp.getName() + "=" + nvp.getValue() + "&";
            }
        }

        // Drops the trailing "&", so "a=1&b=2&" becomes "a=1&b=2". If only bizCode and appId were
        // given, strMsg is empty and substring throws StringIndexOutOfBoundsException;
        // buildQueryString's catch then leaves no query string.
        strMsg = strMsg.substring(0, strMsg.length() - 1);

        try {
            // 对请求消息进行加密
            msg = CryptoHelper.aesEncryptBase64(strMsg, randomKey);
            Log.i("tag", "参数密文：" + msg);

            // 加密随机秘钥
            req_key = CryptoHelper.rsaEncryptBase64(randomKey,
                    PayPrefs.getInstance(null).getAppSecret());
            Log.i("tag", "随机秘钥加密：" + req_key);

            // 获取请求消息的签名
            String param = "appId=" + strAppId + "&" + "req_key=" + req_key
                    + "&" + "req_msg=" + msg;
            // The signed text is "appId=<id>&req_key=<key>&req_msg=<msg>", built from the Base64
            // values before URL encoding and keyed with the app secret from PayPrefs.
            sign = CryptoHelper
                    .hmacSha1Base64(param, PayPrefs.getInstance(null)
                            .getAppSecret());
            Log.i("tag", "签名：" + sign);

            pairs.add(new BasicNameValuePair("bizCode", bizCode));
            pairs.add(new BasicNameValuePair("appId", strAppId));
            // These values are URL-encoded here and encoded again by URLEncodedUtils.format in
            // buildQueryString.
            pairs.add(new BasicNameValuePair("req_msg", URLEncoder.encode(msg,
                    "UTF-8")));
            pairs.add(new BasicNameValuePair("req_key", URLEncoder.encode(
                    req_key, "UTF-8")));
            pairs.add(new BasicNameValuePair("sign", URLEncoder.encode(sign,
                    "UTF-8")));

            params = pairs;

        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the returned list holds whatever pairs were added before the exception,
            // possibly none. In that case the query string becomes a bare "?".
            params = pairs;
        }

        return params;
    }

    @Override
    public void run() {
        Object result = execute();
        Log.v("tag", "response result : " + result);
        if (callback != null) {
            // A null result (non-200 status or unknown type) and the literal text "null" are both
            // reported as "-1".
            if (result != null && !result.toString().equals("null")) {
                String strResult = result.toString();
                // bizCode is set only by encryptParams on the GET path, so only GET calls with a
                // listed code are verified and decrypted.
                if (isSpecialBizCode(bizCode)) {
                    // 需要对返回消息解密
                    try {
                        // The whole reply body is URL-decoded before it is parsed as JSON.
                        strResult = URLDecoder
                                .decode(result.toString(), "UTF-8");
                        Log.v("tag", strResult);

                        // 解析返回结果并验签
                        SignedResponse signedResponse = new SignedResponse();
                        signedResponse.parse(strResult);

                        // Rebuilds the signed source as a compact JSON string with fixed key
                        // order, such as {"StatusCode":"0","resp_key":"k","resp_msg":"m"}. Its
                        // HMAC-SHA1 under the app secret must equal the Sign block's sign exactly.
                        String sourceString = "{\"StatusCode\":\""
                                + signedResponse.getStatusCode()
                                + "\",\"resp_key\":\""
                                + signedResponse.getRespKey()
                                + "\",\"resp_msg\":\""
                                + signedResponse.getRespMsg() + "\"}";
                        Log.i("tag", "源串：" + sourceString);

                        String expectedSign = CryptoHelper.hmacSha1Base64(
                                sourceString, PayPrefs.getInstance(null)
                                        .getAppSecret());
                        Log.i("tag", "签名signA：" + expectedSign);

                        // If SignedResponse failed to read the Sign block, getSign is "" and the
                        // comparison fails. Either way, a mismatch reports "-100101" and skips
                        // decryption and listener parsing.
                        if (!signedResponse.getSign().equals(expectedSign)) {
                            // 签名不一致的情况
                            Log.v("tag", "签名不一致");
                            callback.onResult(requestId, "-100101",
                                    "签名不一致", listener);
                            return;
                        }

                        // 解密返回的秘钥
                        byte[] resp_key = CryptoHelper
                                .rsaDecryptBase64(URLEncoder.encode(
                                        signedResponse.getRespKey(),
                                        "UTF-8"), PayPrefs.getInstance(
                                        null).getAppSecret());

                        // 解密得到返回消息明文
                        byte[] resp_msg = CryptoHelper.aesDecryptBase64(
                                signedResponse.getRespMsg(), resp_key);

                        // resp_key is URL-encoded before RSA decryption, and the recovered bytes
                        // become the AES key for resp_msg. The plaintext bytes are then decoded
                        // with the platform's default charset.
                        strResult = new String(resp_msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("tag", "解密返回结果异常");
                        callback.onResult(requestId, "-1", "解密返回结果异常",
                                listener);
                        return;
                    }
                }

                // Without a listener, the callback is not called on this path.
                if (listener != null) {
                    Log.v("tag", "解析返回结果");
                    listener.parse(strResult);
                    // The codes come from the parsed reply. Because parse swallows its own
                    // failures, a malformed body is reported with whatever codes were already set,
                    // which is "" on a fresh listener.
                    callback.onResult(requestId, listener.getErrorCode(),
                            listener.getErrorInfo(), listener);
                }
            } else {
                callback.onResult(requestId, "-1", "网路请求失败...", listener);
            }
        }
    }

    /**
     * The cast to T is erased and never checked, so t is rethrown exactly as given while callers
     * treat it as unchecked. The RuntimeException return type lets callers write "throw
     * sneakyThrow(e)" so the method still ends with a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable t) throws T {
        throw (T) t;
    }
}
