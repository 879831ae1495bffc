package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.ftpserver.FtpServer;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Db.ActivityProductRec;
import stubserver.Db.BrandRec;
import stubserver.Db.CounterRec;
import stubserver.Db.ProductRec;

/**
 * Stand-in for the app's backend (its seller/login, item, host, statistics, tgou and tgouOrder services and its
 * image FTP server), which cannot be had here. It answers every call the app's http classes make (the calls
 * nothing else in the app makes are described in ListingApi) from the seed data in
 * stubs/server/data.json, keeping all changes in memory.
 *
 * <p>HTTP on 127.0.0.1:8090 (every meta-data host key points here; images under /images/), FTP on 127.0.0.1:21
 * (user guider, password guider, passive mode). Port 21 needs root.
 *
 * <p>Run from the project root after a test compile (the class lives in the test source root stubs/server/src):
 * <pre>
 *   mvn -q dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt -Dmdep.includeScope=test
 *   java -cp target/test-classes:$(cat /tmp/cp.txt) stubserver.StubServer
 * </pre>
 * System properties: stubserver.data (seed file, default stubs/server/data.json), stubserver.ftpRoot (upload folder,
 * default target/stubserver-ftp in the project, else a temp folder), stubserver.verbose=true (log every call).
 * Tests call {@link #start()}, {@link #reset()} between tests and {@link #stop()}.
 */
public final class StubServer {

    static final String HOST = "127.0.0.1";
    static final int HTTP_PORT = 8090;
    static final int FTP_PORT = 21;

    private static final Map<String, Reply.Handler> ROUTES = new HashMap<>();

    static {
        Api.registerAll(ROUTES);
    }

    private static HttpServer http;
    private static ExecutorService pool;
    private static FtpServer ftp;
    private static volatile Db db;
    private static File ftpRoot;

    private StubServer() {
    }

