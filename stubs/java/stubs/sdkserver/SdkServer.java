package stubs.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.xiaomi.gamecenter.sdk.SdkResources;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.Base64Utils;
import unnamed.CipherUtil;

/**
 * Stand-in for the vendor's sign-in and billing server, on loopback at a port chosen at the first
 * start. start() points the setting "sdk.server" at it. Sign-in lets one stand-in account in (name and
 * password from the settings "sdk.account.name" and "sdk.account.password"), and registration
 * makes only that account (given its password, and its name or none). Billing answers each
 * request from its parameters: a payment or an order gets the next order number, and every order
 * stays unpaid; payment reports are kept. It holds no signing key, so its signed answers fail the
 * client's check.
 */
public final class SdkServer {
    public static final int UNPAID = 402;
    static final String UID = "10001";
    static final String TOKEN = "stub-token";
    /** The orders made, by their numbers, with the parameters each was asked with. */
    public static final Map<String, String> orders = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The payment reports received, as their query strings. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    public static SdkServer start() throws IOException {
        // the SDK keeps a server address once it has read it, so a later start takes the same port
        String previous = System.getProperty("sdk.server");
        int port = previous == null ? 0 : Integer.parseInt(previous.substring(previous.lastIndexOf(':') + 1));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return new SdkServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** The credential text of the stand-in account, as the SDK stores it after a login. */
    public static String credential() {
        try {
            JSONObject credential = new JSONObject();
            credential.put(ProtocolKeys.UID, UID);
            credential.put(ProtocolKeys.KEY, "stub-key");
            credential.put(ProtocolKeys.SECRET, "stub-secret");
            credential.put(ProtocolKeys.TOKEN, TOKEN);
            credential.put(ProtocolKeys.NAME, System.getProperty("sdk.account.name", "player"));
            credential.put(ProtocolKeys.EXPIRE_TIME, Long.MAX_VALUE);
            return credential.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // the SDK's form requests carry their parameters in the body
        String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        int status = 200;
        String body = "";
        try {
            if (path.equals("/login")) {
                boolean known = param(query, "name").equals(System.getProperty("sdk.account.name", "player"))
                        && param(query, "password").equals(System.getProperty("sdk.account.password", "secret"));
                status = known ? 200 : 403;
                body = known ? new JSONObject().put("accountId", UID).put("credential", credential()).toString() : "";
            } else if (path.equals("/register")) {
                String name = param(query, "name");
                boolean known = (name.isEmpty() || name.equals(System.getProperty("sdk.account.name", "player")))
                        && param(query, "password").equals(System.getProperty("sdk.account.password", "secret"));
                status = known ? 200 : 403;
                body = known ? new JSONObject().put("accountName", System.getProperty("sdk.account.name", "player")).toString() : "";
            } else if (path.startsWith("/r" + 975721298 + "/")) {
                body = signedAnswer(path.substring(path.lastIndexOf('/') + 1), param(query, "p"));
            } else if (path.equals(path(-1778983753, -2082176635))) {
                // a payment: a new order, paid at the address made for it
                String id = order(form);
                body = new JSONObject().put("errcode", 200).put(ProtocolKeys.nameKey, id)
                        .put("url", System.getProperty("sdk.server") + "/" + param(form, ProtocolKeys.channel) + "?order=" + id).toString();
            } else if (path.equals(path(-1778983753, -275399947))) {
                // a payment's state: every order stays unpaid
                body = orders.containsKey(param(form, ProtocolKeys.ticket))
                        ? new JSONObject().put("errcode", UNPAID).put(ProtocolKeys.status, "WAIT_BUYER_PAY").put(ProtocolKeys.value, UNPAID).toString()
                        : new JSONObject().put("errcode", 404).toString();
            } else if (path.equals("/r" + -1150751232)) {
                reports.add(query);
            } else if (orders.containsKey(param(query, "order"))) {
                // the address made for an order shows what was asked for it
                body = orders.get(param(query, "order"));
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            body = "";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The path of a request the SDK sends to a base address of its resource table. */
    private static String path(int base, int request) {
        return "/r" + base + "/" + SdkResources.getInstance().getString(request);
    }

    /** Numbers a new order (order-1, order-2, ...) and keeps what was asked for it. */
    private static String order(String request) {
        synchronized (orders) {
            String id = "order-" + (orders.size() + 1);
            orders.put(id, request);
            return id;
        }
    }

    // Answers of the requests signed with the account's key, read from the request's parameters
    // (sent encrypted under the account's token): the login check passes, an order is made, and
    // billing is unpaid. The server signature is left empty: the stand-in has no key to make one.
    private static String signedAnswer(String path, String p) throws Exception {
        JSONObject request = new JSONObject(new String(CipherUtil.decrypt(Base64Utils.decodeBase64(p.replace('.', '=')), CipherUtil.toKey(TOKEN)), "UTF-8"));
        JSONObject ret = new JSONObject().put("errcode", UNPAID);
        if (path.equals(SdkResources.getInstance().getString(-41808145))) {
            ret.put("errcode", 200);
            ret.put(ProtocolKeys.userInfoKey, new JSONObject().put(ProtocolKeys.userNameKey, System.getProperty("sdk.account.name", "player")));
        } else if (path.equals(SdkResources.getInstance().getString(-1691957795))) {
            int count = request.getInt(ProtocolKeys.countKey);
            ret.put("errcode", 200).put(ProtocolKeys.orderId, order(request.toString())).put(ProtocolKeys.amount, count)
                    .put(ProtocolKeys.productName, request.getString(ProtocolKeys.productIdKey)).put(ProtocolKeys.price, count)
                    .put(ProtocolKeys.paid, 0).put(ProtocolKeys.resultCode, UNPAID).put(ProtocolKeys.payUrl, "")
                    .put(ProtocolKeys.description, request.optString(ProtocolKeys.descriptionKey));
        }
        JSONObject envelope = new JSONObject();
        envelope.put("ret", URLEncoder.encode(ret.toString(), "UTF-8"));
        envelope.put("serverSign", "");
        return Base64Utils.encodeBase64(CipherUtil.encrypt(envelope.toString(), CipherUtil.toKey(TOKEN)));
    }

    private static String param(String query, String name) throws Exception {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }
}
