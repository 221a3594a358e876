// Stand-in for the station's now-playing text server (outside, not reachable here): over HTTPS
// it answers any GET with the title that the local icecast2 stream carries now, read from
// icecast's status-json.xsl. Its certificate (localhost.p12, password "changeit") is the one the
// test JVM is told to trust.
// Run: java -cp target/classes nowplaying.NowPlayingServer PORT ICECAST_STATUS_URL
package nowplaying;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NowPlayingServer {

    public static HttpsServer start(int port, final String icecastStatusUrl) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = NowPlayingServer.class.getResourceAsStream("localhost.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            byte[] body = currentTitle(icecastStatusUrl).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The "title" of the first source in icecast's status, or "" when there is none. */
    public static String currentTitle(String icecastStatusUrl) {
        try (InputStream in = new URL(icecastStatusUrl).openStream()) {
            Matcher m = Pattern.compile("\"title\":\"((?:[^\"\\\\]|\\\\.)*)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
        } catch (Exception unreachable) {
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("now-playing text on https://127.0.0.1:" + args[0] + "/");
    }
}
