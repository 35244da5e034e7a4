/*
 * Draws an eight-cell strip on a SurfaceView from its own thread and turns touches into the shared
 * MainActivity.amountBlinkInitial. resume starts the draw loop and pause ends it and waits for the
 * thread, so each pause needs a prior resume that set mThread. Each frame reads the shared level,
 * which onTouchEvent writes on the UI thread, and paints that cell yellow with its number on
 * black.
 */
package com.dalnolin.powerfulLight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

/**
 * The blink-level strip: eight cells from 0 (steady) at the left to 7 at the right. A touch sets
 * MainActivity.amountBlinkInitial and run draws the current level.
 */
public class ScrollSurface extends SurfaceView implements Runnable {

	Thread mThread;
	/**
	 * volatile so the draw thread sees pause's false and leaves its loop.
	 */
	volatile boolean running = false;
	/**
	 * Pause between frames, so the loop does not spin while the surface is not valid.
	 */
	long frameTime = 20;

	SurfaceHolder mSurfaceHolder = getHolder();

	public ScrollSurface(Context context) {
		super(context);
	}

	public void resume() {
		running = true;
		mThread = new Thread(this);
		mThread.start();
	}

	public void pause() {
		running = false;
		boolean retry = true;
		// Joins again after an interrupt, so pause returns only once the draw thread has ended and
		// no longer touches the surface.
		while(retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void run() {
		Paint paint = new Paint();
		paint.setTypeface(MainActivity.tf);
		while (running) {
			Surface surface = mSurfaceHolder.getSurface();
			// The surface can go between the check and the lock, which then gives no canvas.
			Canvas canvas = surface != null && surface.isValid() ? mSurfaceHolder.lockCanvas() : null;
			if (canvas != null) {
				float cell = getWidth() / 8f;
				int level = MainActivity.amountBlinkInitial;
				canvas.drawColor(Color.BLACK);
				paint.setColor(Color.YELLOW);
				// With a width of 800, cell is 100, so level 3 fills x 300..400 over the full
				// height.
				canvas.drawRect(level * cell, 0, (level + 1) * cell, getHeight(), paint);
				paint.setColor(Color.BLACK);
				paint.setTextSize(getHeight() / 2f);
				// The digit is half the height tall, a third of a cell in from the cell's left
				// edge, with its baseline two-thirds down.
				canvas.drawText(Integer.toString(level), level * cell + cell / 3, getHeight() * 2 / 3f, paint);
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
			try {
				TimeUnit.MILLISECONDS.sleep(frameTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touched eighth of the width is the level. BlinkTask clamps what falls outside 0..7.
		MainActivity.amountBlinkInitial = (int) (event.getX() * 8 / getWidth());
		return true;
	}
}
