/*
 * Hosts one fragment chosen by the Globals.SHARED_INTENT_IDENTIFIER string extra: "1" adds a
 * ReportItemListActivity fragment to the container, and any other value closes the activity.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.citizenreporting.ReportItemListActivity;

public class ShellActivity extends ActionBarActivityExt {
	
	//Static item

	public static final String CITREP_FRAGMENT_ID ="1";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AndroidItems.getShellLayout());
		initItems(this,new Messenger(new IncomingHandler()));
		
		Intent intent = getIntent();
	    intent.getAction();
	    intent.getType();
	    String fragNum = intent.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER);
	    
	    
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		Fragment fragment = null;
		
		// Comparing from the constant's side makes a missing (null) extra a plain mismatch, so the
		// activity finishes instead of throwing; the return stops a null fragment from being
		// committed.
		if(CITREP_FRAGMENT_ID.equalsIgnoreCase(fragNum)){
			fragment = new ReportItemListActivity();
		}
		else{
			finish();
			return;
		}
		fragmentTransaction.add(AndroidItems.getFragmentContainer(), fragment);	
		fragmentTransaction.commit();
		
		
	}
	
}
