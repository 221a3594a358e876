/*
 * Brings up a local icecast2 server fed by ezstream, so tests have a real MP3 stream at URL, and
 * lets tests change the stream's title. ensureRunning is synchronized and returns at once when the
 * mount is already listed in the server status. Otherwise it copies the configs and tone into
 * target/icecast and fills in placeholders. It starts icecast2 unless something already listens on
 * the port, then starts ezstream and polls the status until /radio.mp3 appears.
 */
package gmin.app.radions;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

/**
 * The local station for the tests: Debian's icecast2 on 127.0.0.1:18000, fed by ezstream with
 * src/test/resources/icecast/tone.mp3 in a loop. Started once, when a test first needs it; the
 * stream's ICY title is set through icecast's admin interface.
 */
public final class StreamServer {

    public static final int PORT = 18000;
    public static final String URL = "http://127.0.0.1:" + PORT + "/radio.mp3";

    public static synchronized void ensureRunning() throws Exception {
        if (mounted()) return;
        File dir = new File("target/icecast").getAbsoluteFile();
        dir.mkdirs();
        // The false argument makes the folder writable by every user, not only its owner.
        dir.setWritable(true, false);
        for (String name : new String[]{"icecast.xml", "ezstream.xml", "tone.mp3"}) {
            try (InputStream in = StreamServer.class.getResourceAsStream("/icecast/" + name)) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (String name : new String[]{"icecast.xml", "ezstream.xml"}) {
            File f = new File(dir, name);
            // Replaces @DIR@ and @PORT@ in both configs with the absolute folder path and 18000.
            Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("@DIR@", dir.getPath()).replace("@PORT@", "" + PORT));
        }
        // Removes read access for everyone, then grants it back to the owner only.
        new File(dir, "ezstream.xml").setReadable(false, false);
        new File(dir, "ezstream.xml").setReadable(true, true);
        // -b puts icecast2 in the background, so waitFor returns once it detaches. The loop after
        // it polls the port for up to 5 s.
        if (!listening()) new ProcessBuilder("icecast2", "-b", "-c", dir + "/icecast.xml").redirectErrorStream(true)
                .redirectOutput(new File(dir, "icecast.out")).start().waitFor();
        for (int i = 0; i < 50 && !listening(); i++) Thread.sleep(100);
        // ezstream keeps running in the foreground, so it is started but not waited for. The mount
        // then gets up to 10 s to appear in the status.
        new ProcessBuilder("ezstream", "-c", dir + "/ezstream.xml").redirectErrorStream(true)
                .redirectOutput(new File(dir, "ezstream.out")).start();
        for (int i = 0; i < 100 && !mounted(); i++) Thread.sleep(100);
        if (!mounted()) throw new IllegalStateException("icecast2/ezstream did not start; see " + dir);
    }

    /** Makes title the stream's current ICY StreamTitle. */
    public static void setTitle(String title) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT
                + "/admin/metadata?mount=/radio.mp3&mode=updinfo&song=" + URLEncoder.encode(title, "UTF-8")).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:adminpw".getBytes(StandardCharsets.UTF_8)));
        if (c.getResponseCode() != 200) throw new IllegalStateException("metadata update refused");
        c.getInputStream().close();
        // Polls the JSON status for up to 5 s until the new title shows, and returns after that in
        // any case.
        for (int i = 0; i < 50 && !status().contains("\"title\":\"" + title + "\""); i++) Thread.sleep(100);
    }

    private static String status() {
        try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/status-json.xsl").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean listening() {
        // A successful TCP connect shows some process listens on the port. The socket is closed
        // right away.
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean mounted() {
        return listening() && status().contains("/radio.mp3");
    }
}
