package app.data;

/**
 * Marks the object that keeps a group of Scrollable views in step (ScrollDispatcher).
 */
public interface ScrollListener {
}
