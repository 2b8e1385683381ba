// Stands in for the maker's store server, which is not reachable here: it serves the live-wallpaper
// list by offset (20 a page), the top widgets and the images they name, all read from the data
// files beside this one (wallpapers.tsv, widgets.tsv, images/).
// Start from the project root: java stubs/store/StoreServer.java [port] [data dir]
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StoreServer {
    public static final int DEFAULT_PORT = 8765;
    public static final int PAGE_SIZE = 20;

    private final File dataDir;
    private final HttpServer server;

    public StoreServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lwp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int offset = Math.max(0, intParam(exchange, "offset"));
                List<String[]> rows = readRows("wallpapers.tsv");
                StringBuilder json = new StringBuilder("{\"themes\":[");
                for (int i = offset; i < Math.min(rows.size(), offset + PAGE_SIZE); i++) {
                    String[] row = rows.get(i);
                    if (i > offset) {
                        json.append(',');
                    }
                    json.append("{\"real_package_name\":").append(quote(row[0]))
                            .append(",\"imgGroupName\":").append(quote(row[1]))
                            .append(",\"promotionImage\":").append(quote(imageUrl(exchange, row[2])))
                            .append(",\"hot\":").append(Boolean.parseBoolean(row[3]))
                            .append(",\"hotGifUrl\":").append(quote(row.length > 4 ? imageUrl(exchange, row[4]) : ""))
                            .append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/widget/top", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int offset = Math.max(0, intParam(exchange, "offset"));
                List<String[]> rows = readRows("widgets.tsv");
                StringBuilder json = new StringBuilder("{\"themes\":[");
                for (int i = offset; i < rows.size(); i++) {
                    String[] row = rows.get(i);
                    if (i > offset) {
                        json.append(',');
                    }
                    json.append("{\"id\":").append(Integer.parseInt(row[0]))
                            .append(",\"name\":").append(quote(row[1]))
                            .append(",\"description\":").append(quote(row[2]))
                            .append(",\"realPackageName\":").append(quote(row[3]))
                            .append(",\"promotionImageUrl\":").append(quote(imageUrl(exchange, row[4])))
                            .append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                File file = new File(new File(StoreServer.this.dataDir, "images"), name);
                if (!name.matches("[A-Za-z0-9_.-]+") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Rows of a tab-separated data file, without blank lines and lines starting with #. */
    private List<String[]> readRows(String fileName) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, fileName).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static int intParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    try {
                        return Integer.parseInt(pair.substring(name.length() + 1));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /** Images are named in the data files; the client gets them at this server's own address. */
    private static String imageUrl(HttpExchange exchange, String name) {
        return name.isEmpty() ? "" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + name;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/store");
        new StoreServer(dataDir, port).start();
        System.out.println("Store server on http://localhost:" + port + "/ serving " + dataDir.getAbsolutePath());
    }
}
