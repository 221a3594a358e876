/*
 * Serves a fixed three-item feed from a local HTTP server at the URL passed to RssSrvc as rsu,
 * then checks the items the service fetched. RssParser is also run directly on the same feed to
 * check that each item keeps only its own fields.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Xml;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.radio.RssParser;

/** RssSrvc fetches the feed its intent names, and RssParser reads its items. */
@RunWith(RobolectricTestRunner.class)
public class RssSrvcTest {

    /**
     * Each item lacks something the others have: only the first has a pubDate, the second has an
     * itunes:duration and an enclosure with no type, and the third has neither enclosure nor date,
     * so a field carried from one item into the next would show.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Show</title>"
            + "<item><title>One</title><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"http://x/1.mp3\" type=\"audio/mpeg\"/><guid>g1</guid></item>"
            + "<item><title>Two</title><itunes:duration>10:00</itunes:duration><enclosure url=\"http://x/2.mp3\"/><guid>g2</guid></item>"
            + "<item><title>Three</title><guid>g3</guid></item></channel></rss>";

    @Test
    public void fetchesTheNamedFeedAndParsesItsItems() throws Exception {
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        feed.createContext("/show.rss", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            // The length header is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        feed.start();
        try {
            RssSrvc service = Robolectric.buildService(RssSrvc.class, new Intent(TestHost.app(), RssSrvc.class)
                    .setAction("RssSrvc:get").putExtra("rsu", "http://127.0.0.1:18081/show.rss")).create().startCommand(0, 1).get();
            // The result lands on fetchThread.items later, so this polls up to 10000 ms for
            // fetchThread and then its items to be set.
            assertTrue(TestHost.await(() -> service.fetchThread != null && service.fetchThread.items != null, 10000));
            List<RssParser.FeedItem> items = service.fetchThread.items;
            assertEquals(3, items.size());
            assertEquals("One", items.get(0).title);
            assertEquals("http://x/1.mp3", items.get(0).url);
        } finally {
            feed.stop(0);
        }
    }

    @Test
    public void parserKeepsEachItemsOwnFields() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, the undeclared itunes prefix is read as part of a plain
        // tag name rather than failing.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(FEED));
        // nextTag moves past the XML declaration to the rss start tag, where parseRss begins.
        parser.nextTag();
        List<RssParser.FeedItem> items = new RssParser().parseRss(parser);
        assertEquals("g2", items.get(1).id);
        assertEquals("http://x/2.mp3", items.get(1).url);
        assertNull(items.get(1).pubdate);
        assertEquals("Mon, 01 Jan 2024 10:00:00 GMT", items.get(0).pubdate);
        // The third item has no enclosure, so its url stays null instead of carrying the second
        // item's.
        assertNull(items.get(2).url);
    }
}
