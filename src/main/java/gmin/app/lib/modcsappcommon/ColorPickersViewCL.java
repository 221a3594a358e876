/*
 * Draws a three-bar color picker and keeps track of the picked color. A fixed 258-entry spectrum
 * is rebuilt on each construction. A window of that spectrum is copied into the middle strip, and
 * one entry of that strip is spread into a 192-step dark-to-light strip; the selected entry of the
 * last strip is the final color shown in the preview box. Dragging on a bar moves that bar's
 * index, rebuilds the strips after it in the chain and requests a redraw. Only onDraw computes the
 * bar geometry, so touch handling and setSelection rely on an earlier draw, and the three static
 * color arrays are shared by all instances.
 */
package gmin.app.lib.modcsappcommon;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gmin.app.radions.R;

public class ColorPickersViewCL extends View implements View.OnTouchListener
{
	/**
	 * Pixel geometry of the preview box and the three bars. Every onDraw rewrites these values,
	 * and they stay 0 until the first draw.
	 */
	public int previewLeft;
	public int previewTop;
	public int previewWidth;
	public int previewHeight;
	public int hueBarLeft;
	public int hueBarTop;
	public int hueBarWidth;
	public int hueBarHeight;
	public int satBarLeft;
	public int satBarTop;
	public int satBarWidth;
	public int satBarHeight;
	public int brightBarLeft;
	public int brightBarTop;
	public int brightBarWidth;
	public int brightBarHeight;
	/**
	 * hueIndex points into hueColors, satIndex into saturationColors and brightIndex into
	 * brightnessColors; all three start at 0.
	 */
	public int hueIndex;
	public int satIndex;
	public int brightIndex;
	/**
	 * Inclusive bounds, in hueColors entries, of the window copied into saturationColors. Both
	 * start at 0, so no window is highlighted until a hue is picked.
	 */
	public int hueRangeStart;
	public int hueRangeEnd;
	public int borderColor = Color.WHITE;

	public int appThemeIndex = 0;

	/**
	 * Set on the first draw and returned by getInitLayoutStatus; while it is false, all bar
	 * geometry is still zero.
	 */
	public boolean layoutInitialized = false;

	/**
	 * 258 entries, filled as six ramps of 43 steps each (0, 6, ..., 252), which exactly fill the
	 * array.
	 */
	public static int [] hueColors = new int [256 + 2];
	public static int [] saturationColors = null;
	public static int [] brightnessColors = null;

