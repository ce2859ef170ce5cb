/*
 * STAND-IN, not the real coin platform: a small in-process HTTP server on 127.0.0.1 that speaks the
 * client's own protocol (net.HttpRequestTask, f.CryptoHelper) so that the SDK can run here.
 * The pay key is served over TLS only, with the certificate that res/raw/server_trust.bks pins
 * (its key pair is stubs/certs/standin/tls.p12).
 * It keeps accounts, balances, orders, packets, the app catalogue and reports in memory. As a billing
 * stand-in it answers unpaid: balances start at 0 and orders stay unpaid; only a test's own call
 * (credit, markPaid, addPacket) adds coins.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CoinPlatformStandIn {
    public static final String API_PATH = "/platform_manage/manage/sdkInterface_Public.action";
    public static final String KEY_PATH = "/platform_manage/manage/alipaygetAlipayKey_Public.action";
    private static final List<String> ENCRYPTED = Arrays.asList(
            "B104", "B140", "B141", "B142", "B143", "B145", "B147", "B148", "B155", "B159");

    /** One account of the platform. */
    public static class Account {
        public final String name;
        public final String mmid;
        public final String authCode;
        String password;
        String imsi = "";
        String imei = "";
        public long coin;
        public String directPay = "0";

        Account(String name, String mmid, String authCode) {
            this.name = name;
            this.mmid = mmid;
            this.authCode = authCode;
        }
    }

    /** A recharge (B147) or a balance payment (B141). */
    public static class Order {
        public final String tradeNo;
        public final String orderNo;
        public final String mmid;
        public final String channel;
        public final double coin;
        public boolean paid;

        Order(String tradeNo, String orderNo, String mmid, String channel, double coin, boolean paid) {
            this.tradeNo = tradeNo;
            this.orderNo = orderNo;
            this.mmid = mmid;
            this.channel = channel;
            this.coin = coin;
            this.paid = paid;
        }
    }

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final String appSecret;
    private final KeyPair keys;
    private final KeyPair alipayKeys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Long> packets = new ArrayList<Long>();
    private final List<JSONObject> apps = new ArrayList<JSONObject>();
    private final List<JSONObject> activities = new ArrayList<JSONObject>();
    private final byte[] apk = new byte[96 * 1024];
    /** The Range header of every APK request. */
    public final List<String> ranges = new ArrayList<String>();
    /** Every request by biz code, in order, with its decrypted parameters. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    private CoinPlatformStandIn() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        alipayKeys = generator.generateKeyPair();
        appSecret = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        random.nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        KeyStore tlsKeys = KeyStore.getInstance("PKCS12");
        tlsKeys.load(CoinPlatformStandIn.class.getResourceAsStream("tls.p12"), "standin-tls".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(tlsKeys, "standin-tls".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.setExecutor(Executors.newFixedThreadPool(2));
        tlsServer.createContext(KEY_PATH, this::handle);
        String[][] catalogue = {
                {"连连看", "game.link"}, {"斗地主", "game.cards"}, {"消消乐", "game.match"},
                {"跑酷", "game.run"}, {"赛车", "game.race"}, {"象棋", "game.chess"},
                {"围棋", "game.go"}, {"麻将", "game.mahjong"}, {"钓鱼", "game.fish"},
                {"塔防", "game.tower"}, {"捕鱼", "game.catch"}, {"飞机", "game.plane"}};
        for (int i = 0; i < catalogue.length; i++) {
            String id = String.valueOf(1001 + i);
            apps.add(new JSONObject().put("id", id).put("name", catalogue[i][0])
                    .put("logo", url() + "/files/icon/" + id + ".png")
                    .put("desc", catalogue[i][0] + "，免费下载").put("size", "0.09375")
                    .put("versionCode", "3").put("versionName", "1.0." + i)
                    .put("packageName", "com.example." + catalogue[i][1]).put("downloadNum", String.valueOf(100 * (i + 1)))
                    .put("downloadUrl", url() + "/files/apk/" + id + ".apk")
                    .put("createTime", "2026-11-0" + (1 + i % 9)).put("providerName", "示例工作室"));
        }
        String[][] acts = {{"新手红包", "1", ""}, {"流量兑换", "3", ""}, {"充值有礼", "0", "2"}};
        for (int i = 0; i < acts.length; i++) {
            activities.add(new JSONObject().put("id", url() + "/files/icon/act" + i + ".png")
                    .put("name", acts[i][0]).put("desc", acts[i][0] + "活动").put("goldTotal", "1000")
                    .put("goldOnce", "10").put("startTime", "2026-12-01").put("endTime", "2026-12-31")
                    .put("activeType", acts[i][1]).put("selActiveType", acts[i][2]));
        }
    }

    public static CoinPlatformStandIn start() throws Exception {
        CoinPlatformStandIn standIn = new CoinPlatformStandIn();
        standIn.server.start();
        standIn.tlsServer.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    /** Server address for the client's "server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** TLS address for the client's "secure_server_url" setting. */
    public String secureUrl() {
        return "https://127.0.0.1:" + tlsServer.getAddress().getPort();
    }

    /** Base64 of the platform's RSA public key, the client's "app_secret". */
    public String appSecret() {
        return appSecret;
    }

    /** The APK bytes that the app list links. */
    public byte[] apk() {
        return apk.clone();
    }

    public synchronized Account addAccount(String name, String password) {
        Account account = new Account(name, "mm" + (1000 + accounts.size()), "auth" + Long.toHexString(random.nextLong()));
        account.password = password;
        accounts.put(name, account);
        return account;
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    public synchronized void credit(String name, long coins) {
        accounts.get(name).coin += coins;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders);
    }

    /** Marks a recharge paid and credits its coins. */
    public synchronized void markPaid(String tradeNo) {
        for (Order order : orders) {
            if (order.tradeNo.equals(tradeNo) && !order.paid) {
                order.paid = true;
                byMmid(order.mmid).coin += Math.round(order.coin);
            }
        }
    }

    /** A packet of coins for B159 to hand out. */
    public synchronized void addPacket(long coins) {
        packets.add(coins);
    }

    public synchronized List<Map<String, String>> requests(String bizCode) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : requests) {
            if (bizCode.equals(request.get("bizCode"))) {
                found.add(request);
            }
        }
        return found;
    }

    private Account byMmid(String mmid) {
        for (Account account : accounts.values()) {
            if (account.mmid.equals(mmid)) {
                return account;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (API_PATH.equals(path)) {
                api(exchange);
            } else if (KEY_PATH.equals(path)) {
                if (exchange instanceof HttpsExchange) {
                    reply(exchange, 200, "text/xml", keyXml().getBytes("UTF-8"));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/files/icon/") || path.startsWith("/files/shot/")) {
                reply(exchange, 200, "image/png", png());
            } else if (path.startsWith("/files/apk/")) {
                apkFile(exchange);
            } else if (path.startsWith("/platform_manage/")) {
                String html = "<html><body><h1>" + path + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>";
                reply(exchange, 200, "text/html", html.getBytes("UTF-8"));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        // no charset: the client reads the body as ISO-8859-1 and re-decodes its bytes as UTF-8
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    /** Serves the APK from the Range offset, 4 KB every 25 ms, like a slow network. */
    private void apkFile(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        synchronized (this) {
            ranges.add(range);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, apk.length - from);
        OutputStream os = exchange.getResponseBody();
        try {
            for (int at = from; at < apk.length; at += 4096) {
                os.write(apk, at, Math.min(4096, apk.length - at));
                os.flush();
                Thread.sleep(25);
            }
            os.close();
        } catch (IOException | InterruptedException e) {
            // the client paused and closed the connection
        }
    }

    private static Map<String, String> parseQuery(String query, boolean decode) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode ? URLDecoder.decode(name, "UTF-8") : name, decode ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return params;
    }

    private void api(HttpExchange exchange) throws Exception {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery(), true);
        String bizCode = params.containsKey("bizCode") ? params.get("bizCode") : "";
        if (!ENCRYPTED.contains(bizCode)) {
            synchronized (this) {
                requests.add(params);
            }
            reply(exchange, 200, "application/json", dispatch(bizCode, params).toString().getBytes("UTF-8"));
            return;
        }
        // the client URL-encodes these three once more before the query is built
        String reqMsg = URLDecoder.decode(params.get("req_msg"), "UTF-8");
        String reqKey = URLDecoder.decode(params.get("req_key"), "UTF-8");
        String sign = URLDecoder.decode(params.get("sign"), "UTF-8");
        JSONObject answer;
        if (!hmac("appId=" + params.get("appId") + "&req_key=" + reqKey + "&req_msg=" + reqMsg).equals(sign)) {
            answer = error("1006", "签名校验失败");
        } else {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(reqKey));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String plain = new String(aes.doFinal(Base64.getDecoder().decode(reqMsg)), "UTF-8");
            Map<String, String> fields = parseQuery(plain, false);
            fields.put("bizCode", bizCode);
            fields.put("appId", params.get("appId"));
            synchronized (this) {
                requests.add(fields);
            }
            answer = dispatch(bizCode, fields);
        }
        reply(exchange, 200, "application/json", URLEncoder.encode(sealed(answer), "UTF-8").getBytes("UTF-8"));
    }

    /** The signed, encrypted envelope that HttpRequestTask verifies and opens. */
    private String sealed(JSONObject answer) throws Exception {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append((char) ('a' + random.nextInt(26)));
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes("UTF-8"), "AES"));
        String respMsg = Base64.getEncoder().encodeToString(aes.doFinal(answer.toString().getBytes("UTF-8")));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        String respKey = Base64.getEncoder().encodeToString(rsa.doFinal(key.toString().getBytes("UTF-8")));
        String source = "{\"StatusCode\":\"200\",\"resp_key\":\"" + respKey + "\",\"resp_msg\":\"" + respMsg + "\"}";
        return new JSONObject().put("StatusCode", "200")
                .put("RespData", new JSONObject().put("resp_key", respKey).put("resp_msg", respMsg))
                .put("Sign", new JSONObject().put("isSigned", "1").put("sign", hmac(source))).toString();
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }

    private static JSONObject error(String code, String info) throws Exception {
        return new JSONObject().put("errorCode", code).put("errorInfo", info);
    }

    private static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("errorCode", "0").put("errorInfo", "").put("result", result);
    }

    private static JSONObject login(Account account) throws Exception {
        return ok(new JSONObject().put("hasRegister", "1").put("account", account.name)
                .put("authCode", account.authCode).put("mmid", account.mmid).put("directPay", account.directPay));
    }

    private synchronized JSONObject dispatch(String bizCode, Map<String, String> p) throws Exception {
        Account account = p.containsKey("mmId") ? byMmid(p.get("mmId")) : null;
        switch (bizCode) {
            case "B104": {
                Account found = accounts.get(p.get("account"));
                return found != null && found.password != null && found.password.equals(p.get("passWord"))
                        ? login(found) : error("1001", "账号或密码错误");
            }
            case "B148": {
                if (accounts.containsKey(p.get("account"))) {
                    return error("1002", "账号已存在");
                }
                Account created = addAccount(p.get("account"), p.get("password"));
                created.imsi = p.get("imsi");
                created.imei = p.get("imei");
                return login(created);
            }
            case "B143": {
                Account found = accounts.get(p.get("account"));
                if (found == null) {
                    found = addAccount(p.get("account"), null);
                    found.imsi = p.get("imsi");
                    found.imei = p.get("imei");
                }
                return login(found);
            }
            case "B145": {
                String info = p.get("queryInfo");
                for (Account a : accounts.values()) {
                    String key = "account".equals(p.get("queryType")) ? a.name
                            : "imsi".equals(p.get("queryType")) ? a.imsi : a.imei;
                    if (info != null && !info.isEmpty() && info.equals(key)) {
                        return login(a);
                    }
                }
                return ok(new JSONObject().put("hasRegister", "0"));
            }
            case "B140":
                return account == null ? error("1003", "用户不存在")
                        : ok(new JSONObject().put("coin", String.valueOf(account.coin)).put("allFlow", "100")
                                .put("leftFlow", "40").put("directPay", account.directPay));
            case "B141": {
                long money = Long.parseLong(p.get("orderMoney"));
                if (account == null || account.coin < money) {
                    return error("1004", "余额不足");
                }
                account.coin -= money;
                orders.add(new Order(p.get("tradeNo"), p.get("orderNo"), account.mmid, "balance", money, true));
                return ok(new JSONObject().put("orderNo", p.get("orderNo")));
            }
            case "B147":
                if (account == null) {
                    return error("1003", "用户不存在");
                }
                orders.add(new Order(p.get("tradeNo"), p.get("orderNo"), account.mmid, p.get("channel"),
                        Double.parseDouble(p.get("coin")), false));
                return ok(new JSONObject().put("tradeNo", p.get("tradeNo")));
            case "B142":
                for (Order order : orders) {
                    if (order.tradeNo.equals(p.get("ordId")) || order.orderNo.equals(p.get("ordId"))) {
                        return ok(new JSONObject().put("status", order.paid ? "1" : "0"));
                    }
                }
                return error("1005", "订单不存在");
            case "B155": {
                Account receiver = accounts.get(p.get("receivePhone"));
                long value = Long.parseLong(p.get("value"));
                if (receiver == null) {
                    return error("1003", "接收用户不存在");
                }
                if (account == null || account.coin < value) {
                    return error("1004", "余额不足");
                }
                account.coin -= value;
                receiver.coin += value;
                return ok(new JSONObject());
            }
            case "B159":
                if (account == null || packets.isEmpty()) {
                    return error("1007", "红包已领完");
                }
                long coins = packets.remove(0);
                account.coin += coins;
                return ok(new JSONObject().put("coin", String.valueOf(coins)));
            case "B156": {
                String[] page = p.get("page").split("-");
                int size = Integer.parseInt(page[1]);
                int from = Integer.parseInt(page[0]) * size;
                JSONArray list = new JSONArray();
                for (int i = from; i < Math.min(from + size, apps.size()); i++) {
                    list.put(apps.get(i));
                }
                return ok(list);
            }
            case "B157":
                for (JSONObject app : apps) {
                    if (app.getString("id").equals(p.get("id"))) {
                        JSONObject detail = new JSONObject(app.toString());
                        JSONArray shots = new JSONArray();
                        for (int i = 0; i < 2; i++) {
                            shots.put(new JSONObject().put("imageId", String.valueOf(i))
                                    .put("url", url() + "/files/shot/" + p.get("id") + "_" + i + ".png"));
                        }
                        return ok(detail.put("screenshots", shots));
                    }
                }
                return error("1006", "没有对应应用");
            case "B158":
                return ok(new JSONArray(activities));
            case "B131":
            case "B127":
                return ok(new JSONObject());
            default:
                return error("1006", "未知业务代码");
        }
    }

    /** The secret XML that util.ResponseHandler reads. */
    private String keyXml() {
        String privateKey = Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded());
        String publicKey = Base64.getEncoder().encodeToString(alipayKeys.getPublic().getEncoded());
        String[][] fields = {{"default_partner", "2088000000000001"}, {"default_seller", "seller@example.com"},
                {"private_key", privateKey}, {"public_key", publicKey}, {"channelid", "33"},
                {"appsecret", "unicom-sign-key"}, {"developerservicephone", "4000000000"}, {"apptype", "游戏"},
                {"appname", "示例游戏"}, {"company", "示例公司"}, {"productname", "wo点"}, {"productdesc", "wo点充值"},
                {"alipay_notify_url", url() + "/platform_manage/servlet/alipayRecharge"},
                {"mo_pay_url", url() + "/platform_manage/mo9/pay.action?from=sdk&lang=zh"}, {"mo_pay_email", "pay@example.com"},
                {"mo_pay_appid", "mo9app"}, {"mo_pay_notify_url", url() + "/platform_manage/servlet/mo9Notify"},
                {"mo_pay_privatekey", "mo9-sign-key"}, {"mo_pay_country", "CN"}, {"mo_pay_currency", "CNY"}};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><secret result=\"0\">");
        for (String[] field : fields) {
            xml.append('<').append(field[0]).append('>').append(field[1].replace("&", "&amp;")).append("</").append(field[0]).append('>');
        }
        return xml.append("</secret>").toString();
    }

    /** A 1x1 PNG. */
    private static byte[] png() {
        return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    }
}
