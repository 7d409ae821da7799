// Stand-in for the link service the app asks for a Facebook video's download links (and for the
// Facebook pages and the store page it reads): a small HTTP server on 127.0.0.1 over a folder.
//   POST /download.php  form URLz=<facebook link>: the video's id is the link's "v" parameter, else its
//                       last path segment; <id>.mp4 (SD), <id>_hd.mp4 (HD) and <id>.jpg (thumbnail) in the
//                       folder make the page's sdlink / hdlink / lib-img-show; an unknown link gives a
//                       page without links.
//   GET  /<path>        the file <folder>/<path>, with Content-Length.
// Run: java -cp target/classes linkservice.LinkServiceStub <folder> [port]
package linkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class LinkServiceStub {

    private final File folder;
    private final HttpServer server;

    private LinkServiceStub(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static LinkServiceStub start(File folder, int port) throws IOException {
        return new LinkServiceStub(folder, port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/download.php")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String link = "";
                for (String pair : body.split("&")) {
                    if (pair.startsWith("URLz=")) {
                        link = URLDecoder.decode(pair.substring(5), "UTF-8");
                    }
                }
                send(exchange, 200, "text/html", linksPage(videoId(link)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(folder, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : "text/html";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String videoId(String link) {
        try {
            URI uri = new URI(link);
            String query = uri.getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("v=")) {
                        return pair.substring(2);
                    }
                }
            }
            String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().split("/");
            for (int i = segments.length - 1; i >= 0; i--) {
                if (!segments[i].isEmpty()) {
                    return segments[i];
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private String linksPage(String id) {
        StringBuilder page = new StringBuilder("<html><body>\n");
        if (id.isEmpty() || !new File(folder, id + ".mp4").isFile()) {
            return page.append("<p>No video was found at this link.</p>\n</body></html>").toString();
        }
        String base = getBaseUrl() + "/" + id;
        if (new File(folder, id + ".jpg").isFile()) {
            page.append("<img class=\"lib-img-show\" src=\"").append(base).append(".jpg\" onerror=\"this.remove()\">\n");
        }
        page.append("<a id=\"sdlink\" href=\"").append(base).append(".mp4\" download=\"\">Normal quality</a>\n");
        if (new File(folder, id + "_hd.mp4").isFile()) {
            page.append("<a id=\"hdlink\" href=\"").append(base).append("_hd.mp4\" download=\"\">HD quality</a>\n");
        }
        return page.append("</body></html>").toString();
    }

    public static void main(String[] args) throws IOException {
        LinkServiceStub stub = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8099);
        System.out.println("link service stand-in on " + stub.getBaseUrl() + " serving " + args[0]);
    }
}
