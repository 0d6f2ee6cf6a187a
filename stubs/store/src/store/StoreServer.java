/*
 * A stand-in for the store's HTTP API, which can't be had here. It serves the calls the app makes
 * (POST http://localhost:<port>/api/<Name>, JSON bodies of string values, app-id / app-secret
 * headers, replies {"status":"ok","message","payload"} or, with a 4xx code,
 * {"code","status":"error","message"}) with real logic over in-memory state loaded fresh from a
 * seed file (stubs/store/seed.json, or the path in system property "store.seed"), and serves a
 * solid-colour placeholder PNG for every image it names. Run as a program it also starts an SMTP
 * server (GreenMail) that prints each mail it receives, for the app's exception reports.
 */
package store;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

public final class StoreServer {
    static final String APP_ID = "majesticlady-app", APP_SECRET = "store-secret-1";

    interface Call {
        JSONObject run(Req r) throws JSONException;
    }

    private final Store store;
    private final Map<String, Call> calls = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private boolean log;

    private StoreServer(int port) throws IOException, JSONException {
        store = new Store(System.getProperty("store.seed", "stubs/store/seed.json"));
        Catalog c = new Catalog(store);
        Shop s = new Shop(store);
        calls.put("AppSetting", c::appSetting);
        calls.put("HomePage", c::homePage);
        calls.put("GetMegaMenu", c::megaMenu);
        calls.put("ProductListing", c::productListing);
        calls.put("ProductDetail", c::productDetail);
        calls.put("DefaultVariation", c::defaultVariation);
        calls.put("GetVariation", c::getVariation);
        calls.put("VariationDetail", c::variationDetail);
        calls.put("RelatedProduct", c::relatedProduct);
        calls.put("ProductReviews", c::productReviews);
        calls.put("ALLReviews", c::allReviews);
        calls.put("CheckPincode", c::checkPincode);
        calls.put("AddOnService", c::addOnService);
        calls.put("Login", s::login);
        calls.put("ForgotPWD", s::forgotPassword);
        calls.put("Wishlist", s::wishlist);
        calls.put("AddToWishlist", s::addToWishlist);
        calls.put("RemoveWishlist", s::removeWishlist);
        calls.put("AddToCart", s::addToCart);
        calls.put("CheckItemINCart", s::checkItemInCart);
        calls.put("CartList", s::cartList);
        calls.put("CheckNotifyMe", s::checkNotifyMe);
        calls.put("NotifyMe", s::notifyMe);
        calls.put("AddressList", s::addressList);
        calls.put("AddAddress", s::addAddress);
        calls.put("EditAddress", s::editAddress);
        calls.put("DeleteAddress", s::deleteAddress);
        calls.put("PlaceOrder", s::placeOrder);
        calls.put("OrderHistory", s::orderHistory);
        calls.put("OrderDetail", s::orderDetail);
        calls.put("CancelOrderItem", s::cancelOrderItem);
        calls.put("Feedback", s::feedbackList);
        calls.put("GetFeedbackForm", s::feedbackForm);
        calls.put("SubmitFeedback", s::submitFeedback);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/images/", this::image);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with fresh state from the seed on the port (0: any free port). */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store server did not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        JSONObject reply;
        try {
            try {
                if (!"POST".equals(ex.getRequestMethod())) throw new ApiError(405, "Use POST");
                Call call = calls.get(name);
                if (call == null) throw new ApiError(404, "Unknown call " + name);
                if (!APP_ID.equals(ex.getRequestHeaders().getFirst("app-id"))
                        || !APP_SECRET.equals(ex.getRequestHeaders().getFirst("app-secret"))) {
                    throw new ApiError(400, "app-id and app-secret is required");
                }
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject body;
                try {
                    body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw new ApiError(400, "The body is not a JSON object");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                Req req = new Req(body, ex.getRequestHeaders(), host == null ? "localhost:" + port() : host, store);
                synchronized (store) {
                    reply = call.run(req);
                }
            } catch (ApiError e) {
                code = e.code;
                reply = new JSONObject().put("code", String.valueOf(code)).put("status", "error").put("message", e.getMessage());
            } catch (RuntimeException | JSONException e) {
                e.printStackTrace();
                code = 500;
                reply = new JSONObject().put("code", "500").put("status", "error").put("message", "Server error: " + e);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (log) System.out.println("POST /api/" + name + " -> " + code);
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG of one colour, the colour taken from the image's name. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath();
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the store on args[0] (default 8080) and an SMTP server on -Dsmtp.port (default 3025) that prints each mail. */
    public static void main(String[] args) throws Exception {
        StoreServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.log = true;
        int smtpPort = Integer.parseInt(System.getProperty("smtp.port", "3025"));
        GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.out.println("Store API:  " + server.url());
        System.out.println("Images:     http://localhost:" + server.port() + "/images/<name>.png");
        System.out.println("SMTP:       127.0.0.1:" + smtpPort);
        for (int printed = 0; ; ) {
            mail.waitForIncomingEmail(60_000, printed + 1);
            MimeMessage[] got = mail.getReceivedMessages();
            for (; printed < got.length; printed++) {
                System.out.println("---- mail received: " + got[printed].getSubject());
                System.out.println(GreenMailUtil.getBody(got[printed]));
                System.out.println("---- end of mail");
            }
        }
    }
}
