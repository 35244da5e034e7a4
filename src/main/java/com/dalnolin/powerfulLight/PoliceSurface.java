/*
 * Draws the police animation on a transparent surface placed above other views. The constructor
 * scales both bitmaps by screenHeight/1000 and places them at the screen centre. The drawing
 * thread in run repaints continuously while running is set, reading firstFrame, which SwapTask
 * flips every frameTime ms. surfaceCreated calls resume to start both threads; pause and
 * surfaceDestroyed clear both flags to stop them.
 */
package com.dalnolin.powerfulLight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalnolin.flashlight.bright.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alternates two images above and below the screen centre. run draws the frames and SwapTask flips
 * firstFrame.
 */
public class PoliceSurface extends SurfaceView implements Runnable, SurfaceHolder.Callback {
	
	Thread mThread;
	volatile boolean running = false;
	
	Bitmap redBitmap, blueBitmap;
    float _xMultiplier, _yMultiplier;
	float lightX, topY, bottomY;
	/**
	 * Half-period in ms: each arrangement shows for 250 ms, a full cycle takes 500 ms.
	 */
	long frameTime = 250;
	/**
	 * volatile because SwapTask writes it and the drawing thread reads it.
	 */
	volatile boolean firstFrame = false;
	/**
	 * Both the single-instance guard for SwapTask and its loop condition, so clearing it stops the
	 * swapping.
	 */
	final AtomicBoolean runningThread = new AtomicBoolean();
	
	SurfaceHolder mSurfaceHolder = getHolder();
	
	public PoliceSurface(Context context) {
		super(context);
		
		this.setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(this);
		
		Matrix matrix = new Matrix();
		// screenHeight/1000: a 1920 px screen gives 1.92, so a 100 px image becomes 192 px.
		_yMultiplier = MainActivity.screenHeight/2/5/100;
		matrix.setScale(_yMultiplier, _yMultiplier);      

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		if(blueBitmap == null){
			blueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.police_blue, bitmapOptions);
			blueBitmap = Bitmap.createBitmap(blueBitmap, 0, 0, blueBitmap.getWidth(), blueBitmap.getHeight(), matrix, true);
		}
		if(redBitmap == null){
			redBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.police_red, bitmapOptions);
			redBitmap = Bitmap.createBitmap(redBitmap, 0, 0, redBitmap.getWidth(), redBitmap.getHeight(), matrix, true);
	    }   
 
		// The top image ends at the vertical centre and the bottom image starts there; both use
		// the blue width for centring.
		lightX = MainActivity.screenWidth/2 - blueBitmap.getWidth()/2; 
		topY =  MainActivity.screenHeight/2 - blueBitmap.getHeight();
		bottomY =  MainActivity.screenHeight/2;
		
		runningThread.set(false);
		// resume starts another SwapTask. runningThread makes any task started while one is
		// looping return at once.
		new Thread(new SwapTask()).start();
		
	}

	public void resume() {
		running = true;
		mThread = new Thread(this);
		mThread.start();
		new Thread(new SwapTask()).start();
	}

	/**
	 * Blocks until the drawing loop exits, retrying the join if interrupted; resume must have set
	 * mThread first.
	 */
	public void pause() {
		running = false;
		runningThread.set(false);
		boolean retry = true;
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
		// No sleep between frames; it polls the surface and redraws as often as it can.
		while (running) {
			if (mSurfaceHolder.getSurface().isValid()) {
				Canvas canvas = mSurfaceHolder.lockCanvas();
				// The surface can go between the check and the lock. The loop then polls again.
				if (canvas == null)
					continue;
				canvas.drawColor(Color.BLACK);
				if(firstFrame){
					canvas.drawBitmap(blueBitmap, lightX, topY, null);
					canvas.drawBitmap(redBitmap, lightX, bottomY, null);
				}else{
					canvas.drawBitmap(redBitmap, lightX, topY, null);
					canvas.drawBitmap(blueBitmap, lightX, bottomY, null);
				}
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	class SwapTask implements Runnable {
		@Override
		public void run() {
			if(runningThread.compareAndSet(false, true)){
				do {
					firstFrame=true;
					try {
					    TimeUnit.MILLISECONDS.sleep(frameTime);
					} catch (InterruptedException e) {
					    e.printStackTrace();
					}
					firstFrame=false;
					try {
						TimeUnit.MILLISECONDS.sleep(frameTime);
					} catch (InterruptedException e) {
					    e.printStackTrace();
					}
				}while(runningThread.get());
			}
		}		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		resume();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Does not wait for the threads; each exits when it next checks its flag.
		running = false;
		runningThread.set(false);
	}
}
