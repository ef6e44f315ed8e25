// Stand-in for the WiEngine 2D engine: plain Java, draws nothing. The game view, inflated from layout main.
// Its size reaches the Director's lifecycle listeners; a tap is converted to base-size units (y up)
// and sent to the Director, a horizontal swipe over 50 px turns a PageControl's page, and the Back
// key reaches the running scene.
package com.wiyun.engine.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.types.WYSize;

public class WYGLSurfaceView extends View {
	private float downX;
	private boolean backDown;

	public WYGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		Director.getInstance().attach(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			Director.getInstance().onSurfaceChanged(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Director director = Director.getInstance();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) <= 50 || !director.swipe(dx < 0)) {
				WYSize base = director.getWindowSize();
				director.tap(event.getX() * base.width / getWidth(), (getHeight() - event.getY()) * base.height / getHeight());
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() > 0) {
			return true;
		}
		backDown = Director.getInstance().onBackPressed();
		return backDown;
	}

	/** A Back release without its press (as some test drivers send) counts as a press. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		boolean handled = backDown || Director.getInstance().onBackPressed();
		backDown = false;
		return handled;
	}
}
