/*
 * Stand-in for the app's server, which can't be had here. It does none of the server's work: it
 * answers POST /Water/<path> with the JSON put in its data folder as <path>.json (404 when there
 * is none) and records each request (path and parameters) so a test can check what the app sent.
 * Run alone: java stubserver.StubServer <data folder> [port]; point the app at it with
 * -Dmood.server.url=http://127.0.0.1:<port>/Water/
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses each request into one ordered map of parameters: the query comes first, then the body as
 * a URL-encoded form or as multipart parts, so a body field replaces a query field of the same
 * name. The request is recorded before the answer is sent. The record list is synchronized, and
 * last locks it while it scans from the newest entry, so a test can read it while the server
 * thread adds to it.
 */
public class StubServer {

    /** One request as the server got it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?");

    private final File dataDir;
    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Water/", exchange -> handle(exchange));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Water/";
    }

    public List<Request> requests() {
        return requests;
    }

    /** The parameters of the last request to the path, or null if none came. */
    public Map<String, String> last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i).params;
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Water/".length());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        requests.add(new Request(path, params));
        File file = new File(dataDir, path + ".json");
        // Any HTTP method gets this answer. A missing file gives 404 with no body, because the
        // length -1 tells the server that no body follows.
        int status = file.isFile() ? 200 : 404;
        byte[] answer = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts keep their value; a file part is recorded as its file name. */
    private static void parseMultipart(String body, String boundary, Map<String, String> params) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(part);
            if (split < 0 || !m.find() || m.start() > split) {
                continue;
            }
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            String fileName = m.group(2);
            params.put(m.group(1), fileName != null
                    ? fileName.substring(fileName.indexOf('"') + 1, fileName.length() - 1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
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

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Stand-in server at " + server.url());
    }
}
