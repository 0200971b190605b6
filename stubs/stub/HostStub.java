/*
 * Stand-in for the app's API hosts and for the sites that their lists name, on loopback only.
 * It is not part of the app: the real API hosts and sites can't be had here.
 *
 * Each API host answers its path with the given hosts, each encrypted as app.util.AesCrypto
 * decrypts, one per line. Each site answers /wc.txt with 200 when it is up and 404 otherwise.
 *
 * Started by hand, it serves the API hosts that src/main/res/values/strings.xml names:
 *   java stubs/stub/HostStub.java +http://127.0.0.1:18091 http://127.0.0.1:18092
 * A host marked with a leading + is up.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class HostStub implements AutoCloseable {
    // The list's key and mode, as README.md gives them
    private static final String KEY = "wc-host-list-key";

    private final Map<Integer, HttpServer> servers = new HashMap<>();
    private final Map<String, String> apiHosts = new HashMap<>(); // path on its port -> API host URL
    private final Map<String, Integer> statuses = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Set<String> unencrypted = new HashSet<>();
    private final Set<String> upSites = new HashSet<>();
    private final List<String> hosts;

    public HostStub(List<String> apiHostUrls, List<String> hosts, Collection<String> upSites) throws IOException {
        this.hosts = hosts;
        for (String site : upSites) {
            this.upSites.add(siteKey(URI.create(site)));
            serve(URI.create(site).getPort());
        }
        for (String apiHost : apiHostUrls) {
            URI uri = URI.create(apiHost);
            apiHosts.put(uri.getPort() + uri.getPath(), apiHost);
            serve(uri.getPort());
        }
        for (String host : hosts) {
            serve(URI.create(host).getPort());
        }
    }

    /** Makes an API host answer with this status and an empty body, or with its list for 200. */
    public synchronized void answer(String apiHost, int status) {
        statuses.put(apiHost, status);
    }

    /** Makes an API host send its list as plain text, which does not decrypt. */
    public synchronized void sendUnencrypted(String apiHost) {
        unencrypted.add(apiHost);
    }

    /** How many requests an API host has had. */
    public synchronized int hits(String apiHost) {
        return hits.getOrDefault(apiHost, 0);
    }

    @Override
    public void close() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
    }

    private void serve(int port) throws IOException {
        if (servers.containsKey(port)) return;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        servers.put(port, server);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int port = exchange.getLocalAddress().getPort();
        String path = exchange.getRequestURI().getPath();
        String apiHost = apiHosts.get(port + path);
        int status = 404;
        String body = "";
        if (apiHost != null) {
            boolean plain;
            synchronized (this) {
                hits.merge(apiHost, 1, Integer::sum);
                status = statuses.getOrDefault(apiHost, 200);
                plain = unencrypted.contains(apiHost);
            }
            if (status == 200) body = list(plain);
        } else if (path.endsWith("/wc.txt")
                && upSites.contains(port + path.substring(0, path.length() - "/wc.txt".length()))) {
            status = 200;
            body = "ok";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String list(boolean plain) {
        StringBuilder list = new StringBuilder();
        for (String host : hosts) {
            list.append(plain ? host : encrypt(host)).append('\n');
        }
        return list.toString();
    }

    private static String encrypt(String host) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(host.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A site is known by its port and path, without the query and a trailing slash.
    private static String siteKey(URI site) {
        String path = site.getPath() == null ? "" : site.getPath();
        return site.getPort() + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
    }

    public static void main(String[] args) throws Exception {
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("item");
        List<String> apiHostUrls = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            apiHostUrls.add(items.item(i).getTextContent().trim());
        }
        List<String> hosts = new ArrayList<>();
        List<String> upSites = new ArrayList<>();
        for (String arg : args) {
            String host = arg.startsWith("+") ? arg.substring(1) : arg;
            hosts.add(host);
            if (arg.startsWith("+")) upSites.add(host);
        }
        new HostStub(apiHostUrls, hosts, upSites);
        System.out.println("API hosts " + apiHostUrls + " list " + hosts + "; up: " + upSites);
    }
}
