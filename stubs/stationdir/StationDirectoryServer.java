// Stand-in for the online station directory (outside, not reachable here): over HTTP it answers
// GET /json/stations/byname/<name>?limit=N with a JSON array of the stations in the list file it is
// given whose "name" holds <name> (case ignored), at most N. The list file is a JSON array of flat
// station objects (stationuuid, name, url, url_resolved, homepage, favicon), e.g. stations.json.
// Run: java -cp target/classes stationdir.StationDirectoryServer PORT [LIST_FILE]
package stationdir;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationDirectoryServer {

    private static final Pattern STATION = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern LIMIT = Pattern.compile("(?:^|&)limit=(\\d+)");

    public static HttpServer start(int port, String stationList) throws Exception {
        List<String> stations = new ArrayList<>();
        for (Matcher m = STATION.matcher(stationList); m.find(); ) stations.add(m.group());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json/stations/byname/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            String wanted = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            String query = exchange.getRequestURI().getRawQuery();
            Matcher limit = LIMIT.matcher(query == null ? "" : query);
            byte[] body = search(stations, wanted, limit.find() ? Integer.parseInt(limit.group(1)) : Integer.MAX_VALUE)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String search(List<String> stations, String wanted, int limit) {
        List<String> found = new ArrayList<>();
        String needle = wanted.toLowerCase(Locale.ROOT);
        for (String station : stations) {
            Matcher name = NAME.matcher(station);
            if (found.size() < limit && name.find() && name.group(1).toLowerCase(Locale.ROOT).contains(needle))
                found.add(station);
        }
        return "[" + String.join(",", found) + "]";
    }

    public static String bundledList() throws Exception {
        try (InputStream in = StationDirectoryServer.class.getResourceAsStream("stations.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws Exception {
        String list = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : bundledList();
        start(Integer.parseInt(args[0]), list);
        System.out.println("station directory on http://127.0.0.1:" + args[0] + "/json/stations/byname/");
    }
}
