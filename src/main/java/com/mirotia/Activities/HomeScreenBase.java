/*
 * Base for home screens: onCreate inflates the home layout, hides the ticker web view, splits the
 * main column into fixed title and button rows, then calls the abstract buttonSetup so each
 * subclass wires its own buttons. loadUrl fills the ticker web view from a URL template and sends
 * clicked links to a separate BaseWebview screen. A "quit" value arriving through onNewIntent
 * sends the task to the back and exits. The options menu's quit item opens the quit dialog.
 */
package com.mirotia.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.generic.AndroidItems;
import com.generic.Globals;

public abstract class HomeScreenBase extends ActionBarActivityExt {

	//VARIABLES
	String notificationValue = "";
	WebView myWebView;
	
	
	//METHODS
	private void loadUrl(String urlToLoad){
		// The [CURRENT_LATITUDE] and [CURRENT_LONGITUDE] tokens are replaced with Globals.LAST_LAT
		// and LAST_LNG; a null URL skips the replacement and reaches loadUrl unchanged.
		String finalUrl = urlToLoad;
		
		if(urlToLoad != null){
			finalUrl = urlToLoad.replace("[CURRENT_LATITUDE]", String.valueOf(Globals.LAST_LAT));	
			finalUrl = finalUrl.replace("[CURRENT_LONGITUDE]", String.valueOf(Globals.LAST_LNG));
		}

		WebViewClient yourWebClient = new WebViewClient()
		{
		    @Override
		    // Open clicked links in a separate web view screen
		    public boolean shouldOverrideUrlLoading(WebView  view, String  url)
			{
		    	Globals.logIt("CLICKED OVER", "LINK " + url);
		    	Intent myIntent = new Intent(HomeScreenBase.this, BaseWebview.class);
		    	myIntent.putExtra(Globals.SHARED_INTENT_IDENTIFIER,url);
		    	startActivityForResult(myIntent,0); 
		    	// Returning true stops the ticker from navigating, so it stays on its own page
		    	// while the link opens in BaseWebview.
		    	return true;
			}
			@Override
			public void onLoadResource(WebView view, String url) {
			}
		};
		myWebView = (WebView) findViewById(AndroidItems.getHomeScreenTickerWebview());
		
		myWebView.setWebViewClient(yourWebClient);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.loadUrl(finalUrl);

		
		
		//ADJUST HEIGHT FOR SMALL DEVICE
		 Globals.logIt("SIZE","CHECK");
		// Screens narrower than 600dp get a ticker only 23dp tall; at density 2.0 the limit is
		// 1200px, so a 1080px-wide screen counts as small and the ticker becomes 46px high.
		float spixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, getResources().getDisplayMetrics());
		 Globals.logIt("SIZE","CHECK " + String.valueOf(spixels) + " AND " + String.valueOf(getResources().getDisplayMetrics().widthPixels));
		if (getResources().getDisplayMetrics().widthPixels < spixels)
		{
			 Globals.logIt("SIZE","IS SMALL");
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)pixels);
			myWebView.setLayoutParams(lp);
		}
	}
	
	//setup weights for static row heights
	private void homeSetup(){
		LinearLayout mainLl = (LinearLayout) findViewById(AndroidItems.getHomeMainLL());
		// With a weight sum of 20 and zero heights, the title row takes 4/20 (20%) and the button
		// row 16/20 (80%) of the column, whatever their content.
		mainLl.setWeightSum(20);
		LinearLayout llTitle = (LinearLayout) findViewById(AndroidItems.getHomeScreenTitleLinLay());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 4);
		llTitle.setLayoutParams(lp);
		LinearLayout llButtons = (LinearLayout) findViewById(AndroidItems.getHomeScreenButtonLL());
		LinearLayout.LayoutParams bLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 16);
		llButtons.setLayoutParams(bLP);
		
	}
	
	@Override
    public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
	  Globals.logIt("ON NEW INTENT", "RUN");
	  Bundle extras = null;
	  // The extra is held in this local, not in the notificationValue field, so the field keeps
	  // its value; an intent with no extras makes it null and nothing happens.
	  String notificationValue = "";
	  if(intent != null){
		  Globals.logIt("QC1", "FROM NOTIF");
		   extras = intent.getExtras(); 
		   if(extras == null) {
			   Globals.logIt("QC2", "FROM NOTIF");
		       notificationValue= null;
		   } else {
			   Globals.logIt("QC3", "FROM NOTIF");
		       notificationValue= extras.getString("notificationValue");
		   } 
	   }
	   
	   
	   if(notificationValue != null){
		   Globals.logIt("QC4", "FROM NOTIF");
		   // Only a "quit" value, in any letter case, acts: the task moves to the back before
		   // exitProgram runs.
		   if(notificationValue.equalsIgnoreCase("quit")){
			   moveTaskToBack(true);
			   Globals.logIt("QUIT", "FROM NOTIF");
			   exitProgram();
		   }
	   }
	   
	   
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	//#############################
	// LIFE CYCLE
	//#############################
	
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		
		Globals.logIt("LIFE CYCLE","CHILD STARTUPCONTROLLER1");
		
		super.onCreate(savedInstanceState);
		
		Globals.logIt("LIFE CYCLE","CHILD STARTUPCONTROLLER2");
		
		// requestWindowFeature has to come before setContentView, and here it applies only below
		// API level 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		

		
		 setContentView(AndroidItems.getHomeScreenLayoutId());
		// The ticker starts hidden; homeSetup needs the layout already set, and buttonSetup runs
		// last so subclasses find every view in place.
		findViewById(AndroidItems.getHomeScreenTickerWebview()).setVisibility(View.GONE);
		homeSetup();
		buttonSetup();

	}
	@SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		Globals.logIt("HOMEMENU ON CREATE MENU", "INSIDE");
       
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(AndroidItems.getMainMenuID(), menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{

		}
        return true;
    }
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean returnValue = false;
	        // The quit item is consumed here by opening the quit dialog; every other item goes to
	        // the superclass.
	        if (item.getItemId() == AndroidItems.getMainMenuQuitItemID()) {
	        	showQuitDialog();
	            returnValue = true;
	        }
	        else {
	            returnValue = super.onOptionsItemSelected(item);
	        }
	        return returnValue;
	    }	

	  // sets up the home screen buttons
	  public abstract void buttonSetup();
    
 	  //HANDLES MESSAGES BETWEEN ACTIVITY AND SERVICE
     class IncomingHandler extends ActionBarActivityExt.IncomingHandler
     {
     	 @Override
          public void handleMessage(Message msg) {
     		 
     		// Logs each message's what code and leaves the handling to the base handler.
     		Globals.logIt("HOME GETTING MSG FROM SERVICE", String.valueOf(msg.what));
     	 		super.handleMessage(msg);
           	
          }
      }
}
