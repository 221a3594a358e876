/*
 * Fetches ICY metadata from a stream URL and keeps the parsed pairs in metadata; fetchMetadata
 * must run before getTrackName returns anything but an empty string. parse is static and pulls
 * each key='value'; pair out of a text block.
 */
package app.radio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ICY (Shoutcast/Icecast) metadata of a stream: asks for it with "Icy-MetaData: 1",
 * skips icy-metaint bytes of audio, then reads one block of StreamTitle='...'; pairs.
 */
public class StreamReader {

    public final URL url;
    public Map<String, String> metadata;

    public StreamReader(URL url) {
        this.url = url;
    }

    public void fetchMetadata() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            // The server gives the number of audio bytes between metadata blocks in icy-metaint,
            // and 0 or a missing header means there is no metadata.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) throw new IOException("the stream sends no ICY metadata");
            DataInputStream data = new DataInputStream(in);
            data.skipBytes(metaInt);
            // The byte after the audio counts 16-byte units, so 3 gives a 48-byte block and 0 an
            // empty one; trim later strips the NUL padding.
            byte[] block = new byte[data.readUnsignedByte() * 16];
            data.readFully(block);
            metadata = parse(new String(block, StandardCharsets.UTF_8).trim());
        } finally {
            connection.disconnect();
        }
    }

    public static Map<String, String> parse(String block) {
        Map<String, String> pairs = new HashMap<>();
        // The lazy .*? stops at the first '; so StreamTitle='A';StreamUrl='B'; gives two pairs,
        // and a repeated key keeps its last value.
        Matcher m = Pattern.compile("(\\w+)='(.*?)';").matcher(block);
        while (m.find()) pairs.put(m.group(1), m.group(2));
        return pairs;
    }

    /** The title half of "artist - title", or the whole StreamTitle when it has no " - ". */
    public String getTrackName() {
        if (metadata == null || !metadata.containsKey("StreamTitle")) return "";
        String title = metadata.get("StreamTitle");
        int dash = title.indexOf("-");
        return (dash < 0 ? title : title.substring(dash + 1)).trim();
    }
}
