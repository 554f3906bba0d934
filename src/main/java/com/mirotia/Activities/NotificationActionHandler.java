/*
 * Activity that turns a "quit" notification tap into a service shutdown. onCreate shows an exiting
 * layout, connects its IncomingHandler through initItems and checks the launching intent;
 * onNewIntent checks later intents the same way. A quit request sets lastWasQuit.
 * runInitialServiceCalls then sends SVC_CMD_BEGIN_SHUTDOWN and marks the activity as exiting, and
 * exitProgram runs only when the service answers UI_SERVICE_DYING while exiting.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.generic.AndroidItems;
import com.generic.Globals;

//HANDLES NOTIFICATION TAPS THAT ASK THE PROGRAM TO QUIT
public class NotificationActionHandler extends ActionBarActivityExt {

	//VARIABLES
	boolean lastWasQuit = false;
	
	
	//#############################
	// LIFE CYCLE
	//#############################
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AndroidItems.getExitingLayout());
	initItems(this,new Messenger(new IncomingHandler()));
        Globals.logIt("LIFE CYCLE", "MADE NOTIF HANDLER");
        checkIntent(getIntent());
        
    }
    @Override
    public void onNewIntent(Intent intent) {
  	  super.onNewIntent(intent);
  	Globals.logIt("LIFE CYCLE ON NEW INTENT NOTIFHANDLER", "RUN");
  	checkIntent(intent);
          
    }
    //#############################
    // OVERRIDEN METHODS
    //#############################
    
    //checks the intent and flags a quit if the notification asked for one
    @Override
    protected void checkIntent(Intent i){
    	Globals.logIt("LIFE CYCLE", "CHECK INTENT");
		String notificationValue = "";
    	if(i != null){
   		  Globals.logIt("QC1", "FROM NOTIF");
   		   Bundle extras = i.getExtras(); 
   		   if(extras == null) {
   			   Globals.logIt("QC2", "FROM NOTIF");
   		       notificationValue= null;
   		   } else {
   			   Globals.logIt("QC3", "FROM NOTIF");
   		       notificationValue= extras.getString("notificationValue");
   		   } 
   	   }
    	
    	   // A null intent leaves the value empty and missing extras make it null; in both cases
    	   // no quit is flagged, and only "quit", in any letter case, sets the flag.
    	   if(notificationValue != null){
    		   Globals.logIt("QC4", "FROM NOTIF");
    		   if(notificationValue.equalsIgnoreCase("quit")){
    			  
				Globals.logIt("LIFE CYCLE", "FROM NOTIF IN HANDLER");
    			  //build a quit intent for the launch class
				Globals.logIt("LIFE CYCLE", "SEND QUIT INTENT TO " + Globals.launchClass.toString());
				// The intent targets Globals.launchClass with the same "quit" extra that
				// HomeScreenBase.onNewIntent checks; with SINGLE_TOP, a running top instance would
				// receive it through onNewIntent.
				Intent qIntent = new Intent(this,Globals.launchClass);
			    qIntent.putExtra("notificationValue", "quit");
			    qIntent.setAction(Intent.ACTION_MAIN);
				qIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				qIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |  Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// Nothing in this class resets the flag, so once a quit is seen, every later
				// runInitialServiceCalls on this instance starts a shutdown.
				lastWasQuit = true;
				
    		   }else
    			   Globals.logIt("LIFE CYCLE", "DONT QUIT");
    	   }
    }
    
    
 
    
    @Override 
	public void runInitialServiceCalls(){
		super.runInitialServiceCalls();	
						
			//ONLY CALL QUIT IF WE WERE QUITTING
			if(lastWasQuit){
				sendMessageToService(Globals.SVC_CMD_BEGIN_SHUTDOWN);
				isExiting = true;
			}
    }
    
  	  //HANDLES MESSAGES BETWEEN ACTIVITY AND SERVICE
    class IncomingHandler extends ActionBarActivityExt.IncomingHandler
    {
	    @Override
	     public void handleMessage(Message msg) {
	    	// A null message makes the handler ask the service to reload the map; any code other
	    	// than UI_SERVICE_DYING goes to the base handler.
	    	if(msg != null){
	    		Globals.logIt("MAP GETTING MSG FROM SERVICE", String.valueOf(msg.what));
	    		

	
	    		switch(msg.what){
	    		//EXIT COMPLETE
	    		case Globals.UI_SERVICE_DYING:
	    			// isExiting guards exitProgram, so a service that dies without a quit request
	    			// does not close the program from here.
	    			if(isExiting)
	    				exitProgram();
	    			break;
		
	    		default:
	    			super.handleMessage(msg);
	    		}
	    	}else
	    		sendMessageToService(Globals.SVC_CMD_RELOAD_MAP_ADV);
	    		
	     }
	 }
}
