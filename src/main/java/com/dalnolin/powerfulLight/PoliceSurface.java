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
 * Alternates two images above and below the screen centre. run draws the frames and HornTask flips
 * firstFrame.
 */
public class PoliceSurface extends SurfaceView implements Runnable, SurfaceHolder.Callback {
	
	Thread mThread;
	volatile boolean running = false;
	
	Bitmap hornOnBitmap, hornOffBitmap;
    float _xMultiplier, _yMultiplier;
	float hornX, hornTopY, hornTopY2;
	/**
	 * Each colour state lasts 250 ms, so a full swap cycle takes 500 ms.
	 */
	long frameTime = 250;
	volatile boolean firstFrame = false;
	final AtomicBoolean runningThread = new AtomicBoolean();
	
	SurfaceHolder mSurfaceHolder = getHolder();
	
	public PoliceSurface(Context context) {
		super(context);
		
		this.setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(this);
		
		Matrix matrix = new Matrix();
		// screenHeight/2/5/100 is screenHeight/1000. A 1920 px screen gives 1.92, so a 100 px
		// image is drawn 192 px tall.
		_yMultiplier = MainActivity.screenHeight/2/5/100;
		matrix.setScale(_yMultiplier, _yMultiplier);      

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPurgeable = true;
		bitmapOptions.inInputShareable = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		if(hornOffBitmap == null){
			hornOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.police_blue, bitmapOptions);
			hornOffBitmap = Bitmap.createBitmap(hornOffBitmap, 0, 0, hornOffBitmap.getWidth(), hornOffBitmap.getHeight(), matrix, true);
		}
		if(hornOnBitmap == null){
			hornOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.police_red, bitmapOptions);
			hornOnBitmap = Bitmap.createBitmap(hornOnBitmap, 0, 0, hornOnBitmap.getWidth(), hornOnBitmap.getHeight(), matrix, true);
	    }   
 
		// Centred horizontally. The first image ends at the vertical midline and the second starts
		// there.
		hornX = MainActivity.screenWidth/2 - hornOffBitmap.getWidth()/2; 
		hornTopY =  MainActivity.screenHeight/2 - hornOffBitmap.getHeight();
		hornTopY2 =  MainActivity.screenHeight/2;
		
		runningThread.set(false);
		// resume starts another HornTask. runningThread makes any task started while one is
		// looping return at once.
		new Thread(new HornTask()).start();
		
	}

	public void resume() {
		running = true;
		mThread = new Thread(this);
		mThread.start();
		new Thread(new HornTask()).start();
	}

	public void pause() {
		running = false;
		runningThread.set(false);
		boolean retry = true;
		// The join is retried until it finishes uninterrupted, so the draw thread has stopped
		// before pause returns.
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
		while (running) {
			// Nothing is drawn until the surface is valid. The loop keeps polling meanwhile.
			if (mSurfaceHolder.getSurface().isValid()) {
				Canvas canvas = mSurfaceHolder.lockCanvas();
				// The surface can go between the check and the lock. The loop then polls again.
				if (canvas == null)
					continue;
				canvas.drawColor(Color.BLACK);
				if(firstFrame){
					canvas.drawBitmap(hornOffBitmap, hornX, hornTopY, null);
					canvas.drawBitmap(hornOnBitmap, hornX, hornTopY2, null);
				}else{
					canvas.drawBitmap(hornOnBitmap, hornX, hornTopY, null);
					canvas.drawBitmap(hornOffBitmap, hornX, hornTopY2, null);
				}
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	class HornTask implements Runnable {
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
		running = false;
		runningThread.set(false);
	}
}
