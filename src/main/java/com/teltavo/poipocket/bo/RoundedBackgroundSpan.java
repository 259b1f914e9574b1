/*
 * A ReplacementSpan that draws its text range over a filled rounded rectangle in fixed colours. It
 * takes exactly the text's measured width, so the chip adds no space of its own.
 */
package com.teltavo.poipocket.bo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a tag chip: light text on a rounded rectangle.
 */
public class RoundedBackgroundSpan extends ReplacementSpan
{
	private static final int BACKGROUND_COLOR = 0xFF607D8B;
	private static final int TEXT_COLOR = Color.WHITE;
	private static final float CORNER_RADIUS = 8f;

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
	{
		// Filling fm with the paint's metrics keeps the line height as for plain text.
		if (fm != null)
			paint.getFontMetricsInt(fm);
		return Math.round(paint.measureText(text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		// The paint is shared with the rest of the line, so its colour is restored at the end.
		int color = paint.getColor();
		RectF rect = new RectF(x, top, x + paint.measureText(text, start, end), bottom);
		paint.setColor(BACKGROUND_COLOR);
		canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
		paint.setColor(TEXT_COLOR);
		canvas.drawText(text, start, end, x, y, paint);
		paint.setColor(color);
	}
}
