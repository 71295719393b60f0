/*
 * UpdateServer: a replacement for the app's update server (www.updates-server.example:
 * comm.php and get.php) and its bug-report server (www.recovery-reports.example:
 * send_report.php), for runs and tests. Own code written from the app's requests
 * (ExtManager, ListingClient, HttpUtils, InitTask, Md5FileDownloader, DownloadThread,
 * RecoveryImageThread, UpdateNotifService, BuildChangelogDialog, SendReportTask); every answer is
 * made from the data folder, and MD5 answers are computed from the bytes that are served.
 * JDK only; point both host names at the loopback address (hosts file) and run:
 *
 *   java stubs/server/UpdateServer.java [port] [dataDir] [reportsDir] [--exit-on-stdin-close]
 *        [--idle-minutes=N] [--pid-file=F]
 *
 * Defaults: port 80 on the loopback address (0 picks a free port), data dir stubs/server/data,
 * reports dir target/reports (or -Dreports.dir=...), idle stop after 10 minutes without a
 * request (-Didle.minutes=N or --idle-minutes=N, 0 = never). With --exit-on-stdin-close (or
 * -Dexit.on.stdin.close=true) it also stops when its stdin closes, so a test that starts it as
 * a child process never leaves it behind. It stops on SIGINT/SIGTERM too. When ready it prints
 * one line: "listening on <address>:<port>"; with --pid-file=F it then writes its pid to F (removed
 * when it exits), so that whoever started it can end it, and no other, by that pid.
 *
 * Data folder:
 *   device_data.xml          device table (request=device_data; getmd5&f=device_data.xml)
 *   device_data_test.xml     optional table for request=device_data_test2 (else device_data.xml)
 *   news.xml                 <news> items copied into request=data
 *   app_version.txt          newest app version code (answer to comm.php?apkversion=...&edi=...)
 *   builds/<version>/build.properties  line=ng|classic, devices=<codenames served a zip>, and the
 *                            <section> fields: name, build, <codename>_build, devices_testing,
 *                            enabled, date, num_downloads, min_apk_version
 *   builds/<version>/recovery.img       image put in the build zip (with recovery.md5 and version)
 *   builds/<version>/changelog.html, known_issues.html
 *   tools/flash_image, tools/toolbox, tools/busybox (links to the phone stand-in's programs in
 *                            stubs/device, so what the app downloads logs like them), tools/app.apk
 *
 * Requests (GET):
 *   comm.php?request=device_data | device_data_test2     the device table XML
 *   comm.php?request=data                                <section>s of all builds + news items
 *   comm.php?request=get_listing&rev=ng|classic&device=D&ext=V   one version per line
 *   comm.php?request=getmd5&f=F[&device=D], getmd5apk, getmd5toolbox, getmd5busybox  md5 line
 *   comm.php?request=flash_image&device=D, get.php?f=F&device=D[&mobile=true], get.php?apk
 *   comm.php?request=changelog|known_issues&version=V    HTML text for the WebView
 *   comm.php?apkversion=C&edi=E[&eval=X]                 digits only, no newline
 * and POST send_report.php (application/x-www-form-urlencoded): stores the fields in
 * <reportsDir>/report-<time>-<n>.properties and answers "ok".
 * Unknown files, versions or devices get 404 (the app's downloads and MD5 checks fail on it);
 * a listing for an unknown device is empty (the app shows "no builds"); a report that cannot
 * be stored gets an answer without "ok".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpdateServer {

    static final String UPDATE_HOST = "www.updates-server.example";
    static final String REPORT_HOST = "www.recovery-reports.example";

    /** The version formats HttpUtils.fetchVersionList keeps: NNN.N.N (classic) and NNNN.N.N. */
    static final Pattern VERSION = Pattern.compile("[0-9]{3,4}\\.[0-9]\\.[0-9]");
    static final Pattern XML_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");
    /** Fixed entry time, so the same files always make the same zip (and the same MD5). */
    static final LocalDateTime ZIP_TIME = LocalDateTime.of(2013, 1, 1, 0, 0);

    static final String TEXT = "text/plain; charset=UTF-8";
    static final String XML = "text/xml; charset=UTF-8";
    static final String HTML = "text/html; charset=UTF-8";
    static final String BINARY = "application/octet-stream";
    static final String ZIP = "application/zip";

    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String text) {
            return new Reply(status, TEXT, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    final Path dataDir;
    final Path reportsDir;
    final AtomicInteger reportCount = new AtomicInteger();
    final AtomicBoolean stopped = new AtomicBoolean();
    final CountDownLatch done = new CountDownLatch(1);
    volatile long lastRequest = System.nanoTime();
    HttpServer server;
    ExecutorService workers;

    UpdateServer(Path dataDir, Path reportsDir) {
        this.dataDir = dataDir;
        this.reportsDir = reportsDir;
    }

    public static void main(String[] args) throws Exception {
        int port = 80;
        Path data = Paths.get("stubs/server/data");
        Path reports = Paths.get(System.getProperty("reports.dir", "target/reports"));
        boolean stdinWatch = Boolean.getBoolean("exit.on.stdin.close");
        long idleMinutes = Long.getLong("idle.minutes", 10);
        Path pidFile = null;
        int position = 0;
        for (String arg : args) {
            if (arg.equals("--exit-on-stdin-close")) {
                stdinWatch = true;
            } else if (arg.startsWith("--idle-minutes=")) {
                idleMinutes = Long.parseLong(arg.substring("--idle-minutes=".length()));
            } else if (arg.startsWith("--pid-file=")) {
                pidFile = Paths.get(arg.substring("--pid-file=".length()));
            } else if (arg.startsWith("--")) {
                System.err.println("unknown option " + arg);
                System.exit(2);
            } else if (position == 0) {
                port = Integer.parseInt(arg);
                position++;
            } else if (position == 1) {
                data = Paths.get(arg);
                position++;
            } else if (position == 2) {
                reports = Paths.get(arg);
                position++;
            } else {
                System.err.println("too many arguments: " + arg);
                System.exit(2);
            }
        }
        if (!Files.isDirectory(data)) {
            System.err.println("no data folder " + data.toAbsolutePath());
            System.exit(2);
        }
        UpdateServer updateServer = new UpdateServer(data, reports);
        updateServer.start(port, idleMinutes, stdinWatch);
        if (pidFile != null) {
            Files.write(pidFile, String.valueOf(ProcessHandle.current().pid()).getBytes(StandardCharsets.US_ASCII));
            pidFile.toFile().deleteOnExit();
        }
        updateServer.done.await();
    }

    void start(int port, long idleMinutes, boolean stdinWatch) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        workers = Executors.newFixedThreadPool(4, daemon("request"));
        server.setExecutor(workers);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop("signal")));
        if (idleMinutes > 0) {
            long idleNanos = TimeUnit.MINUTES.toNanos(idleMinutes);
            ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("idle"));
            long period = Math.min(30, TimeUnit.MINUTES.toSeconds(idleMinutes));
            timer.scheduleAtFixedRate(() -> {
                if (System.nanoTime() - lastRequest > idleNanos) {
                    stop("idle for " + idleMinutes + " min");
                }
            }, period, period, TimeUnit.SECONDS);
        }
        if (stdinWatch) {
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[256];
                try {
                    while (System.in.read(buffer) != -1) {
                        // input is ignored; only its end matters
                    }
                } catch (IOException e) {
                    // a broken stdin counts as closed
                }
                stop("stdin closed");
            }, "stdin");
            reader.setDaemon(true);
            reader.start();
        }
        System.out.println("listening on " + loopback.getHostAddress() + ":" + server.getAddress().getPort());
        System.out.flush();
    }

    void stop(String reason) {
        if (stopped.compareAndSet(false, true)) {
            server.stop(0);
            workers.shutdownNow();
            System.out.println("stopped (" + reason + ")");
            System.out.flush();
            done.countDown();
        }
    }

    static java.util.concurrent.ThreadFactory daemon(String name) {
        AtomicInteger n = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + n.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.nanoTime();
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":[0-9]+$", "").toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            boolean get = method.equals("GET") || method.equals("HEAD");
            if (path.equals("/comm.php") && !host.equals(REPORT_HOST)) {
                reply = get ? comm(query(exchange)) : Reply.text(405, "error: method not allowed\n");
            } else if (path.equals("/get.php") && !host.equals(REPORT_HOST)) {
                reply = get ? download(query(exchange)) : Reply.text(405, "error: method not allowed\n");
            } else if (path.equals("/send_report.php") && !host.equals(UPDATE_HOST)) {
                reply = method.equals("POST") ? report(exchange) : Reply.text(405, "error: post a form\n");
            } else {
                reply = Reply.text(404, "error: not found\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "error: " + e + "\n");
        }
        System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                + reply.status() + " (" + reply.body().length + " bytes)");
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body().length));
            exchange.sendResponseHeaders(reply.status(), -1);
        } else {
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            exchange.getResponseBody().write(reply.body());
        }
        exchange.close();
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, null);
    }

    /** Decodes name=value pairs; keeps the first value of a name, and every pair in order if asked. */
    static Map<String, String> parseForm(String raw, Charset charset, List<String[]> ordered) {
        Map<String, String> values = new TreeMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), charset);
            values.putIfAbsent(name, value);
            if (ordered != null) {
                ordered.add(new String[] {name, value});
            }
        }
        return values;
    }

    static String decode(String text, Charset charset) {
        try {
            return URLDecoder.decode(text, charset);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // ---------------------------------------------------------------- comm.php

    Reply comm(Map<String, String> q) throws Exception {
        String request = q.get("request");
        if (request == null) {
            if (q.containsKey("apkversion")) {
                return appVersion(q);
            }
            return Reply.text(400, "error: no request\n");
        }
        switch (request) {
            case "device_data":
                return file(deviceTable(false), XML);
            case "device_data_test2":
                return file(deviceTable(true), XML);
            case "data":
                return new Reply(200, XML, dataXml());
            case "get_listing":
                return listing(q.get("rev"), q.get("device"));
            case "getmd5":
                return md5(served(q.get("f"), q.get("device")));
            case "getmd5apk":
                return md5(read(dataDir.resolve("tools/app.apk")));
            case "getmd5toolbox":
                return md5(read(dataDir.resolve("tools/toolbox")));
            case "getmd5busybox":
                return md5(read(dataDir.resolve("tools/busybox")));
            case "flash_image":
                return download(served("flash_image", q.get("device")), BINARY);
            case "changelog":
            case "known_issues":
                return buildText(request, q.get("version"));
            default:
                return Reply.text(400, "error: unknown request " + request + "\n");
        }
    }

    /** InitTask compares the whole body with [0-9]+, so the answer is the digits alone. */
    Reply appVersion(Map<String, String> q) throws IOException {
        if (q.get("apkversion").isEmpty() || q.getOrDefault("edi", "").isEmpty()) {
            return Reply.text(400, "error: apkversion and edi are needed\n");
        }
        byte[] code = read(dataDir.resolve("app_version.txt"));
        String text = code == null ? "" : new String(code, StandardCharsets.UTF_8).trim();
        if (!text.matches("[0-9]+")) {
            return Reply.text(404, "error: no app version kept\n");
        }
        return Reply.text(200, text);
    }

    Reply listing(String rev, String device) throws IOException {
        if (rev == null || !(rev.equals("ng") || rev.equals("classic")) || device == null) {
            return Reply.text(400, "error: rev=ng|classic and device are needed\n");
        }
        StringBuilder out = new StringBuilder();
        for (Build build : builds().descendingMap().values()) {
            if (build.line().equals(rev) && build.devices().contains(device)) {
                out.append(build.version).append('\n');
            }
        }
        return Reply.text(200, out.toString());
    }

    /** One line: the MD5 in hex and nothing else, as Md5Verifier.fetchRemoteHash reads it. */
    static Reply md5(byte[] content) throws Exception {
        if (content == null) {
            return Reply.text(404, "error: no such file\n");
        }
        return Reply.text(200, hex(MessageDigest.getInstance("MD5").digest(content)) + "\n");
    }

    Reply buildText(String kind, String version) throws IOException {
        Build build = version == null ? null : builds().get(version);
        byte[] text = build == null ? null : read(build.dir.resolve(kind + ".html"));
        if (text == null) {
            String what = kind.equals("changelog") ? "changelog" : "known issues";
            return new Reply(404, HTML, ("<p>No " + what + " kept for version " + escape(String.valueOf(version))
                    + ".</p>\n").getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, HTML, text);
    }

    // ---------------------------------------------------------------- get.php

    Reply download(Map<String, String> q) throws IOException {
        if (q.containsKey("apk")) {
            return download(read(dataDir.resolve("tools/app.apk")), BINARY);
        }
        String f = q.get("f");
        return download(served(f, q.get("device")), f != null && f.endsWith(".zip") ? ZIP : BINARY);
    }

    static Reply download(byte[] content, String type) {
        if (content == null) {
            return Reply.text(404, "error: no such file\n");
        }
        return new Reply(200, type, content);
    }

    static Reply file(byte[] content, String type) {
        return content == null ? Reply.text(404, "error: no such file\n") : new Reply(200, type, content);
    }

    /** The bytes get.php serves for f (and device), which getmd5 hashes; null when there are none. */
    byte[] served(String f, String device) throws IOException {
        if (f == null) {
            return null;
        }
        switch (f) {
            case "device_data.xml":
                return deviceTable(false);
            case "device_data_test.xml":
                return deviceTable(true);
            case "toolbox":
            case "busybox":
                return read(dataDir.resolve("tools").resolve(f));
            case "flash_image":
                return device != null && knownDevices().contains(device)
                        ? read(dataDir.resolve("tools/flash_image")) : null;
            default:
                break;
        }
        if (!f.endsWith(".zip") || device == null) {
            return null;
        }
        Build build = builds().get(f.substring(0, f.length() - ".zip".length()));
        if (build == null || !build.devices().contains(device)) {
            return null;
        }
        return build.zip(device);
    }

    // ---------------------------------------------------------------- data folder

    byte[] deviceTable(boolean test) throws IOException {
        Path testTable = dataDir.resolve("device_data_test.xml");
        return read(test && Files.exists(testTable) ? testTable : dataDir.resolve("device_data.xml"));
    }

    Set<String> knownDevices() throws IOException {
        Set<String> codenames = new LinkedHashSet<>();
        for (boolean test : new boolean[] {false, true}) {
            byte[] table = deviceTable(test);
            if (table == null) {
                continue;
            }
            Document doc = parse(new String(table, StandardCharsets.UTF_8));
            NodeList devices = doc.getElementsByTagName("device");
            for (int i = 0; i < devices.getLength(); i++) {
                String codename = child((Element) devices.item(i), "codename");
                if (!codename.isEmpty()) {
                    codenames.add(codename);
                }
            }
        }
        return codenames;
    }

    /** The builds kept in builds/<version>/, by version. */
    TreeMap<String, Build> builds() throws IOException {
        TreeMap<String, Build> builds = new TreeMap<>();
        Path root = dataDir.resolve("builds");
        if (!Files.isDirectory(root)) {
            return builds;
        }
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(root)) {
            for (Path dir : dirs) {
                String version = dir.getFileName().toString();
                Path props = dir.resolve("build.properties");
                if (!Files.isDirectory(dir) || !Files.exists(props)) {
                    continue;
                }
                if (!VERSION.matcher(version).matches()) {
                    System.err.println("skipped " + dir + ": the app only lists versions NNN.N.N or NNNN.N.N");
                    continue;
                }
                Properties properties = new Properties();
                try (var in = Files.newBufferedReader(props, StandardCharsets.UTF_8)) {
                    properties.load(in);
                }
                builds.put(version, new Build(version, dir, properties));
            }
        }
        return builds;
    }

    final class Build {
        final String version;
        final Path dir;
        final Properties props;

        Build(String version, Path dir, Properties props) {
            this.version = version;
            this.dir = dir;
            this.props = props;
        }

        String get(String key) {
            return props.getProperty(key, "").trim();
        }

        String line() {
            return get("line");
        }

        Set<String> devices() {
            Set<String> devices = new LinkedHashSet<>();
            for (String codename : get("devices").split("[,\\s]+")) {
                if (!codename.isEmpty()) {
                    devices.add(codename);
                }
            }
            return devices;
        }

        /** The build number ExtManager.loadUpdateData works out for that device. */
        String buildFor(String device) {
            String main = get("build");
            String build = get(device + "_build");
            if (build.isEmpty()) {
                build = main;
            }
            if (build.isEmpty()) {
                return "0";
            }
            String testing = get("devices_testing");
            if (!main.isEmpty() && !testing.isEmpty() && !testing.contains(device) && !testing.contains("all")) {
                return "0";
            }
            return build;
        }

        /**
         * The zip ExtManager.extractDownload/verifyDownload take apart: recovery.img, recovery.md5
         * (first line the bare MD5 of recovery.img) and version (ext.version / ext.build).
         */
        byte[] zip(String device) throws IOException {
            byte[] image = read(dir.resolve("recovery.img"));
            if (image == null) {
                return null;
            }
            String md5;
            try {
                md5 = hex(MessageDigest.getInstance("MD5").digest(image));
            } catch (Exception e) {
                throw new IOException(e);
            }
            String versionFile = "ext.version=" + version + "\next.build=" + buildFor(device) + "\n";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                entry(zip, "recovery.img", image);
                entry(zip, "recovery.md5", (md5 + "\n").getBytes(StandardCharsets.US_ASCII));
                entry(zip, "version", versionFile.getBytes(StandardCharsets.US_ASCII));
            }
            return bytes.toByteArray();
        }
    }

    static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(ZIP_TIME);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /** request=data: a <section> per build and the news items, as ExtManager.loadUpdateData reads them. */
    byte[] dataXml() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.setXmlStandalone(true);
        Element root = doc.createElement("data");
        doc.appendChild(root);
        Element sections = doc.createElement("sections");
        root.appendChild(sections);
        for (Build build : builds().descendingMap().values()) {
            Element section = doc.createElement("section");
            sections.appendChild(section);
            field(doc, section, "internal_version", build.version);
            field(doc, section, "name", build.get("name"));
            field(doc, section, "build", build.get("build"));
            for (String key : new TreeSet<>(build.props.stringPropertyNames())) {
                if (key.endsWith("_build") && XML_NAME.matcher(key).matches()) {
                    field(doc, section, key, build.get(key));
                }
            }
            field(doc, section, "devices_testing", build.get("devices_testing"));
            field(doc, section, "enabled", build.get("enabled"));
            field(doc, section, "Date", build.get("date"));
            field(doc, section, "num_downloads", build.get("num_downloads"));
            field(doc, section, "min_apk_version", build.get("min_apk_version"));
        }
        Element newsItems = doc.createElement("news_items");
        root.appendChild(newsItems);
        byte[] news = read(dataDir.resolve("news.xml"));
        if (news != null) {
            NodeList items = parse(new String(news, StandardCharsets.UTF_8)).getElementsByTagName("news");
            for (int i = 0; i < items.getLength(); i++) {
                newsItems.appendChild(tidy(doc.importNode(items.item(i), true)));
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    static void field(Document doc, Element parent, String name, String value) {
        if (value != null && !value.isEmpty()) {
            Element element = doc.createElement(name);
            element.setTextContent(value);
            parent.appendChild(element);
        }
    }

    /**
     * Drops layout whitespace and comments and trims the text of leaf elements, since the app
     * takes an element's text as it stands (a news version of " 2" would not parse).
     */
    static Node tidy(Node node) {
        Node next;
        for (Node child = node.getFirstChild(); child != null; child = next) {
            next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE
                    || child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                tidy(child);
            }
        }
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getChildNodes().getLength() == 1
                && node.getFirstChild().getNodeType() == Node.TEXT_NODE) {
            node.setTextContent(node.getTextContent().trim());
        }
        return node;
    }

    static Document parse(String xml) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IOException("bad XML in the data folder: " + e.getMessage(), e);
        }
    }

    /** Text of the first child element named tag, as the app's XML helper reads it. */
    static String child(Element element, String tag) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tag)) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }

    static byte[] read(Path file) throws IOException {
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static String hex(byte[] digest) {
        StringBuilder out = new StringBuilder();
        for (byte b : digest) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- send_report.php

    /** Stores the posted form (BugReport's fields, UTF-8) and answers "ok", which SendReportTask looks for. */
    Reply report(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            return Reply.text(415, "error: send a url-encoded form\n");
        }
        Charset charset = StandardCharsets.UTF_8;
        java.util.regex.Matcher named = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
        if (named.find()) {
            try {
                charset = Charset.forName(named.group(1));
            } catch (Exception e) {
                return Reply.text(415, "error: unknown charset\n");
            }
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        List<String[]> fields = new ArrayList<>();
        parseForm(new String(body, StandardCharsets.US_ASCII), charset, fields);
        if (fields.isEmpty()) {
            return Reply.text(400, "error: empty report\n");
        }
        Date now = new Date();
        StringBuilder out = new StringBuilder();
        out.append("# bug report received ")
                .append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(now))
                .append(" from ").append(exchange.getRemoteAddress().getAddress().getHostAddress()).append('\n');
        for (String[] field : fields) {
            out.append(propertyText(field[0], true)).append('=').append(propertyText(field[1], false)).append('\n');
        }
        Files.createDirectories(reportsDir);
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(now);
        Path file = reportsDir.resolve("report-" + stamp + "-" + reportCount.incrementAndGet() + ".properties");
        Files.write(file, out.toString().getBytes(StandardCharsets.US_ASCII), StandardOpenOption.CREATE_NEW);
        System.err.println("report stored in " + file);
        return Reply.text(200, "ok\n");
    }

    /** java.util.Properties escaping (ASCII only), so Properties.load reads the fields back. */
    static String propertyText(String text, boolean key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\f': out.append("\\f"); break;
                case '=': case ':': case '#': case '!':
                    out.append('\\').append(c);
                    break;
                case ' ':
                    out.append(key || i == 0 ? "\\ " : " ");
                    break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
