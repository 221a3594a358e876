/*
 * Draws a three-bar color picker with a preview swatch and turns drags into a color choice. The
 * bottom bar shows a fixed 258-step hue wheel; dragging there picks a hue and a window of indices
 * around it, which buildRange copies into the middle bar; picking in the middle bar makes
 * buildShades derive 192 darker and lighter versions for the top bar, whose pick fills the
 * preview. Bar positions are computed only by onDraw, and the first draw then posts to
 * initCallback; before that, setSelection's column scans find nothing and fall back to middle
 * entries. Handled drags post the three chosen colors to selectionCallback.
 */
package gmin.app.radions.weekplan;

import android.content.ContentValues;
import android.content.Context;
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

import app.data.UiUtils;

public class ColorPickersView extends View implements View.OnTouchListener {
	
	/**
	 * The three color arrays are static, so all instances share them and each constructor or
	 * rebuild overwrites them; indices and layout fields are per instance.
	 */
	public static int[] rangeColors;
	public static int[] shadeColors;
	/**
	 * The constructor's ramps run red to magenta, to blue, to cyan, to green, to yellow and back
	 * toward red.
	 */
	public static int[] huePalette = new int[258];	// six ramps of 43 steps each
	/**
	 * Layout rectangles in pixels, set by onDraw and zero until the first draw; touch handling and
	 * setSelection map x positions to array indices through them.
	 */
	public int previewLeft;
	public int previewTop;
	public int previewWidth;
	public int previewHeight;
	/**
	 * Left edge of the hue bar, which has no bar1Left of its own.
	 */
	public int barLeft;
	public int bar1Top;	// Hue
	public int bar1Width;
	public int bar1Height;
	public int bar2Left;
	public int bar2Top;	// Hue range around the selected hue
	public int bar2Width;
	public int bar2Height;
	public int bar3Left;
	public int bar3Top;	// Pick a color (shade of lightness)
	public int bar3Width;
	public int bar3Height;
	/**
	 * Indices into huePalette, rangeColors and shadeColors respectively; they pick the colors
	 * reported under keys h, s and b.
	 */
	public int hueIndex;
	public int rangeIndex;
	public int shadeIndex;
	/**
	 * Inclusive huePalette indices of the window copied into the range bar; the hue bar draws
	 * entries strictly between them taller and frames the window with a border.
	 */
	public int rangeStart;
	public int rangeEnd;
	/**
	 * Receives a Message whose obj is the ContentValues of the current pick after each handled
	 * drag.
	 */
	public Handler.Callback selectionCallback = null;
	/**
	 * Receives one empty Message after the first draw, when the layout fields hold real values.
	 */
	public Handler.Callback initCallback = null;
	public int borderColor = Color.WHITE;
	/**
	 * Set by the first onDraw; while false, the next draw posts to initCallback.
	 */
	public boolean layoutDone = false;
	
	public ColorPickersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int count = 0;
		
