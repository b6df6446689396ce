// Stand-in for the conversion server, which can't be had: plain Java on the JDK's com.sun.net.httpserver.
// It answers ip.txt with its own address, converts each upload with LibreOffice
// (soffice --headless --convert-to <format>) and serves what LibreOffice made; 404 when it made nothing.
// Start: java stubs/server/ConversionServer.java [port]   (loopback only; default port 8765)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ConversionServer {

    private static final Map<String, File> results = new HashMap<>();
    private static Path work;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        work = Files.createTempDirectory("conversions");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ip.txt", ex -> {
            InetSocketAddress self = ex.getLocalAddress();
            reply(ex, 200, (self.getAddress().getHostAddress() + ":" + self.getPort()).getBytes(), null);
        });
        server.createContext("/upload/", ConversionServer::download);
        server.createContext("/", ConversionServer::convert);
        server.start();
        System.out.println("conversion server on 127.0.0.1:" + port + ", working in " + work);
    }

    // POST multipart/form-data: output_format and filedata; converts it, answers a token.
    private static void convert(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            reply(ex, 400, "multipart POST expected".getBytes(), null);
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String format = null, filename = null, data = null;
        for (String part : body.split(boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), value = part.substring(end + 4, part.length() - 2);
            if (head.contains("name=\"output_format\"")) format = value.trim().toLowerCase();
            int name = head.indexOf("filename=\"");
            if (head.contains("name=\"filedata\"") && name >= 0) {
                filename = new File(head.substring(name + 10, head.indexOf('"', name + 10))).getName();
                data = value;
            }
        }
        if (format == null || filename == null || filename.isEmpty()) {
            reply(ex, 400, "output_format and filedata expected".getBytes(), null);
            return;
        }
        String token = UUID.randomUUID().toString();
        Path dir = Files.createDirectories(work.resolve(token));
        Path out = Files.createDirectories(dir.resolve("out"));
        Files.write(dir.resolve(filename), data.getBytes(StandardCharsets.ISO_8859_1));
        try {
            new ProcessBuilder("soffice", "--headless", "--convert-to", format, "--outdir", out.toString(),
                    dir.resolve(filename).toString()).inheritIO().start().waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File[] made = out.toFile().listFiles();
        results.put(token, made != null && made.length > 0 ? made[0] : null);
        reply(ex, 200, token.getBytes(), null);
    }

    // GET /upload/<token>/index.php: the converted file, or 404.
    private static void download(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        File file = path.length > 2 ? results.get(path[2]) : null;
        if (file == null || !file.isFile()) {
            reply(ex, 404, "no such conversion".getBytes(), null);
            return;
        }
        reply(ex, 200, Files.readAllBytes(file.toPath()), "attachment; filename=" + file.getName());
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String disposition) throws IOException {
        if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
