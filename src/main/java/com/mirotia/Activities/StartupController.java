package com.mirotia.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.generic.Globals;
import com.mirotia.GeoTalkCommon.GlobalsBase;

//LAUNCHES THE CONFIGURED LAUNCH CLASS, FALLING BACK TO THE LOGIN SCREEN ON FAILURE
public class StartupController extends Activity {
	
	//#############################
	// LIFE CYCLE
	//#############################
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set global context at highest class!
		GlobalsBase.globalContext = this;
		// If launchClass is null, nothing starts. If starting it throws, InitLogin starts instead.
		// Either way this controller finishes and leaves the back stack.
		try{
		if(Globals.launchClass != null){
			Intent intent = new Intent(this, Globals.launchClass);
			startActivity(intent);
		}
		}
		catch(Exception e){
			Intent intent = new Intent(this, InitLogin.class);
			startActivity(intent);	
		}

		finish();
		
		
	}


}
