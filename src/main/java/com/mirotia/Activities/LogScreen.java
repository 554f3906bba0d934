package com.mirotia.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;

import java.sql.Timestamp;

public class LogScreen extends Activity{
	TextView logView;
	// How much of Globals.logBuffer the display already shows.
	int logShown = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(AndroidItems.getLogLayoutID());
		
		//DRAW FIRST DATA
		displayNewLogInfo();
		
		
		Button btnRefresh = (Button) findViewById(AndroidItems.getLogRefreshBtn());
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNewLogInfo();
				
				
			}
		});

		Button btnSendLogs = (Button) findViewById(AndroidItems.getLogFeedbackSendBtn());
		btnSendLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLogToServer();
				
			}
		});
		
		Button btnClearLogs = (Button) findViewById(AndroidItems.getLogClearLogBtn());
		btnClearLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLogs();
				
				
			}
		});
		TextView tview =(TextView) findViewById(AndroidItems.getLogTextArea());
		tview.setMovementMethod(new ScrollingMovementMethod());

	}
	
	//CHECK WHATS NEW AND SHOW IN OUR DISPLAY TEXTVIEW
	void displayNewLogInfo(){
		 // This assignment is the only place logView is set. clearLogs uses logView, so it depends on this
		 // method having run from onCreate first.
		 logView = (TextView) findViewById(AndroidItems.getLogTextArea());
			
			// With nothing new in the buffer: if logging is on and nothing is shown yet, a
			// placeholder appears. If logging is off, a notice replaces the text. Otherwise a
			// timestamped "no new messages" line is appended. What was logged since the last
			// display is appended to what is already shown.
			String newLog = Globals.logBuffer.substring(logShown);
			logShown = Globals.logBuffer.length();
			if(newLog.equalsIgnoreCase(""))
				if(Globals.DEBUG_SHOW  && logView.getText().toString().equalsIgnoreCase("")) 
					logView.setText("No debugging info has been logged, or it is disabled");
				else if (!Globals.DEBUG_SHOW)
					logView.setText("Logging is disabled");
				else
					logView.setText(logView.getText() + new Timestamp(System.currentTimeMillis()).toString() +  " : MANUAL REFRESH --- No New Messages At This Time\n\n");
			else{
				logView.setText(logView.getText() + newLog);
			}
			
			
			// Posted so it runs after layout, when getLayout() is set and counts the new lines.
			// For example, 1500px of text in a 600px view scrolls to 900. Text that fits scrolls
			// to 0.
			logView.post(new Runnable(){
	    	    @Override
	    	    public void run() {
	    	        int scrollAmount = logView.getLayout().getLineTop(logView.getLineCount()) - logView.getHeight();
	    	    		
	    	    	  	 //if there is no need to scroll, scrollAmount will be <=0
	    	        			if(scrollAmount>0)
	    	    	            logView.scrollTo(0, scrollAmount);
	    	        			else
	    	        				logView.scrollTo(0, 0);
	    	    	    }
	    	});
	}
	void clearLogs(){
		Globals.logBuffer = "";
		logShown = 0;
 		// Replaces the whole display instead of appending to it.
 		logView.setText(new Timestamp(System.currentTimeMillis()).toString() + "LOG CLEARED");
	}
	
	void sendLogToServer(){
		// The log goes out as a feedback comment; the outcome is added to the display.
		InitGT sc = new InitGT(this) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null && result.toString().equalsIgnoreCase("1"))
					logView.setText(logView.getText() + new Timestamp(System.currentTimeMillis()).toString() + " : LOG SENT\n\n");
				else
					logView.setText(logView.getText() + new Timestamp(System.currentTimeMillis()).toString() + " : LOG NOT SENT, please try again\n\n");
			}
		};
		sc.execute("sendComments", "DEBUG LOG", "", "", Globals.logBuffer);
	}
	
	
}
