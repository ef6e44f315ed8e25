/*
 * Draws one bitmap rotated about the canvas origin. show starts a background thread that sets the
 * angle to 90 and lowers it by 4 every 20 ms until it reaches -90. The thread calls postInvalidate
 * after each change, so onDraw repaints on the UI thread.
 */
package com.sybenia.android_mallgirl.abandon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.sybenia.android_mallgirl.App;
import com.sybenia.android_mallgirl.R;

public class TransitonView extends View {

	int degrees = 90;

	private Bitmap bitmap;
	int left, top;
	public TransitonView(Context context) {
		super(context);
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.transiation);
		// The bitmap size and the draw offset are both multiplied by App.scale, so they keep the
		// same proportion at any scale.
		bitmap = Bitmap.createScaledBitmap(temp, (int) (1080 * App.scale),
				(int) (960 * App.scale), false);
		left = (int) (-200 * App.scale);
		top = (int) (-200 * App.scale);
		Log.e("-------------->size", bitmap.getWidth() + "," + bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Rotation is about (0, 0), the view's top-left corner, and restore undoes it for anything
		// drawn afterwards.
		canvas.rotate(degrees);
		canvas.drawBitmap(bitmap, left, top, null);
		canvas.restore();
	}

	public void show() {
		new TransitonThread().start();
	}

	class TransitonThread extends Thread {
		@Override
		public void run() {

			degrees=90;
			TransitonView.this.postInvalidate();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// 每 20ms 旋转 4 度，直到 -90 度
			while (degrees>-90) { 
				 degrees -= 4;
				
				TransitonView.this.postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
