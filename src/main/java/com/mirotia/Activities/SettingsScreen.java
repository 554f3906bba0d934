/*
 * Shows and stores the app's settings: checkboxes, spinners and buttons on one screen are bound to
 * SharedPreferences under Globals.PREFS_NAME and to shared static fields in Globals. onCreate must
 * set the layout first, then wire each view found through AndroidItems ids, attach the checkbox
 * listeners, and only afterwards restore the stored checkbox states, so a restored state that
 * differs from the layout's runs the same listener code a user tap would. Spinners show labels;
 * TIMEOUT_MAPPING and RADIUS_MAPPING turn a label into the stored value, reverseLookup turns a
 * stored value back into a label, and saveSettings writes every spinner back and reloads Globals.
 */
package com.mirotia.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.NotificationHandler;
import com.mirotia.Helpers.Popup;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Builds on ActionBarActivityExt, whose initItems, doUnbindService and IncomingHandler this screen
 * calls or extends.
 */
public class SettingsScreen extends ActionBarActivityExt{
	private NotificationHandler nh;
	
	/**
	 * Dialog kinds passed to Globals.showMsgDialog in place of Popup.DIALOG_REGULAR; with them the
	 * title and message are passed empty and the kind alone selects the dialog.
	 */
	final int DIALOG_MULTIPLE_CHOICE_STATES = 1;
	final int DIALOG_MULTIPLE_CHOICE_ADVTYPES = 2;
	final int DIALOG_ADV_TYPE_DESC = 3;
	final int DIALOG_SPEED_HELP = 4;

	@Override
	public void onDestroy() {
		// Releases the base class's service binding before the activity is torn down.
		doUnbindService();
		Globals.logIt("ACTIVITY", "DESTROYING THE ACTIVITY SETTINGS");
		super.onDestroy();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Globals.logIt("LIFE CYCLE", "PAUSE AND UNBIND SERVICE FOR " + this.getClass().toString());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the base initialisation on each resume without a Messenger, whereas onCreate
		// passes one wrapping IncomingHandler.
		super.initItems(this, null);
	}

	/**
	 * Read only by the spinners' onNothingSelected handlers, which save only while this is false.
	 */
	private boolean initSpinners = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before any findViewById call below, or every lookup would return null.
		setContentView(Globals.settingsLayout);
		
		// Hands the base class a Messenger around IncomingHandler, so messages sent back to this
		// screen arrive in the handleMessage below.
		super.initItems(this, new Messenger(new IncomingHandler()));
		
		Globals.logIt("SETTINGS", "IN ONCREATE1");
		
		// The route title and route row appear only when manual routes are on; otherwise they are
		// GONE and take no space.
		if(Globals.useManualRoutes)
		{
			this.findViewById(AndroidItems.getSettingsRouteDirectionsTitle()).setVisibility(View.VISIBLE);
			this.findViewById(AndroidItems.getSettingsRouteDirectionsLL()).setVisibility(View.VISIBLE);
		}
		else
		{
			this.findViewById(AndroidItems.getSettingsRouteDirectionsTitle()).setVisibility(View.GONE);
			this.findViewById(AndroidItems.getSettingsRouteDirectionsLL()).setVisibility(View.GONE);
		}
		
