/*
 * Drives pan and tap on a ZoomImageViewCL through that view's own fields touchMode, lastTouch,
 * startTouch and imageMatrix. Each event reaches the scale detector first; afterwards the matrix
 * is reapplied and the view redrawn, and returning true keeps the gesture's later events coming.
 */
package gesture;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import gmin.app.lib.modcsappcommon.ZoomImageViewCL;

/**
 * Touch handling of ZoomImageViewCL: pinches go to its scale detector, one finger drags the
 * zoomed image (on an axis where it is larger than the view), and a tap clicks.
 */
public class TouchHandler implements View.OnTouchListener {

    public final ZoomImageViewCL view;

    public TouchHandler(ZoomImageViewCL view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.lastTouch.set(current);
                view.startTouch.set(current);
                // 1 means a one-finger drag; pointer-up clears it, so the end of a pinch does not
                // pan.
                view.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.touchMode == 1) {
                    // An axis where the scaled content fits inside the view gets no movement, so
                    // 300 px content at scale 1 in a 400 px view cannot pan sideways.
                    float dx = view.contentWidth * view.zoomScale <= view.viewWidth ? 0 : current.x - view.lastTouch.x;
                    float dy = view.contentHeight * view.zoomScale <= view.viewHeight ? 0 : current.y - view.lastTouch.y;
                    view.imageMatrix.postTranslate(dx, dy);
                    view.fixTranslation();
                    view.lastTouch.set(current);
                }
                break;
            case MotionEvent.ACTION_UP:
                view.touchMode = 0;
                // Movement under 3 px on both axes between down and up counts as a click.
                if (Math.abs(current.x - view.startTouch.x) < 3 && Math.abs(current.y - view.startTouch.y) < 3)
                    view.performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                view.touchMode = 0;
                break;
        }
        view.setImageMatrix(view.imageMatrix);
        view.invalidate();
        return true;
    }
}