    /** Loads the seed data and starts HTTP and FTP; does nothing when already running. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        db = Db.load(dataFile());
        File root = ftpRoot();
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IllegalStateException("stub server: cannot create FTP root " + root);
        }
        try {
            ftp = FtpSide.start(HOST, FTP_PORT, root);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: FTP cannot listen on " + HOST + ":" + FTP_PORT
                    + " (port 21 needs root): " + e, e);
        }
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        } catch (IOException e) {
            ftp.stop();
            ftp = null;
            throw new IllegalStateException("stub server: HTTP cannot listen on " + HOST + ":" + HTTP_PORT + ": " + e, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", StubServer::exchange);
        http.start();
    }

    /** Restores the seed data and empties the uploaded files. */
    public static synchronized void reset() {
        synchronized (Db.LOCK) {
            db = Db.load(dataFile());
        }
        File root = ftpRoot();
        File[] children = root.listFiles();
        if (children != null) {
            for (File f : children) {
                delete(f);
            }
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    /** The folder FTP uploads land in (also served under /images/). */
    public static synchronized File ftpRoot() {
        if (ftpRoot == null) {
            String configured = System.getProperty("stubserver.ftpRoot");
            if (configured != null && !configured.isEmpty()) {
                ftpRoot = new File(configured).getAbsoluteFile();
            } else if (new File("pom.xml").isFile()) {
                ftpRoot = new File("target", "stubserver-ftp").getAbsoluteFile();
            } else {
                try {
                    ftpRoot = Files.createTempDirectory("stubserver-ftp").toFile();
                } catch (IOException e) {
                    throw new IllegalStateException("stub server: no temp folder for the FTP root", e);
                }
            }
        }
        return ftpRoot;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("stub server: HTTP http://" + HOST + ":" + HTTP_PORT + " (images under /images/), FTP ftp://"
                + HOST + ":" + FTP_PORT + " user " + FtpSide.USER + "/" + FtpSide.PASSWORD + ", FTP root "
                + ftpRoot() + ", seed " + dataFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    private static File dataFile() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data.json")).getAbsoluteFile();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        if (!f.delete() && f.exists()) {
            System.err.println("stub server: cannot delete " + f);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            if (path.endsWith(".html")) {
                Params p = new Params();
                p.parse(query);
                String html;
                synchronized (Db.LOCK) {
                    html = Pages.page(db, path, p);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? Pages.notFound(path) : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Reply.Handler handler = ROUTES.get(path);
            Reply reply;
            int status = 200;
            Params p = new Params();
            p.parse(query);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                p.parse(new String(body, StandardCharsets.UTF_8));
            }
            if (handler == null) {
                status = 404;
                reply = Reply.fail(404, "接口不存在：" + path);
            } else {
                try {
                    synchronized (Db.LOCK) {
                        reply = handler.handle(db, p);
                    }
                } catch (Fail f) {
                    reply = Reply.fail(f.code, f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.fail(-1, "服务器内部错误：" + e);
                }
            }
            String json = JSON.toJSONString(reply.toJson(), SerializerFeature.DisableCircularReferenceDetect);
            if (Boolean.getBoolean("stubserver.verbose")) {
                System.out.println("stub server: " + ex.getRequestMethod() + " " + path + " " + p + " -> " + json);
            }
            send(ex, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A file of the FTP root, at imageUrl + its path. */
    private static void image(HttpExchange ex, String relative) throws IOException {
        File root = ftpRoot().getCanonicalFile();
        File file = new File(root, URLDecoder.decode(relative, StandardCharsets.UTF_8)).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(ex, 404, "text/plain; charset=UTF-8", ("no such image: " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".webp") ? "image/webp" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The tgou H5 pages the app opens in WebViews and QR codes. */
    static final class Pages {

        private Pages() {
        }

        static String esc(Object o) {
            String s = o == null ? "" : String.valueOf(o);
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        static String wrap(String title, String body) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body
                    + "<script>if (window.app && window.app.setTgTitle) { window.app.setTgTitle(document.title); }</script>"
                    + "</body></html>";
        }

        static String notFound(String path) {
            return wrap("页面不存在", "<p>" + esc(path) + "</p>");
        }

        static String page(Db db, String path, Params p) {
            switch (path) {
                case "/mine/helpCenterAir.html":
                    return wrap("帮助中心", "<h2>常见问题</h2><ol>"
                            + "<li>如何上传专柜商品？拍摄吊牌，填写货号，选择单款与SKU并填写库存即可。</li>"
                            + "<li>如何发布天狗商品？在专柜商品中点击“上传天狗”，填写标题、天狗价和图片后提交审核。</li>"
                            + "<li>如何核销订单？在天狗订单中选择未完成订单，输入MIS货号后核销。</li>"
                            + "<li>试衣顾客如何发券？在试衣记录中选择商品，勾选未购买的顾客并发送优惠券。</li>"
                            + "</ol><p>客服电话：<a href=\"tel:4000000000\">4000000000</a></p>");
                case "/product/listing.html":
                    return listing(db, p);
                case "/counter/counterDetail.html":
                    return counter(db, p);
                default:
                    return null;
            }
        }

        private static String listing(Db db, Params p) {
            String id = p.text("id");
            ActivityProductRec ap = null;
            try {
                ap = id.isEmpty() ? null : db.activityProducts.get(Long.valueOf(id));
            } catch (NumberFormatException e) {
                ap = null;
            }
            if (ap == null || "deleted".equals(ap.state)) {
                return wrap("商品不存在", "<p id=\"productId\">id=" + esc(id) + "</p>");
            }
            ProductRec pr = db.products.get(ap.productId);
            CounterRec c = db.counters.get(ap.counterId);
            StringBuilder sb = new StringBuilder();
            sb.append("<p id=\"productId\">id=").append(esc(ap.id)).append("</p>");
            sb.append("<p id=\"productName\">").append(esc(db.displayName(ap))).append("</p>");
            sb.append("<p id=\"price\">天狗价 ￥").append(esc(Views.plain(db.sellingPrice(ap)))).append("</p>");
            sb.append("<p id=\"originalPrice\">吊牌价 ￥").append(esc(pr == null ? "" : Views.plain(pr.price))).append("</p>");
            sb.append("<p id=\"state\">").append(esc(CounterProductApi.stateName(ap.state))).append("</p>");
            sb.append("<p id=\"counter\">").append(esc(c == null ? "" : c.name)).append("</p>");
            for (String img : ap.listingImages.isEmpty() && ap.imageUrl != null ? java.util.List.of(ap.imageUrl) : ap.listingImages) {
                sb.append("<img src=\"/images/").append(esc(img)).append("\" width=\"160\">");
            }
            if (p.has("_pushId")) {
                sb.append("<p id=\"pushId\">导购：").append(esc(p.text("_pushId"))).append("</p>");
            }
            if (p.bool("kuaiJie")) {
                sb.append("<p id=\"quick\">快捷购买</p>");
            }
            return wrap(db.displayName(ap), sb.toString());
        }

        private static String counter(Db db, Params p) {
            String id = p.text("id");
            CounterRec c = null;
            try {
                c = id.isEmpty() ? null : db.counters.get(Integer.valueOf(id));
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c == null) {
                return wrap("专柜不存在", "<p id=\"counterId\">id=" + esc(id) + "</p>");
            }
            BrandRec b = db.brands.get(c.brandId);
            StringBuilder sb = new StringBuilder();
            sb.append("<p id=\"counterId\">id=").append(esc(c.id)).append("</p>");
            sb.append("<p id=\"brand\">").append(esc(b == null ? "" : b.name)).append("</p>");
            sb.append("<p id=\"store\">").append(esc(db.store.name)).append(" ").append(esc(c.floor)).append(" ")
                    .append(esc(c.address)).append("</p>");
            if (c.announcement != null && !c.announcement.isEmpty()) {
                sb.append("<p id=\"announcement\">公告：").append(esc(c.announcement)).append("</p>");
            }
            int onshelf = 0;
            for (ActivityProductRec ap : db.activityProducts.values()) {
                if (ap.counterId == c.id && "onshelf".equals(ap.state)) {
                    onshelf++;
                }
            }
            sb.append("<p id=\"onshelf\">在售商品 ").append(onshelf).append(" 件</p>");
            return wrap(c.name, sb.toString());
        }
    }
}
