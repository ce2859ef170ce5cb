/*
 * Lazily builds one HttpClient shared by all callers, with 15-second connect and read timeouts,
 * plain http on port 80 and https on port 443. getClient is synchronized, so concurrent first
 * calls still create a single client.
 */
package com.dorridex.playgame.coin.lib.net;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全局共享的HttpClient
 */
public class HttpClientHolder {
    /**
     * 15 * 1000 = 15000 ms, used for both the connection timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    private static HttpClient client;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // The thread-safe connection manager lets requests on different worker threads share
            // this one client.
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }
}
