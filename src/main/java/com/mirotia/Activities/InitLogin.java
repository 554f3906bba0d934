/*
 * Runs the main playback control screen: it builds its views from a layout chosen in Globals,
 * wires the media buttons to send integer commands to a service, and applies the service's replies
 * to the screen. Button clicks set Globals.STS_USER_SUSPENDED and then call sendMessageToService.
 * Replies come back through IncomingHandler, which updates the status text, the enabled state of
 * the media buttons, the ad areas, the recently heard list and the master on/off radios. State is
 * shared through static Globals fields such as the focus flag, ad timing, CURRENT_RESP,
 * LAST_HEARD_ADVS and MASTER_SWITCH. onCreate must hand the handler's Messenger to initItems
 * before any reply can reach this screen.
 */
package com.mirotia.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mirotia.GeoTalkCommon.InitGT;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Relies on ActionBarActivityExt for initItems, sendMessageToService, checkIntent, hideSpinner,
 * showQuitDialog, actionBarSetup, startMapActivity and the optMenu field.
 */
public class InitLogin extends ActionBarActivityExt {
	
	ProgressDialog progressDialog = null;
	
	@Override
	  public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Globals.STS_ADSCREEN_HAS_FOCUS = hasFocus;
	}
	
	/**
	 * Looked up inside the try block in onCreate, so it can stay null; showAdView and onDestroy
	 * both check it before use.
	 */
	private AdView adView;
	
	/**
	 * Throttles ad loading by elapsed time. For example, if AD_LAST was 90 seconds ago and
	 * AD_MIN_REQ_TIME is 60, then 90 > 60 and an ad is requested. At exactly 60 seconds nothing is
	 * requested. AdMob must also be enabled and the window must have focus.
	 */
	protected void showAdView(){
		 int AdSeconds = Seconds.secondsBetween(new DateTime(Globals.AD_LAST), new DateTime(new Date())).getSeconds();
		 
		 if (AdSeconds > Globals.AD_MIN_REQ_TIME && Globals.AD_MOB_ENABLED && Globals.STS_ADSCREEN_HAS_FOCUS){
			 Globals.logIt("YES ADD ONE","REQUEST AD");
			 AdRequest adRequest = null;
			 
			 // The location is added only when one is known. Both branches register the emulator
			 // as a test device.
			 if (Globals.AD_LOCATION != null){
				 Globals.logIt("YES", "I ADDED A LOCATION");
				  adRequest = new AdRequest.Builder().setLocation(Globals.AD_LOCATION).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			 }else{
				  adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			 }
			 
			   if (adView != null && adRequest != null) {
				   Globals.logIt("ADLOAD", "IN TRY");
				   adView.loadAd(adRequest);
				   Globals.logIt("ADLOAD", "DONE");
			   }
			   else
			   {
				   Globals.logIt("ADLOAD", "WAS NULL");
			   }
			   // The timestamp is reset even when adView is null, so a missing view still uses up
			   // the throttle window.
			   Globals.AD_LAST = new Date();
		 }
		 
	}
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // sets the main viewing screen
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    // The layout comes from Globals, so every view id is fetched through AndroidItems getters.
    // Many lookups below are null-checked because a given layout may lack them.
    setContentView(Globals.homeLayout);
    
    // When this class is the launch class, the action bar shows an initializing title and
    // initItems gets the extra true flag. In both cases the Messenger wraps IncomingHandler so
    // service replies arrive in handleMessage.
    if (this.getClass().equals(Globals.launchClass)){
    	getSupportActionBar().setTitle("Initializing Menu...");
    	super.initItems(InitLogin.this, new Messenger(new IncomingHandler()), true);
    }else{
    	super.initItems(InitLogin.this, new Messenger(new IncomingHandler()));
    }
    
    // Handles the launching intent; onNewIntent does the same for intents delivered later.
    checkIntent(this.getIntent());
    
    if (findViewById(AndroidItems.getScrollViewExtrasLayout()) != null){
    	// A weight of 1 lets the extras scroll view fill the remaining space in debug mode; a
    	// weight of 0 keeps it at its content height.
    	if (Globals.DEBUG_SHOW){
    		 ((ScrollView)findViewById(AndroidItems.getScrollViewExtrasLayout())).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		 }else{
			 ((ScrollView)findViewById(AndroidItems.getScrollViewExtrasLayout())).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		 }

    }
	
	// Each row that exists in the layout gets its background from the color resource named
	// advPlaybackRowColor, and rows that are absent are skipped.
	if (findViewById(AndroidItems.getMainRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getMainRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	if (findViewById(AndroidItems.getAdvControlsRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getAdvControlsRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	if (findViewById(AndroidItems.getAdvHorizControlsRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getAdvHorizControlsRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	if (findViewById(AndroidItems.getCurStatusRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getCurStatusRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	if (findViewById(AndroidItems.getDetailsRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getDetailsRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	if (findViewById(AndroidItems.getDirectionsRowLayoutID()) != null){
		LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getDirectionsRowLayoutID());
		Globals.setItemBackgroundToColorRes("advPlaybackRowColor", ll, this);
	}
	
	
	
	// Keeps the soft keyboard hidden when this screen opens.
	getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	

	
	
	if (findViewById(AndroidItems.getMainAdvTitleID()) != null){
		TextView title = (TextView)findViewById(AndroidItems.getMainAdvTitleID());
		
		// getIdentifier returns 0 when the package has no color of that name. In that case the
		// title keeps its color and the three labels are not turned white.
		int rowColorId = this.getResources().getIdentifier("advPlaybackRowColor", "color", this.getPackageName());
		if (rowColorId != 0){
		
			title.setTextColor(getResources().getColor(rowColorId));
			((TextView)findViewById(AndroidItems.getMainSwitchLblID())).setTextColor(Color.WHITE);
			((TextView)findViewById(AndroidItems.getMainSwitchDescID())).setTextColor(Color.WHITE);
			((TextView)findViewById(AndroidItems.getAdvCtrlsLblID())).setTextColor(Color.WHITE);
		}
	}
	
	
	// The five media buttons are not null-checked, so the layout must contain them. Play, skip and
	// restart clear the suspended flag, while pause and stop set it, each before sending its
	// command code.
	ImageButton playButton = (ImageButton)findViewById(AndroidItems.getMainPlayIBID());
	playButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 Globals.STS_USER_SUSPENDED = false;
	      sendMessageToService(100);
	     }
	 });
	
	
	ImageButton pauseButton = (ImageButton)findViewById(AndroidItems.getMainPauseIBID());
	pauseButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 Globals.STS_USER_SUSPENDED = true;
	      sendMessageToService(130);
	     }
	 });
	
	
	
	ImageButton stopButton = (ImageButton)findViewById(AndroidItems.getMainStopIBID());
	stopButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 Globals.STS_USER_SUSPENDED = true;
	      sendMessageToService(110);
	     }
	 });
	
	
	ImageButton skipButton = (ImageButton)findViewById(AndroidItems.getMainSkipIBID());
	skipButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 Globals.STS_USER_SUSPENDED = false;
	      sendMessageToService(140);
	     }
	 });
	
	
	ImageButton refreshButton = (ImageButton)findViewById(AndroidItems.getMainRestartIBID());
	refreshButton.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 Globals.STS_USER_SUSPENDED = false;
	      sendMessageToService(150);
	     }
	 });
	

	// The drive-mode directions row is forced visible only when the feature is on and the row
	// exists; otherwise it keeps its layout visibility.
	if (Globals.usesDirectionsOnDrivMode && findViewById(AndroidItems.getDrivModeDirLL()) != null){
		(findViewById(AndroidItems.getDrivModeDirLL())).setVisibility(View.VISIBLE);
	}
	
	
	final Button directionsButton = (Button)findViewById(AndroidItems.getMainDirectionsBtnID());
	
	// If the Maps app is installed, directions open as a dialog fragment tagged "dialog". If not,
	// the store page opens through the market scheme, falling back to the web store URL when
	// nothing handles that scheme.
	if (findViewById(AndroidItems.getMainDirectionsBtnID()) != null){
		directionsButton.setOnClickListener(new View.OnClickListener() {  
	         public void onClick(View v)
	         {
	        	 
	    		if (Globals.appInstalledOrNot(Globals.GOOGLE_MAPS_PKG_ID, InitLogin.this)){
	    			
    				FragmentManager fm = getSupportFragmentManager();
    				FragmentTransaction ft = fm.beginTransaction();
    				GDirectionsFragment directionsFrag = GDirectionsFragment.newInstance(12);
    				directionsFrag.show(ft, "dialog");
    				
	    			
	    		} else {
	    		    //no google maps product installed
	    			try {
  					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
  					} catch (ActivityNotFoundException anfe) {
  					    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
  					}
	    			
	    		}    		    
	         }
	     });
	}
	
	
	
	Button btnAdvMap = (Button)findViewById(AndroidItems.getMainAdvMapBtnID());
	// Visibility follows MAIN_MAP_BTN_VISIBLE, but the listener is attached either way.
	btnAdvMap.setVisibility((Globals.MAIN_MAP_BTN_VISIBLE) ? View.VISIBLE : View.GONE);
	btnAdvMap.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 startMapActivity();
	     }
	 });
	
	Button btnLog = (Button)findViewById(AndroidItems.getMainLogBtn());
	// The log viewer button is shown only in debug mode.
	btnLog.setVisibility((Globals.DEBUG_SHOW) ? View.VISIBLE : View.GONE);
	btnLog.setOnClickListener(new View.OnClickListener() {  
	     public void onClick(View v)
	     {
	    	 startLogViewActivity();
	     }
	 });
	
	ImageButton btnRemLaunch = (ImageButton)findViewById(AndroidItems.getMainRemoteLaunchButton());
	// The remote launch button is shown only when a package name is configured. A click launches
	// that package if it is installed, or opens its store page in a new task.
	btnRemLaunch.setVisibility((!Globals.REMOTE_LAUNCH_PKG.equalsIgnoreCase("")) ? View.VISIBLE : View.GONE);
	btnRemLaunch.setOnClickListener(new View.OnClickListener() {  
		
		
	     public void onClick(View v)
	     {
	    	 
	    		 Globals.logIt("LAUNCHING", "PKG: "+Globals.REMOTE_LAUNCH_PKG);
	    		 
	    		 if (Globals.appInstalledOrNot(Globals.REMOTE_LAUNCH_PKG, getApplicationContext())){
	    			  Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage (Globals.REMOTE_LAUNCH_PKG); 
	    			  startActivityForResult(LaunchIntent, 0);
	    			}else{
	    				
	    				// not installed, open its store page
	    				final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
	    				notificationIntent.setData(Uri.parse("market://details?id=" + Globals.REMOTE_LAUNCH_PKG));
	    				
	    	    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	    		startActivityForResult(notificationIntent, 0);
	    	    		
	    			}
	    		 

	     }
	 });
	
	
	
		
	// Any exception here is swallowed, leaving adView as whatever was assigned before the failure.
	// MobileAds is initialized with the application context and the configured id.
	try{
		adView = (AdView) this.findViewById(AndroidItems.getAdView());
		
		
		LinearLayout layout = (LinearLayout) findViewById(AndroidItems.getMainLLGoogleAdSpaceID());
		  
		  MobileAds.initialize(getApplicationContext(), Globals.AD_CODE_ID);

}catch (Exception e){
	
}
	
	
	

  }
  
  
  @Override
  public void onNewIntent(Intent intent) {
	   // Repeats the intent handling that onCreate applies to the first intent, for each intent
	   // delivered to this existing instance.
	   super.onNewIntent(intent);
	   Globals.logIt("LIFE CYCLE ON NEW INTENT", "RUN");
	   checkIntent(intent);
  }
  
  /**
   * Opens LogScreen with request code 0.
   */
  private void startLogViewActivity(){
	  Intent myIntent = new Intent(this, LogScreen.class);
	  startActivityForResult(myIntent, 0);

  }
  
  
  /**
   * Acts only when the checked radio disagrees with Globals.MASTER_SWITCH. If On is checked while
   * the switch is 0, it sends the on command and stores autoplay 1. If Off is checked while the
   * switch is 1, it sends the off command and stores 0. Any other combination does nothing, so
   * clicking an already matching radio sends nothing. MASTER_SWITCH itself is not changed here.
   */
  public void onRadioButtonClicked(View v) {
	    // Is the button now checked?
	    RadioButton rbOn = (RadioButton) findViewById(AndroidItems.getMainMasterOnRBID());
	    RadioButton rbOff = (RadioButton) findViewById(AndroidItems.getMainMasterOffRBID());
	    
	    Globals.logIt("MASTER IS", "VAL:"+String.valueOf(Globals.MASTER_SWITCH));
	    
	    
	    if (rbOn.isChecked() && Globals.MASTER_SWITCH == 0){
	    	Globals.logIt("MASTER ON", "SEND TO SVC");
	    	sendMessageToService(Globals.SVC_MASTER_SWITCH_ON);
	  	    SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
	  	    SharedPreferences.Editor editor = settings.edit();
	  	    // commit writes the preference synchronously before returning.
	  	    editor.putInt(Globals.PREF_LBL_AUTOPLAY, 1); 
	  	
	  	    // Commit the edits!
	  	    editor.commit();
	    }else if (rbOff.isChecked() && Globals.MASTER_SWITCH == 1){
	    	Globals.logIt("MASTER OFF", "SEND TO SVC");
	    	sendMessageToService(Globals.SVC_MASTER_SWITCH_OFF);
	  	    SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
	  	    SharedPreferences.Editor editor = settings.edit();
	  	    editor.putInt(Globals.PREF_LBL_AUTOPLAY, 0); 
	  	
	  	    // Commit the edits!
	  	    editor.commit();
	    }
	  }
  
  


  
	/**
	 * Handles service replies on the screen's side; codes not matched below fall through to the
	 * parent handler.
	 */
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler{
		@Override
		public void handleMessage(Message msg) {
		
			if (msg != null){
				
				Globals.logIt("LOCAL GETTING MSG FROM SERVICE", String.valueOf(msg.what));
				// Runs before the switch, so every incoming message refreshes the details panel's
				// visibility from DISPLAY_DETAILED_INFO.
				checkDisplayOptionValues();
				switch(msg.what){
				
				case Globals.UI_SET_STATUS:
					String statusText = msg.getData().getString("statusBundle"); // This came from the service as a bundle of type string


					TextView tvStatus = (TextView)findViewById(AndroidItems.getMainStatusTextLblID());
					// An empty status string is shown as N/A.
					tvStatus.setText((statusText.equalsIgnoreCase("") ? "N/A" : statusText));
					
					break;
					
				// Makes three visibility decisions: the AdMob space is shown and an ad requested
				// only when AdMob is enabled, the sponsor image follows the sponsor flag, and the
				// outer ad container is shown if either is on. For example, with AdMob off and
				// sponsor on, the AdMob space is GONE, the image VISIBLE and the container
				// VISIBLE.
				case Globals.UI_SET_AD_IMG:
					// running the ad view check function
					if (findViewById(AndroidItems.getMainLLGoogleAdSpaceID()) != null){
						if (Globals.AD_MOB_ENABLED){
							showAdView();
							((LinearLayout)findViewById(AndroidItems.getMainLLGoogleAdSpaceID())).setVisibility(View.VISIBLE);
						}else{
							((LinearLayout)findViewById(AndroidItems.getMainLLGoogleAdSpaceID())).setVisibility(View.GONE);
						}
						
						
					}
					
					if (!Globals.AD_SPONSOR_ENABLED){
						((ImageView)findViewById(AndroidItems.getMainAdSpaceID())).setVisibility(View.GONE);
					}else{
						((ImageView)findViewById(AndroidItems.getMainAdSpaceID())).setVisibility(View.VISIBLE);
					}
					
					if (Globals.AD_MOB_ENABLED || Globals.AD_SPONSOR_ENABLED){
						((LinearLayout)findViewById(AndroidItems.getMainLLAdSpaceID())).setVisibility(View.VISIBLE);
					}else{
						((LinearLayout)findViewById(AndroidItems.getMainLLAdSpaceID())).setVisibility(View.GONE);
					}
					
					
					
					if (findViewById(AndroidItems.getMainLLAdSpaceID()) != null){
						
					}
				
					
					String adImgUrl = msg.getData().getString("uiAdBundle"); // This came from the service as a bundle of type string
					
					Globals.logIt("AD PAYLOAD:", "IS:"+adImgUrl);
					
					// The sponsor image is loaded only when sponsor ads are enabled and the bundle
					// carries a non-empty URL.
					if (adImgUrl != null && Globals.AD_SPONSOR_ENABLED){

						if (!(adImgUrl.equalsIgnoreCase(""))){
							
							try{
				
								final ImageView botAdView = ((ImageView)findViewById(AndroidItems.getMainAdSpaceID()));
								
								// A click URL is attached only when CURRENT_RESP has a non-empty
								// one.
								boolean addURL = false;
								
								try{
								if (Globals.CURRENT_RESP != null && (!Globals.CURRENT_RESP.getAdImgClickUrl().equalsIgnoreCase(""))){
									addURL = true;
								}
								Globals.logIt("URL IS", "VALUE: "+(addURL ? Globals.CURRENT_RESP.getAdImgClickUrl() : ""));
							if (addURL){
								Globals.logIt("URL", "YUP");
								botAdView.setOnClickListener(new View.OnClickListener() {  
									
									
								
								     public void onClick(View v)
								     {
								    	 
								    		// The URL is read from CURRENT_RESP at click time
								    		// rather than captured now, so a later change to
								    		// CURRENT_RESP changes what opens.
								    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.CURRENT_RESP.getAdImgClickUrl()));
								    		startActivity(browserIntent);
								    			    
								     }
								 });
								}
							else
								{
									Globals.logIt("URL", "NOPE");
										// Installs an empty listener so a click URL from an
										// earlier ad does not stay attached to the image.
										botAdView.setOnClickListener(new View.OnClickListener() {  
											public void onClick(View v)
									     {
									    
									     }
								
								 });
								}	
								}catch (Exception e){}
							
							 // Fetches the image asynchronously with the "getAdImg" command.
							 // onPostExecute sets the bitmap only on a non-null result and
							 // otherwise just logs.
							 InitGT sc = new InitGT(InitLogin.this){
						          @Override
						          protected void onPostExecute(Object result){
						                super.onPostExecute(result);
						                if (result != null){
						                    botAdView.setImageBitmap((Bitmap) result);
						                }else{
						                    Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
						                }
						          }
			 				 };	
			 				 
							sc.execute("getAdImg", adImgUrl);
							
							}catch (Exception e){
								Globals.logIt("UI", "Ad image could not be loaded");
							}
						}
					}
					
				break;
					
					
				case Globals.UI_SET_MEDIA_CONTROLS:
					// The boolean array is read by index as play, pause, stop, skip and restart.
					boolean vals[] = msg.getData().getBooleanArray("uiMediaControlsSet"); // This came from the service as a bundle of type boolean array
					setMediaControlsEnabled(vals);

				break;
				
				case 1111:
					
					// A null file name is treated as empty, and "-1" is shown as N/A.
					String curFileName = msg.getData().getString("uiCurrFilePlaying"); // This came from the service as a bundle of type string
					if (curFileName == null) curFileName = "";
					TextView tvCurFile = (TextView)findViewById(AndroidItems.getMainCurrentAdvLblID());
					tvCurFile.setText((curFileName.equalsIgnoreCase("-1") ? "N/A" : curFileName));
					
					// Hides the menu spinner from Froyo on, and any exception is ignored.
					try{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							hideSpinner(optMenu);
						}
					}catch (Exception e){}
					
					
					// The last slot of LAST_HEARD_ADVS is passed over, and entries from length-2
					// down to 0 are listed newest first. The list is rebuilt only when the
					// second-to-last slot is filled. For example, with length 3, index 1 becomes
					// "Previous Advisory" and index 0 "Two Advisories Ago". Entries with file type
					// "4" get no row.
					if (Globals.LAST_HEARD_ADVS.length > 1 && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length-2] != null){
					
						((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).removeAllViews(); 
						
						try{
							
							for (int g = Globals.LAST_HEARD_ADVS.length-2 ; g > -1; g--){
								if (Globals.LAST_HEARD_ADVS[g] != null){
									if (!Globals.LAST_HEARD_ADVS[g].getFileType().equalsIgnoreCase("4")){
										
										TextView tv = new TextView(InitLogin.this);
										tv.setTextSize(14);
										tv.setGravity(Gravity.CENTER_HORIZONTAL);
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											
										params.setMargins(15, 15, 0, 15);
										tv.setLayoutParams(params);
										
										if (g == Globals.LAST_HEARD_ADVS.length-2){
											tv.setText("Previous Advisory - "+Globals.LAST_HEARD_ADVS[g].getFileName());
										}
										if (g == Globals.LAST_HEARD_ADVS.length-3){
											tv.setText("Two Advisories Ago - "+Globals.LAST_HEARD_ADVS[g].getFileName());
										}
										// The tag stores the array index, so the click handler can
										// find the entry again in LAST_HEARD_ADVS when clicked.
										tv.setTag(g);
										((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).addView(tv);
										
										tv.setOnClickListener(new View.OnClickListener() {  
										     public void onClick(View v)
										     {
										    	 Globals.logIt("CLICKED", "THE TEXT");
										    	 Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Integer.parseInt(v.getTag().toString())];  
										    	 
										    	 sendMessageToService(Globals.SVC_CMD_PLAY_NOW);
										    	 
										     }
										 });
										
									}
									

								}

							}
						
					
						
						}catch (Exception e){
							
						} 
						
					}
					
					
					// Current file type "4" or "5" disables the history rows; any other non-null
					// type enables them.
					if (Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getFileType() != null){
						if (Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("4") || Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("5")){
							Globals.logIt("DISABLE", "HIST LINKS");
							disableHistoryLinks();
							
						}else{
							Globals.logIt("ENABLE", "HIST LINKS");
							enableHistoryLinks();	
						}	
					}
					
				break;
					

				
				case Globals.UI_MASTER_STATUS:
					
					RadioButton rbOn = (RadioButton) findViewById(AndroidItems.getMainMasterOnRBID());
				    RadioButton rbOff = (RadioButton) findViewById(AndroidItems.getMainMasterOffRBID());
					
					Globals.logIt("MASTER SWITCH IS",  msg.getData().getString("masterStatusBundle"));
					// Each radio is checked only when the bundle value is "1" or "0" respectively.
					rbOn.setChecked((msg.getData().getString("masterStatusBundle").equalsIgnoreCase("1")) ? true : false);
					rbOff.setChecked((msg.getData().getString("masterStatusBundle").equalsIgnoreCase("0")) ? true : false);
					
					// turns the master switch on while it is off
					if (Globals.MASTER_SWITCH == 0){
						Globals.logIt("MASTER CHECK", "TURN IT ON");
						((RadioButton)findViewById(AndroidItems.getMainMasterOnRBID())).performClick();
					}
					
					
				break;
				default:
					super.handleMessage(msg);
				break;
				}
			}
		}
		
		
		/**
		 * Each index sits in its own try block, so a short array or a missing button skips only
		 * that control. For example, an array of length 2 updates play and pause and leaves the
		 * other three unchanged; a null array changes nothing. Disabled buttons are also made
		 * unclickable and dimmed with alpha 50.
		 */
		private void setMediaControlsEnabled(boolean... vals){
			try{
				boolean playVal = vals[0];
				ImageButton playButton = (ImageButton)findViewById(AndroidItems.getMainPlayIBID());
				playButton.setClickable(playVal);
						
				if (!playVal){
					playButton.setAlpha(50);
				}else{
					playButton.setAlpha(500);
				}
			}catch (Exception e){
				
			}
			try{
				boolean pauseVal = vals[1];
				ImageButton pauseButton = (ImageButton)findViewById(AndroidItems.getMainPauseIBID());
				pauseButton.setClickable(pauseVal);
				
				
				
				if (!pauseVal){
					pauseButton.setAlpha(50);
				}else{
					pauseButton.setAlpha(500);
				}
			}catch (Exception e){
				
			}
			
			try{
				boolean stopVal = vals[2];
				ImageButton stopButton = (ImageButton)findViewById(AndroidItems.getMainStopIBID());
				stopButton.setClickable(stopVal);
			
			
				if (!stopVal){
					stopButton.setAlpha(50);
				}else{
					stopButton.setAlpha(500);
				}
			}catch (Exception e){
				
			}
			
			
			try{
				boolean nextVal = vals[3];
				ImageButton skipButton = (ImageButton)findViewById(AndroidItems.getMainSkipIBID());
				skipButton.setClickable(nextVal);
				if (!nextVal){
					skipButton.setAlpha(50);
				}else{
					skipButton.setAlpha(500);
				}
			}catch (Exception e){
				
			}
			
			
			try{
				boolean refreshVal = vals[4];
				ImageButton refreshButton = (ImageButton)findViewById(AndroidItems.getMainRestartIBID());
				refreshButton.setClickable(refreshVal);
				if (!refreshVal){
					refreshButton.setAlpha(50);
				}else{
					refreshButton.setAlpha(500);
				}
			}catch (Exception e){
				
			}
		}
		
			
	}
	
	
	@Override
	protected void checkDisplayOptionValues(){

		// A value of "0" hides the details panel; any other value shows it.
		if (Globals.DISPLAY_DETAILED_INFO.equalsIgnoreCase("0")){
			findViewById(AndroidItems.getMainDetailsLinLayID()).setVisibility(View.GONE);
			
			
		}else{
			findViewById(AndroidItems.getMainDetailsLinLayID()).setVisibility(View.VISIBLE);
			
			
			
			}
			

		}
  
	@Override
	public void onDestroy() {
	  // Destroy the AdView.
		Globals.logIt("ACTIVITY", "DESTROYING THE ACTIVITY");

	  // Releases the AdView before the activity itself is torn down.
	  if (adView != null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	}
  
  @SuppressLint("NewApi")
  @Override 
  // Builds the options menu here only when this is the launch class
  public boolean onCreateOptionsMenu(Menu menu) { 
	  
	  // Only the launch class inflates the main menu and stores it in optMenu for later spinner
	  // hiding; other subclasses defer to the parent.
	  if (!Globals.launchClass.equals(InitLogin.class)){
		  
		  return super.onCreateOptionsMenu(menu);
	  }else{
  
    optMenu = menu;
    Globals.logIt("ON CREATE MENU", "INSIDE");
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(AndroidItems.getMainMenuID(), menu);
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   
    }

    
    return true; 
	  }
  }
  
  @SuppressLint("NewApi")
