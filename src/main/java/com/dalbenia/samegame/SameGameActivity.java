/*
 * Runs a board game whose interface is a bundled HTML page shown in a full-screen WebView.
 * onCreate loads three sounds, measures the screen, picks one of several HTML pages by height and
 * then width-to-height ratio, registers a JavaScript bridge named "Android", and starts banner and
 * interstitial ad requests. The page calls into Java through the bridge for sounds, ads, sharing,
 * links, exiting and saving state. Java calls back into the page by loading "javascript:" URLs on
 * the UI thread. Saved game state is one caret-separated string stored under "status" in this
 * activity's private preferences.
 */
package com.dalbenia.samegame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class SameGameActivity extends Activity {
	WebView webview;
	AudioManager  audioManager; 
	
	/**
	 * volume is the music stream's current level over its maximum, read once in onCreate; for
	 * example 6 of 15 gives 0.4, used as both left and right volume on every play.
	 */
	float actVolume, maxVolume, volume;
	  /**
	   * Set by the first load-complete callback, whatever sample or status it reports; the play
	   * methods stay silent until then.
	   */
	  boolean loaded=false;
	  
		 SoundPool soundPool;
		 /**
		  * Sample IDs returned by SoundPool.load; each is played by exactly one bridge method.
		  */
		 int soundID1, soundID2, soundID3;
		 Context context;
		 
		 //variables for on screen display resolution
		 int width, height;
		 //variables for Ad Mob
		 
		 AdRequest adRequest;
		  AdRequest adRequestInterstitial;
		  AdView adView;
		  
		  /**
		   * Holds the state string that LoadPreferences builds and LoadShPref sends to the page.
		   */
		  String myMem="";
		  String network="";
		  String net="";
		  int welcomepopo=1;
		  
		  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		//sound
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    actVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume=actVolume/maxVolume;
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		
		// At most four sounds can play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		  soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		   public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		    loaded = true;
		   }
		  });
		  soundID1 = soundPool.load(this, R.raw.soundpop, 1);
		  soundID2 = soundPool.load(this, R.raw.soundend, 1);
		  soundID3 = soundPool.load(this, R.raw.soundclick, 1);
		  //sound over
		  
		  DisplayMetrics met = new DisplayMetrics();
		  WindowManager wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		  // The pixel width and height read here drive both the page choice below and getScale.
		  wm.getDefaultDisplay().getMetrics(met);    
		            width=met.widthPixels;
		            height=met.heightPixels;
		
		webview = findViewById(R.id.webview);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.clearCache(true);   // Clear cache
	 	webview.clearHistory();   // Clear History
		webview.clearFormData();  // Clear form
		
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The default WebViewClient behaviour returns false, so links stay inside this WebView
		// instead of opening a browser.
		webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				return super.shouldOverrideUrlLoading(view, url);
			}});
		
			// Height is tested first, then aspect ratio. For example, 1080x1920 passes every
			// height test, and 1080/1920 = 0.5625 is at most 0.57, so indexxx.html loads at scale
			// getScale(360) = 300.
			if ((height)<=320)
			{webview.loadUrl("file:///android_asset/www/index_QVGA.html");		
			}
			
			else if (((height)>320) && ((height)<=480))
			{webview.loadUrl("file:///android_asset/www/index_HVGA.html");
			}
			
			
			else if (((height)>480) && ((height)<=790))
			{webview.loadUrl("file:///android_asset/www/index_s.html");
			}
						
			else if (((height)>480) && ((height)<=854))
			{webview.loadUrl("file:///android_asset/www/index.html");
			}
			
			else if (((float)width/(float)height)<=0.57)
			{webview.setPadding(0, 0, 0, 0);  
			// The initial scale makes a 360-pixel-wide page fill the screen width.
			webview.setInitialScale(getScale(360.0));
			webview.loadUrl("file:///android_asset/www/indexxx.html");
			}
			else if  
			(( ((float)width/(float)height)>0.57) && ( ((float)width/(float)height)<=0.626))
			{webview.setPadding(0, 0, 0, 0);  
			webview.setInitialScale(getScale(360.0));
			webview.loadUrl("file:///android_asset/www/indexx.html");
			}
			
			else if  
			(( ((float)width/(float)height)>0.626) && (((float)width/(float)height)<=0.7))
			{webview.setPadding(0, 0, 0, 0);  
			webview.setInitialScale(getScale(360.0));
			webview.loadUrl("file:///android_asset/www/indexxs.html");
			}
			else
			{
				webview.setPadding(0, 0, 0, 0);  
				webview.setInitialScale(getScale(360.0));
				webview.loadUrl("file:///android_asset/www/indexxss.html");
			}
			
		   // Page script reaches the JavaScriptInterface methods through the global name
		   // "Android".
		   webview.addJavascriptInterface(new JavaScriptInterface(this), "Android");
				
		   
		   adView = this.findViewById(R.id.adView);
		    adRequest = new AdRequest.Builder().build();
		    
		        
		    
		    runOnUiThread(new Runnable() {
			  public void run() {
			   
			    adView.loadAd(adRequest);
			    
			   }
			  });
		    
		    // The interstitial is requested now so it may be ready by the time the page asks for
		    // it.
		    interstitial = new InterstitialAd(this);
			    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			    adRequestInterstitial = new AdRequest.Builder().build();
			    runOnUiThread(new Runnable() {
					  public void run() {
						  
					    interstitial.loadAd(adRequestInterstitial);
					   }
					  });

	    }
	
	
