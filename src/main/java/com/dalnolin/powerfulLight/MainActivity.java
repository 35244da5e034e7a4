/*
 * Runs a full-screen flashlight screen. onCreate opens the camera once to set isFlashAvailable,
 * then either adds a ScrollSurface or hides the white-screen button, wires the buttons, loads
 * banner ads and, until a preference flag is set, fetches a remote row whose "G1" value picks the
 * chance of starting the mediation SDK. The on/off button starts a BlinkTask thread that rereads
 * the static amountBlinkInitial on every pass and switches the torch at a period taken from
 * timeBlink. toggleOnOff, cleared by the button, onPause and onDestroy, ends that loop. Static
 * fields publish screen size, font, banner height and context to other classes.
 */
package com.dalnolin.powerfulLight;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dexprotector.annotations.ClassEncryption;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.supersonicads.sdk.SSAAdvertiser;
import com.supersonicads.sdk.SSAFactory;
import com.dalnolin.flashlight.bright.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@ClassEncryption
public class MainActivity extends Activity {

	private ImageButton btnOnOff, btnOptions, btnCamera, btnWhiteScreen, btnColorPicker, btnHorn, btnPolice, btnCandle;
	private ImageView txtSwitch;
	private RelativeLayout mainLayoutTop;
	LinearLayout surface;
	
	/**
	 * volatile because the UI thread writes it and the BlinkTask thread reads it as its loop
	 * condition.
	 */
	private volatile boolean toggleOnOff;
	private boolean isFlashAvailable;
	
	/**
	 * amountBlinkFinal is the copy of amountBlinkInitial that BlinkTask clamps to 0..7 on each
	 * pass.
	 */
	public static int topBannerHeight, amountBlinkInitial, amountBlinkFinal;
	public static float screenWidth, screenHeight;
	public static Typeface tf ;
	public static Context baseContext;
	
	Camera cam = null;
	
