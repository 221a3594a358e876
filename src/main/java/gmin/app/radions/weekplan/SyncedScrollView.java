/*
 * Passes this view's scroll moves on to the other views registered with a shared ScrollDispatcher.
 * A horizontal move goes to HorizontalScrollViews and a vertical move to ScrollViews and
 * ListViews. The dispatcher's busy flag makes a peer's own onScrollChanged skip forwarding during
 * these scrollTo calls, which stops an endless echo.
 */
package gmin.app.radions.weekplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import app.data.ScrollDispatcher;
import app.data.ScrollListener;
import app.data.Scrollable;

/**
 * ScrollView, который через диспетчер синхронизирует прокрутку с другими компонентами:
 * горизонтальную с {@link HorizontalScrollView}, вертикальную с {@link ScrollView} и {@link ListView}.
 */
public class SyncedScrollView extends ScrollView implements Scrollable {
	public ScrollListener  scrollListener = null;

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (scrollListener != null) {
			// The listener must be a ScrollDispatcher, or this cast throws.
			ScrollDispatcher sd = (ScrollDispatcher) scrollListener;
			if (sd.busy == false) {
				sd.busy = true;
				
				// If both axes change, the move counts as horizontal: only horizontal peers move,
				// though each gets both l and t.
				if (l != oldl) sd.level = 1;
				else if (t != oldt) sd.level = 2;
				else {
					// nothing changed
					sd.busy = false;
					return;
				}
				
				for (Scrollable s : sd.scrollListeners) {
					View v = (View) s;
					if (v == this) continue;
					if (sd.level == 1 && v instanceof HorizontalScrollView) {
						v.scrollTo(l, t);
					} else if (sd.level == 2 && v instanceof ScrollView) {
						v.scrollTo(l, t);
					} else if (sd.level == 2 && v instanceof ListView) {
						v.scrollTo(l, t);
					}
				}
				
				// Cleared at the end, so the next user scroll on any view is forwarded again.
				sd.busy = false;
			}
		}

	}
	
	public SyncedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListener getScrollListener() {
		return scrollListener;
	}

	@Override
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