	public ColorPickersViewCL(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		//the colors of hue bar spectrum
		float i = 0.0f;
		int index = 0;
		for(; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb(255, 0, (int) i);
			index += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb(255 - (int) i, 0, 255);
			index += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb(0, (int) i, 255);
			index += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb(0, 255, 255 - (int) i);
			index += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb((int) i, 255, 0);
			index += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			hueColors[index] = Color.rgb(255, 255 - (int) i, 0);
			index += 1;
		};

		//pre-build spectrum for saturation and brightness
		buildHueRangeColors(60, 120);
		// This call reads saturationColors, so it must come after buildHueRangeColors. The strip
		// holds spectrum entries 60..120, 61 colors; its entry 10 is spectrum entry 70, rgb(93, 0,
		// 255) from the second ramp, and the brightness strip is spread around that color.
		buildBrightnessColors(10);

		setOnTouchListener(this);
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		// Recomputed on every draw, so a theme change made through setAppThemeIdx shows at the
		// next redraw.
		borderColor = appThemeIndex >= 4 ? Color.BLACK : Color.WHITE;

		// Used both as the outer margin and as the inset of the hue window outline.
		int boxHeight = 10;
		final int w = canvas.getWidth();
		final int h = canvas.getHeight();
		final Resources res = getContext().getResources();

		// A strip of 60% of the button minimum height is reserved below the picker.
		final int minButtonHeight = (int) (res.getDimensionPixelSize(R.dimen.dialog_btn_minHeight) * 0.6);
		// Wide layout: the preview sits on the left at 60% of the dialog width minus margins. The
		// bars stack on the right (brightness, then saturation, then hue), each a third of the
		// height above the reserved strip.
		if(w > h - minButtonHeight)
		{
			final int dialogWidth = canvas.getWidth() - res.getDimensionPixelSize(R.dimen.dialog_btn_margin) * 2;
			previewLeft = boxHeight;
			previewTop = boxHeight;
			previewWidth = (int) (dialogWidth * 0.6 - boxHeight * 2);
			previewHeight = h - minButtonHeight - boxHeight * 2;
			brightBarLeft = previewWidth + boxHeight;
			brightBarTop = boxHeight;
			brightBarWidth = dialogWidth - previewWidth - boxHeight;
			brightBarHeight = (h - minButtonHeight) / 3;
			satBarLeft = brightBarLeft;
			satBarTop = brightBarHeight + boxHeight;
			satBarWidth = brightBarWidth;
			satBarHeight = brightBarHeight;
			hueBarLeft = brightBarLeft;
			hueBarTop = satBarTop + satBarHeight;
			hueBarWidth = brightBarWidth;
			hueBarHeight = brightBarHeight;
		}
		else
		{
			// Tall layout: the preview spans the top with 60% of the usable height, and the bars
			// share the rest in thirds, in the same order. Example: h 1000 and reserve 100 give a
			// preview 520 high and bars 126 high.
			previewLeft = boxHeight;
			previewTop = boxHeight;
			previewWidth = w - boxHeight * 2;
			previewHeight = (int) ((h - minButtonHeight) * 0.6 - boxHeight * 2);
			brightBarLeft = previewLeft;
			brightBarTop = previewHeight + boxHeight;
			brightBarWidth = previewWidth;
			brightBarHeight = (h - minButtonHeight - previewHeight) / 3;
			satBarLeft = previewLeft;
			satBarTop = brightBarTop + brightBarHeight;
			satBarWidth = brightBarWidth;
			satBarHeight = brightBarHeight;
			hueBarLeft = previewLeft;
			hueBarTop = satBarTop + satBarHeight;
			hueBarWidth = previewWidth;
			hueBarHeight = brightBarHeight;
		}

		if(!layoutInitialized)
		{
			final Handler handler = new Handler((Handler.Callback) null);
			final Message msg = new Message();
			handler.sendMessage(msg);
		}
		layoutInitialized = true;

		//now drawing your 3 bars
		if((saturationColors == null) || (brightnessColors == null))
		{
			// The geometry is already stored above, so touch handling and setSelection get
			// positions even when nothing is drawn.
			return;
		};

		//width of one color line in each bar
		final float dy1 = (float) hueBarWidth / hueColors.length;
		final float dy2 = (float) satBarWidth / saturationColors.length;
		final float dy3 = (float) brightBarWidth / brightnessColors.length;
		final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		myPaint.setTextAlign(Paint.Align.CENTER);

		//hue bar
		float startSelectionX = -1;
		// Both stay -1 unless the loop meets hueRangeStart and hueRangeEnd. With both at 0, the
		// outline collapses to zero width at the first entry.
		float endSelectionX = -1;
		myPaint.setStrokeWidth(dy1 + 2);
		for(int counter1 = 0; counter1 < hueColors.length; counter1 += 1)
		{
			// Lines are centred half a stroke inside the bar: counter 10 with dy1 2 and stroke 4
			// lands at hueBarLeft + 22.
			final int x = (int) (counter1 * dy1 + (myPaint.getStrokeWidth() / 2 + hueBarLeft));
			myPaint.setColor(hueColors[counter1]);
			if(counter1 == hueRangeStart)
			{
				startSelectionX = x;
			};
			if(counter1 == hueRangeEnd)
			{
				endSelectionX = x;
			};
			// Entries outside the window cover the middle third of the bar height. Entries
			// strictly between the window ends are taller and span the middle three fifths.
			if((counter1 <= hueRangeStart) || (counter1 >= hueRangeEnd))
			{
				canvas.drawLine(x, hueBarTop + hueBarHeight / 3, x, hueBarTop + hueBarHeight - hueBarHeight / 3, myPaint);
			}
			else
			{
				canvas.drawLine(x, hueBarTop + hueBarHeight / 5, x, hueBarTop + hueBarHeight - hueBarHeight / 5, myPaint);
			}
		};
		final CornerPathEffect cornerPathEffect = new CornerPathEffect(getResources().
				getDimensionPixelSize(R.dimen.date_btn_td_border_radius));
		final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintStroke.setColor(borderColor);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeCap(Paint.Cap.ROUND);
		paintStroke.setStrokeWidth(res.getDimensionPixelSize(R.dimen.edit_text_border));
		paintStroke.setStrokeJoin(Paint.Join.ROUND);
		paintStroke.setStrokeCap(Paint.Cap.ROUND);
		paintStroke.setPathEffect(cornerPathEffect);
		paintStroke.setAntiAlias(true);
		// Rounded outline around the selected hue window, inset by boxHeight from the bar's top
		// and bottom.
		canvas.drawRect(startSelectionX, hueBarTop + boxHeight, endSelectionX, hueBarTop + hueBarHeight - boxHeight, paintStroke);

		//saturation bar
		myPaint.setStrokeWidth(dy2 + 1);
		for(int counter2 = 0; counter2 < saturationColors.length; counter2 += 1)
		{
			myPaint.setColor(saturationColors[counter2]);
			canvas.drawLine(myPaint.getStrokeWidth() / 2 + satBarLeft + dy2 * counter2,
					satBarTop + satBarHeight / 3,
					myPaint.getStrokeWidth() / 2 + satBarLeft + dy2 * counter2,
					satBarTop + satBarHeight - satBarHeight / 3,
					myPaint);
		};
		final Paint Paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint2.setColor(borderColor);
		Paint2.setStrokeCap(Paint.Cap.ROUND);
		Paint2.setStrokeWidth(res.getDimensionPixelSize(R.dimen.edit_text_border) * 2);
		float x = -1;
		// Scans pixel columns from left to right and takes the first one whose mapped entry,
		// floor(length * offset / width), equals satIndex.
		for(int counter3 = satBarLeft; counter3 < satBarLeft + satBarWidth; counter3 += 1)
		{
			final double xi = counter3 - satBarLeft;
			final double xi2 = (int) (saturationColors.length * (xi / satBarWidth));
			if(xi2 == satIndex)
			{
				x = counter3;
				break;
			}
		};
		// If no column maps to satIndex, or the match lies too close to the right end, the marker
		// is pinned two stroke widths inside that end, so the knob's circle fits on the bar.
		if((x == -1) || (x > satBarLeft + satBarWidth - Paint2.getStrokeWidth() * 2))
		{
			x = (int) (satBarLeft + satBarWidth - Paint2.getStrokeWidth() * 2);
		};
		// Marker: a vertical line over the middle three fifths of the bar, with a circle of radius
		// twice the stroke at its lower end.
		canvas.drawLine(x - Paint2.getStrokeWidth() / 2,
				satBarTop + satBarHeight / 5,
				x - Paint2.getStrokeWidth() / 2,
				satBarTop + satBarHeight - satBarHeight / 5,
				Paint2);
		canvas.drawCircle(x - Paint2.getStrokeWidth() / 2,
				satBarTop + satBarHeight - satBarHeight / 5,
				Paint2.getStrokeWidth() * 2,
				Paint2);

		//brightness bar
		myPaint.setStrokeWidth(dy3 + 1);
		for(int counter4 = 0; counter4 < brightnessColors.length; counter4 += 1)
		{
			myPaint.setColor(brightnessColors[counter4]);
			canvas.drawLine(myPaint.getStrokeWidth() / 2 + brightBarLeft + dy3 * counter4,
					brightBarTop + brightBarHeight / 3,
					myPaint.getStrokeWidth() / 2 + brightBarLeft + dy3 * counter4,
					brightBarTop + brightBarHeight - brightBarHeight / 3, myPaint);
		};
		final Paint Paint3  = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint3.setColor(borderColor);
		Paint3.setStrokeCap(Paint.Cap.ROUND);
		Paint3.setStrokeWidth(res.getDimensionPixelSize(R.dimen.edit_text_border) * 2);
		// Same scan for the brightness marker, but with no fallback: if no column maps to
		// brightIndex, no marker is drawn.
		for(int counter5 = brightBarLeft; counter5 < brightBarLeft + brightBarWidth; counter5 += 1)
		{
			final double xi3 = counter5 - brightBarLeft;
			final double xi4 = (int) (brightnessColors.length * (xi3 / brightBarWidth));
			if(xi4 == brightIndex)
			{
				final float x3 = counter5;
				canvas.drawLine(x3 - Paint3.getStrokeWidth() / 2,
						brightBarTop + brightBarHeight / 5,
						x3 - Paint3.getStrokeWidth() / 2,
						brightBarTop + brightBarHeight - brightBarHeight / 5,
						Paint3);
				canvas.drawCircle(x3 - Paint3.getStrokeWidth() / 2,
						brightBarTop + brightBarHeight - brightBarHeight / 5,
						Paint3.getStrokeWidth() * 2,
						Paint3);
				break;
			}
		};

		//display the current selected color in box
		myPaint.setColor(brightnessColors[brightIndex]);
		// The preview is filled with the picked brightness entry, which is the final color. This
		// test compares raw width and height, unlike the layout test above. It trims the right
		// edge by a third of a bar height in one case and the bottom by half in the other.
		if(canvas.getWidth() > canvas.getHeight())
		{
			canvas.drawRect(previewLeft,
					previewTop,
					previewLeft + previewWidth - brightBarHeight / 3,
					previewTop + previewHeight,
					myPaint);
		}
		else
		{
			canvas.drawRect(previewLeft,
					previewTop,
					previewLeft + previewWidth,
					previewTop + previewHeight - brightBarHeight / 2,
					myPaint);
		};
	}