@Override
  public boolean onPrepareOptionsMenu (Menu menu) {
	  
	  Globals.logIt("ON PREP MENU", "INSIDE");
	  
	// The first item is enabled only when there are states in the list and the menu has items.
	// Returning true keeps the menu displayable either way.
	if (Globals.STATES_LIST.length > 0 && menu.size() > 0){
		
	    menu.getItem(0).setEnabled(true);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    	hideSpinner(menu);
	    }
	}
     
	    return true;
	}
  @Override public void onOptionsMenuClosed(Menu menu) {
  }
  @Override public boolean onOptionsItemSelected(MenuItem item) {
	  // The quit item shows the quit dialog, and every other item goes to the parent.
	  if (item.getItemId() == AndroidItems.getMainMenuQuitItemID()) {
		  showQuitDialog();
      return true;
    }
	  else {
		
	    return super.onOptionsItemSelected(item);
	  }
  }
  

  
  
/**
 * Replaces each history row's listener with a no-op and recolors its text. The cast assumes every
 * child is a TextView, as built in the 1111 branch.
 */
private void disableHistoryLinks(){ 
	  
	  Globals.logIt("DISABLING", "HIST FUNCTION");
	  	for (int f = 0; f < ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildCount(); f++){
		  Globals.logIt("DISABLING", "CHILD #"+String.valueOf(f));
		  ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(f).setOnClickListener(new View.OnClickListener() {  
		     public void onClick(View v)
		     {
		    	
		     }
		 });
		  ((TextView)((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(f)).setTextColor(Color.parseColor("#5C5C5C"));
	 }
  }
  
  /**
   * Restores each row's play-now listener, which looks up LAST_HEARD_ADVS by the stored tag index,
   * and sets the text to white.
   */
  private void enableHistoryLinks(){
	  
	  Globals.logIt("ENABLING", "HIST FUNCTION");
	  for (int f = 0; f < ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildCount(); f++){
		  ((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(f).setOnClickListener(new View.OnClickListener() {  
			     public void onClick(View v)
			     {
			    	 Globals.logIt("CLICKED2", "THE TEXT2");
			    	 Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Integer.parseInt(v.getTag().toString())];  
			    	 
			    	 sendMessageToService(Globals.SVC_CMD_PLAY_NOW);
			     }
			 });
			  ((TextView)((LinearLayout)findViewById(AndroidItems.getLastHeardLayoutID())).getChildAt(f)).setTextColor(Color.parseColor("#FFFFFF"));
		 }
  }
  
  private void actionBarUpdate(){
		actionBarSetup(InitLogin.this);
  }
 
}