		/*** MILES SPINNER BUTTON **/
		if ( this.findViewById(AndroidItems.getBtnMilesScroller()) != null) {			
			// This row button is optional per layout; a tap forwards performClick to the
			// inter-road spinner, opening its dropdown so the whole row acts as the picker.
			Button mileSpinOpener = ((Button)findViewById(AndroidItems.getBtnMilesScroller()));
			Globals.setItemBackgroundToColorRes("settingsRowColor",mileSpinOpener,SettingsScreen.this);
			mileSpinOpener.setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							((Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner())).performClick();
							
						}
						
					});

		}
		/** END MILES SPINNER BUTTON */
		
		/** TIMEOUT SPINNER BUTTON **/
		if ( this.findViewById(AndroidItems.getBtnTimeoutScroller()) != null) {
			// Same pattern as the miles row: a tap opens the advisory replay (timeout) spinner,
			// whose selection listener later calls saveSettings.
			final Button spinTimeout = ((Button)findViewById(AndroidItems.getBtnTimeoutScroller()));
			Globals.setItemBackgroundToColorRes("settingsRowColor",spinTimeout,SettingsScreen.this);
			spinTimeout.setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							((Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner())).performClick();
						}
						
					});
		}
		/** END TIMEOUT SPINNER BUTTON */
		
		Globals.logIt("SETTINGS", "IN ONCREATE 80");
		
		Button advTypeDesc = (Button)findViewById(AndroidItems.getSettingsAdvTypeInfoButtonID());
		// The info button shows only when the flag is on and the description text is non-empty;
		// either condition failing hides it.
		if(Globals.ADV_TYPES_DESC_VISIBLE)
		{
			if(Globals.ADV_TYPES_DESC.equalsIgnoreCase(""))
			{
				advTypeDesc.setVisibility(View.GONE);
			}
			else
			{
				advTypeDesc.setVisibility(View.VISIBLE);				
			}			
		}
		else
		{
			advTypeDesc.setVisibility(View.GONE);
		}

		advTypeDesc.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Globals.showMsgDialog("Advisory Type Info", Globals.ADV_TYPES_DESC, SettingsScreen.this,Popup.DIALOG_REGULAR);
						
					}
		});
		
		
		// Built with the application context and Globals.launchClass; the notification checkbox
		// uses it to add or remove the ongoing notification.
		nh = new NotificationHandler(getApplicationContext(),Globals.launchClass);
		
		Globals.logIt("SETTINGS", "IN ONCREATE 81");

		final Button btnAddRoute = (Button)findViewById(AndroidItems.getSettingsAddRouteBtn());
		if(btnAddRoute != null)
		{
			btnAddRoute.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					    
					// The argument 12 is passed through unchanged; the fragment is shown as a
					// dialog under the tag "dialog".
					GDirectionsFragment newFragment = GDirectionsFragment.newInstance(12);
				    
				    newFragment.show(ft, "dialog");
				}
			});
		}

		final Button btnViewRoute = (Button)findViewById(AndroidItems.getSettingsViewRouteBtn());
		if(btnViewRoute != null)
		{
			btnViewRoute.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Equal begin and end strings count as no route; after a clear both hold "No
					// Route Selected.", so this branch is taken.
					if(Globals.GMAP_ROUTE_BEGIN.equalsIgnoreCase(Globals.GMAP_ROUTE_END))
					{
						Globals.showMsgDialog("Saved Route Info", "No route selected or invalid route.",SettingsScreen.this,Popup.DIALOG_REGULAR);
					}
					else
					{
						Globals.showMsgDialog("Saved Route Info", Globals.GMAP_ROUTE_BEGIN + " to " + Globals.GMAP_ROUTE_END,SettingsScreen.this,Popup.DIALOG_REGULAR);
					}
				}
			});
		}

		final Button btnRouteDir = (Button)findViewById(AndroidItems.getSettingsRouteDirectionsBtn());
		if(btnRouteDir != null)
		{
			btnRouteDir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if(Globals.GMAP_ROUTE_BEGIN.equalsIgnoreCase(Globals.GMAP_ROUTE_END))
					{
						Globals.showMsgDialog("Error", "No route has been selected, please set a route before getting directions.",SettingsScreen.this,Popup.DIALOG_REGULAR);						
					}
					else
					{
						// The second argument is true only when the saved begin point is the
						// string "-1".
						GDirectionsFragment.launchGoogleMapsDirections(SettingsScreen.this,Globals.GMAP_ROUTE_BEGIN.equalsIgnoreCase("-1"));						
					}
					
				}
			});
		}

		final Button btnClearRoute = (Button)findViewById(AndroidItems.getSettingsClearRouteBtn());
		if(btnClearRoute != null)
		{
			btnClearRoute.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting begin and end to the same placeholder is what makes the view and
					// directions buttons report that no route is set; the cleared state is then
					// saved with a null second argument.
					Globals.ROUTE_POINTS = null;
					Globals.GMAP_ROUTE_BEGIN = "No Route Selected.";
					Globals.GMAP_ROUTE_END = "No Route Selected.";
					Globals.saveRouteInfo(SettingsScreen.this, null);
				}
			});

		}
		
		Button btnRouteHelp = (Button)findViewById(AndroidItems.getSettingsRouteHelpBtn());
		if(btnRouteHelp != null)
		{
			btnRouteHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Globals.showMsgDialog("Saved Route Info","Selecting a route will allow you to view the highlighted route in the advisory map as well as obtain directions for your route from Google.",SettingsScreen.this,Popup.DIALOG_REGULAR);
				}
			});
		}
		
		// Looked up without a null check, unlike the optional views guarded with != null, so every
		// settings layout must contain this button; the same holds for the advisory-types button,
		// the checkboxes and the help buttons below.
		final Button stateBtn = (Button)findViewById(AndroidItems.getSettingsStateBtnID());
		Globals.setItemBackgroundToColorRes("settingsRowColor",stateBtn,SettingsScreen.this);
		stateBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Globals.showMsgDialog("", "",SettingsScreen.this,DIALOG_MULTIPLE_CHOICE_STATES);
					}
		});
		
		if (this.findViewById(AndroidItems.getSettingsStateBtnImgID()) != null)
		{
			final ImageButton stateBtnImg = (ImageButton)findViewById(AndroidItems.getSettingsStateBtnImgID());
			stateBtnImg.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Globals.showMsgDialog("", "",SettingsScreen.this,DIALOG_MULTIPLE_CHOICE_STATES);
						}
			});
			Globals.setItemBackgroundToColorRes("settingsRowColor",stateBtnImg,SettingsScreen.this);
		}
		
		
		
		Globals.logIt("SETTINGS", "IN ONCREATE 83");
		final Button btnAdvTypes = (Button)findViewById(AndroidItems.getSettingsAdvTypesBtnID());	
		Globals.setItemBackgroundToColorRes("settingsRowColor",btnAdvTypes,SettingsScreen.this);
		// The advisory-types button and its optional image share this one flag, so both are shown
		// or both are hidden.
		if(Globals.ADV_TYPES_BUTTON_VISIBLE)
		{
			btnAdvTypes.setVisibility(View.VISIBLE);
		}
		else
		{
			btnAdvTypes.setVisibility(View.GONE);
		}
		
		btnAdvTypes.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View v) {
				Globals.showMsgDialog("", "",SettingsScreen.this,DIALOG_MULTIPLE_CHOICE_ADVTYPES);
			}
		});
		
		if (this.findViewById(AndroidItems.getSettingsAdvTypesBtnImgID()) != null)
		{
			final ImageButton btnAdvTypesImg = (ImageButton)findViewById(AndroidItems.getSettingsAdvTypesBtnImgID());
			
			if(Globals.ADV_TYPES_BUTTON_VISIBLE)
			{
				btnAdvTypesImg.setVisibility(View.VISIBLE);
			}
			else
			{
				btnAdvTypesImg.setVisibility(View.GONE);	
			}
			
			btnAdvTypesImg.setOnClickListener(
				new View.OnClickListener() {
				public void onClick(View v) {
					Globals.showMsgDialog("", "",SettingsScreen.this,DIALOG_MULTIPLE_CHOICE_ADVTYPES);
				}
			});
			Globals.setItemBackgroundToColorRes("settingsRowColor",btnAdvTypesImg,SettingsScreen.this);
			
		}
		
		if ( findViewById(AndroidItems.getSettingsNotifLayout()) != null) {
			RelativeLayout rlNotif = (RelativeLayout)findViewById(AndroidItems.getSettingsNotifLayout());
			Globals.setItemBackgroundToColorRes("settingsRowColor",rlNotif,SettingsScreen.this);			
		}
		
		
		CheckBox notifCB = (CheckBox)findViewById(AndroidItems.getSettingsNotificationCBID());
		// Both branches write the new state to the notification preference; they differ only in
		// what they do with the ongoing notification.
		notifCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	    	{	  
				if(buttonView.isChecked())
				{
					// The notification is created only while the service is running, yet the
					// checked state is stored either way; unchecking always asks for removal.
					if(Globals.isMyServiceRunning(getApplicationContext()))
					{
						nh.createOngoingNotification();							
					}
						
					SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_NOTIFICATION,buttonView.isChecked());
					editor.commit();	
				}
				else
				{
					nh.killOngoingNotification();
					
					SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(Globals.PREF_LBL_NOTIFICATION,buttonView.isChecked());
					editor.commit();						
				}		
	    	}
		});		

		
		Button speedHelpBtn = (Button)findViewById(AndroidItems.getSettingsSpeedRtpHelpBtnID());
		// Help and EULA buttons below follow one rule: empty text hides the button, any text shows
		// it.
		if(Globals.SETTINGS_SPEED_RPT_HELP.equalsIgnoreCase(""))
			speedHelpBtn.setVisibility(View.GONE);
		else
			speedHelpBtn.setVisibility(View.VISIBLE);
		
		speedHelpBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						Globals.showMsgDialog("Anonymous Speed Reporting",Globals.SETTINGS_SPEED_RPT_HELP,SettingsScreen.this,Popup.DIALOG_REGULAR);
					}
		});
		
		Button viewEULABtn = (Button)findViewById(AndroidItems.getSettingsViewEULABtnID());
		if(Globals.EULAString.equalsIgnoreCase(""))
			viewEULABtn.setVisibility(View.GONE);
		else
			viewEULABtn.setVisibility(View.VISIBLE);

	
		viewEULABtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {					
						Globals.showMsgDialog("End User License Agreement", Globals.EULAString, SettingsScreen.this,Popup.DIALOG_REGULAR);
					}
		});

		
		// Speed reporting and all-directions only persist their flag; they leave Globals untouched
		// until preferences are reloaded elsewhere.
		CheckBox speedCB = (CheckBox)findViewById(AndroidItems.getSettingsSpeedCBID());
		speedCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(Globals.PREF_LBL_SPEED_RPT,buttonView.isChecked());
			    editor.commit();	
			}
		});
		
		if ( findViewById(AndroidItems.getSettingsRadiusLL() ) != null) {
			LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getSettingsRadiusLL());
			Globals.setItemBackgroundToColorRes("advRadiusColor",ll,SettingsScreen.this);
		}
		
		if ( findViewById(AndroidItems.getSettingsRepeatIntLL()) != null) {
			LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getSettingsRepeatIntLL());
			Globals.setItemBackgroundToColorRes("rptIntervalColor",ll,SettingsScreen.this);
		}

		
		Button allDirHelpBtn = (Button)findViewById(AndroidItems.getSettingsAllDirHelpBtnID());
		if(Globals.SETTINGS_ALL_DIR_HELP.equalsIgnoreCase(""))
			allDirHelpBtn.setVisibility(View.GONE);
		else
			allDirHelpBtn.setVisibility(View.VISIBLE);
	
		allDirHelpBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {						
						Globals.showMsgDialog("All Directions Control", Globals.SETTINGS_ALL_DIR_HELP, SettingsScreen.this,Popup.DIALOG_REGULAR);
					}
		});
		
		CheckBox allDirCB = (CheckBox)findViewById(AndroidItems.getSettingsAllDirCBID());
		allDirCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(Globals.PREF_LBL_ALL_DIR,buttonView.isChecked());
			    editor.commit();	
			}
		});		
		
		CheckBox callBreakthroughCB = (CheckBox)findViewById(AndroidItems.getSettingsAdvBreakthroughCBID());
		callBreakthroughCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH,buttonView.isChecked());
			    // Unlike the other checkboxes, this one also updates
			    // Globals.ALLOW_CALL_BREAKTHROUGH at once, so the change takes effect without
			    // reloading preferences.
			    Globals.ALLOW_CALL_BREAKTHROUGH = buttonView.isChecked();
			    editor.commit();	
			}
		});
		
		
		Globals.logIt("SETTINGS", "IN ONCREATE 92");
		CheckBox debugCB = (CheckBox)findViewById(AndroidItems.getSettingsDebugModeCBID());
		debugCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(Globals.PREF_LBL_DEBUG_CB,buttonView.isChecked());
			    editor.commit();
			    // Re-reads the stored debug id right after saving the checkbox, and the three
			    // branches below choose by checked state plus whether that id is empty.
			    Globals.DEBUG_DEVICE_ID = settings.getString(Globals.PREF_LBL_DEBUG_ID, "");
			    //FIRST TIME THATS ENABLED, DO CREATE ID
			    if (buttonView.isChecked() && Globals.DEBUG_DEVICE_ID.equalsIgnoreCase("")) {
			    	 // First enable with no stored id: InitGT runs the createDeviceId command; a
			    	 // non-null result becomes the id in Globals and preferences, is shown in the
			    	 // label, and the scroll view jumps to the bottom so the label is in view.
			    	 InitGT sc = new InitGT(SettingsScreen.this) {
							@Override
							protected void onPostExecute(Object result) {
								super.onPostExecute(result);
								if (result != null) {
									Globals.DEBUG_DEVICE_ID = result.toString();
				            		SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
				            		SharedPreferences.Editor editor = settings.edit();
				            		editor.putString(Globals.PREF_LBL_DEBUG_ID, result.toString());
				            		editor.commit();
				            		((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setText(result.toString());
				    			    ((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setVisibility(View.VISIBLE);
				    			    ((TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID())).setVisibility(View.VISIBLE);
				    			    ((ScrollView)findViewById(AndroidItems.getSettingsScrollView())).fullScroll(ScrollView.FOCUS_DOWN);
								} else {
									// A null result leaves the id empty, so the next enable asks
									// for a new id again.
									Globals.logIt("POST EXEC DEBUG ID (null):", "result was null");
								}
							}
						};
						sc.execute("createDeviceId");
			    }
			    //FOR SUBSEQUENT RE-ENABLES, DO NOTHING BUT PUT THE DEBUG ID BACK IN
			    else if (buttonView.isChecked() && !Globals.DEBUG_DEVICE_ID.equalsIgnoreCase("")) {
			    	// A stored id is reused as is; no request is made.
			    	Globals.logIt("DEBUG ID WAS NOT BLANK", "AND IT IS: " + Globals.DEBUG_DEVICE_ID);
			    	((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setText(Globals.DEBUG_DEVICE_ID);
		    	    ((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setVisibility(View.VISIBLE);
		    	    ((TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID())).setVisibility(View.VISIBLE);
		    	    ((ScrollView)findViewById(AndroidItems.getSettingsScrollView())).scrollTo(0, 999999);
		    	}
			    //DEBUG MODE IS BEING UNCHECKED
			    else if (!buttonView.isChecked()) {
			    	// The label is emptied and made INVISIBLE, keeping its space, while the title
			    	// is GONE.
			    	Globals.logIt("DEBUG REMOVE DEVICE ID", "REMOVING");
			    	((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setText("");
		    	    ((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setVisibility(View.INVISIBLE);
		    	    ((TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID())).setVisibility(View.GONE);
		    	    // Runs each time debug is unchecked. clearDeviceData sends DEBUG_DEVICE_ID, which is
		    	    // cleared once the call is done. The result is only logged; the labels are already
		    	    // hidden above.
		    	    InitGT sc = new InitGT(SettingsScreen.this) {
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							Globals.DEBUG_DEVICE_ID = "";
							if (result == null) {
								Globals.logIt("POST EXEC DEBUG ID (null):", "result was null");
							}
						}
					};
					sc.execute("clearDeviceData");
			    }
			}
		});

		
		// Runs after all listeners are attached, so restoring a state that differs from the
		// checkbox's current one runs its listener: for example, a stored true for notifications
		// checks the box, which shows the ongoing notification if the service is running and
		// writes true back.
		SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		boolean cbNotification = settings.getBoolean(Globals.PREF_LBL_NOTIFICATION,Globals.SC_NOTIFICATION_DEFAULT_ON);
		if(cbNotification)
			notifCB.setChecked(true);
		else
			notifCB.setChecked(false);
		
		
		Globals.logIt("SETTINGS", "IN ONCREATE 93");
		
		boolean cbSpeed = settings.getBoolean(Globals.PREF_LBL_SPEED_RPT,Globals.SC_SPEED_RPT_DEFAULT_ON);
		speedCB.setChecked(cbSpeed);
		
		boolean cbBreakthrough = settings.getBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH,Globals.SC_CALL_BREAKTHROUGH_DEFAULT_ON);
		callBreakthroughCB.setChecked(cbBreakthrough);
		
		boolean cbAllDir = settings.getBoolean(Globals.PREF_LBL_ALL_DIR,Globals.SC_ALL_DIRECTIONS_DEFAULT_ON);
		allDirCB.setChecked(cbAllDir);
		
		
		// Debug defaults to off; restoring true while the stored id is empty triggers the
		// createDeviceId request above.
		boolean cbDebugMode = settings.getBoolean(Globals.PREF_LBL_DEBUG_CB,false);
		debugCB.setChecked(cbDebugMode);	

		// Shows the stored id directly from preferences, so the label is filled even when the
		// listener did not run.
		if (debugCB.isChecked()) {
	    	((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setText(settings.getString(Globals.PREF_LBL_DEBUG_ID,""));
	    	((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setVisibility(View.VISIBLE);
	    	((TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID())).setVisibility(View.VISIBLE);
    	} else {
    		((TextView)findViewById(AndroidItems.getSettingsDebugLblID())).setVisibility(View.INVISIBLE);
	    	((TextView)findViewById(AndroidItems.getSettingsDebugTitleLblID())).setVisibility(View.INVISIBLE);
    	}
		Globals.logIt("SETTINGS", "IN ONCREATE 94");
		// Applied last, so for the id label this flag overrides the visibility chosen above; the
		// title label is not affected.
		findViewById(AndroidItems.getSettingsDebugLblID()).setVisibility(Globals.SETTINGS_DEBUG_MODE_VISIBLE ? View.VISIBLE : View.GONE);
    	
		final Spinner spAdvTimeout= (Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner());
		final Spinner spIntMileRange = (Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner());

		Globals.logIt("SETTINGS", "IN ONCREATE 95");
		// The spinner lists labels from TIMEOUT_LIST; TIMEOUT_MAPPING maps each label to the
		// stored value that saveSettings writes.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				AndroidItems.getTollCalcSpinnerLayoutNormal(), Globals.TIMEOUT_LIST);

		adapter.setDropDownViewResource(
				AndroidItems.getSettingsDropdownLayout());
		spAdvTimeout.setAdapter(adapter);
		String advTimeVal = Globals.ADV_TIMEOUT;

		
		try{
			// reverseLookup turns the stored timeout into its label and getPosition turns that
			// label into an index; any exception is swallowed, leaving the spinner's default
			// selection and the label text as they were.
			spAdvTimeout.setSelection(adapter.getPosition(String.valueOf(reverseLookup(Globals.TIMEOUT_MAPPING,advTimeVal,Globals.TIMEOUT_DEFAULT))));
			Globals.logIt("SETTING SAW ADV TIMEOUT", "LOAD" + String.valueOf(reverseLookup(Globals.TIMEOUT_MAPPING,advTimeVal,Globals.TIMEOUT_DEFAULT)) + "FROM" + advTimeVal);
			((TextView)findViewById(AndroidItems.getSettingsTimeoutLabel())).setText(((Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner())).getSelectedItem().toString().toUpperCase());
		}
		catch(Exception e)
		{
		}

		Globals.logIt("SETTINGS", "IN ONCREATE 96");

		ArrayAdapter<String> radiusAdapter = new ArrayAdapter<String>(this,
				AndroidItems.getTollCalcSpinnerLayoutNormal(), Globals.RADIUS_LIST);
		// The radius dropdown uses the platform's dropdown row layout, while the timeout spinner
		// uses the app's own.
		radiusAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Globals.logIt("SETTINGS", "IN ONCREATE 97");
		spIntMileRange       .setAdapter(radiusAdapter);

		// getIdentifier returns 0 when no color of that name exists, and the three checks below
		// then skip recoloring.
		int rowColorId = this.getResources().getIdentifier("settingsRowColor", "color", this.getPackageName());
		
		if (findViewById(AndroidItems.getSettingsAdvRadiusLbl()) != null && rowColorId != 0) {
			((TextView)findViewById(AndroidItems.getSettingsAdvRadiusLbl())).setTextColor(getResources().getColor(rowColorId));
		}
		
		if (findViewById(AndroidItems.getSettingsTimeoutLabel()) != null && rowColorId != 0) {
			((TextView)findViewById(AndroidItems.getSettingsTimeoutLabel())).setTextColor(getResources().getColor(rowColorId));
		}
		if (findViewById(AndroidItems.getSettingsTitleLblId()) != null && rowColorId != 0) {
			((TextView)findViewById(AndroidItems.getSettingsTitleLblId())).setTextColor(getResources().getColor(rowColorId));
		}

		String intMileRngVal = Globals.INT_MILE_RANGE;
		
		try{
			// Same restore as the timeout spinner; for example, a stored "0.5" is normalised to
			// "0.500" and selects the label whose mapped value is "0.500".
			spIntMileRange.setSelection(radiusAdapter.getPosition(String.valueOf(reverseLookup(Globals.RADIUS_MAPPING,intMileRngVal,Globals.RADIUS_DEFAULT))));
			Globals.logIt("SETTING SAW INT RAD", "LOAD" + String.valueOf(reverseLookup(Globals.RADIUS_MAPPING,intMileRngVal,Globals.RADIUS_DEFAULT)) + "FROM" + intMileRngVal);
			((TextView)findViewById(AndroidItems.getSettingsAdvRadiusLbl())).setText(((Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner())).getSelectedItem().toString().toUpperCase());			
		}
		catch(Exception e)
		{
		}
		
		Globals.logIt("SETTINGS", "IN ONCREATE 98");
		// The listener is registered from a posted Runnable instead of directly, so it is attached
		// later than the setSelection calls made above in this method.
		spAdvTimeout.post(new Runnable() {
		    public void run() {
		    	spAdvTimeout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						Globals.logIt("SAVING", "FROM TIMEOUT SPINNER");
						// Any pick saves every spinner, not just this one, through saveSettings.
						saveSettings();						
					}

					public void onNothingSelected(AdapterView<?> parentView) {
						
						if(!initSpinners)
							saveSettings();
					}

				});		    	
		    	
		    }
		});	

		Globals.logIt("SETTINGS", "IN ONCREATE 99");
		spIntMileRange.post(new Runnable() {
		    public void run() {
				// Mirrors the timeout spinner: registered through post, and every selection saves
				// all spinner values.
				spIntMileRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						Globals.logIt("SAVING", "FROM INTRAD SPINNER");
						saveSettings();						
					}

					public void onNothingSelected(AdapterView<?> parentView) {
						
						if(!initSpinners)
							saveSettings();
					}

				});		    	
		    	
		    }
		});	

		Globals.logIt("SETTINGS", "IN ONCREATE DONE");
	}

	@Override
	public void onStart() {

		super.onStart();
	}


	/**
	 * Finds the key whose mapped value matches val, for turning a stored value into a spinner
	 * label; any failure falls through to the next stage, and "0" comes back when neither pass
	 * matches.
	 */
	protected String reverseLookup(Hashtable<String, String> ht, String val,
			String defaultVal) {
		//FORMAT TO A .000 FLOAT
		try {
			float valConv = Float.parseFloat(val);
			// Numeric input is rewritten with three decimals and Locale.US so the separator is
			// always a dot: "2" becomes "2.000"; non-numeric input fails to parse and is compared
			// unchanged.
			val = String.format(Locale.US, "%.3f",valConv);
		}
		catch(Exception e)
		{
		}
		
		String thisKey = "0";

		// Matching ignores case, and Hashtable order is unspecified, so if two keys share a value
		// either one may be returned.
		try {
			Iterator it = ht.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				if (((String) pairs.getValue()).equalsIgnoreCase(val))
					return (String) pairs.getKey();
			}
		} catch (Exception e) {
		}
		
		// Fallback pass compares against defaultVal as given, without the three-decimal rewrite
		// applied to val.
		try{
			Iterator it = ht.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				if (((String) pairs.getValue()).equalsIgnoreCase(defaultVal))
					return (String) pairs.getKey();
			}
		} catch (Exception e) {
		}

		return thisKey;
	}

	/**
	 * Each spinner is read in its own try block, so a spinner missing from the layout or an
	 * unmapped label only logs that one entry and the rest are still saved.
	 */
	protected void saveSettings() {
		SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		try {
			// The selected label is turned into its stored value through RADIUS_MAPPING; a label
			// with no entry yields null here.
			editor.putString(Globals.PREF_LBL_NON_INT_MILES, Globals.RADIUS_MAPPING
					.get(((Spinner) findViewById(AndroidItems.getSettingsLocalRoadSpinner()))
							.getSelectedItem().toString()));
			Globals.logIt("WE SAVED NON INT TO","VAL:" + Globals.RADIUS_MAPPING.get(((Spinner)findViewById(AndroidItems.getSettingsLocalRoadSpinner())).getSelectedItem().toString()));
		} catch (Exception e) {
			Globals.logIt("ERROR ON NON INT MILE SAVE", "ERROR" + e.getMessage());
		}

		try {
			editor.putString(Globals.PREF_LBL_INT_MILES, Globals.RADIUS_MAPPING
					.get(((Spinner) findViewById(AndroidItems.getSettingsInterRoadSpinner()))
							.getSelectedItem().toString()));
			Globals.logIt("WE SAVED INT TO","VAL:" + Globals.RADIUS_MAPPING.get(((Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner())).getSelectedItem().toString()));
			((TextView)findViewById(AndroidItems.getSettingsAdvRadiusLbl())).setText(((Spinner)findViewById(AndroidItems.getSettingsInterRoadSpinner())).getSelectedItem().toString().toUpperCase());
		} catch (Exception e) {
			Globals.logIt("ERROR ON INT MILE SAVE", "ERROR" + e.getMessage()); 
		}

		try {
			// The advisory replay spinner uses TIMEOUT_MAPPING, not the radius map, and refreshes
			// the timeout label the same way.
			editor.putString(Globals.PREF_LBL_ADV_REPLAY, Globals.TIMEOUT_MAPPING
					.get(((Spinner) findViewById(AndroidItems.getSettingsAdvReplaySpinner()))
							.getSelectedItem().toString()));
			Globals.logIt("WE SAVED ADV TO","VAL:" + Globals.TIMEOUT_MAPPING.get(((Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner())).getSelectedItem().toString()));
			((TextView)findViewById(AndroidItems.getSettingsTimeoutLabel())).setText(((Spinner)findViewById(AndroidItems.getSettingsAdvReplaySpinner())).getSelectedItem().toString().toUpperCase());
		} catch (Exception e) {
			Globals.logIt("ERROR ON ADV RADIUS SAVE", "ERROR" + e.getMessage()); 
		}

		try {
			// The APA spinner also goes through TIMEOUT_MAPPING but has no label to update.
			editor.putString(Globals.PREF_LBL_APA_REPLAY, Globals.TIMEOUT_MAPPING
					.get(((Spinner) findViewById(AndroidItems.getSettingsAPAReplaySpinner()))
							.getSelectedItem().toString()));
			Globals.logIt("WE SAVED APA TO","VAL:" + Globals.TIMEOUT_MAPPING.get(((Spinner)findViewById(AndroidItems.getSettingsAPAReplaySpinner())).getSelectedItem().toString()));
		} catch (Exception e) {
			Globals.logIt("ERROR ON APA RADIUS SAVE", "ERROR" + e.getMessage()); 
		}

		// One commit covers all four values; loadPreferences then reloads Globals from the stored
		// preferences so fields such as ADV_TIMEOUT and INT_MILE_RANGE can reflect the new picks.
		editor.commit();
		Globals.loadPreferences(this.getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	  boolean toReturn = false;
	  
	    // Back closes this screen and reports the key as handled; every other key goes to the base
	    // class.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	this.finish();
			toReturn = true;
	    }
	    else
	    	toReturn = super.onKeyDown(keyCode, event);

	    return toReturn;
	}
	
	class IncomingHandler extends ActionBarActivityExt.IncomingHandler{
		@Override
        public void handleMessage(Message msg) {
			// Logs the message code, then leaves all handling to the base handler.
			Globals.logIt("LOCAL SETTINGS GETTING MSG FROM SERVICE", String.valueOf(msg.what));
			super.handleMessage(msg);
			
		}
	}
	
}