	//build the brightness colors, darker and lighter, around the selected saturation color
	public final void buildBrightnessColors(final int hueIndex)
	{
		// The argument indexes saturationColors, so that strip must exist. An index past its end
		// leaves the previous brightness strip in place.
		if(hueIndex >= saturationColors.length)
		{
			return;
		};

		// Always 192 entries. The first loop steps the offset j from 192 down to 0 and fills
		// entries 0..96 with the base color minus j, floored at 0. The second loop fills entries
		// 97..191 with offsets 0..188, capped at 255, so the base color appears at both 96 and 97.
		brightnessColors = new int[192];
		int startIndex = 0;
		final int r = Color.red(saturationColors[hueIndex]);
		final int g = Color.green(saturationColors[hueIndex]);
		final int b = Color.blue(saturationColors[hueIndex]);
		int j = brightnessColors.length;
		// For base rgb(93, 0, 255), entry 0 is rgb(0, 0, 63) and entry 191 is rgb(255, 188, 255).
		for(; j >= 0; j -= 2)
		{
			if(startIndex < brightnessColors.length)
			{
				int _Color = r - j;
				if(_Color < 0)
				{
					_Color = 0;
				};
				int _G = g - j;
				if(_G < 0)
				{
					_G = 0;
				};
				int _B = b - j;
				if(_B < 0)
				{
					_B = 0;
				};
				brightnessColors[startIndex] = Color.rgb(_Color, _G, _B);
				startIndex += 1;
			};
		};

		j = 0;
		for(int i = 0; i < brightnessColors.length; i += 2)
		{
			// Stops writing once the array is full, so the last iteration, with j at 190, writes
			// nothing.
			if(startIndex < brightnessColors.length)
			{
				int _Color = r + j;
				if(_Color >= 255)
				{
					_Color = 255;
				};
				int _G = g + j;
				if(_G >= 255)
				{
					_G = 255;
				};
				int _B = b + j ;
				if(_B >= 255)
				{
					_B = 255;
				};
				brightnessColors[startIndex] = Color.rgb(_Color, _G, _B);
				startIndex += 1;
			};
			j += 2;
		};
	};

