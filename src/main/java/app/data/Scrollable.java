/*
 * Types that can be handed a ScrollListener, for example a ScrollDispatcher.
 */
package app.data;

public interface  Scrollable {
    public void setScrollListener(ScrollListener dispatcher);
}