private InterstitialAd interstitial;

/**
 * Shows the interstitial only if one has finished loading; otherwise the call does nothing, and
 * onResume requests a new one.
 */
public void displayInterstitial() 
{
	if (interstitial.isLoaded()) 
	{
		runOnUiThread(new Runnable() {
			  public void run() {
	    interstitial.show();
			  }
		});
   }
 }
	 
	 /**
	  * Returns true only when there is an active network and it reports itself connected.
	  */
	 private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		         = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();  
		    
			if (activeNetworkInfo!= null && activeNetworkInfo.isConnected()) 
			{return true;		
			}else
			{return false;}
		}

	
	final Context myApp = this;
	/**
	 * Counts InterstitalCounter calls from the page; it is never reset.
	 */
	int counter=0;
	
	
	
	
	/**
	 * Returns width divided by origWidth, times 100, truncated: 720 pixels over 360 gives 200, and
	 * 1080 gives 300.
	 */
	private int getScale( Double origWidth ){
        Double val = (Double.valueOf(width)/Double.valueOf(origWidth))*100d;
        return val.intValue();
    }
	
	/**
	 * Menu and Back are handed to page functions and consumed by returning true, so Back does not
	 * close the activity; the page exits through ExitGame. All other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		 if (keyCode == KeyEvent.KEYCODE_MENU) {
		runOnUiThread(new Runnable() {
			  public void run() {
		webview.loadUrl("javascript:showMenu()");  
			  }
	    	});
		 }
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			 runOnUiThread(new Runnable() {
				  public void run() {
							webview.loadUrl("javascript:exitPopup()");
					 }});
		        
		    }
		else {
			bRet = super.onKeyDown(keyCode,event);
		}
		return bRet;
		}
	  private void SavePreferences(String key, String value){
	        SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        editor.putString(key, value);
	        // commit writes synchronously, so LoadPreferences can read the value straight after
	        // SaveSPfromHTML stores it.
	        editor.commit();
	    }

	    /**
	     * Builds the string sent to the page from the stored state, or a default, plus a trailing
	     * network flag. For example, "…^soundon^privacyon" with a connection becomes
	     * "…^soundon^privacyon^on".
	     */
	    private void LoadPreferences(){    
			myMem = getPreferences(Activity.MODE_PRIVATE).getString("status", "");	
			
			net= String.valueOf(isNetworkAvailable());
			 
	       	     		// Maps the connectivity result to the "on" or "off" word appended below.
	       	     		if (net=="true")
	       	     		{network="on";}
	       	     		else
	       	     		{network="off";}
	       	     		
                      // The default record is kept only in memory; it already contains
                      // "privacyon", so the next step does not save it.
                      if (myMem.equals(""))
                      {myMem="0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^on^on^soundon^privacyon";
                      }
                      
                      // Only a stored record lacking both privacy words is extended and written
                      // back.
                      if ((myMem.indexOf("privacyon")==-1) && (myMem.indexOf("privacyoff")==-1))
   		              {myMem=myMem+"^privacyon";
                       SavePreferences("status", myMem);                     
                       }
                   
              // The network flag is added after any save, so it never reaches stored preferences.
              myMem=myMem+'^'+network;

              LoadShPref();	
		}

	    private void LoadShPref()
	    {		               
	    	   
	    	// Bridge methods run on a background thread, while WebView calls must run on the UI
	    	// thread.
	    	runOnUiThread(new Runnable() {
				  public void run() {
					  webview.loadUrl("javascript:loadsharedpref('" + myMem + "')");  
			
				  }
			});
	    	
	    }
		
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        
	        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
	        // Each resume requests a fresh interstitial, so one can be ready after a previous one
	        // has been shown.
	        interstitial.loadAd(adRequestInterstitial);
	        
	        adView.resume();
	    }
	 
	    @Override
	    public void onPause() {
	        adView.pause();
	        super.onPause();
	    }
	 
	    @Override
	    protected void onDestroy() {
	    	
	    	// Frees the loaded sound samples before the activity goes away.
	    	soundPool.release();
	    	
	    	
	        // Destroy the AdView.
	        if (adView != null) {
	          adView.destroy();
	        }
	        super.onDestroy();
	    }
	    
	    /**
	     * Page script calls these methods on a background thread, so any method that touches the
	     * WebView or an ad posts its work to the UI thread.
	     */
	    public class JavaScriptInterface{
			Context mContext;
	    	//instantiate the intrerface and set the context
	    	JavaScriptInterface(Context cn){
	    		mContext=cn;
	    	}
	    	
	    	  @JavascriptInterface
	    	  public void androidJSInterstitial() {
	    		   
	    			   runOnUiThread(new Runnable() {
	     					  public void run() {
	     				displayInterstitial();
	     				 }
	     				});
	   	   	   
	       	     }
	    	
			@JavascriptInterface
			public void FromHtmlLoad() {
				
				// The page asks for its state; LoadPreferences answers by calling the page's
				// loadsharedpref function.
				LoadPreferences();
			}
			
			@JavascriptInterface
			public void linkToPrivacy(){
				
				  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamedev.example/privacy_policy.html"));
				  startActivity(browserIntent);
				}
			@JavascriptInterface
			public void linkToDeveloperPage(){
				  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
				  startActivity(browserIntent);
				}
			
			@JavascriptInterface
			public void MyFunctioMarket(String besedilo)
	    	{
	    		// Opens whatever URI the page passes, with any app that handles ACTION_VIEW for
	    		// it.
	    		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			    browserIntent.setData(Uri.parse(besedilo));
				startActivity(browserIntent);
	    		
	    	}
			@JavascriptInterface
			public void androidPlaySoundPlayer()
	    	{
	    		
	    		// Arguments are left and right volume, priority 1, no loop and normal playback
	    		// rate.
	    		if(loaded)
	    		  {
	    		    //sound the soundID1, priority 1, no loop, rate 1
	    			soundPool.play(soundID1, volume, volume, 1, 0, 1f);
	    		  

	    		  }
	    			
	    	}
			
			@JavascriptInterface
			public void androidPlaySoundEndGame()
	    	{
	    		
	    		if(loaded)
	    		  {
	    		    //sound the soundID2, priority 1, no loop, rate 1
	    			soundPool.play(soundID2, volume, volume, 1, 0, 1f);
	    		  

	    		  }
	    			
	    	}
			
			@JavascriptInterface
			public void androidPlaySoundControl()
	    	{
	    		
	    		if(loaded)
	    		  {
	    		    //sound the soundID3, priority 1, no loop, rate 1
	    			soundPool.play(soundID3, volume, volume, 1, 0, 1f);
	    		  

	    		  }
	    			
	    	}
			
			@JavascriptInterface
			public void ToastScore(String besedilo)
	    	{   	
	    	   int duration = Toast.LENGTH_SHORT;

	    	   // Shows page-supplied text briefly in the middle of the screen.
	    	   Toast toast = Toast.makeText(getApplicationContext(), besedilo, duration);
	    	   toast.setGravity(Gravity.CENTER, 0, 0);
	    	   toast.show();     	   
	    	}
			
			@JavascriptInterface
			public void InterstitalCounter()
			{
				counter++;
				// Shows an ad on every third call: calls 3, 6 and 9 try displayInterstitial.
				if(counter % 3==0) 
				{
					
					runOnUiThread(new Runnable() {
						  public void run() {
					displayInterstitial();
			  }
		});
				
					}
			}
			
			@JavascriptInterface
			public void ExitGame()
	    	{
	    	 // Closing the activity triggers onDestroy, which releases the sound pool and the
	    	 // banner.
	    	 finish();
			   
	    	}
			
			@JavascriptInterface
			public void shareTo()
	    	{	
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "Try best Bubble Pop game on GooglePlay!");
			share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.bubblepop");
			// Attaches the app icon through an android.resource URI built from the package name
			// and resource ID.
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.icon));	
			startActivity(Intent.createChooser(share, "Share with"));	
	    	}
			
			
			
	@JavascriptInterface
	public void shareToFaceBook()
			{	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.bubblepop");

	 	        // Lists activities that accept a plain-text send, then launches the first whose
	 	        // class name contains "facebook" directly in a new task. fbTest stays 0 only if no
	 	        // such activity exists, which triggers the toast.
	 	        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
	 	        int fbTest = 0;
	 	            for (ResolveInfo info : resInfo) {
	 	                if (info.activityInfo.name.contains("facebook")){
	 	                    fbTest++;
	 	                    ComponentName name = new ComponentName(
	 	                            info.activityInfo.applicationInfo.packageName,
	 	                            info.activityInfo.name);

	 	                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	 	                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	 	                    shareIntent.setComponent(name);
	 	                    mContext.startActivity(shareIntent);
	 	                    break;
	 	                }
	 	            }
	 	        if (fbTest == 0) {
	 	            Toast.makeText(mContext, "Sorry! No Facebook application detected.", Toast.LENGTH_LONG).show();
	 	        }
	            } 
			
			@JavascriptInterface
			public void SaveSPfromHTML(String besediloX) 
			{
				// Saving and then reloading sends the page back the stored string, with the
				// privacy and network flags handled by LoadPreferences.
				SavePreferences("status", besediloX);
				LoadPreferences();	
			}	
			
			
			@JavascriptInterface
			public void runTheScript(final String mojaHtmlFunkcija) 
			{
				  // Lets page script schedule a call into itself on the UI thread, after the
				  // current bridge call returns.
				  runOnUiThread(new Runnable() {
					  public void run() {
                 webview.loadUrl("javascript:"+mojaHtmlFunkcija);
					  }
						});
			}
	}
}
