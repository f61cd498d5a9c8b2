// Stand-in for the station's web API and audio server, which can't be had here. It listens on
// 127.0.0.1 at the port that res/values/strings.xml names and serves the files of a data folder,
// re-read at every request: /streams, /news, /shows and /categories are <name>.json, /song/<s> is
// song/<s>.json, and /audio/... and /images/... are the files themselves. /contact checks the hash
// the way ContactUs signs a message, keeps it in messages.txt and answers "ok", else an error text.
// When -Dstub.tls.keystore names a PKCS12 key store (password "changeit"), the same port also speaks
// TLS, for the station images that the app asks for over https.
// Alone: java stubs/server/com/calderia/radio/stub/StationServer.java stubs/data
package com.calderia.radio.stub;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.*;

public class StationServer implements Closeable {
    public static final int PORT = 8087;
    private static final String SALT = "YOUR_HASH_SALT";

    private final Path data;
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    public StationServer(Path data) throws Exception {
        this.data = data.toAbsolutePath().normalize();
        String keyStore = System.getProperty("stub.tls.keystore");
        tls = keyStore == null ? null : tlsFactory(keyStore);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread acceptor = new Thread(this::acceptAll, "station-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        new StationServer(Paths.get(args[0]));
        System.out.println("Serving " + args[0] + " on http://localhost:" + PORT);
        Thread.currentThread().join();
    }

    private static SSLSocketFactory tlsFactory(String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's, which can take over a socket
        context.init(keys.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private void acceptAll() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread handler = new Thread(() -> handle(socket), "station-request");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket plain) {
        try (Socket socket = plain) {
            PushbackInputStream peek = new PushbackInputStream(socket.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) return;
            peek.unread(first);
            InputStream in = peek;
            OutputStream out = socket.getOutputStream();
            if (first == 0x16 && tls != null) { // a TLS handshake
                SSLSocket secure = (SSLSocket) tls.createSocket(socket, peek, true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
            }
            String requestLine = readLine(in);
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                // headers are not needed
            }
            if (requestLine == null) return;
            System.out.println("stand-in server: " + requestLine);
            String[] parts = requestLine.split(" "); // method, target, version: a raw space is refused
            if (parts.length != 3) send(out, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
            else respond(out, parts[1]);
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return line.size() == 0 ? null : line.toString("UTF-8");
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }

    private void respond(OutputStream out, String target) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.equals("/contact")) {
            send(out, 200, "text/plain; charset=utf-8", contact(q < 0 ? "" : target.substring(q + 1)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = data.resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(file)) file = data.resolve(path.substring(1) + ".json").normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        if (name.endsWith(".wav")) {
            streamLive(out, Files.readAllBytes(file));
            return;
        }
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(out, 200, type, Files.readAllBytes(file));
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * A station's stream has no end: the WAV's samples repeat, at the pace of their playback once
     * three rounds are ahead, until the player hangs up.
     */
    private static void streamLive(OutputStream out, byte[] wav) throws Exception {
        int data = 12; // the first chunk after "RIFF", size, "WAVE"
        while (!new String(wav, data, 4, StandardCharsets.US_ASCII).equals("data")) {
            data += 8 + littleEndian(wav, data + 4);
        }
        byte[] head = Arrays.copyOf(wav, data + 8);
        for (int at : new int[]{4, data + 4}) { // RIFF and data sizes: as long as a WAV can say
            head[at] = head[at + 1] = head[at + 2] = (byte) 0xff;
            head[at + 3] = 0x7f;
        }
        out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.write(head);
        int samples = wav.length - data - 8;
        long roundMillis = samples * 1000L / littleEndian(wav, 28), start = System.currentTimeMillis();
        for (long round = 0; ; round++) {
            out.write(wav, data + 8, samples);
            Thread.sleep(Math.max(0, start + (round - 2) * roundMillis - System.currentTimeMillis()));
        }
    }

    private static int littleEndian(byte[] bytes, int at) {
        return bytes[at] & 0xff | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
    }

    private String contact(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String id = params.get("id");
        Set<String> categories = new HashSet<>();
        Matcher ids = Pattern.compile("\"CONTACT_ID\"\\s*:\\s*\"?([^\",}]+)").matcher(
                new String(Files.readAllBytes(data.resolve("categories.json")), StandardCharsets.UTF_8));
        while (ids.find()) categories.add(ids.group(1).trim());
        if (id == null || !categories.contains(id)) return "Nepoznata kategorija";
        String expected = sha256(id + params.get("name") + params.get("phone") + params.get("content") + SALT);
        if (!expected.equals(params.get("hash"))) return "Neispravan potpis poruke";
        String line = String.join("\t", id, params.get("name"), params.get("phone"), params.get("content"),
                String.valueOf(params.get("device"))) + "\n";
        Files.write(data.resolve("messages.txt"), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "ok";
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
