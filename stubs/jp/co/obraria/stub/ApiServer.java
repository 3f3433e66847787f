/*
 * Stand-in for the game's API server and web server (not served): a small HTTP server on this
 * machine only (127.0.0.1). It answers the paths that the api_* and url_* strings name with the
 * files under its root directory (default stubs/server): the API replies under api/, the images
 * they name under img/, the web pages under web/, and as stage data the sample stage under stage/,
 * zipped. Nothing is made up per request; the verification reply always refuses.
 *
 * Start: java jp.co.obraria.stub.ApiServer [port [rootDir]] (or -Dstub.port, -Dstub.root).
 */
package jp.co.obraria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves files from a root directory over HTTP on the loopback address, mapping each request path
 * to a file. Generic /api/ paths get api/<name>.json, /img/ and /web/ paths map straight onto the
 * tree, and /api/stage_data builds a zip in memory. Every handler replies through send, which sets
 * the type, the length and the body. start must run before anything is answered; main starts an
 * instance and leaves it running.
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_ROOT = "stubs/server";

    /**
     * Matches only quoted digits, so "stage_no": "12" yields 12 while an unquoted "stage_no": 12
     * is skipped.
     */
    private static final Pattern STAGE_NO = Pattern.compile("\"stage_no\"\\s*:\\s*\"(\\d+)\"");

    private final File root;
    /**
     * Null until start and again after stop, so a second stop does nothing.
     */
    private HttpServer server = null;

    public ApiServer(String rootDir) {
        root = new File(rootDir);
    }

    public void start(int port) throws IOException {
        // Binds to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // /api/stage_list, /api/banner, /api/wallpaper and /api/verify reply with api/<name>.json.
        server.createContext("/api/", this::sendApiReply);
        // HttpServer picks the longest matching context, so this path reaches sendStageData
        // although /api/ also matches.
        server.createContext("/api/stage_data", this::sendStageData);
        server.createContext("/img/", this::sendRequestedFile);
        server.createContext("/web/", this::sendRequestedFile);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void sendApiReply(HttpExchange exchange) throws IOException {
        // For /api/banner the leading slash is dropped and ".json" is added, giving
        // root/api/banner.json.
        sendFile(exchange, exchange.getRequestURI().getPath().substring(1) + ".json");
    }

    /**
     * Images and pages: the request path is the file's path under the root.
     */
    private void sendRequestedFile(HttpExchange exchange) throws IOException {
        sendFile(exchange, exchange.getRequestURI().getPath().substring(1));
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        // The body is read and discarded; no reply depends on it.
        exchange.getRequestBody().readAllBytes();
        File file = new File(root, path);
        // A missing path and a directory both get 404.
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        // The type follows the extension alone: top.html gets text/html, and any unknown suffix
        // falls to octet-stream.
        String type = name.endsWith(".json") ? "application/json; charset=UTF-8"
                : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".png") ? "image/png"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /**
     * The request does not carry a readable stage number (its signed body is empty without the
     * app's key), so the zip holds the sample stage once for every stage number of the stage
     * list, each under stage_<n>/, the directory that the game loads stage n from.
     */
    private void sendStageData(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        // Without api/stage_list.json this throws, and no zip is sent.
        String list = new String(Files.readAllBytes(new File(root, "api/stage_list.json").toPath()),
                StandardCharsets.UTF_8);
        // The set drops repeated numbers and sorts them, so a list naming 3, 1, 3 gives stage_1/
        // and then stage_3/.
        TreeSet<Integer> stageNos = new TreeSet<Integer>();
        Matcher m = STAGE_NO.matcher(list);
        while (m.find()) {
            stageNos.add(Integer.valueOf(m.group(1)));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int stageNo : stageNos) {
                String dir = "stage_" + stageNo + "/";
                zip.putNextEntry(new ZipEntry(dir));
                zip.closeEntry();
                addToZip(zip, new File(root, "stage"), dir);
            }
        }
        // The zip is built fully in memory first, because send needs the exact length before
        // writing.
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        // listFiles gives null when the directory is missing, which leaves each stage_<n>/ empty.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // listFiles guarantees no order, so sorting keeps the entry order the same from run to
        // run.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // With HttpServer a length of 0 means chunked transfer, so an empty file is sent chunked
        // with no bytes.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        // The port comes from the argument first, then -Dstub.port, then 18080; a non-numeric
        // argument throws NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("stub.port", DEFAULT_PORT);
        String rootDir = args.length > 1 ? args[1] : System.getProperty("stub.root", DEFAULT_ROOT);
        new ApiServer(rootDir).start(port);
        System.out.println("ApiServer: http://127.0.0.1:" + port + "/ serving "
                + new File(rootDir).getAbsolutePath());
    }
}
