/*
 * Button that paints itself as a rectangle with corners rounded by a CornerPathEffect, filled with
 * a vertical gradient from its base color to a darker shade and outlined in the stroke color, with
 * an optional notification icon and a centered label. The constructor derives the shade, gradient,
 * paints and text size once. onDraw then builds the outline paths and draws fill, border, icon and
 * label in that order. dbId holds the record id the button stands for.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.widget.Button;

import gmin.app.radions.R;

import java.util.ArrayList;

public class ScheduleItemButton
		extends Button
{

	/**
	 * A width of -1, the MATCH_PARENT value, is replaced by the measured width on the first draw.
	 */
	public int             width;
	public int             height;

	public int             color;
	public int             originalColor;
	public int             shadeColor;
	public int             gradientEndColor;
	public int             borderColor        = Color.argb(255, 110, 110, 110);
	public int             highlightColor     = Color.argb(255, 145, 145, 145);
	public int             strokeColor;
	public int             lineColor;

	public float           scale;

	public CornerPathEffect	 cornerEffect;
	public LinearGradient        gradient;
	public Paint                fillPaint          = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint                 borderPaint        = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint                 textPaint          = null;
	public Path		 fillPath           = new Path();
	public Path		 borderPath         = new Path();
	public String               text               = "";
	public float		 textWidth;
	public boolean              notify             = false;
	public int                  notifyType         = 0;
	public long                 dbId;

	public ScheduleItemButton(
			Context context,
			long dbId,
			int width,
			int height,
			int color,
			int strokeColor,
			float scale,
			String text,
			boolean notify,
			int notificationType)
	{
		super(context);
		new ArrayList<>();
		this.dbId = dbId;
		this.text = text;
		this.notify = notify;
		this.notifyType = notificationType;
		this.scale = scale;

		this.width = width;
		this.height = height;

		int border = 0;
		int factor = 17;

		// The corner effect uses half the configured item radius.
		int cornerRx = context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_radius) / 2;
		cornerEffect = new CornerPathEffect(cornerRx);

		// darker shade of the base color for the gradient end
		int red = Color.red(color) - factor;
		// Each channel is darkened by 17 unless that would reach 0 or less, in which case it stays
		// as it was; red 200 becomes 183, while red 10 stays 10.
		red = (red > 0) ? red : Color.red(color);
		int green = Color.green(color) - factor;
		green = (green > 0) ? green : Color.green(color);
		int blue = Color.blue(color) - factor;
		blue = (blue > 0) ? blue : Color.blue(color);

		this.color = color;
		this.originalColor = color;
		this.shadeColor = this.gradientEndColor = Color.rgb(red, green, blue);

		this.strokeColor = strokeColor;
		this.lineColor = strokeColor;

		// The gradient spans only the top half: the base color holds until a quarter of the
		// height, blends to the shade at half height, and CLAMP keeps the lower half in the shade.
		gradient = new LinearGradient(0, border, 0, (this.height - border) / 2, new int []{ this.color, this.shadeColor }, new float []{ 0.50f, 1 }, Shader.TileMode.CLAMP);

		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeJoin(Join.ROUND);
		fillPaint.setStrokeCap(Cap.ROUND);

		fillPaint.setPathEffect(cornerEffect);
		fillPaint.setAntiAlias(true);

		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeJoin(Join.ROUND);
		borderPaint.setStrokeCap(Cap.ROUND);

		borderPaint.setPathEffect(cornerEffect);
		borderPaint.setAntiAlias(true);

		textPaint = new Paint();

		// light text on dark backgrounds, dark text on light ones
		int brightnessCheck = ( int ) ((0.2126 * red + 0.7152 * green + 0.0722 * blue));
		brightnessCheck = ( brightnessCheck < 140 )? Color.WHITE : Color.BLACK;
		textPaint.setColor(brightnessCheck);

		textPaint.setStyle(Style.FILL);
		textPaint.setFakeBoldText(false);
		// Text uses the default size divided by scale when the button is taller than that,
		// otherwise 80 percent of the height; a 30px button with a 42px default at scale 1 gets
		// 24px text.
		if( this.height > context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize) / this.scale )
			textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize) / this.scale);
		else
			textPaint.setTextSize(height * 0.80f);

		setBackgroundColor(0x112233);
	}

	public long getDbID()
	{
		return dbId;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int border = 0;
		if( this.width == - 1 )
			this.width = getWidth();
		float leftX = 0 + border;
		float upperY = 0 + border;
		float rightX = width - border;
		float lowerY = height - border;

		fillPaint.setShader(gradient);

		borderPaint.setColor(lineColor);

		// Fill and border trace the same rectangle over the full view bounds.
		fillPath.moveTo(leftX, lowerY);
		fillPath.lineTo(leftX, upperY);
		fillPath.lineTo(rightX, upperY);
		fillPath.lineTo(rightX, lowerY);
		fillPath.lineTo(leftX, lowerY);
		fillPath.close();

		borderPath.moveTo(leftX, lowerY);
		borderPath.lineTo(leftX, upperY);
		borderPath.lineTo(rightX, upperY);
		borderPath.lineTo(rightX, lowerY);
		borderPath.lineTo(leftX, lowerY);
		borderPath.close();

		canvas.drawPath(fillPath, fillPaint);
		canvas.drawPath(borderPath, borderPaint);

		int bmWidth = 0;
		// An icon is drawn when notify is set or notifyType is 1. The bell is used only for notify
		// with type 0 and is placed two paddings from the left; otherwise vol_noty_ico is placed
		// near the middle.
		if( notify || notifyType == 1 )
		{
			Paint p = new Paint();
			Bitmap bitmap = null;
			if( notify && notifyType == 0 )
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bell);
			else
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vol_noty_ico);

			// The icon width is kept so that room is reserved for it when the label is fitted and
			// placed.
			bmWidth = bitmap.getWidth();
			int bmPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);

			canvas.drawBitmap(bitmap, (notify && notifyType == 0 )? bmPadding * 2 : width / 2 - bmWidth / 3, getContext().getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), p);
		}

		if( text != null && ! text.isEmpty() )
		{
			textWidth = ( float ) textPaint.measureText(text);

			float space = textPaint.getTextSize();
			float x = 0;
			int y = 0;

			// shorten the label until it fits beside the icon
			while( textWidth > width - bmWidth - space && text.length() > 2 )
			{
				text = text.substring(0, text.length() - 2);
				textWidth = ( float ) textPaint.measureText(text);
			}

			// The baseline sits near the middle, e.g. height 52 and size 20 give 34; buttons
			// shorter than the item minimum height less the bottom margin use 2.7 instead, which
			// moves the text up.
			y = ( int ) (((height / 2.1f ) + ( textPaint.getTextSize() / 2.0f )));
			if( height < getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / (scale ) - getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) )
				y = ( int ) (((height / 2.7f ) + ( textPaint.getTextSize() / 2.0f )));

			// The label is centered and shifted right by 0.7 of the icon width; a width of 200, no
			// icon and a 100px label start at 50.
			x = width / 2 + ( int ) (bmWidth * 0.7f) - textWidth / 2.0f;
			canvas.drawText(text, x, y, textPaint);
		}

	}
}