	//pick the hue spectrum colors between start and end
	public final void buildHueRangeColors(final int start, final int end)
	{
		// An empty or reversed range returns early and keeps the current strip.
		if(end <= start)
		{
			return;
		};

		//spectrum
		saturationColors = new int[end - start + 1];
		// Replays the constructor's six ramps, counting spectrum positions in index1 and copying
		// positions start..end inclusive. Entry k therefore equals hueColors[start + k] while end
		// is at most 257. Example: start 86 and end 172 give 87 entries.
		float i = 0.0f;
		int index1 = 0;
		int index2 = 0;
		for(; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb(255, 0, (int) i);
				index2 += 1;
			};
			index1 += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb(255 - (int) i, 0, 255);
				index2 += 1;
			};
			index1 += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb(0, (int) i, 255);
				index2 += 1;
			};
			index1 += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb(0, 255, 255 - (int) i);
				index2 += 1;
			};
			index1 += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb((int) i, 255, 0);
				index2 += 1;
			};
			index1 += 1;
		};
		for(i = 0; i < 256; i += 6)
		{
			if((index1 >= start) && (index1 <= end))
			{
				saturationColors[index2] = Color.rgb(255, 255 - (int) i, 0);
				index2 += 1;
			};
			index1 += 1;
		};
	};

	/**
	 * Returns the three picked ARGB colors under keys h, s and b, the same keys setSelection
	 * reads; b holds the final color shown in the preview.
	 */
	public ContentValues getCurrentSelection()
	{
		final ContentValues cv = new ContentValues();
		cv.put("h", new Integer(hueColors[hueIndex]));
		cv.put("s", new Integer(saturationColors[satIndex]));
		cv.put("b", new Integer(brightnessColors[brightIndex]));
		return cv;
	};

	public boolean getInitLayoutStatus()
	{
		return layoutInitialized;
	};

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	};

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		final int action = event.getAction();
		// Only drag events change the selection. The press is consumed so that the drag which
		// follows it is delivered here; every other event is left unconsumed.
		if(action != MotionEvent.ACTION_MOVE)
		{
			return action == MotionEvent.ACTION_DOWN;
		};
		// View-local coordinates are compared with the bar positions. The hue, saturation and
		// brightness bands are tested in that order, and the first match wins.
		if((int) (event.getY()) > hueBarTop && (int) (event.getY()) < hueBarTop + hueBarHeight)
		{
			// The window reaches a sixth of the bar width on each side of the touch, so it covers
			// a third of the bar. A touch whose window would reach either end is ignored and
			// leaves every index unchanged. Example: bar at left 0, width 600, touch at 300 gives
			// a window of 200..400.
			final int leftXSelRange = (int) (event.getX() - (hueBarWidth / 6));
			final int rightXSelRange = (int) (event.getX() + (hueBarWidth / 6));
			if(leftXSelRange <= hueBarLeft)
			{
				return false;
			};
			if(rightXSelRange >= hueBarLeft + hueBarWidth)
			{
				return false;
			};
			//the range of hue currently on screen
			hueIndex = (int) (hueColors.length * ((event.getX() - hueBarLeft) / (double) hueBarWidth));
			// Continuing the example: hueIndex becomes 129, the window maps to entries 86..172,
			// and the rebuilt strip has 87 entries.
			hueRangeStart = (int) (hueColors.length * ((leftXSelRange - hueBarLeft) / (double) hueBarWidth));
			hueRangeEnd = (int) (hueColors.length * ((rightXSelRange - hueBarLeft) / (double) hueBarWidth));
			if(hueRangeStart >= hueColors.length)
			{
				hueRangeStart = hueColors.length - 1;
			};
			if(hueRangeStart < 0)
			{
				hueRangeStart = 0;
			};
			if(hueRangeEnd >= hueColors.length)
			{
				hueRangeEnd = hueColors.length - 1;
			};
			if(hueRangeEnd < 0)
			{
				hueRangeEnd = 0;
			};
			// Rebuilding changes the saturation strip's length, so satIndex is kept inside it.
			this.buildHueRangeColors(hueRangeStart, hueRangeEnd);
			if(satIndex >= saturationColors.length)
			{
				satIndex = saturationColors.length - 1;
			};
			// brightIndex is left as is, so it now points at the same position in the rebuilt
			// 192-entry strip.
			this.buildBrightnessColors(satIndex);
		}
		else if((int) (event.getY()) > satBarTop && (int) (event.getY()) < satBarTop + satBarHeight)
		{
			// A touch at the bar's right end maps to the strip length, and the clamp pulls it back
			// to the last entry.
			satIndex = (int) (saturationColors.length * ((double) (event.getX() - satBarLeft) / satBarWidth));
			if(satIndex >= saturationColors.length)
			{
				satIndex = saturationColors.length - 1;
			};
			if(satIndex < 0)
			{
				satIndex = 0;
			};
			buildBrightnessColors(satIndex);
		}
		else if((int) (event.getY()) > brightBarTop && (int) (event.getY()) < brightBarTop + brightBarHeight)
		{
			brightIndex = (int) (brightnessColors.length * ((double) ((int) event.getX() - brightBarLeft) / brightBarWidth));
			if(brightIndex >= brightnessColors.length)
			{
				brightIndex = brightnessColors.length - 1;
			};
			if(brightIndex < 0)
			{
				brightIndex = 0;
			};
		};
		final ContentValues cv = new ContentValues();
		cv.put("h", Integer.valueOf(hueColors[hueIndex]));
		cv.put("s", Integer.valueOf(saturationColors[satIndex]));
		cv.put("b", Integer.valueOf(brightnessColors[brightIndex]));
		final Handler handler = new Handler((Handler.Callback) null);
		final Message msg = new Message();
		msg.obj = cv;
		handler.sendMessage(msg);
		// The redraw shows the new indices and strips.
		v.invalidate();
		return false;
	};

	/**
	 * Takes effect at the next draw, where an index of 4 or more turns the outlines and markers
	 * black.
	 */
	public void setAppThemeIdx(final int idx)
	{
		this.appThemeIndex = idx;
	}

	/**
	 * Restores a selection from the h, s and b colors produced by getCurrentSelection; each key
	 * must hold an integer, because the values are unboxed. Each color is found by scanning the
	 * pixel columns of the last drawn geometry. Only entries that some column maps to can be
	 * found, the leftmost match wins, and a color that is not found falls back to the middle of
	 * its strip.
	 */
	public void setSelection(final ContentValues cValues)
	{
		final int currHue = cValues.getAsInteger("h");
		final int currSat = cValues.getAsInteger("s");
		final int currBri = cValues.getAsInteger("b");
		//find index for current hue
		hueIndex = -1;
		int canvasX = -1;
		for(int counter3 = hueBarLeft; counter3 < hueBarLeft + hueBarWidth; counter3 += 1)
		{
			final double relativeX = counter3 - hueBarLeft;
			final int index = (int) (hueColors.length * (relativeX / hueBarWidth));
			if(hueColors[index] == currHue)
			{
				hueIndex = index;
				canvasX = counter3;
				break;
			}
		};
		// With no match, the window is centred on the bar and hueIndex becomes 129.
		if((hueIndex < 0) || (hueIndex > hueColors.length))
		{
			canvasX = (hueBarLeft + hueBarWidth / 2);
			hueIndex = (hueColors.length / 2);
		};
		final int leftXSelRange = (int) (canvasX - (hueBarWidth / 6));
		final int rightXSelRange = (int) (canvasX + (hueBarWidth / 6));
		// Unlike onTouch, a window that ends exactly at a bar end is accepted. A window past
		// either end returns here with hueIndex already changed, while the window and both strips
		// keep their previous state.
		if(leftXSelRange < hueBarLeft)
		{
			return;
		};
		if(rightXSelRange > hueBarLeft + hueBarWidth)
		{
			return;
		};
		//select on screen range of hues
		hueRangeStart = (int) (hueColors.length * ((leftXSelRange - hueBarLeft) / (double) hueBarWidth));
		hueRangeEnd = (int) (hueColors.length * ((rightXSelRange - hueBarLeft) / (double) hueBarWidth));
		if(hueRangeStart >= hueColors.length)
		{
			hueRangeStart = hueColors.length - 1;
		};
		if(hueRangeStart < 0)
		{
			hueRangeStart = 0;
		};
		if(hueRangeEnd >= hueColors.length)
		{
			hueRangeEnd = hueColors.length - 1;
		};
		if(hueRangeEnd < 0)
		{
			hueRangeEnd = 0;
		};

		//create saturation colors, based on one hue
		this.buildHueRangeColors(hueRangeStart, hueRangeEnd);

		//find index for current saturation
		satIndex = -1;
		// The rebuilt strip may not contain the saved s color; in that case the middle entry is
		// used.
		for(int counter4 = satBarLeft; counter4 < satBarLeft + satBarWidth; counter4 += 1)
		{
			final double relativeX = counter4 - satBarLeft;
			final int index = (int) (saturationColors.length * (relativeX / satBarWidth));
			if(saturationColors[index] == currSat)
			{
				satIndex = index;
				break;
			}
		};
		if((satIndex < 0) || (satIndex > saturationColors.length))
		{
			satIndex = (saturationColors.length / 2);
		};

		//create brightness based selected current saturation
		buildBrightnessColors(satIndex);

		//find index for current brightness
		brightIndex = -1;
		// Brightness entries repeat where channels clamp, and the base color sits at both 96 and
		// 97, so the leftmost mapped match is taken.
		for(int counter5 = brightBarLeft; counter5 < brightBarLeft + brightBarWidth; counter5 += 1)
		{
			final double relativeX = counter5 - brightBarLeft;
			final int index = (int) (brightnessColors.length * (relativeX / brightBarWidth));
			if(brightnessColors[index] == currBri)
			{
				brightIndex = index;
				break;
			}
		};
		if((brightIndex < 0) || (brightIndex >= brightnessColors.length))
		{
			// Falls back to entry 96, the unshifted base color.
			brightIndex = (brightnessColors.length / 2);
		};

		//interact with canvas
		invalidate();
	};
}