	/**
	 * Keeps at most one BlinkTask loop running; a second task's compareAndSet fails and it
	 * returns.
	 */
	final AtomicBoolean runningThread = new AtomicBoolean();
	/**
	 * Half-periods in ms, indexed by amountBlinkFinal-1: level 1 gives 1280 ms on then 1280 ms
	 * off, level 7 gives 20 ms each.
	 */
	long[] timeBlink = {1280,640,320,160,80,40,20,1};
	AdView adViewFB;
	ScrollSurface surfaceView;
	private InterstitialAd interstitialAdmob;
	private Supersonic mMediationAgent;
	int serverResult;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.activity_test);
	
		btnOnOff = findViewById(R.id.btnOnOff);
		btnOptions = findViewById(R.id.btnOptions);
		btnCamera = findViewById(R.id.btnCamera);
		btnWhiteScreen = findViewById(R.id.btnWhiteScreen);
		
		surface=findViewById(R.id.topSurface);

		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		// PoliceSurface reads these to scale and centre its bitmaps.
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();

		// Must run before the isFlashAvailable branch below and before setButtonsConfigMain, which
		// both read the flag.
		cameraFlashInitialize();
		
		tf=Typeface.createFromAsset(getAssets(), "font/bgothm.ttf");
		
		if(isFlashAvailable){
			surfaceView= new ScrollSurface(this);
			surface.addView(surfaceView);
		}
		else{
			btnWhiteScreen.setVisibility(View.INVISIBLE);
			// txtSwitch is never bound to a view
			if(txtSwitch!=null)
				txtSwitch.setVisibility(View.INVISIBLE);
		}
				
		setButtonsConfigMain();

		startAdmob();
		mainLayoutTop = findViewById(R.id.mainLayoutTop);
		ViewTreeObserver vto = mainLayoutTop.getViewTreeObserver();
		// The listener fires after layout, when mainLayoutTop has a real height, and removes
		// itself so init runs once.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			public void onGlobalLayout() { 
				init(); 
			    ViewTreeObserver obs = mainLayoutTop.getViewTreeObserver(); 
			    obs.removeGlobalOnLayoutListener(this); 
			} 
		}); 
		 
		baseContext=this.getBaseContext();
				
		// Adds its view to mainLayoutTop, so it must stay after mainLayoutTop is bound.
		startFBAd();
		

		Parse.enableLocalDatastore(this);
	    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");	
		
	    // The value before any reply; it is overwritten before the switch reads it.
	    serverResult = 5;
	    
	    final SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
	    
	    // Only cases 1 to 4 set this flag, so after a reply of 0, a value outside 0..4 or a failed
	    // query, the query runs again on the next launch.
	    boolean checkedServer = sharedPref.getBoolean("chkServer", false);
	    
	    Log.i("SERVIDOR", Boolean.toString(checkedServer));
	    
	    if (!checkedServer) {
	    	
	    	 ParseQuery<ParseObject> query = ParseQuery.getQuery("tablaWood");
	    	 query.getInBackground("MVi2TmrBw7", new GetCallback<ParseObject>() {
	    	  public void done(ParseObject object, ParseException e) {
	    	    // On a failed query only a log line is written and the flag stays unset.
	    	    if (e == null) {  	
	    	    	
	    	    	serverResult = object.getInt("G1");
	    	    	
	    	    	switch(serverResult) {
		        		   case 0:
		        			   Log.i("RESULT" , Integer.toString(serverResult));
		        			   startSupersonic();
		        		      break;
		        		   case 1:
		        			   Log.i("RESULT" , Integer.toString(serverResult));
		        			   // startSupersonic runs with a 50% chance. Cases 2 and 3 use 30% and 20%.
		        			   if( Math.random() <= 0.5 )
		        				   startSupersonic();
		        			   SharedPreferences.Editor editor1 = sharedPref.edit();
		        			   editor1.putBoolean("chkServer", true);
		        			   // commit writes the preference synchronously before the callback
		        			   // returns.
		        			   editor1.commit();
		        		      break;
		        		   case 2:
		        			   Log.i("RESULT" , Integer.toString(serverResult));
		        			   if( Math.random() <= 0.3 )
		        				   startSupersonic();
		        			   SharedPreferences.Editor editor2 = sharedPref.edit();
		        			   editor2.putBoolean("chkServer", true);
		        			   editor2.commit();
		        		      break;
		        		   case 3:
		        			   Log.i("RESULT" , Integer.toString(serverResult));
		        			   if( Math.random() <= 0.2 )
		        				   startSupersonic();
		        			   SharedPreferences.Editor editor3 = sharedPref.edit();
		        			   editor3.putBoolean("chkServer", true);
		        			   editor3.commit();
		        			break;
		        		   case 4:
		        			   Log.i("RESULT " , Integer.toString(serverResult));
		        			   // 1/10 * 7/10 = 0.07
		        			   if( Math.random() < 0.7 && Math.random() < 0.1)
		        				   startSupersonic();
		        			   SharedPreferences.Editor editor4 = sharedPref.edit();
		        			   editor4.putBoolean("chkServer", true);
		        			   editor4.commit();
		        			   break;
		        		}	    	    	
				      
	    	    } else {
	    	    	
	    	    	Log.i("NO HUBO CONEXION", "NO FUNCO");
	    	    }
	    	  }
	    	});
	    }
	}	
	
	/**
	 * Assigning mMediationAgent here is what makes onResume and onPause forward to the SDK.
	 */
	private void startSupersonic() {
	    /******* Create Instance *******/
		mMediationAgent = SupersonicFactory.getInstance();
		
		/******* Advertising Identifier *******/
		SSAAdvertiser mSSAAdvertiser = SSAFactory.getAdvertiserInstance();
		mSSAAdvertiser.reportAppStarted(this);
	}

	private void loadAdMob(){
		interstitialAdmob = new InterstitialAd(this);
		interstitialAdmob.setAdUnitId(getString(R.string.AdMobInterstitial));
		loadInterstitialAdMob();
	}
	
	/**
	 * Each options tap builds a new InterstitialAd through loadAdMob, and this listener shows it
	 * as soon as it loads.
	 */
	private void loadInterstitialAdMob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAdmob.loadAd(adRequest);		
		interstitialAdmob.setAdListener(new AdListener() {
			 public void onAdLoaded() {
				super.onAdLoaded();
				displayInterstitial();
			}		 
		});
	}	
	public void displayInterstitial() {
		// Shows nothing if the ad has not loaded yet.
		if (interstitialAdmob.isLoaded()) {
			interstitialAdmob.show();
		}
	}
	
	protected void init() {
		// Read from the layout listener, since the height is 0 before the first layout pass.
		topBannerHeight=mainLayoutTop.getHeight();
	}
	
	private void startAdmob() {
		com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adViewAdmob);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}	
	
	private void startFBAd() {
		adViewFB = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		mainLayoutTop.addView(adViewFB);
		adViewFB.loadAd();		
	}

	private void setButtonsConfigMain() {
		btnOptions.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final Dialog d = new Dialog(MainActivity.this, R.style.FullHeightDialog);
				d.setContentView(R.layout.options_screen);
				d.setCancelable(true);
				setButtonsConfigOptions(d);
				loadAdMob();
				d.show();
			}
		});
		btnCamera.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The capture intent only finds which app handles photos; that app's launcher
				// activity is then started. If nothing resolves, mInfo is null and the exception
				// lands in the catch and is logged.
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				try{
				    ResolveInfo mInfo = getPackageManager().resolveActivity(i, 0);
				    Intent intent = new Intent();
				    intent.setComponent(new ComponentName(mInfo.activityInfo.packageName, mInfo.activityInfo.name));
				    intent.setAction(Intent.ACTION_MAIN);
				    intent.addCategory(Intent.CATEGORY_LAUNCHER);
				    startActivity(intent);
				}catch(Exception e){
				    Log.e("ERROR", "Unable to launch camera: " + e);
				}
			}
		});
		btnOnOff.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Turning off only clears the flag; the blink thread switches the torch off after
				// finishing its current pass.
				if(toggleOnOff){
					toggleOnOff=false;
					btnOnOff.setImageResource(R.drawable.off);
				}else{
					if(isFlashAvailable){
						toggleOnOff=true;
						btnOnOff.setImageResource(R.drawable.on);
						// A new thread per tap; runningThread makes it return at once if a loop is
						// still running.
						new Thread(new BlinkTask()).start();
					}
					else{
						// Without a flash, the white-screen activity stands in for the torch.
						Intent myIntent = new Intent(MainActivity.this, White.class);
						startActivityForResult(myIntent, 0);
					}
				}
			}			
		});
	
		// Without a flash the button is disabled as well as hidden.
		if(isFlashAvailable)
			btnWhiteScreen.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0){
					Intent myIntent = new Intent(MainActivity.this, White.class);
					MainActivity.this.startActivityForResult(myIntent, 0);		
				}
			});
		else
			btnWhiteScreen.setEnabled(false);	
	}
	
	/**
	 * The lookups go through the dialog, so its content view must already be set, as the options
	 * click handler does first.
	 */
	private void setButtonsConfigOptions(Dialog d) {
		btnColorPicker = d.findViewById(R.id.btnColor);
		btnHorn = d.findViewById(R.id.btnHorn);
		btnPolice = d.findViewById(R.id.btnPolice);
		btnCandle = d.findViewById(R.id.btnCandle);
		
		btnColorPicker.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(MainActivity.this, ColorPick.class);
				MainActivity.this.startActivityForResult(myIntent, 0);	
			}
		});
		btnHorn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(MainActivity.this, Horn.class);
				MainActivity.this.startActivityForResult(myIntent, 0);	
			}
		});
		btnPolice.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(MainActivity.this, Police.class);
				MainActivity.this.startActivityForResult(myIntent, 0);	
			}
		});
		btnCandle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(MainActivity.this, Candle.class);
				MainActivity.this.startActivityForResult(myIntent, 0);	
			}
		});
		
	}

	/**
	 * Returns false when the camera is null, the flash mode is null, or the supported-mode list is
	 * null, empty or has one entry. A camera listing only "off" gives false.
	 */
	public boolean hasFlash() {
		boolean ret=false;
		if(cam!=null){
		    Camera.Parameters params = cam.getParameters();
		    if (params.getFlashMode() == null)
		        return ret;
		
		    List<String> supportedFlashModes = params.getSupportedFlashModes();
		    if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1)
		        return ret;
		    ret=true;
		}
		return ret;
	}

	private void cameraFlashInitialize(){
		// Camera.open returns null on a device with no back-facing camera; hasFlash then returns
		// false.
		cam= Camera.open();
		isFlashAvailable=hasFlash();
		// Released at once so the camera is free; cameraFlashOn opens it again when needed.
		if(cam!=null)
			cam.release();
		cam=null;
	}
	
	/**
	 * Opens only when cam is null, so repeated calls while level is 0 keep the same open camera.
	 * Flash is set off, preview and autofocus are started, then torch mode is applied.
	 */
	private void cameraFlashOn(){
		if(cam==null){
			cam = Camera.open();
			Parameters params = cam.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			cam.setParameters(params);
			cam.startPreview();
			cam.autoFocus(new AutoFocusCallback() {
	            public void onAutoFocus(boolean success, Camera camera) {
	            }
	        });
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			cam.setParameters(params);
		}
	}
	
	/**
	 * Nulling cam lets the next cameraFlashOn reopen it; each blink pass opens and releases the
	 * camera.
	 */
	private void cameraFlashOff(){
		if(cam!=null){
			cam.stopPreview();
			cam.setPreviewCallback(null);
			cam.release();
			cam=null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// surfaceView exists only when a flash was found.
		if(isFlashAvailable)
			surfaceView.resume();
		// mMediationAgent is set only by startSupersonic, so it stays null unless the server result
		// selected it.
		if(mMediationAgent!=null)
			mMediationAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		// Clearing the flag ends the blink loop, which then releases the camera.
		toggleOnOff=false;
		btnOnOff.setImageResource(R.drawable.off);
		super.onPause();
		if(isFlashAvailable)
			surfaceView.pause();
		if(mMediationAgent!=null)
			mMediationAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		toggleOnOff=false;
		// adViewFB is created in onCreate, so it is set whenever this runs after a full onCreate.
		adViewFB.destroy();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent); 
		System.exit(0);
		super.onBackPressed();
	}
	
	class BlinkTask implements Runnable {
	
		@Override
		public void run() {
			// If another task holds the guard, this one does nothing.
			if(runningThread.compareAndSet(false, true)){
				do {					
					// Reread on every pass so a new level applies from the next cycle. Example: a
					// value of 9 clamps to 7 and sleeps timeBlink[6] = 20 ms on and 20 ms off.
					amountBlinkFinal=amountBlinkInitial;
					if(amountBlinkFinal<0)
						amountBlinkFinal=0; 
					else if(amountBlinkFinal>7)
						amountBlinkFinal=7;
					if(amountBlinkFinal>0){
						cameraFlashOn();
						try {
						    TimeUnit.MILLISECONDS.sleep(timeBlink[amountBlinkFinal-1]);
						} catch (InterruptedException e) {
						    e.printStackTrace();
						}
						cameraFlashOff();
						try {
							TimeUnit.MILLISECONDS.sleep(timeBlink[amountBlinkFinal-1]);
						} catch (InterruptedException e) {
						    e.printStackTrace();
						}
					}
					else{
						// Level 0 means steady light; cameraFlashOn does nothing while cam is
						// open, so the loop spins with the torch on.
						cameraFlashOn();
					}
				} while (toggleOnOff);
				// The torch is released, then the guard is cleared so a later tap can start a new
				// loop.
				cameraFlashOff();
				runningThread.set(false);
			}
		}	
	}
}
