package ly.appt;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import prank.world.linkaadharwithpan.splash.Cons;

/**
 * Test helper: serves the more-apps list on 127.0.0.1 and points the app's Cons.service_link at it.
 * Four entries: Alpha and Beta are whole, Gamma lacks "icon", Delta (after it) is whole again.
 * Icons are a red PNG at /icon.png. Graphics must be native for the PNG to be real.
 */
public class AppListServer implements AutoCloseable {
    /**
     * Each count rises once per request on its path, so a test can tell how often the list and the
     * icons were fetched.
     */
    public final AtomicInteger listRequests = new AtomicInteger(), iconRequests = new AtomicInteger();
    private final HttpServer server;

    public AppListServer() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String icon = base + "/icon.png";
        // The icon URLs carry the bound port, so the JSON can only be built after the server
        // exists.
        String json = "{\"data\":["
                + "{\"name\":\"Alpha\",\"app_link\":\"market://details?id=app.alpha\",\"icon\":\"" + icon + "\",\"account_link\":\"market://dev?id=A\"},"
                + "{\"name\":\"Beta\",\"app_link\":\"market://details?id=app.beta\",\"icon\":\"" + icon + "\",\"account_link\":\"market://dev?id=A\"},"
                + "{\"name\":\"Gamma\",\"app_link\":\"market://details?id=app.gamma\",\"account_link\":\"market://dev?id=A\"},"
                + "{\"name\":\"Delta\",\"app_link\":\"market://details?id=app.delta\",\"icon\":\"" + icon + "\",\"account_link\":\"market://dev?id=A\"}]}";
        Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("/apps", json.getBytes(StandardCharsets.UTF_8), listRequests);
        serve("/icon.png", png.toByteArray(), iconRequests);
        server.start();
        // Cons.service_link is static, so this value stays for later tests in the same JVM until
        // something sets it again.
        Cons.service_link = base + "/apps";
    }

    /** For runs that don't look at the list: points Cons.service_link at this machine, where no server answers. */
    public static void none() {
        Cons.service_link = "http://127.0.0.1:9/apps";
    }

    private void serve(String path, byte[] body, AtomicInteger count) {
        server.createContext(path, exchange -> {
            // The count rises before the response is sent, so a test that has seen the response
            // also sees the count.
            count.incrementAndGet();
            // The length is sent up front. An empty body would need -1 here, since 0 means a
            // chunked response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Override
    public void close() {
        // stop(0) closes at once, without waiting for exchanges still open.
        server.stop(0);
    }
}
