/*
 * Shows a web page in a WebView. The URL comes from the launching intent's shared extra, falls
 * back to the last loaded URL when that extra is empty, and the screen closes when no URL is
 * given. loadUrl rewrites the URL first: PDF links are routed through the Google Drive viewer and
 * the latitude and longitude placeholders are filled from the last known position. It then
 * configures the WebView and loads the page, and reloadActivityParam reuses this same path. Links
 * followed from the page stay inside the same WebView, and Back steps through its history before
 * leaving the screen.
 */
package com.mirotia.Activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.generic.AndroidItems;
import com.generic.Globals;

public class BaseWebview extends ActionBarActivityExt {
	WebView myWebView;
	
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler {
        @Override
        public void handleMessage(Message msg)
        {
        	Globals.logIt("WV  GETTING MSG FROM SERVICE",String.valueOf(msg.what));
        	switch (msg.what){
        	 
        	}
        	super.handleMessage(msg);
        }
	}
	
	@Override
	protected void reloadActivityParam(String param) {
			// Reload requests go through the same rewriting and WebView setup as the first load.
			loadUrl(param);
	}
	
	private void loadUrl(String urlToLoad) {
		
				// load PDFs with the Google Drive viewer
				if(urlToLoad.indexOf(".pdf") > -1) {
					urlToLoad = "http://drive.google.com/viewer?url=" + urlToLoad;
				}
				
				// if the current lat and long is blank, then default it to the US
			    String lat = Globals.LAST_LAT == 0 ? "39.029038" : String.valueOf(Globals.LAST_LAT);
			    String lng = Globals.LAST_LNG == 0 ? "-95.698763" : String.valueOf(Globals.LAST_LNG);
					
			    Globals.logIt("SVC", "LAT IS " + lat + " LNG IS " + lng);

			    // Every occurrence of each placeholder is replaced; "...?lat=[CURRENT_LATITUDE]"
			    // becomes "...?lat=39.029038" when there is no fix.
			    if(urlToLoad != null)
			    	urlToLoad = urlToLoad.replace("[CURRENT_LATITUDE]", lat).replace("[CURRENT_LONGITUDE]", lng);	
			    
			    Globals.logIt("SVC","URL:"+urlToLoad);
		
			    // The WebView is found and configured on each load, so onKeyDown sees null until
			    // the first load has run.
			    myWebView = (WebView) findViewById(AndroidItems.getMainWebview());
			    myWebView.setWebViewClient(new MyCustomWebViewClient());

			    myWebView.getSettings().setJavaScriptEnabled(true);
			    myWebView.getSettings().setDomStorageEnabled(true);
			    myWebView.getSettings().setBuiltInZoomControls(true);
			    myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			    
			    myWebView.getSettings().setLoadWithOverviewMode(true);
			    myWebView.getSettings().setUseWideViewPort(true);
			   
			    myWebView.loadUrl(urlToLoad);
	}
	

	private class MyCustomWebViewClient extends WebViewClient {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {

		            // Loading the link in this view and returning true keeps navigation inside
		            // this screen instead of handing the link to another app.
		            view.loadUrl(url);
		            return true;
			}

	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		

	    
	    setContentView(AndroidItems.getWebViewLayout());
		super.initItems(this, new Messenger(new IncomingHandler()));

		// get the url passed in
		String urlToLoad = "";
		// Extras are read only on a fresh start; on a restore urlToLoad stays "", which the branch
		// below replaces with the last URL.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		    	urlToLoad= null;
		    } 
		    else {
		    	urlToLoad = extras.getString(Globals.SHARED_INTENT_IDENTIFIER);
		    }
		}
		
		if(urlToLoad == null) {
			Globals.logIt("WEBVIEW", "NULL URL");
			finish();
		}
		else {
			
			// An empty URL reopens the last page, and whichever URL is chosen is saved globally so
			// a later empty request can reuse it.
			if(urlToLoad.equalsIgnoreCase("")) {
				urlToLoad = Globals.LAST_WEBVIEW_URL;
			}
			

			Globals.LAST_WEBVIEW_URL = urlToLoad;
			
			loadUrl(urlToLoad);
			
	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (myWebView != null) {

			// Back moves through page history while the WebView has any; otherwise the default
			// handling applies.
			if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
				myWebView.goBack();
	
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
