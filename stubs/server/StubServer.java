// Stands in for the lending platform's HTTP server and its escrow bank's payment page.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the platform's server: the app's calls under
 * {@code /app/<path>.htm} (form or query parameters, JSON envelope code/description/data), the
 * escrow page {@code /bank/gateway}, images and pages. State lives in a {@link Store}; the user
 * is known by the session cookie set on login and registration.
 */
public class StubServer implements HttpHandler {

    private static final String RESULT = "http://www.lender.example/app/pay/result.htm?description=";
    private static final String BIND_RETURN = "http://www.lender.example/app/pay/service/appBindCardRet?result=success";
    private static final String SIGN_KEY = "stub-escrow-key";

    /** A logged-in user, or (after forgetPass) the phone whose password is being reset. */
    private static class Session {
        String id, phone, resetPhone;
    }

    /** An operation waiting for payment at the escrow page. */
    private static class Order {
        String id, type, phone;
        Map<String, String> params;
    }

    private final Store store = Store.load();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private boolean bankPays;
    private int orderCount;

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stub.server.createContext("/", stub);
        stub.executor = Executors.newFixedThreadPool(4);
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        System.out.println("[stub-server] listening on http://127.0.0.1:" + stub.port());
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last SMS code made for that phone (also written to the log). */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCode(phone);
        }
    }

    /** Escrow stand-in: whether the bank page pays (applies the order); false by default. */
    public void setBankPays(boolean paid) {
        synchronized (store) {
            bankPays = paid;
        }
    }

    /** Whether versionInfo asks for a forced update; data.json's forceUpdate by default. */
    public void setForceUpdate(boolean force) {
        synchronized (store) {
            store.forceUpdate = force;
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + path);
            byte[] body = readAll(exchange.getRequestBody());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            InputStream image = path.startsWith("/images/") && path.endsWith(".png")
                    ? StubServer.class.getResourceAsStream("/server/" + path.substring(8)) : null;
            if (path.startsWith("/app/") && path.endsWith(".htm")) {
                JSONObject reply = api(exchange, path.substring(5, path.length() - 4), body, base);
                send(exchange, 200, "application/json; charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/bank/gateway")) {
                send(exchange, 200, "text/html; charset=UTF-8", gateway(params(exchange, body)).getBytes(StandardCharsets.UTF_8));
            } else if (image != null) {
                send(exchange, 200, "image/png", readAll(image));
            } else if (uploads.containsKey(path)) {
                send(exchange, 200, "image/jpeg", uploads.get(path));
            } else if (store.pages.containsKey(path)) {
                send(exchange, 200, "text/html; charset=UTF-8", store.pages.get(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string and form body (UTF-8) as one map. */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        boolean isForm = contentType == null || contentType.startsWith("application/x-www-form-urlencoded");
        String form = isForm ? new String(body, StandardCharsets.UTF_8) : "";
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject reply(String code, String description, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("description", description).fluentPut("data", data);
    }

    private static JSONObject ok(Object data) {
        return reply("000000", "成功", data);
    }

    private Session session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : (cookies == null ? "" : cookies).split(";")) {
            if (cookie.trim().startsWith("JSESSIONID=")) {
                return sessions.get(cookie.trim().substring(11));
            }
        }
        return null;
    }

    private Session newSession(HttpExchange exchange, String phone) {
        Session session = new Session();
        session.id = UUID.randomUUID().toString().replace("-", "");
        session.phone = phone;
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
        return session;
    }

    private JSONObject api(HttpExchange exchange, String op, byte[] body, String base) throws IOException {
        Map<String, String> p = params(exchange, body);
        synchronized (store) {
            Session session = session(exchange);
            Store.User user = session == null || session.phone == null ? null : store.user(session.phone);
            boolean needsLogin = op.startsWith("user/") && !op.equals("user/login") && !op.equals("user/logout")
                    || op.startsWith("pay/") || op.equals("bid/buyBid") || op.equals("creditor/bidExchange");
            if (needsLogin && user == null) {
                return reply("100002", "请先登录", null);
            }
            try {
                return call(exchange, op, p, body, session, user, base);
            } catch (Store.Fail fail) {
                return reply(op.equals("user/checkCode") ? "01" : fail.code, fail.getMessage(), null);
            }
        }
    }

    private JSONObject call(HttpExchange exchange, String op, Map<String, String> p, byte[] body, Session session,
                            Store.User user, String base) {
        switch (op) {
            case "index":
                return ok(null).fluentPutAll(store.index(base));
            case "bid/publics/bidList":
                return ok(store.bidList(p));
            case "creditor/publics/creditorList":
                return ok(store.creditorList(p));
            case "bid/publics/bid":
                return ok(store.bidSummary(p.get("bidId")));
            case "bid/publics/bidItem":
                return ok(store.bidItem(p.get("bidId")));
            case "bid/publics/tbRecord":
                return ok(store.tbRecord(p.get("bidId")));
            case "bid/publics/term":
                return ok(store.term(p.get("termType")));
            case "registerAgreement":
                return ok(new JSONObject().fluentPut("content", store.registerAgreement));
            case "versionInfo":
                return ok(new JSONObject().fluentPut("version", store.version)
                        .fluentPut("downloadUrl", base + "/download/app.apk").fluentPut("forceUpdate", store.forceUpdate));
            case "delivery":
                store.delivery(p.get("accountName"));
                return reply("000000", "验证码已发送", null);
            case "register":
                user = store.register(p);
                newSession(exchange, user.phone);
                return ok(store.userJson(user));
            case "user/login":
                user = store.login(p.get("accountName"), p.get("password"));
                newSession(exchange, user.phone);
                return ok(store.userJson(user));
            case "user/logout":
                if (session != null) {
                    sessions.remove(session.id);
                }
                return ok(null);
            case "forgetPass":
                store.forgetPass(p.get("phone"));
                (session == null ? newSession(exchange, null) : session).resetPhone = p.get("phone");
                return reply("000000", "发送成功", null);
            case "resetLoginPwd":
                store.resetLoginPwd(session == null ? null : session.resetPhone, p);
                return ok(null);
            case "user/userInfo":
                return ok(store.userJson(user));
            case "user/realNameStatus":
                return ok(user.realName == null ? 0 : 1);
            case "user/tradePwdStatus":
                return ok(user.tradePwd ? 1 : 0);
            case "user/checkAccount":
                return ok(store.checkAccount(user));
            case "user/bankCard":
                return ok(store.cardJson(user));
            case "user/bindPhone":
                return ok(user.card == null ? "" : user.card.phone);
            case "user/feedback":
                Store.check(p.get("content") != null && !p.get("content").trim().isEmpty(), "请输入反馈内容");
                System.out.println("[stub-server] feedback from " + user.phone + ": " + p.get("content"));
                return reply("000000", "感谢您的反馈", null);
            case "user/account":
                return ok(store.account(user, base));
            case "user/totalAssets":
                return ok(store.totalAssets(user));
            case "user/getUserInfo":
                return ok(new JSONObject().fluentPut("accountId", "LW" + user.phone)
                        .fluentPut("name", user.realName == null ? "" : user.realName));
            case "user/user":
                Store.check(user.realName != null, "您还未进行实名认证");
                return ok(new JSONObject().fluentPut("name", user.realName)
                        .fluentPut("idCard", user.idCard.substring(0, 4) + "**********" + user.idCard.substring(14)));
            case "user/getSQuserInfo":
                Store.check(user.sq != null, "非双乾用户");
                return ok(new JSONObject().fluentPut("name", user.sq.name).fluentPut("idNo", user.sq.idNo)
                        .fluentPut("phone", user.sq.phone));
            case "user/getSQbankInfo":
                Store.check(user.sq != null, "非双乾用户");
                return ok(user.sq.cards);
            case "user/sendSms":
                Store.check(user.card != null, "请先绑定银行卡");
                Store.check(user.card.phone.equals(p.get("phone")), "手机号与银行卡预留手机号不一致");
                store.sendSms(p.get("phone"));
                return reply("000000", "发送成功", null);
            case "user/checkCode":
                store.checkSms(p.get("realVal"), p.get("code"), true);
                return reply("00", "验证成功", null);
            case "user/updatePwd":
                store.updatePwd(user, p);
                return ok(null);
            case "user/letterList":
                return ok(store.letterList(user, p));
            case "user/markLetterRead":
                store.markLetterRead(user);
                return ok(null);
            case "user/myCreditorList":
                return ok(store.myCreditorList(user, p));
            case "user/tranRecordList":
                return ok(store.tranRecordList(user, p));
            case "user/upload":
                user.photo = "/upload/avatar/" + user.phone + "-" + store.newId() + ".jpg";
                uploads.put(user.photo, uploadedFile(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                return ok(null);
            case "user/hongBao":
                return ok(null).fluentPutAll(store.hongBao(user, p.get("type")));
            case "user/getQzmForHb":
                store.exchange(user, p.get("qzm"));
                return ok(null);
            case "pay/bankInfo":
                return ok(store.bankInfo());
            case "pay/cardBankCnapInfo":
                return ok(store.branches(p));
            case "pay/unbindCard":
                store.unbindCard(user, p.get("id"));
                return ok(null);
            case "bid/buyBid":
                store.invest(user, p, false);
                return order(base, "invest", user, p, null);
            case "creditor/bidExchange":
                store.buyTransfer(user, p, false);
                return order(base, "transfer", user, p, null);
            case "pay/charge":
                return order(base, "charge", user, p, Store.fmt(store.charge(user, p, false)));
            case "pay/withdraw":
                store.withdraw(user, p, false);
                return order(base, "withdraw", user, p, null);
            case "pay/bindCard":
                store.bindCard(user, p, false);
                return order(base, "bindCard", user, p, null);
            case "user/addUserVerified":
                store.addUserVerified(user, p, false);
                return order(base, "realName", user, p, null);
            case "user/setJyPwd":
                store.tradePassword(user, true, false);
                return order(base, "setJyPwd", user, p, null);
            case "user/xgJyPwd":
                store.tradePassword(user, false, false);
                return order(base, "xgJyPwd", user, p, null);
            default:
                return reply("100404", "接口不存在", null);
        }
    }

    /** The uploaded file: the first file part of a multipart body (any field). */
    private static byte[] uploadedFile(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", part < 0 ? text.indexOf(boundary) : part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    // ---------------------------------------------------------------- escrow (bank) page

    private static String sign(String orderId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((orderId + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the checked operation and returns the form the app posts to the bank page. */
    private JSONObject order(String base, String type, Store.User user, Map<String, String> p, String txAmount) {
        Order order = new Order();
        order.id = "LW" + System.currentTimeMillis() + (++orderCount);
        order.type = type;
        order.phone = user.phone;
        order.params = new HashMap<>(p);
        order.params.put("orderId", order.id);
        orders.put(order.id, order);
        JSONObject form = new JSONObject().fluentPut("action", base + "/bank/gateway")
                .fluentPut("orderId", order.id).fluentPut("sign", sign(order.id));
        if (txAmount != null) {
            form.put("txAmount", txAmount);
        }
        return ok(form);
    }

    /** The bank page: unpaid by default; paid, it applies the order and returns to the success URL. */
    private String gateway(Map<String, String> form) {
        String url;
        synchronized (store) {
            Order order = orders.get(form.get("orderId"));
            if (order == null) {
                url = RESULT + "invalid";
            } else if (!bankPays) {
                url = RESULT + "unpaid";
            } else {
                try {
                    apply(order, store.user(order.phone));
                    url = order.type.equals("bindCard") ? BIND_RETURN : RESULT + "success";
                } catch (Store.Fail fail) {
                    url = RESULT + "failed";
                }
                orders.remove(order.id);
            }
        }
        System.out.println("[stub-server] bank page returns to " + url);
        return "<html><head><meta charset=\"UTF-8\"><title>银行存管</title></head><body>"
                + "<p>银行存管页面</p><a id=\"return\" href=\"" + url + "\">返回商户</a>"
                + "<script>location.href='" + url + "';</script></body></html>";
    }

    private void apply(Order order, Store.User user) {
        Map<String, String> p = order.params;
        switch (order.type) {
            case "invest": store.invest(user, p, true); break;
            case "transfer": store.buyTransfer(user, p, true); break;
            case "charge": store.charge(user, p, true); break;
            case "withdraw": store.withdraw(user, p, true); break;
            case "bindCard": store.bindCard(user, p, true); break;
            case "realName": store.addUserVerified(user, p, true); break;
            case "setJyPwd": store.tradePassword(user, true, true); break;
            default: store.tradePassword(user, false, true); break;
        }
    }
}
