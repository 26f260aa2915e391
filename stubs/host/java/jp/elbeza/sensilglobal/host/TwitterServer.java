/*
 * All state is static and shared by the whole process, so request tokens, access tokens and posts
 * carry over from one test to the next; offline only turns every answer into 503 and never stops
 * the server.
 */
package jp.elbeza.sensilglobal.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Twitter's API, a sign-in and posting service: a small HTTP server on 127.0.0.1
 * that twitter4j is pointed at through twitter4j.* system properties. It hands out OAuth request
 * tokens, sends the browser back to the app's callback with a verifier, swaps a request token and
 * its verifier for an access token, and takes posts made with an access token it issued. OAuth
 * signatures are not checked; the oauth_token in the Authorization header is.
 */
public class TwitterServer {

    /** One post the server took. */
    public static class Post {
        public final String text;
        public final boolean media;

        Post(String text, boolean media) {
            this.text = text;
            this.media = media;
        }
    }

    /** While true every request is answered 503, as when the service can't be reached. */
    public static volatile boolean offline;

    private static HttpServer server;
    /** request token -> {secret, callback, verifier once authorized} */
    private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    /** access token -> secret */
    private static final Map<String, String> accessTokens = new HashMap<String, String>();
    private static final List<Post> posts = new ArrayList<Post>();

    /** Starts the server once and points twitter4j at it; later calls only bring it back online. */
    public static synchronized void start() {
        offline = false;
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", TwitterServer::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Read once by twitter4j's ConfigurationContext, so this must run before any twitter4j use.
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
    }

    /** The posts taken so far, oldest first. */
    public static synchronized List<Post> posts() {
        return new ArrayList<Post>(posts);
    }

    /** Issues an access token and secret, as for an account linked before: {token, secret}. */
    public static synchronized String[] issueAccessToken() {
        String token = "at-" + UUID.randomUUID();
        String secret = "as-" + UUID.randomUUID();
        accessTokens.put(token, secret);
        return new String[]{token, secret};
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        if (offline) {
            answer(ex, 503, "Service unavailable.");
            return;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new HashMap<String, String>();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        boolean media = false;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            media = readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
        } else {
            readForm(body, params);
        }
        readForm(ex.getRequestURI().getRawQuery(), params);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) {
                params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            }
        }
        String token = params.get("oauth_token");

        if (path.equals("/oauth/request_token")) {
            String[] req = {"rs-" + UUID.randomUUID(), params.get("oauth_callback"), null};
            String reqToken = "rt-" + UUID.randomUUID();
            requestTokens.put(reqToken, req);
            answer(ex, 200, "oauth_token=" + reqToken + "&oauth_token_secret=" + req[0] + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && requestTokens.containsKey(token)) {
            String[] req = requestTokens.get(token);
            req[2] = "v-" + UUID.randomUUID();
            ex.getResponseHeaders().set("Location", req[1] + (req[1].contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + req[2]);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else if (path.equals("/oauth/access_token")) {
            String[] req = requestTokens.get(token);
            if (req == null || req[2] == null || !req[2].equals(params.get("oauth_verifier"))) {
                answer(ex, 401, "Invalid request token or verifier.");
                return;
            }
            requestTokens.remove(token);
            String[] access = issueAccessToken();
            // Every authorized account comes back as user_id 1 with screen name standin, whoever
            // signed in.
            answer(ex, 200, "oauth_token=" + access[0] + "&oauth_token_secret=" + access[1]
                    + "&user_id=1&screen_name=standin");
        } else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
            if (!accessTokens.containsKey(token)) {
                answer(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            String text = params.get("status");
            // The media bytes are not kept, only whether a non-empty file part came.
            posts.add(new Post(text, media));
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = format.format(new Date());
            // Post ids count the posts taken so far, starting at 1, so the third post gets id 3
            // whatever account sent it.
            answer(ex, 200, "{\"id\":" + posts.size() + ",\"id_str\":\"" + posts.size() + "\",\"created_at\":\"" + date
                    + "\",\"text\":\"" + json(text) + "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"standin\","
                    + "\"screen_name\":\"standin\",\"created_at\":\"" + date + "\"}}");
        } else {
            answer(ex, 404, "Not found.");
        }
    }

    /** Puts each part's text into params; true when a file part with content came. */
    private static boolean readMultipart(String body, String boundary, Map<String, String> params) {
        boolean media = false;
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                media |= content.length() > 0;
            } else if (name.find()) {
                params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return media;
    }

    private static void readForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
