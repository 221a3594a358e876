/*
 * A zoomable image view that fits its drawable inside the view at zoom 1, then lets a pinch
 * gesture scale it between minZoom and maxZoom. The ScaleGestureDetector listener multiplies
 * zoomScale and post-scales the shared imageMatrix, and every scale or resize ends in
 * fixTranslation, which keeps the scaled content inside the view or pinned to its edges. onMeasure
 * sets viewWidth, viewHeight, contentWidth and contentHeight, which both the listener and the
 * clamping rely on, so scaling before the first measure works with zero sizes.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import gesture.TouchHandler;

/**
 * contentWidth and contentHeight hold the drawable's size after the fit-to-view scale, so
 * multiplying them by zoomScale gives its size on screen.
 */
public class ZoomImageViewCL extends ImageView {

	public Matrix imageMatrix;
	public int touchMode = 0; // 0: none, 2: zoom
	public PointF lastTouch = new PointF();
	public PointF startTouch = new PointF();
	public float minZoom = 1f, maxZoom = 3f;
	public float zoomScale = 1f;
	public ScaleGestureDetector scaleDetector;
	public int viewWidth, viewHeight;
	public int lastHeight;
	public float[] matrixValues;
	public float contentWidth, contentHeight;

	public ZoomImageViewCL(Context context, AttributeSet attr) {
		super(context, attr);
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
		imageMatrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new TouchHandler(this));
	}

	private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Switches touchMode to zoom for the length of the pinch gesture.
			touchMode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Clamps the running scale and adjusts the step so that the matrix ends exactly at the
			// limit: with zoomScale 2.5 and a factor of 1.5 the product 3.75 exceeds 3, so
			// zoomScale becomes 3 and the applied factor becomes 3 / 2.5 = 1.2.
			float origScale = zoomScale;
			float mScaleFactor = detector.getScaleFactor();
			zoomScale *= mScaleFactor;
			if(zoomScale > maxZoom) {
				zoomScale = maxZoom;
				mScaleFactor = maxZoom/origScale;
			} else if(zoomScale < minZoom) {
				zoomScale = minZoom;
				mScaleFactor = minZoom/origScale;
			}
			// While the scaled content is no larger than the view in either direction, scaling
			// pivots on the view centre so the image stays centred; otherwise it pivots on the
			// fingers' focus point.
			if(contentWidth*zoomScale <= viewWidth || contentHeight*zoomScale <= viewHeight)
				imageMatrix.postScale(mScaleFactor, mScaleFactor, viewWidth/2, viewHeight/2); // center
			else
				imageMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			fixTranslation();
			return true;
		}
	}

	/**
	 * Reads the current translation from the matrix and shifts it back into the allowed range on
	 * each axis, using the scaled content size.
	 */
	public void fixTranslation() {
		imageMatrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		float fixTransX = getTranslationDelta(transX, viewWidth, contentWidth * zoomScale);
		float fixTransY = getTranslationDelta(transY, viewHeight, contentHeight * zoomScale);
		if(fixTransX != 0 || fixTransY != 0)
			imageMatrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * Returns the shift needed to bring curr into range: content smaller than the view may sit
	 * anywhere in [0, view - content], and larger content must cover the view, so [view - content,
	 * 0]. With view 100 and content 300 the range is [-200, 0], and curr -250 gives +50; with
	 * content 60 the range is [0, 40], and curr 50 gives -10.
	 */
	public float getTranslationDelta(
			float curr, float viewSize, float contentSize) {
		float minTrans, maxTrans, delta;

		if(contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize-contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if(curr < minTrans)
			delta = -curr + minTrans;
		else if(curr > maxTrans)
			delta = -curr + maxTrans;
		else
			delta = 0;
		return delta;
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

				// Refits only when the view has a non-zero size; lastHeight records the height
				// this refit used.
				if ((lastHeight != viewWidth || lastHeight!=viewHeight) && viewWidth != 0 && viewHeight != 0) {
					lastHeight = viewHeight;
					// Rebuilds the fit scale only at zoom 1, so a zoomed image is not reset;
					// otherwise only the translation is clamped.
					if(zoomScale == 1f) {
						Drawable drawable = getDrawable();
						if(drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
							return;     // nothing to view yet
						int bmWidth = drawable.getIntrinsicWidth();
						int bmHeight = drawable.getIntrinsicHeight();
						// Takes the smaller ratio so that the whole drawable fits: a 1080x1920
						// view with a 500x1000 drawable gives 2.16 and 1.92, so the scale is 1.92
						// and the content is 960x1920, leaving 60 px on each side.
						float scaleX = (float) viewWidth / (float) bmWidth;
						float scaleY = (float) viewHeight / (float) bmHeight;
						float scale = Math.min(scaleX, scaleY);
						imageMatrix.setScale(scale, scale);
						float redundantYSpace = (viewHeight-(scale*bmHeight));
						float redundantXSpace = (viewWidth-(scale*bmWidth));
						// center horizontal-vertical
						redundantYSpace /= (float)2;  redundantXSpace /= (float)2;
						imageMatrix.postTranslate(redundantXSpace, redundantYSpace);
						contentWidth = viewWidth - (2*redundantXSpace);
						contentHeight = viewHeight - (2*redundantYSpace);
						setImageMatrix(imageMatrix);
					}
					fixTranslation();
				}


	}


	/**
	 * Raises or lowers the upper zoom limit that onScale clamps against.
	 */
	public void setMaxZoom(float mp) {
		maxZoom = mp;
	}


}
