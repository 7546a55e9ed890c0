// Stand-in for the robot fight game server (a server that commands other machines; not rebuilt). Loopback only.
// HTTP: POST app/common/getDevice answers the device list kept in memory (loaded from devices.json), POST
// app/common/setDevice (deviceId, status) changes one device's status. TCP: accepts the fight screen's control stream
// (35-byte frames, each followed by the robot's deviceIp) and prints every frame it decodes.
// Run: mvn -q test-compile exec:java@server [-Dserver.http=8080 -Dserver.control=8891 -Dserver.data=stubs/server/devices.json]
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class GameServer {
    public static final int FRAME_LENGTH = 35;

    private final JsonObject data;
    private final HttpServer http;
    private final ServerSocket control;
    private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    private volatile Consumer<String> out = System.out::println;

    public GameServer(int httpPort, int tcpPort, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/app/common/getDevice", ex -> answer(ex, getDevice(form(ex))));
        http.createContext("/app/common/setDevice", ex -> answer(ex, setDevice(form(ex))));
        http.createContext("/live", ex -> send(ex, "text/html", live().getBytes(StandardCharsets.UTF_8)));
        http.setExecutor(Executors.newCachedThreadPool());
        control = new ServerSocket(tcpPort, 50, loopback);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.getInteger("server.http", 8080), Integer.getInteger("server.control", 8891),
                System.getProperty("server.data", "stubs/server/devices.json"));
        server.start();
        System.out.println("game server stand-in: http://127.0.0.1:" + server.httpPort() + "/app/  control 127.0.0.1:" + server.tcpPort());
    }

    public void start() {
        http.start();
        Thread acceptor = new Thread(this::acceptControl, "control-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        http.stop(0);
        try {
            control.close();
        } catch (IOException ignored) {
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return control.getLocalPort();
    }

    /** Where the printed lines go (System.out by default). */
    public void setOutput(Consumer<String> out) {
        this.out = out;
    }

    /** Every control frame decoded so far, as printed. */
    public List<String> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    public synchronized String statusOf(String deviceId) {
        JsonObject device = find(deviceId);
        return device == null ? null : device.get("status").getAsString();
    }

    private synchronized JsonObject getDevice(Map<String, String> form) {
        JsonObject answer = result("100", "获取成功");
        JsonObject copy = data.deepCopy();
        String live = copy.get("liveAddress").getAsString();
        if (live.startsWith("/")) {
            copy.addProperty("liveAddress", "http://127.0.0.1:" + httpPort() + live);
        }
        answer.add("data", copy);
        return answer;
    }

    private synchronized JsonObject setDevice(Map<String, String> form) {
        String id = form.get("deviceId");
        String status = form.get("status");
        JsonObject device = find(id);
        if (device == null || status == null) {
            JsonObject answer = result("101", device == null ? "设备不存在：" + id : "缺少状态");
            answer.addProperty("data", "");
            return answer;
        }
        String old = device.get("status").getAsString();
        device.addProperty("status", status);
        out.accept("setDevice " + id + ": status " + old + " -> " + status);
        JsonObject answer = result("100", "修改成功");
        answer.addProperty("data", status);
        return answer;
    }

    /** The live page: the devices now fighting. */
    private synchronized String live() {
        StringBuilder page = new StringBuilder("<html><body><h1>直播</h1>");
        for (JsonElement e : data.getAsJsonArray("list")) {
            JsonObject d = e.getAsJsonObject();
            if ("1".equals(d.get("status").getAsString())) {
                page.append("<p>").append(d.get("deviceId").getAsString()).append(' ').append(d.get("deviceType").getAsString()).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private JsonObject find(String deviceId) {
        for (JsonElement e : data.getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private void acceptControl() {
        while (!control.isClosed()) {
            try {
                Socket socket = control.accept();
                Thread reader = new Thread(() -> readControl(socket), "control-" + socket.getPort());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads frame, deviceIp, frame, deviceIp...; the address ends where the next frame's 0x0F starts or the stream pauses. */
    private void readControl(Socket socket) {
        try (Socket s = socket; PushbackInputStream in = new PushbackInputStream(s.getInputStream())) {
            s.setSoTimeout(100);
            byte[] frame = new byte[FRAME_LENGTH];
            while (true) {
                int got = 0;
                while (got < FRAME_LENGTH) {
                    try {
                        int n = in.read(frame, got, FRAME_LENGTH - got);
                        if (n < 0) return;
                        got += n;
                    } catch (SocketTimeoutException idle) {
                        // no frame yet: keep waiting
                    }
                }
                StringBuilder ip = new StringBuilder();
                while (true) {
                    int b;
                    try {
                        b = in.read();
                    } catch (SocketTimeoutException pause) {
                        break;
                    }
                    if (b < 0) break;
                    if (b == 0x0F) {
                        in.unread(b);
                        break;
                    }
                    ip.append((char) b);
                }
                String line = decode(frame, ip.toString());
                frames.add(line);
                out.accept(line);
            }
        } catch (IOException e) {
            out.accept("control connection closed: " + e.getMessage());
        }
    }

    /** "deviceIp ch1=.. ch2=.. weapon=.. checksum ok|bad". */
    public static String decode(byte[] frame, String deviceIp) {
        int xor = 0;
        for (int i = 1; i <= 32; i++) xor ^= frame[i];
        boolean ok = frame[0] == 0x0F && frame[33] == 0 && (byte) xor == frame[34];
        return "frame " + deviceIp + " ch1=" + word(frame, 0) + " ch2=" + word(frame, 1) + " weapon=" + word(frame, 4)
                + " checksum " + (ok ? "ok" : "bad");
    }

    private static int word(byte[] frame, int slot) {
        return ((frame[1 + 2 * slot] & 0xFF) << 8) | (frame[2 + 2 * slot] & 0xFF);
    }
}
