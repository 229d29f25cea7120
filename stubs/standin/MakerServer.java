/*
 * Stand-in for the maker's servers, on this machine's loopback: the feedback SOAP service (UploadFeedback keeps the
 * uploaded XML and answers OK), the apps list (its JSON is read from applist.json beside this file, icons served
 * from /icons/) and the install tracking GET (kept). start() sets the setting "dalsafen.server" to its address,
 * which Utils.serverUrl reads. The README's start and the tests start it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MakerServer {
    /** The feedback files uploaded, each its name and XML. */
    public static final List<String[]> feedback = new CopyOnWriteArrayList<>();
    /** The query strings of the install tracking requests. */
    public static final List<String> tracking = new CopyOnWriteArrayList<>();
    private static String base;

    private MakerServer() {
    }

    public static synchronized String start() throws IOException {
        if (base != null) return base;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/miscserviceDPR/MiscService.asmx", MakerServer::uploadFeedback);
        server.createContext("/dalsafenfamily/applist.aspx", exchange -> {
            String json = Files.readString(Path.of("stubs/standin/applist.json")).replace("{server}", base);
            reply(exchange, 200, "application/json", json);
        });
        server.createContext("/icons/", exchange -> reply(exchange, 200, "image/png", icon()));
        server.createContext("/InstallTracking.aspx", exchange -> {
            tracking.add(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, "text/plain", "OK");
        });
        server.setExecutor(null);
        server.start();
        System.setProperty("dalsafen.server", base);
        return base;
    }

    private static void uploadFeedback(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String input = element(body, "input"), fileName = element(body, "filename");
        if (!"POST".equals(exchange.getRequestMethod()) || input == null || fileName == null) {
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>input and filename are required</faultstring></soap:Fault>"));
            return;
        }
        feedback.add(new String[]{fileName, input});
        reply(exchange, 200, "text/xml; charset=utf-8",
                envelope("<UploadFeedbackResponse xmlns=\"http://vendor.example/\"><UploadFeedbackResult>OK</UploadFeedbackResult></UploadFeedbackResponse>"));
    }

    /** The unescaped text of an element of a SOAP body. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return null;
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static byte[] icon() throws IOException {
        return Files.readAllBytes(Path.of("src/main/res/mipmap/sc_icon.png"));
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
