package app.radio;

/**
 * Extra data of one feed item; RssParser has none to give yet.
 */
public class RssItemMeta {
}
