/*
 * Drawable that paints one string in a font loaded from assets at a 16dp size. Alpha and color
 * filter are passed to the paint, and opacity is always reported as TRANSLUCENT.
 */
package br.com.lanvelio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import br.com.lansavel.MyApplication;

public class TextDrawable extends Drawable {

	private final String text;
	private final Paint paint;
	public TextDrawable(String text, int color, String fontpath, Context context) {

		this.text = text;

		this.paint = new Paint();
		paint.setColor(color);
		// dpToPixels rounds to the nearest pixel, for example density 2.0 gives 16*2+0.5=32.5,
		// cast to 32 px. It needs MyApplication's instance to be set.
		paint.setTextSize(MyApplication.dpToPixels(16));
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);


		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontpath);
		paint.setTypeface(tf);


	}

	@Override
	public void draw(Canvas canvas) {
		// The left edge is at x 0 and the baseline at y 6 in canvas coordinates; getBounds() is
		// not used.
		canvas.drawText(text, 0, 6, paint);
	}


	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