		// The step is 6 because 256/42 is integer division, so f runs 0, 6, ..., 252 and each loop
		// adds 43 entries; count ends at 258, exactly the array length.
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb(255, 0, (int)f);
			count++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb(255 - (int)f, 0, 255);
			count++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb(0, (int)f, 255);
			count++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb(0, 255, 255 - (int)f);
			count++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb((int)f, 255, 0);
			count++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			huePalette[count] = Color.rgb(255, 255 - (int)f, 0);
			count++;
		}
		
		// Starting range is huePalette[60..120], 61 entries, and the shades come from its entry
		// 10, which is huePalette[70]; the selection indices stay 0.
		buildRange(60, 60+60);
		buildShades(10);
		setOnTouchListener(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Theme index 4 or above gets black borders and markers, lower gets white.
		borderColor = UiUtils.getThemeIndex(getContext()) >= 4 ? Color.BLACK : Color.WHITE;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Height left after reserving part of a dialog button height
		int availableHeight = height - (int)(0.6d*getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_minHeight));
		
		// Orientation is judged against the height left for drawing: wider means the preview on
		// the left at 60% of the width and the bars stacked on the right, shades on top and hue at
		// the bottom, each a third of availableHeight.
		if (width > availableHeight) {
			// Landscape
			int fullWidth = canvas.getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) * 2;
			previewLeft = 10;
			previewTop = 10;
			previewWidth = (int)(0.6d*fullWidth - 20);
			previewHeight = availableHeight - 20;
			bar3Left = previewWidth + previewLeft;
			bar3Top = previewTop;
			bar3Width = fullWidth - previewWidth - 10;
			bar3Height = (availableHeight)/3;
			bar2Left = bar3Left;
			bar2Top = bar3Top + bar3Height;
			bar2Width = bar3Width;
			bar2Height = (availableHeight)/3;
			barLeft = bar2Left;
			bar1Top = bar2Top + bar2Height;
			bar1Width = bar2Width;
			bar1Height = (availableHeight)/3;
		} else {
			// Portrait
			previewLeft = 10;
			previewTop = 10;
			previewWidth = width-20;
			// Portrait: the preview takes the top 60% of availableHeight and the bars split the
			// rest into thirds below it, in the same top-to-bottom order.
			previewHeight = (int)(0.6d*availableHeight - 20);
			bar3Left = 10;
			bar3Top = previewTop + previewHeight;
			bar3Width = width-20;
			bar3Height = (availableHeight - previewHeight)/3;
			bar2Left = 10;
			bar2Top = bar3Top + bar3Height;
			bar2Width = width-20;
			bar2Height = (availableHeight - previewHeight)/3;
			barLeft = 10;
			bar1Top = bar2Top + bar2Height;
			bar1Width = width-20;
			bar1Height = (availableHeight - previewHeight)/3;
		}
		
		if (!layoutDone) {
			// Handler(Callback) binds to this thread's looper, so the init message is handled
			// after this draw returns, when the fields above are already set.
			Handler handler = new Handler(initCallback);
			Message message = new Message();
			handler.sendMessage(message);
		}
		
		layoutDone = true;
		int color1 = 0;
		int color2 = 0;
		int color3 = 0;
		
		color1 = huePalette.length;
		
		if (rangeColors != null) {
			color2 = rangeColors.length;
		} else return;
		
		if (shadeColors != null) {
			color3 = shadeColors.length;
		} else return;
		
		float left1;
		float left2;
		float left3;
		// Width of one array entry in pixels on each bar; for example a 516 px hue bar gives 2 px
		// per entry.
		left1 = (float)bar1Width/(float)color1;
		left2 = (float)bar2Width/(float)color2;
		left3 = (float)bar3Width/(float)color3;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// The stroke is 2 px wider than an entry so adjacent lines overlap and leave no gaps.
		paint.setStrokeWidth(left1 + 2);
		int rangeStartLeft = -1;
		int rangeEndLeft = -1;
		
		for (int i = 0; i < huePalette.length; i++) {
			int left = (int)(i*(left1) + (paint.getStrokeWidth()/2 + barLeft));
			paint.setColor(huePalette[i]);
			
			if (i == rangeStart) {
				rangeStartLeft = left;
			}
			
			if (i == rangeEnd) {
				rangeEndLeft = left;
			}
			
			// Entries strictly inside the window span 1/5 to 4/5 of the bar height, others 1/3 to
			// 2/3.
			if (i > rangeStart && i < rangeEnd) {
				canvas.drawLine(left, bar1Top + bar1Height/5, left, bar1Top + (bar1Height - bar1Height/5), paint);
			} else 	canvas.drawLine(left, bar1Top + bar1Height/3, left, bar1Top + (bar1Height - bar1Height/3), paint);
		}
		
		CornerPathEffect cornerPathEffect = new CornerPathEffect(getResources().getDimensionPixelSize(R.dimen.date_btn_td_border_radius));    
		
		Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
		border.setColor(borderColor);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeCap(Paint.Cap.ROUND);
		border.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.edit_text_border));
		border.setStrokeJoin(Paint.Join.ROUND);
		border.setStrokeCap(Paint.Cap.ROUND);
		border.setPathEffect(cornerPathEffect);
		border.setAntiAlias(true);
		// Frames the window from the x of rangeStart to the x of rangeEnd, inset 10 px top and
		// bottom.
		canvas.drawRect(rangeStartLeft, bar1Top + 10, rangeEndLeft, bar1Top + bar1Height - 10, border);
		
		paint.setStrokeWidth(left2 + 1);
		
		for (int i = 0; i < rangeColors.length; i++) {
			paint.setColor(rangeColors[i]);
			float left = (float)i*(left2);
			canvas.drawLine(paint.getStrokeWidth()/2 + bar2Left + left, bar2Top + bar2Height/3, paint.getStrokeWidth()/2 + bar2Left + left, bar2Top + (bar2Height - bar2Height/3), paint);
		}
		
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p2.setColor(borderColor);
		p2.setStrokeCap(Paint.Cap.ROUND);
		p2.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.edit_text_border)*2);
		int brightness = -1;
		
		// Takes the first pixel column whose mapped index equals rangeIndex. Example: 300 px bar,
		// 86 entries, rangeIndex 43: int(86*d/300) first reaches 43 at d=150, so the marker sits
		// 150 px in.
		for (int i = bar2Left; i < bar2Left + bar2Width; i++) {
			if ((int)((double)rangeColors.length*((double)(i - bar2Left)/(double)bar2Width)) == rangeIndex) {
				brightness = i;
				break;
			}
		}
		
		// With no matching column, or one within two marker strokes of the right end, the marker
		// is pinned two strokes from that end.
		if (brightness == -1 || brightness > bar2Left + bar2Width - p2.getStrokeWidth()*2) {
			brightness = (int)(bar2Left+bar2Width - p2.getStrokeWidth()*2);
		}
		
		// The marker is a vertical line from 1/5 to 4/5 of the bar height with a circle of twice
		// the stroke width at its lower end.
		canvas.drawLine(brightness-p2.getStrokeWidth()/2, bar2Top + bar2Height/5, brightness-p2.getStrokeWidth()/2, bar2Top + (bar2Height - bar2Height/5), p2);
		canvas.drawCircle(brightness-p2.getStrokeWidth()/2, bar2Top + (bar2Height - bar2Height/5), p2.getStrokeWidth()*2, p2);
		
		paint.setStrokeWidth(left3 + 1);
		
		for (int i = 0; i < shadeColors.length; i++) {
			paint.setColor(shadeColors[i]);
			float left = (float)i*(left3);
			canvas.drawLine(paint.getStrokeWidth()/2 + bar3Left + left, bar3Top + bar3Height/3, paint.getStrokeWidth()/2 + bar3Left + left, bar3Top + (bar3Height - bar3Height/3), paint);
		}

		Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p3.setColor(borderColor);
		p3.setStrokeCap(Paint.Cap.ROUND);
		p3.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.edit_text_border)*2);

		// Same column search as the range marker but without pinning: if no column maps to
		// shadeIndex, no marker is drawn.
		for (int i = bar3Left; i < bar3Left + bar3Width; i++) {
			if ((int)((double)shadeColors.length*((double)(i - bar3Left)/(double)bar3Width)) == shadeIndex) {
				canvas.drawLine(i-p3.getStrokeWidth()/2, bar3Top + bar3Height/5, i-p3.getStrokeWidth()/2, bar3Top + (bar3Height - bar3Height/5), p3);
				canvas.drawCircle(i-p3.getStrokeWidth()/2, bar3Top + (bar3Height - bar3Height/5), p3.getStrokeWidth()*2, p3);
				break;
			}
		}		
	
		paint.setColor(shadeColors[shadeIndex]);
		
		// This compares the full canvas sides, not availableHeight as the layout did; landscape
		// trims bar3Height/3 off the preview's right, portrait trims bar3Height/2 off its bottom.
		if (canvas.getWidth() > canvas.getHeight()) {
			canvas.drawRect(previewLeft, previewTop, previewLeft + previewWidth - bar3Height/3, previewTop + previewHeight, paint);
		} else	canvas.drawRect(previewLeft , previewTop, previewLeft + previewWidth, previewTop + previewHeight - bar3Height/2, paint);
	}
	
	/**
	 * Fills 192 shades of rangeColors[rangeIdx]: entries 0..96 subtract 192, 190, ..., 0 from each
	 * channel, clamped at 0, and entries 97..191 add 0, 2, ..., 188, clamped at 255, so the base
	 * color sits at both 96 and 97. For a base of (255,0,0), entry 0 is (63,0,0) and entry 191 is
	 * (255,188,188). An index at or past the end leaves shadeColors as it was.
	 */
	public final void buildShades(int rangeIdx) {
		// Darker shades of the selected range color first, then lighter ones, stepping by 2
		if (rangeIdx >= rangeColors.length) return;
		int lightnessShadeColors = 16*4*3;	// number of lightness shades
		shadeColors = new int[lightnessShadeColors];
		int red = Color.red(rangeColors[rangeIdx]);
		int green = Color.green(rangeColors[rangeIdx]);
		int blue = Color.blue(rangeColors[rangeIdx]);
		int counter = 0;
		
		for (int i = lightnessShadeColors; i >= 0; i = i - 2) {
			if (counter < shadeColors.length) {
				int r = red -i;
				int g = green -i;
				int b = blue -i;
				if (r < 0) r = 0;
				if (g < 0) g = 0;
				if (b < 0) b = 0;
				shadeColors[counter++] = Color.rgb(r, g, b);
			}
		}
		
		// 97 entries are already filled, so only i = 0..188 fit and the guard drops i = 190.
		for (int i = 0; i < lightnessShadeColors; i = i + 2) {
			if (counter < shadeColors.length) {
				int r = red +i;
				int g = green +i;
				int b = blue +i;
				
				if (r >= 255) r = 255; else r = red +i;
				if (g >= 255) g = 255; else g = green +i;
				if (b >= 255) b = 255; else b = blue +i;
				shadeColors[counter++] = Color.rgb(r, g, b);
			}
		}
	}
	
	/**
	 * Copies huePalette[colorStart..colorEnd] inclusive into a new rangeColors by replaying the
	 * constructor's ramps and keeping colors whose index falls in the bounds; (86, 171) yields 86
	 * colors. If colorEnd is not above colorStart, rangeColors keeps its previous contents.
	 */
	public final void buildRange(int colorStart, int colorEnd) {
		if (colorEnd <= colorStart) return;
		rangeColors = new int[colorEnd-colorStart+1];
		int counter = 0;
		// counter is the huePalette index of the color just considered and runs on across all six
		// loops; counter2 is the write position.
		int counter2 = 0;
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb(255, 0, (int)f);
			}
			
			counter++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb(255 - (int)f, 0, 255);
			}
			
			counter++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb(0, (int)f, 255);
			}
			
			counter++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb(0, 255, 255 - (int)f);
			}
			
			counter++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb((int)f, 255, 0);
			}
			
			counter++;
		}
		
		for (float f = 0; f < 256; f += 256/42) {
			if (counter >= colorStart && counter <= colorEnd) {
				rangeColors[counter2++] = Color.rgb(255, 255 - (int)f, 0);
			}
			
			counter++;
		}
	}
	
	public ContentValues getCurrentSelection() {// Return the currently selected colors
		ContentValues cv = new ContentValues();
		
		// An index outside its array throws and is swallowed, so keys put before it stay and the
		// rest are missing.
		try {
			cv.put("h", new Integer(huePalette[hueIndex]));
			cv.put("s", new Integer(rangeColors[rangeIndex]));
			cv.put("b", new Integer(shadeColors[shadeIndex]));
		} catch (Exception e) {}
		
		return cv;
	}
	
	public boolean getInitLayoutStatus() {// Return TRUE if init layout done
		return layoutDone;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only drag events select; a press or release without movement changes nothing. The press
		// is consumed so that the drag which follows it is delivered here.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			return event.getAction() == MotionEvent.ACTION_DOWN;
		}
		/*
		 * provide selection callback
		 */
		
		if ((int)event.getY() > bar1Top && (int)event.getY() < bar1Top + bar1Height) {
			// Hue bar: a window a third of the bar wide is centered on x, and the drag is ignored
			// unless the whole window lies strictly inside the bar, so hues near either end cannot
			// be picked. Example: barLeft 0, width 512, x 256 gives edges 171 and 341, hueIndex
			// 129, rangeStart 86, rangeEnd 171.
			int r_l = (int)(event.getX() - bar1Width/6);
			int r_r = (int)(event.getX() + bar1Width/6);
			
			if (r_l > barLeft && r_r < barLeft + bar1Width) {
				hueIndex = (int)((event.getX() - barLeft)/(double)bar1Width*(double)huePalette.length);	// Hue
				rangeStart = (int)(((double)r_l - (double)barLeft)/(double)bar1Width*(double)huePalette.length);	// From
				rangeEnd = (int)(((double)r_r - (double)barLeft)/(double)bar1Width*(double)huePalette.length);	// To
				if (rangeStart >= huePalette.length) rangeStart = huePalette.length - 1;
				if (rangeStart < 0) rangeStart = 0;
				if (rangeEnd >= huePalette.length) rangeEnd = huePalette.length - 1;
				if (rangeEnd < 0) rangeEnd = 0;
				// The range is rebuilt before the shades, which read rangeColors at the current
				// rangeIndex, kept inside the rebuilt range.
				buildRange(rangeStart, rangeEnd);
				if (rangeIndex >= rangeColors.length) rangeIndex = rangeColors.length - 1;
				buildShades(rangeIndex);
			} else {
				return false;
			}
		} else if ((int)event.getY() > bar2Top && (int)event.getY() < bar2Top + bar2Height) {
			// Range bar: x maps proportionally to a rangeColors index, clamped, and the shades are
			// rebuilt from it while shadeIndex is kept.
			rangeIndex = (int)((event.getX() - bar2Left)/(double)bar2Width*(double)rangeColors.length);
			if (rangeIndex >= rangeColors.length) rangeIndex = rangeColors.length - 1;
			if (rangeIndex < 0) rangeIndex = 0;
			buildShades(rangeIndex);
		} else if ((int)event.getY() > bar3Top && (int)event.getY() < bar3Top + bar3Height) {
			// Shade bar: only shadeIndex moves. A y inside none of the bars changes nothing but
			// still reports the current pick below.
			shadeIndex = (int)(((int)event.getX() - bar3Left)/(double)bar3Width*(double)shadeColors.length);	// Lightness
			if (shadeIndex >= shadeColors.length) shadeIndex = shadeColors.length - 1;
			if (shadeIndex < 0) shadeIndex = 0;
		}
		
		ContentValues cv = new ContentValues();
		
		// An index outside its array skips the report and the redraw.
		try {
			cv.put("h", Integer.valueOf(huePalette[hueIndex]));
			cv.put("s", Integer.valueOf(rangeColors[rangeIndex]));
			cv.put("b", Integer.valueOf(shadeColors[shadeIndex]));
		} catch (Exception e) {
			return false;
		}
		
		// The callback runs as a later message on this thread's looper, not inside this call.
		Handler handler = new Handler(selectionCallback);
		Message message = new Message();
		message.obj = cv;
		handler.sendMessage(message);
		
		v.invalidate();
		return false;
	}
	
	/*
	 * This used to set start up color
	 */
	public void setSelection(ContentValues cv) {
		// Each key must be present: getAsInteger returns null for a missing one, and unboxing it
		// into int throws.
		int h = cv.getAsInteger("h");
		int s = cv.getAsInteger("s");
		int b = cv.getAsInteger("b");
		hueIndex = -1;
		int hue = -1;
		
		// Scans hue bar columns, mapping each to a palette index as onTouch does, and takes the
		// first match. A bar narrower than the palette skips indices, so colors only at those
		// indices are never found.
		for (int i = barLeft; i < barLeft + bar1Width; i++) {
			if (huePalette[(int)(((double)(i - barLeft)/(double)bar1Width)*(double)huePalette.length)] == h) {
				hueIndex = (int)(((double)(i - barLeft)/(double)bar1Width)*(double)huePalette.length);
				hue = i;
				break;
			}
		}
		
		// No match falls back to index 129 and the bar's center column.
		if (hueIndex < 0 || hueIndex > huePalette.length) {
			hue = barLeft + (bar1Width)/2;
			hueIndex = huePalette.length / 2;
		}
		
		/*
		 * Apply same code here for setting start up parameters
		 */
		int r_l = hue - bar1Width/6;
		// Same window as onTouch, but with inclusive bounds; a window past either end returns at
		// once, leaving rangeIndex and shadeIndex unchanged and skipping invalidate.
		int r_r = bar1Width/6 + hue;
		
		if (r_l >= barLeft && r_r <= barLeft + bar1Width) {
			rangeStart = (int)(((double)r_l - (double)barLeft)/(double)bar1Width*(double)huePalette.length);	// From
			rangeEnd = (int)(((double)r_r - (double)barLeft)/(double)bar1Width*(double)huePalette.length);	// To
			if (rangeStart >= huePalette.length) rangeStart = huePalette.length - 1;
			if (rangeStart < 0) rangeStart = 0;
			if (rangeEnd >= huePalette.length) rangeEnd = huePalette.length - 1;
			if (rangeEnd < 0) rangeEnd = 0;
			buildRange(rangeStart, rangeEnd);
		} else {
			return;
		}
		
		rangeIndex = -1;
		
		// s is searched in the rebuilt range the same way, otherwise the middle entry is used.
		for (int i = bar2Left; i < bar2Left + bar2Width; i++) {
			if (rangeColors[(int)(((double)(i - bar2Left)/(double)bar2Width)*(double)rangeColors.length)] == s) {
				rangeIndex = (int)(((double)(i - bar2Left)/(double)bar2Width)*(double)rangeColors.length);
				break;
			}
		}
		
		if (rangeIndex < 0 || rangeIndex > rangeColors.length) {
			rangeIndex = rangeColors.length / 2;
		}
		
		// Shades must be rebuilt before b is searched, since they derive from the chosen range
		// entry.
		buildShades(rangeIndex);
		shadeIndex = -1;
		
		// Clamped shades repeat colors and the base appears at 96 and 97, so the leftmost matching
		// index wins; no match gives 96.
		for (int i = bar3Left; i < bar3Left + bar3Width; i++) {
			if (shadeColors[(int)(((double)(i - bar3Left)/(double)bar3Width)*(double)shadeColors.length)] == b) {
				shadeIndex = (int)(((double)(i - bar3Left)/(double)bar3Width)*(double)shadeColors.length);
				break;
			}
		}
		
		if (shadeIndex < 0 || shadeIndex >= shadeColors.length) {
			shadeIndex = shadeColors.length / 2;
		}
		
		invalidate();
	}
}
