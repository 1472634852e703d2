/*
 * A stand-in for the MPay web service, used by tests and by the start. It listens on 127.0.0.1
 * only, on a free port, and answers the routes of FasoPharmaciesService under "/api/".
 */
package name.galvidex.mpay.stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MpayWebServiceStub {
    private static final String PREFIX = "/api/";
    private static final Set<String> RECORDED_POSTS = new HashSet<String>(Arrays.asList(
            "paiements", "sms/statut", "ussdcode/statut", "user/fcm-device-id",
            "analytics", "ping/pong", "site/alert"));

    private final JsonAdapter<Map<String, Object>> json = new Moshi.Builder().build().adapter(
            Types.newParameterizedType(Map.class, String.class, Object.class));
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Date> expiries = new HashMap<String, Date>();
    private final Set<String> issuedKeys = new HashSet<String>();
    private final Map<String, List<Map<String, Object>>> received = new HashMap<String, List<Map<String, Object>>>();
    private String transfertOrange = "*144*2*1*%NUMERO%*%MONTANT%#";
    private String transfertTelmob = "*555*2*1*%NUMERO%*%MONTANT%#";
    private boolean available = true;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private MpayWebServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
    }

    public static MpayWebServiceStub start() {
        try {
            MpayWebServiceStub stub = new MpayWebServiceStub();
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void pointAppAtIt() {
        System.setProperty("mpay.web.url", url());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void createAccount(String email, String password) {
        passwords.put(email, password);
        expiries.put(email, new Date());
    }

    public synchronized void setExpiry(String email, Date expiry) {
        expiries.put(email, expiry);
    }

    public synchronized void setUssdCodes(String transfertOrange, String transfertTelmob) {
        this.transfertOrange = transfertOrange;
        this.transfertTelmob = transfertTelmob;
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized List<Map<String, Object>> received(String path) {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> bodies = received.get(path);
        if (bodies != null) {
            for (Map<String, Object> body : bodies) copy.add(new LinkedHashMap<String, Object>(body));
        }
        return copy;
    }

    public synchronized List<Map<String, Object>> awaitReceived(String path, int count, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (sizeOf(path) < count) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return received(path);
    }

    private int sizeOf(String path) {
        List<Map<String, Object>> bodies = received.get(path);
        return bodies == null ? 0 : bodies.size();
    }

    private synchronized void record(String path, Map<String, Object> body) {
        List<Map<String, Object>> bodies = received.get(path);
        if (bodies == null) {
            bodies = new ArrayList<Map<String, Object>>();
            received.put(path, bodies);
        }
        bodies.add(body);
        notifyAll();
    }

    /** A call is recorded after its answer was sent, so a test that sees it can stop the stub. */
    private void serve(HttpExchange exchange) throws IOException {
        String rawBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (this) {
            if (!available) {
                send(exchange, 503, null);
                return;
            }
            if (auth != null && !(auth.startsWith("Bearer ") && issuedKeys.contains(auth.substring(7)))) {
                send(exchange, 401, null);
                return;
            }
        }
        if ("POST".equals(method) && "user/authenticate".equals(route)) {
            Map<String, Object> body = parse(rawBody);
            if (body == null) { send(exchange, 400, null); return; }
            String answer = authenticate(body.get("email"), body.get("password"));
            send(exchange, answer == null ? 401 : 200, answer);
        } else if ("POST".equals(method) && RECORDED_POSTS.contains(route)) {
            Map<String, Object> body = parse(rawBody);
            if (body == null) { send(exchange, 400, null); return; }
            send(exchange, 200, "{}");
            record(route, body);
        } else if ("GET".equals(method) && "ussd/codes".equals(route)) {
            Map<String, Object> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            synchronized (this) {
                answer.put("transfert_orange", transfertOrange);
                answer.put("transfert_telmob", transfertTelmob);
            }
            send(exchange, 200, json.toJson(answer));
            record(route, query);
        } else {
            send(exchange, 404, null);
        }
    }

    /** Returns the JSON answer, or null for an unknown email or a wrong password. */
    private synchronized String authenticate(Object email, Object password) {
        if (email == null || password == null || !password.equals(passwords.get(email))) return null;
        String key = UUID.randomUUID().toString();
        issuedKeys.add(key);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("accessKey", key);
        answer.put("expiry", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiries.get(email)));
        return json.toJson(answer);
    }

    private Map<String, Object> parse(String body) {
        try {
            return json.fromJson(body);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> parseQuery(String rawQuery) throws IOException {
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
