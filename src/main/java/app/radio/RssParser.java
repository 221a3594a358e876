/*
 * Reads RSS with an XmlPullParser, walking down from rss to each channel and then each item, and
 * builds one FeedItem per item from its guid, title, pubDate text and enclosure URL. skipElement
 * passes over unknown elements whole at every level, and readText takes the text of simple
 * elements. Because of this, each loop keeps the parser at the depth it expects. Items from all
 * channels come back in one list in document order.
 */
package app.radio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser {

    // Walks an RSS document starting at the rss tag
    public final List<FeedItem> parseRss(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<FeedItem> items = new ArrayList<FeedItem>();

        parser.require(XmlPullParser.START_TAG, null, "rss");
        // Runs until the rss end tag; every nested element is consumed in full, so the next
        // END_TAG seen at this level is the one closing rss.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the channel tag
            if (name.equals("channel")) {
                String guid = null;
                String enclosureUrl = null;
                String title = null;
                String releaseDate = null;

                parser.require(XmlPullParser.START_TAG, null, "channel");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("item")) {
                        parser.require(XmlPullParser.START_TAG, null, "item");
                        // Reset for each item, so a field missing from one item is null instead of
                        // carrying over from the previous item.
                        guid = null;
                        enclosureUrl = null;
                        title = null;
                        releaseDate = null;

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String itemName = parser.getName();

                            if (itemName.equals("title")) {
                                parser.require(XmlPullParser.START_TAG, null, "title");
                                title = readText(parser);
                                parser.require(XmlPullParser.END_TAG, null, "title");
                            } else if (itemName.equals("pubDate")) {
                                parser.require(XmlPullParser.START_TAG, null, "pubDate");
                                releaseDate = readText(parser);
                                parser.require(XmlPullParser.END_TAG, null, "pubDate");
                            } else if (itemName.equals("enclosure")) {
                                parser.require(XmlPullParser.START_TAG, null, "enclosure");
                                // Reads the url attribute, then nextTag moves to the enclosure end
                                // tag; a self-closing enclosure also reports an end tag to the
                                // pull parser.
                                if (parser.getName().equals("enclosure")) {
                                    enclosureUrl = parser.getAttributeValue(null, "url");
                                    parser.nextTag();
                                }else{
                                    enclosureUrl = "";
                                }
                                parser.require(XmlPullParser.END_TAG, null, "enclosure");
                            } else if (itemName.equals("guid")) {
                                parser.require(XmlPullParser.START_TAG, null, "guid");
                                guid = readText(parser);
                                parser.require(XmlPullParser.END_TAG, null, "guid");
                            }
                            else {
                                skipElement(parser);
                            }
                        }

                        // meta is not filled in by this parser, and fields the item lacked stay
                        // null.
                        items.add(new FeedItem(guid, title, releaseDate, enclosureUrl, null));

                    } else {
                        skipElement(parser);
                    }
                }
            }
            else {
                skipElement(parser);
            }
        }

        // return items in rss
        return items;
    }

    // Retrieves the text for an XML tag
    public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element next returns END_TAG at once, so the parser rests on the end tag
        // and the result is "". With text, nextTag moves on to the end tag. Either way, callers
        // can then require END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Used to skip XML tags
    public final void skipElement(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Must start on a start tag so that depth 1 accounts for it.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the matching end tag; for <a><b/></a> depth goes 1, 2, 1, 0,
        // leaving the parser on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * One parsed item: id comes from guid, url from the enclosure's url attribute, and pubdate is
     * the raw text.
     */
    public static class FeedItem {
        public final String id;
        public final String title;
        public final String pubdate;
        public final String url;
        public final RssItemMeta meta;

        public FeedItem(String id, String title, String pubdate, String url, RssItemMeta rssItemMeta) {
            this.id = id;
            this.title = title;
            this.pubdate = pubdate;
            this.url = url;
            this.meta = rssItemMeta;
        }
    }
}
