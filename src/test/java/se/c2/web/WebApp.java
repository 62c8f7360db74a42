/*
 * Test harness shared by the web tests. base() starts the application lazily and once; the
 * database and mail helpers call it first, so they work whichever test runs first. Helpers reach
 * the database through the application's own broker, read mails from the GreenMail server, and
 * poll for results made in the background (mail, inserted). They also build users, folders and
 * assets. Browser talks to the server over HTTP with a cookie session of its own, so separate
 * Browser objects act as separate sessions.
 */
package se.c2.web;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipEntry;
import java.util.Map;
import java.util.LinkedHashMap;
import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The web application, started once per test run in embedded Jetty on a free port with an
 * in-memory database, and a browser-like client that keeps cookies. The settings are a copy of the
 * application's with AirportAccess blocking 10.66.0.0/16 and the mails going to a GreenMail SMTP
 * server on a free port; requests may claim another address with X-Forwarded-For.
 */
public final class WebApp {

    /**
     * The context URL once started, null until then; it is read and set under the class lock in
     * base().
     */
    private static String base;
    /**
     * Set in start() and read by mails().
     */
    private static GreenMail mailServer;

    private WebApp() {
    }

    /**
     * Synchronized, so concurrent first calls start one server. A failed start throws and leaves
     * base null, so the next call tries again.
     */
    public static synchronized String base() {
        if (base == null) {
            try {
                base = start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return base;
    }

    private static String start() throws Exception {
        // The H2 database lives in memory for the life of the JVM; DB_CLOSE_DELAY=-1 keeps it
        // after the last connection closes. It uses SQL Server mode, keeps identifier case and is
        // built from schema.sql. The property is set before the server starts.
        System.setProperty("db.url", "jdbc:h2:mem:airporttest;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE,USER,KEY;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        Path settings = Paths.get("target", "test-settings");
        // The application's resources are copied, so the appends below change the copy and not the
        // files under target/classes.
        copy(Paths.get("target", "classes", "resources"), settings);
        // Appends a blocked address range to the copy; tests can reach it by sending an address in
        // that range as X-Forwarded-For.
        Files.writeString(settings.resolve("airport/AirportAccess.properties"), "BlockedIPs=10.66.0.0/16\n", StandardOpenOption.APPEND);
        int smtpPort;
        // Binding port 0 picks a free port. The socket is closed before GreenMail binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            smtpPort = free.getLocalPort();
        }
        mailServer = new GreenMail(new ServerSetup(smtpPort, "localhost", ServerSetup.PROTOCOL_SMTP));
        mailServer.start();
        // Appends the SMTP port so that the application's mail goes to GreenMail.
        Files.writeString(settings.resolve("airport/Settings.properties"), "smtpPort=" + smtpPort + "\n", StandardOpenOption.APPEND);
        // Points the application at the copied settings.
        System.setProperty("resourcesFolder", settings.toString());

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // The forwarded customizer makes a request's X-Forwarded-For the client address the
        // application sees, which is what Browser.from sets.
        connector.getConnectionFactory(HttpConnectionFactory.class).getHttpConfiguration()
                .addCustomizer(new ForwardedRequestCustomizer());
        server.addConnector(connector);
        WebAppContext context = new WebAppContext();
        // Serves the web application straight from the source tree under /airport, with classes
        // from the test classpath taking priority over the web application's own.
        context.setResourceBase("src/main/airport");
        context.setContextPath("/airport");
        context.setParentLoaderPriority(true);
        // Only jars whose names match the JSTL pattern are scanned from the container classpath.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jstl-[^/]*\\.jar$");
        // Annotation scanning is included, so annotated servlets are registered along with
        // web.xml.
        context.setConfigurations(new Configuration[] {new AnnotationConfiguration(), new WebInfConfiguration(),
            new WebXmlConfiguration(), new MetaInfConfiguration(), new FragmentConfiguration(),
            new JettyWebXmlConfiguration()});
        server.setHandler(context);
        server.start();
        // The connector's port is read after start, because it was bound to a free port then.
        return "http://localhost:" + connector.getLocalPort() + "/airport/";
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk lists each directory before its contents, so every directory exists before
        // its files are copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Runs SQL on the application's database. */
    public static void sql(String sql, Object... values) {
        base();
        StatementBundle statement = new StatementBundle(sql);
        for (Object value : values) {
            // Only Integer, Long and String values are bound. A Long is unboxed to reach the long
            // overload, and any other type fails the String cast with ClassCastException.
            if (value instanceof Integer) {
                statement.addValue((Integer) value);
            } else if (value instanceof Long) {
                statement.addValue((long) (Long) value);
            } else {
                statement.addValue((String) value);
            }
        }
        // executeQuery serves any statement here, updates and deletes included.
        AirportContext.context().getBroker().executeQuery(statement);
    }

    /** The first column of the first row of a query, or null. */
    public static Object value(String sql, String value) {
        base();
        StatementBundle query = new StatementBundle(sql);
        query.addValue(value);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // The column name is cut from the SQL as the first word after SELECT: company for SELECT
        // company FROM Users. The query must therefore start with one plain column name.
        return rows.hasNext() ? rows.getElement(sql.replaceFirst("(?is)select\\s+(\\w+).*", "$1")) : null;
    }

    /** The first mail to the address holding the text, once it has come. */
    public static String mail(String to, String text) throws InterruptedException {
        // Polls for about ten seconds: 100 passes, with a 100 ms sleep in the loop's update part
        // after each.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (String mail : mails(to)) {
                if (mail.contains(text)) {
                    return mail;
                }
            }
        }
        throw new AssertionError("no mail to " + to + " with " + text);
    }

    /** The zip's entries by name. */
    public static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry's bytes are read to its end before the next entry is asked for. A
            // repeated name keeps the later bytes at the first name's position.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /** The texts of the mails received so far for the address. */
    public static List<String> mails(String to) {
        base();
        List<String> texts = new ArrayList<>();
        // Each received message's body is taken as a plain string.
        for (MimeMessage mail : mailServer.getReceivedMessagesForDomain(to)) {
            texts.add(GreenMailUtil.getBody(mail));
        }
        return texts;
    }

    /** A JPEG of one colour. */
    public static byte[] jpeg(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The asset of this file name, once the worker has made its thumbnail. */
    public static Asset inserted(String name) throws InterruptedException {
        // Polls up to 300 times, 100 ms apart (about thirty seconds). The asset is found through
        // its name value in customFieldId 98, and it counts only once a format 9 file reference
        // exists for it.
        for (int i = 0; i < 300; i++) {
            Object id = value("SELECT assetId FROM AssetCFCollection WHERE collectionId IN (SELECT collectionId"
                    + " FROM AssetFreeCFValue WHERE customFieldId=98 AND [value]=?)", name);
            // The id goes through toString() because value() binds only a String.
            if (id != null && value("SELECT format FROM FileReference WHERE format='9' AND assetId=?", id.toString()) != null) {
                return AirportContext.context().getAssetManager().getAsset(((Number) id).intValue());
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no thumbnail of " + name);
    }

    /** The ids of new assets, sent and inserted by the user into the archive's root. */
    public static int[] assets(Browser user, String login, String... names) throws Exception {
        // Inserts into myPath 1, the root, with fields in the file_N form that processInsert.do
        // reads.
        List<String> fields = new ArrayList<>(List.of("ActionName", "okInsert", "myPath", "1", "totalFiles", "" + names.length));
        for (int i = 0; i < names.length; i++) {
            // Each name gets a 40 by 30 gray JPEG in the login's upload folder.
            user.upload("uploadServlet", names[i], jpeg(Color.GRAY, 40, 30));
            fields.addAll(List.of("file_" + i, login + "/" + names[i]));
        }
        user.post("processInsert.do", fields.toArray(new String[0]));
        int[] ids = new int[names.length];
        // Ids are collected after the single insert post, waiting for each asset's thumbnail in
        // turn.
        for (int i = 0; i < names.length; i++) {
            ids[i] = inserted(names[i]).getAssetId();
        }
        return ids;
    }

    /** Puts the assets into the user's basket through the basket servlet. */
    public static void basket(Browser user, int... assetIds) {
        for (int assetId : assetIds) {
            // Each id goes in the path of its own post, with no form fields.
            user.post("selection/add/" + assetId);
        }
    }

    /** Stores a user with this password and role (replacing one of the same login). */
    public static void user(String login, String password, String role, long lastPwModified, int skipTimes) {
        // Both rows are deleted first, so a repeated call replaces the user. The role row takes
        // the role's id by name, so an unknown role name inserts no role row.
        sql("DELETE FROM Users WHERE login=?", login);
        sql("DELETE FROM UserRole WHERE login=?", login);
        sql("INSERT INTO Users (login, password, lastPwModified, skipTimes) VALUES (?, ?, ?, ?)", login, password,
                lastPwModified, skipTimes);
        sql("INSERT INTO UserRole (login, roleId, isDefault) SELECT ?, id, 1 FROM Roles WHERE name=?", login, role);
    }

    /** A browser logged in through the login page. */
    public static Browser loggedIn(String login, String password) {
        Browser browser = new Browser();
        // The response is not checked; what later requests carry is the session cookie it set.
        browser.post("login.do", "login", login, "password", password);
        return browser;
    }

    /** A new folder under the root. */
    public static XMTreeNode folder(String name) {
        XMTreeNode folder = TreeModelFactory.createInstance("Asset", name);
        // Added under node 1 of the Asset tree, the root that assets() also inserts into.
        TreeModelFactory.getInstance(1, "Asset").addChild(folder);
        return folder;
    }

    /** A browser: keeps cookies, follows redirects. */
    public static final class Browser {
        /**
         * Each Browser has its own cookie manager, so two instances don't share a session.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        /**
         * When set, it is sent as X-Forwarded-For on every request, and the server then treats it
         * as the client address.
         */
        private String forwardedFor;

        /**
         * Returns this, so from() can be chained on a new browser.
         */
        public Browser from(String address) {
            this.forwardedFor = address;
            return this;
        }

        public String get(String path) {
            return send(request(path).GET());
        }

        /** The body of a GET as bytes, for files. */
        public byte[] bytes(String path) {
            return download(path).body();
        }

        /** The response to a GET, its body as bytes. */
        public HttpResponse<byte[]> download(String path) {
            return exchange(request(path).GET(), HttpResponse.BodyHandlers.ofByteArray());
        }

        /** Posts form fields given as name, value, name, value, ... */
        public String post(String path, String... fields) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                // Names and values alternate, and an odd count throws
                // ArrayIndexOutOfBoundsException at the last name. Each is URL-encoded, so a space
                // becomes +, and pairs are joined with &.
                body.append(body.length() == 0 ? "" : "&").append(encode(fields[i])).append('=').append(encode(fields[i + 1]));
            }
            return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
        }

        /** Sends a file as the form field "file" of a multipart form. */
        public String upload(String path, String fileName, byte[] content) {
            // The nanoTime suffix makes the boundary unlikely to occur in the content. The body is
            // the head, the raw bytes and the closing boundary, sent as three parts without
            // joining them first.
            String boundary = "----upload" + System.nanoTime();
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            return send(request(path).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                    .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, content, tail))));
        }

        private HttpRequest.Builder request(String path) {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base() + path));
            // Paths are resolved against base(), which starts the application on first use.
            return forwardedFor == null ? builder : builder.header("X-Forwarded-For", forwardedFor);
        }

        private String send(HttpRequest.Builder builder) {
            return send(builder, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        }

        private <T> T send(HttpRequest.Builder builder, HttpResponse.BodyHandler<T> handler) {
            return exchange(builder, handler).body();
        }

        private <T> HttpResponse<T> exchange(HttpRequest.Builder builder, HttpResponse.BodyHandler<T> handler) {
            try {
                // IOException becomes unchecked so that tests need not declare it. On interruption
                // the thread's flag is set again before failing.
                return client.send(builder.build(), handler);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }

        private static String encode(String text) {
            return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
        }
    }
}
