/*
 * A base activity that screens extend to get a navigation drawer, an optional footer with home and
 * dial buttons, shared popups and progress dialogs, and a Messenger link to the background
 * GeoTalkService. Subclasses call initItems after setting their layout. It stores the subclass
 * activity and its reply Messenger and builds the drawer. In the launch class only, it also checks
 * Play Services, records screen metrics, loads early preferences and runs the EULA check, which
 * ends by starting and binding the service. Window focus makes sure the service runs and is bound.
 * On connection the activity registers its Messenger and sends the first commands. The service
 * answers through IncomingHandler, which raises dialogs, shows or hides views, or opens the map.
 * Most cross-screen state lives in Globals, and exitProgram stops the service and resets those
 * values.
 */
package com.mirotia.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mirotia.GeoTalkCommon.GeoTalkService;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MenuListAdapter;
import com.mirotia.Helpers.NotificationHandler;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.Popup;
import com.mirotia.Helpers.StateItem;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class ActionBarActivityExt extends AppCompatActivity {

	/**
	 * Set by a drawer click in any screen other than the launch class; onResume finishes the
	 * activity while this is true, so a screen left through the drawer closes the next time it
	 * comes back.
	 */
	boolean dirtyBit = false;
	/**
	 * Assigned only in actionBarSetup, together with mDrawerToggle; both stay null when the layout
	 * has no drawer list, which is why onPostCreate and onConfigurationChanged check the toggle
	 * for null.
	 */
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title captured in actionBarSetup and put back when the drawer closes, because opening the
     * drawer replaces it with "Main Menu".
     */
    CharSequence oldTitle = "";
    /**
     * The subclass activity passed to initItems; dialogs, the drawer list lookup and the
     * launch-class checks all go through it, so initItems has to run before any of those paths.
     */
    Activity subContext;
    /**
     * Shared by showProgDialog, hideProgDialog, the loader messages in IncomingHandler and
     * onDestroy; each of them checks for null and for isShowing before acting.
     */
    ProgressDialog progressDialog;
    /**
     * Reply channel put into the replyTo of every message sent to the service; the subclass
     * normally supplies it, and onWindowFocusChanged creates one around a new IncomingHandler when
     * it is still null.
     */
    Messenger mMessenger;
    Menu optMenu;
    /**
     * Both dialogs are created in initItems against subContext, reused each time they are shown,
     * dismissed in onDestroy and set to null in exitProgram.
     */
    Dialog netErrDialog;
    Dialog notDrivDialog;
    ArrayList<PlayFileInfo> envResult;
    /**
     * Keeps repeated location-unavailable messages from stacking several copies of the location
     * dialog; every button of that dialog resets it to false.
     */
    boolean isNoGPSShowing = false;
    /**
     * Set by exitProgram and by the UI_SERVICE_DYING message; once it is true, a focus change no
     * longer starts or binds the service and runs exitProgram instead.
     */
    protected boolean isExiting = false;


    
    /** Lifecycle Related **/
    @Override
	public void onCreate(Bundle savedInstanceState){
		Globals.logIt("LIFE CYCLE", "ON CREATE");
		super.onCreate(savedInstanceState);
		// A new instance starts in the non-exiting state, so its first focus change starts and
		// binds the service.
		isExiting = false;
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// The footer dial button shows Globals.FOOTER_RESOURCE, or a transparent image when no
		// resource is set; layouts without that button are left untouched.
		if(findViewById(AndroidItems.getFoot511Btn()) != null){
			if(Globals.FOOTER_RESOURCE != null){
				((ImageButton)findViewById(AndroidItems.getFoot511Btn())).setImageResource(Globals.FOOTER_RESOURCE);
			}else{
				((ImageButton)findViewById(AndroidItems.getFoot511Btn())).setImageResource(android.R.color.transparent);
			}
		}
	}


    @Override
    public void onResume(){
        // finish does not return early, so the rest of this method still runs for a screen that is
        // about to close.
        if(dirtyBit){
            Globals.logIt("DIRTY WAS TRUE", "CLOSE THIS ACTIVITY");
            finish();
        }
        Globals.logIt("LIFE CYCLE", "ON RESUME:" + ActionBarActivityExt.this.getClass().toString());
        checkDisplayOptionValues();
        // FWD_TO_SETTINGS is set when the user chose Settings in the location dialog; coming back
        // shows that dialog again so they can retry or quit. The flag is cleared first so this
        // happens once per trip to settings.
        if(Globals.FWD_TO_SETTINGS){
            Globals.FWD_TO_SETTINGS = false;
            showNoLocationProvidersError();
        }
        // initItems normally creates the dialog; this only covers an instance that has none yet.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(subContext);
        }
        super.onResume();
    }
    
    /**
     * Hook that subclasses override to refresh the option values they display; it runs on every
     * resume and is empty here.
     */
    protected void checkDisplayOptionValues(){
    	
    }



    @Override
    public void onDestroy(){
		Globals.logIt("LIFE CYCLE", "ON DESTROY " + String.valueOf(this.getClass()));
		try {
			// Only an instance of the launch class removes the ongoing notification when it is
			// destroyed; other screens leave it in place.
			if (this.getClass().equals(Globals.launchClass)) {
				NotificationHandler nh = new NotificationHandler(getApplicationContext(), Globals.launchClass);
				nh.killOngoingNotification();
			}
            // Dialogs that are still showing are dismissed so they do not stay attached to the
            // window of a destroyed activity; any exception in this block is swallowed.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (netErrDialog != null) {
                if (netErrDialog.isShowing()) {
                    netErrDialog.dismiss();
                }
            }
            if (notDrivDialog != null) {
                if (notDrivDialog.isShowing()) {
                    notDrivDialog.dismiss();
                }
            }
		} catch (Exception e) {

        }

		// Runs even if the cleanup above threw; doUnbindService first sends a deregister message
		// so the service stops replying to this Messenger, then unbinds.
		doUnbindService();
        super.onDestroy();
    }

    /** Lifecyle end **/
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    	Globals.logIt("LIFE CYCLE", "ON POST CREATE");
        // syncState makes the drawer indicator match the restored open or closed state; the toggle
        // is null when the layout had no drawer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (mDrawerToggle != null) {
                mDrawerToggle.syncState();
            }
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Globals.logIt("LIFE CYCLE", "ON WINDOW FOCUS CHANGED " + this.getClass().toString());
        Globals.logIt("LIFE CYCLE", "OWFC " + String.valueOf(isExiting));
        // A focus change makes sure a Messenger exists and the service is running. If the service
        // is not running, it is started and then polled once a second, blocking this thread until
        // it is seen. The activity then binds unless mIsBound is already set, so repeated focus
        // changes do not bind twice. Once exiting has begun, a focus change runs exitProgram again
        // instead.
        if(!isExiting) {
            if (mMessenger == null) {
                mMessenger = new Messenger(new IncomingHandler());
            }
            if (!Globals.isMyServiceRunning(getApplicationContext())) {
                Globals.logIt("LIFE CYCLE", "SVC NOT SEEN RUNNING");
                checkStartService();
                while (!Globals.isMyServiceRunning(getApplicationContext())) {
                    try {
                        Globals.logIt("WATCH OUT", "SLEEPING");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Globals.logIt("THREAD ERROR2", e.getMessage());
                    }
                }
            }
            if (!mIsBound) {
                Globals.logIt("LIFE CYCLE", "BIND TO SVC");
                doBindService();
            }
        }else{
            exitProgram();
        }
    }
	

	
	/* The Service Related */
	Messenger mService = null;
	/**
	 * Becomes true as soon as bindService is called, not when the connection arrives, so messages
	 * sent in between pass this check but are skipped by the null check on mService.
	 */
	private boolean mIsBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		// On connection the activity registers mMessenger with SVC_REGISTER_CLIENT so the service
		// can reply, then sends the startup commands; a RemoteException skips both without a log.
		public void onServiceConnected(ComponentName className, IBinder service) {
			Globals.logIt("SVC", "CONNECTED");
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, Globals.SVC_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
				runInitialServiceCalls();
			} catch (RemoteException e) {}
		}
		// A disconnection leaves mService and mIsBound as they were.
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	
	/**
	 * Reads the "notificationValue" extra; the value "quit", in any case, sends the task to the
	 * back and exits. A null intent leaves the value as "", which matches nothing. An intent
	 * without extras sets the value to null and skips the check.
	 */
	protected void checkIntent(Intent intent){
		Globals.logIt("LIFE CYCLE", "CHECK INTENT");
		String notificationValue = "";
		if(intent!=null){
			Globals.logIt("QC1","FROM NOTIF");
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Globals.logIt("QC2","FROM NOTIF");
				notificationValue= null;
			} else {
				Globals.logIt("QC3","FROM NOTIF");
				notificationValue = extras.getString("notificationValue");
			}
		}
		if(notificationValue != null){
			Globals.logIt("QC4","FROM NOTIF");
			if(notificationValue.equalsIgnoreCase("quit")){
				Globals.logIt("QUIT","FROM NOTIF");
				moveTaskToBack(true);
				exitProgram();
			}
		}
	}
	
	/**
	 * Passes false, so the drawer is built.
	 */
	protected void initItems(Activity context,Messenger messenger){
		initItems(context,messenger,false);
	}
	
	
	/**
	 * Expects the subclass layout to be set already, since every view here is found with
	 * findViewById and views that are missing are skipped. Pass true for
	 * doNotCallActionBarActivity to skip building the drawer.
	 */
	protected void initItems(Activity context, Messenger messenger, boolean doNotCallActionBarActivity) {
		subContext = context;
		mMessenger = messenger;
		progressDialog = new ProgressDialog(subContext);
		if (!doNotCallActionBarActivity) {
            actionBarSetup(subContext);
        }
		// With the footer on, the home button does nothing in the launch class and finishes any
		// other screen, which returns to the one below it. The dial button opens the dialer with
		// footPhoneNum only when that number is not empty.
		if(Globals.use511Footer) {
		/** FOOTER ITEMS **/
			ImageButton btnHome = (ImageButton) findViewById(AndroidItems.getFootHomeBtn());
			if (btnHome != null) {
				if (ActionBarActivityExt.this.getClass().equals(Globals.launchClass)) {
					btnHome.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}else {
					Globals.logIt("HOME BTN2", "CLASS IS " + String.valueOf(ActionBarActivityExt.this.getClass()));
					btnHome.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActionBarActivityExt.this.finish();
						}
					});
				}
			}
			ImageButton btnCall511 = (ImageButton) findViewById(AndroidItems.getFoot511Btn());
			if (btnCall511 != null) {
				btnCall511.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Globals.footPhoneNum.equalsIgnoreCase("")) {
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Globals.footPhoneNum)));
						}
					}
				});
			}
		}else{
			// With the footer off, its container is hidden and the main container gets
			// MATCH_PARENT with weight 10, so it takes the freed space; nothing changes when
			// either container is missing.
			if(findViewById(AndroidItems.getHomeFootLL()) != null){
				findViewById(AndroidItems.getHomeFootLL()).setVisibility(View.GONE);
			}
			if(findViewById(AndroidItems.getHomeMainLL()) != null) {
				if(findViewById(AndroidItems.getHomeFootLL()) != null){
					Globals.logIt("LAYOUT", "THEY EXIST");
					if(findViewById(AndroidItems.getHomeFootLL()).getVisibility() == View.GONE){
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10f);
						Globals.logIt("LAYOUT", "MAKE FULL");
						findViewById(AndroidItems.getHomeMainLL()).setLayoutParams(param);
					}
				}
			}
		}
		// The dialogs are created against subContext so they attach to the subclass window;
		// showNetworkErrorLayer and showDrivingWarning reuse these instances instead of building
		// new ones.
		progressDialog = new ProgressDialog(subContext);
		netErrDialog = new Dialog(subContext);
		notDrivDialog = new Dialog(subContext);
		// Startup work that only the launch class does. It records Play Services availability,
		// screen width, height and density as strings, early preferences and the application ID,
		// then runs checkEULA, which ends by starting and binding the service. The metrics and
		// preference steps each have their own try, so a failure is logged and the rest still
		// runs.
		if(subContext.getClass().equals(Globals.launchClass)) {
			updateServicesConnected();
			try {
				Globals.logIt("LOADING", "CHECK SIZES");
				Globals.PHONE_WIDTH = String.valueOf(getResources().getDisplayMetrics().widthPixels);
				Globals.PHONE_HEIGHT = String.valueOf(getResources().getDisplayMetrics().heightPixels);
				Globals.PHONE_DENSITY = String.valueOf(getResources().getDisplayMetrics().density);
			} catch (Exception e) {
				Globals.logIt("SIZE ERROR", "ERR:" + e.getMessage());
			}
			try {
				Globals.logIt("LOADING", "PREFERENCES EARLY");
				Globals.preLoadedPreferences(subContext);
			} catch (Exception e) {
				Globals.logIt("PREF ERROR", "ERR:" + e.getMessage());
			}
			Globals.setApplicationID(getApplicationContext());
			checkEULA();
		}
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean wasHandled;
		Globals.logIt("BTN PRESS", "CLASS IS " + String.valueOf(this.getClass()));
        // Back in the launch class opens the quit dialog and consumes the key; in other screens
        // the default handling applies, which finishes the activity.
        if((keyCode ==  KeyEvent.KEYCODE_BACK) && this.getClass().equals(Globals.launchClass)){
            showQuitDialog();
			wasHandled = true;
        }else{
        	wasHandled = super.onKeyDown(keyCode, event);
        }
        return wasHandled;
    }


	private void updateServicesConnected(){
		// Any result other than SUCCESS is stored as no Play Services; the value is kept in
		// Globals for other screens.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ActionBarActivityExt.this);
		if (resultCode == ConnectionResult.SUCCESS) {
			Globals.HAS_GOOGLE_PLAY_SVC = true;
		}else{
			Globals.HAS_GOOGLE_PLAY_SVC = false;
		}
	}
	
	/**
	 * Minimize moves the whole task to the back and leaves the service running; Quit App runs
	 * exitProgram; Cancel only closes the dialog. The back key cannot dismiss it.
	 */
	protected void showQuitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(subContext);
        builder.setMessage("Do you want to minimize this app (advisories will play in the background) or quit this app entirely (no more advisories will play)?")
                .setCancelable(false)
                .setPositiveButton("Minimize", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActionBarActivityExt.this.moveTaskToBack(true);
                    }
                })
                .setNeutralButton("Quit App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitProgram();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
	}


    /** Hook for subclasses, called when the current web view item is picked again in the drawer **/
    protected void reloadActivityParam(String param){

    }


    /**
     * Maps a drawer position to its target class. It returns false only when the target is the
     * current activity; a BaseWebview then first gets the row's intent info through
     * reloadActivityParam. Picking the launch class finishes this screen so the launch screen
     * beneath shows. GMap goes through startMapActivity, and URLLaunch opens the row's info as a
     * URL. Any other class is started with the row's info under SHARED_INTENT_IDENTIFIER when that
     * info is not null.
     */
    private boolean parseSelection(int position, Context context) {
	    boolean result = true;
	    Globals.logIt("MENU ITEM CLICKED", "WAS:" + String.valueOf(position));
	    Class itemClass = Globals.getClassForDrawerPosition(position);
	    Globals.logIt("MENU CLASS PRESS", "CLASS IS " + itemClass.toString() + " AND " +
		    Globals.launchClass + " THIS IS " + ActionBarActivityExt.this.getClass().toString());
	    if (itemClass == context.getClass()) {
		    if(itemClass.equals(BaseWebview.class)){
			    reloadActivityParam(Globals.getIntentInfoForDrawerPosition(position));
		    }
		    result = false;
	    } else if (itemClass == Globals.launchClass) {
		    Globals.logIt("MENU CLASS PRESS", "PRESSED LAUNCH CLASS AND NOT IN LAUNCH CLASS");
		    finish();
	    }else if (itemClass == GMap.class) {
		    startMapActivity();
	    } else if (itemClass == URLLaunch.class) {
		    Globals.logIt("THE URL", "TO GOTO IS:" + Globals.getIntentInfoForDrawerPosition(position));
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.getIntentInfoForDrawerPosition(position)));
		    startActivity(browserIntent);
	    } else if (!context.getClass().equals(itemClass)) {
		    Intent menuIntent = new Intent(this, itemClass);
		    if(Globals.getIntentInfoForDrawerPosition(position) != null) {
			    menuIntent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, Globals.getIntentInfoForDrawerPosition(position));
		    }
		    startActivity(menuIntent);
	    }
	    return result;
    }


    public void actionBarSetup(final Context context){
        Globals.logIt("ACTION BAR", "SETUP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The list is looked up in subContext. A layout without it returns here, which leaves
            // mDrawerLayout and mDrawerToggle null and also skips resetLaunchClass at the end.
            final ListView mDrawerList = (ListView)subContext.findViewById(AndroidItems.getDrawerObj());
            if (mDrawerList == null) {
                return;
            }
            // Names, subtitles and icons all come from Globals; ArrayUtils.toPrimitive unboxes the
            // Integer icon array into the int array that the adapter takes.
            String[] drawerNames = Globals.buildAdditionalItemDrawerNames();
            String[] drawerSubTitles = Globals.buildAdditionalItemDrawerSubTitles();
            int[] icons = ArrayUtils.toPrimitive(Globals.buildAdditionalItemDrawerIcons());
            Globals.logIt("ACTION BAR DRAWR LAYOUT", drawerNames == null ? "IS NULL" : "IS NOT NULL");
            MenuListAdapter mMenuAdapter = new MenuListAdapter(this, drawerNames, drawerSubTitles, icons);
            mDrawerList.setAdapter(mMenuAdapter);
	        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
	                // Outside the launch class dirtyBit is set before parsing, so even a selection
	                // of the current screen closes it on its next resume. Example: picking the map
	                // from a settings screen starts the map, then finishes the settings screen at
	                // once. When the launch class is InitLogin the screen is not finished here,
	                // but dirtyBit closes it when it resumes.
	                if (!context.getClass().equals(Globals.launchClass)) {
                        Globals.logIt("DIRTY BIT", "SET");
                        dirtyBit = true;
                    }
                    Globals.logIt("CLASS IS", "AVIEW: " + context.toString() + "--");
                        mDrawerList.setItemChecked(-1, true);
                    boolean goodParse = parseSelection(position, context);
                    // The drawer closes whatever the selection did.
                    mDrawerLayout.closeDrawers();
	                if (!context.getClass().equals(Globals.launchClass) && goodParse) {
                        dirtyBit = true;
		                if(!Globals.launchClass.equals(InitLogin.class)) {
                            finish();
                        }
                    }
                }
            });
            // Captured now so onDrawerClosed can put the screen's own title back.
            oldTitle = getTitle();
            mDrawerLayout = (DrawerLayout) findViewById(AndroidItems.getDrawerLayout());
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, AndroidItems.getOpenDrawerStr(), AndroidItems.getClosedDrawerStr()) {
                @Override
                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(oldTitle);

                    super.onDrawerClosed(view);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    getSupportActionBar().setTitle("Main Menu");
	                // dLoc counts only ADDITIONAL_ITEMS that are in the drawer, so foundRow is a
	                // drawer row and not an array index. Example: items A (in drawer), B (not in
	                // drawer), C (in drawer). When the current class is C, the loop stops at g=2
	                // with dLoc=1. BaseWebview is never matched, because several rows use it.
	                int foundRow = -1;
                    int dLoc = 0;
                    for (int g = 0; g < Globals.ADDITIONAL_ITEMS.length; g++) {
                        if (subContext.getClass().equals(Globals.ADDITIONAL_ITEMS[g].getIntentClass())  && !subContext.getClass().equals(BaseWebview.class)) {
	                        Globals.logIt("FOUND CLASS", "VAL: " + String.valueOf(g) + "--" + subContext.getClass().toString() + "--" + Globals.ADDITIONAL_ITEMS[g].getIntentClass().toString());
	                        foundRow = dLoc;
	                        break;
                        }
                        if (Globals.ADDITIONAL_ITEMS[g].isInDrawer()){
                            dLoc++;
                        }
                    }
		            // Row highlighting sits inside a try, so a row view that is missing cannot
		            // stop the warning and the super call below.
		            try {
			            if (foundRow != -1) {
				            markCurrentItem(foundRow, (ListView) findViewById(AndroidItems.getDrawerObj()));
			            } else {
				            ((TextView) ((ListView) findViewById(AndroidItems.getDrawerObj())).getChildAt(foundRow).findViewById(AndroidItems.getDrLayoutTitle())).setTextColor(Color.WHITE);
			            }
		            }catch(Exception e){}
                    
                    // Every opening of the drawer asks for the not-driving warning;
                    // showDrivingWarning decides whether it actually appears.
                    showDrivingWarning();
                    super.onDrawerOpened(drawerView);
                }
            };
            Globals.logIt("ACTION BAR", "SET TOGGLE LISTENER");
            // The toggle receives drawer open and close events, and the home button is enabled so
            // that onOptionsItemSelected can toggle the drawer; syncState draws the indicator in
            // its current state.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mDrawerToggle.syncState();
        }
        // Runs after the drawer is built, and also when the SDK check above fails; the early
        // return for a missing list skips it.
        Globals.resetLaunchClass();

    }
    
	/**
	 * Acts only in the launch class. The warning shows when the user has not agreed yet or
	 * SHOW_NOT_DRIVING_EVERYTIME is on, and the device is moving or
	 * HIDE_NOT_DRIV_WARNING_WHEN_STILL is off. Example: not agreed, not moving and hide-when-still
	 * on shows nothing; not agreed and moving shows it.
	 */
	public void showDrivingWarning(){
		try {
			if (subContext.getClass().equals(Globals.launchClass)) {
				if((!Globals.HAS_AGREED_NOT_DRIVING || Globals.SHOW_NOT_DRIVING_EVERYTIME) && (Globals.isMoving || !Globals.HIDE_NOT_DRIV_WARNING_WHEN_STILL)){
					// The alert style has an OK that only closes it and a Cancel that toggles the
					// drawer, which closes it when it is open; this path does not set
					// HAS_AGREED_NOT_DRIVING.
					if (!Globals.USE_TEMP_NOT_DRIV_WARNING) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(subContext);
							builder.setMessage(Globals.NOT_DRIVING_MESSAGE)
								.setTitle(Globals.NOT_DRIVING_TITLE)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ActionBarActivityExt.this.openTheDrawer();
									}
								}).show();

						} catch (Exception e) {
							// Failures are reported through an InitGT "sendComments" task as soft
							// errors; code 110 marks the alert branch and 111 the outer block.
							InitGT sc = new InitGT(this);
							sc.execute("sendComments", "ERROR (soft)", "", "", "ERROR 110 FOR DRAWER OPENING");
						}
					} else {
						try {
							if (notDrivDialog != null) {
								// The network-loss layout and its text view are reused for this
								// message, with the text set to 17sp.
								notDrivDialog.setContentView(AndroidItems.getMainNetworkLossLayoutID());
								notDrivDialog.setTitle(Globals.NOT_DRIVING_TITLE);
								notDrivDialog.setCancelable(false);
								TextView text = (TextView) notDrivDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID());
								text.setText(Globals.NOT_DRIVING_MESSAGE);
								text.setTextSize(17);
								// The dialog is shown and the 4000 ms dismissal scheduled only
								// when it is not already showing, so repeated drawer openings do
								// not stack timers. When the timer fires, HAS_AGREED_NOT_DRIVING
								// is set, which stops further warnings unless
								// SHOW_NOT_DRIVING_EVERYTIME is on.
								if (!notDrivDialog.isShowing()) {
									notDrivDialog.show();
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										public void run() {
											if (notDrivDialog != null) {
												notDrivDialog.dismiss();
											}
											Globals.HAS_AGREED_NOT_DRIVING = true;
										}
									}, 4000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			InitGT sc = new InitGT(this);
			sc.execute("sendComments", "ERROR (soft)", "", "", "ERROR 111 FOR DRAWER OPENING");
		}
	}

    /**
     * getChildAt indexes the list's current child views, so pos names a row as laid out on screen;
     * a missing child throws, and the caller's try catches it.
     */
    private void markCurrentItem(int pos, ListView v){
        ((TextView) v.getChildAt(pos).findViewById(AndroidItems.getDrLayoutTitle())).setTextColor(Color.CYAN);
        ((TextView) v.getChildAt(pos).findViewById(AndroidItems.getDrLayoutSubtitle())).setTextColor(Color.CYAN);
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The change is forwarded to the toggle so the drawer indicator updates; any exception is
        // swallowed.
        try {
            super.onConfigurationChanged(newConfig);
            Globals.logIt("ON CONFIG CHANGED", "FIRED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if (mDrawerToggle != null) {
                    mDrawerToggle.onConfigurationChanged(newConfig);
                }
            }
        } catch (Exception e) {
        }
    }
    /* END:  Custom Action Bar */
	
	/* THE BEGINNING OF POPUP MESSAGES RELATED */
	protected void openTheDrawer(){
		// Toggles the drawer open or closed. The scrim is set to transparent on every call, so
		// content behind an open drawer is not dimmed. Nothing happens when the list or the layout
		// is missing.
		ListView mDrawerList = (ListView)subContext.findViewById(AndroidItems.getDrawerObj());
	    if (mDrawerLayout != null) {
	        mDrawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
	    }
	    if (mDrawerList != null) {
	        if (mDrawerLayout != null) {
	            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
	                mDrawerLayout.closeDrawer(mDrawerList);
	            } else {
	                mDrawerLayout.openDrawer(mDrawerList);
	            }
	            Globals.logIt("PRESSED MENU", "ACTOIN BAR HOME");
	        }
	    }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every options item, the home button included, toggles the drawer before the default
    	// handling.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		openTheDrawer();
    	}
        return super.onOptionsItemSelected(item);
    }
     
    /**
     * Retry only cancels the dialog and sends nothing; Quit runs exitProgram. The back key cannot
     * dismiss it.
     */
    private void showNetworkErrorRespPopup(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You do not appear to have a connection to any networks.  Please enable internet connectivity and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitProgram();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Retry runs runInitialServiceCalls again, which resends the startup commands through the
     * bound service.
     */
    private void showInitialConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There was an error establishing a connection to the server.  Please ensure you have internet connectivity and try again.  If this error persists, please try again shortly as we may be undergoing maintenance.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        runInitialServiceCalls();
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitProgram();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the inline network-loss dialog, where cancelling exits the program, then runs an
     * InitGT "tryConnection" task. A result of "1" dismisses the dialog and continues the
     * playlist. Any other result, while the service is still running, calls this method again, so
     * checks repeat until the connection recovers or the service stops; the content is set again
     * each time, but show is skipped while the dialog is still showing.
     */
    private void showNetworkErrorLayer() {
        try {
	        if (netErrDialog != null) {
		        netErrDialog.setContentView(AndroidItems.getMainNetworkLossLayoutID());
		        netErrDialog.setTitle("Network Connection Lost");
		        netErrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        @Override
			        public void onCancel(DialogInterface dialog) {
				        exitProgram();
			        }
		        });
		        ((TextView) netErrDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID())).setText("Network connectivity has been lost, please turn on your data connection if it has been disabled and the app will attempt to reconnect as soon as service is available...");
		        if (!netErrDialog.isShowing()) {
			        netErrDialog.show();
		        }
	        }
        } catch (Exception e) {}
        InitGT sc = new InitGT(this) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if ("1".equals(result.toString())) {
                    Globals.logIt("RECOVERY","RECOVERY");
                    if(netErrDialog != null){
                        try {
                            netErrDialog.dismiss();
                        }catch(Exception e){}
                    }
                    continuePlaylist();
                } else {
                    Globals.logIt("FAILED RECOVERY","FAILED RECOVERY, URL IS: " + Globals.SVC_URL_ARRAY[0]);
	                if (Globals.isMyServiceRunning(ActionBarActivityExt.this)) {
		                showNetworkErrorLayer();
	                }
                }
            }

        };
        sc.execute("tryConnection");
    }
    
    /**
     * Thin wrapper around sendMessageToService; like continuePlaylist below, it is dropped when
     * the activity is not bound or not yet connected.
     */
    public void getConnectionID() {
	    sendMessageToService(Globals.SVC_CMD_GET_CONN_ID);
	}

    public void continuePlaylist() {
	    sendMessageToService(Globals.SVC_CMD_CONTINUE_PLAYLIST);
	}

    /**
     * Passes the advisory list as "advStr" and splits the "lat,lng" position into "curLat" and
     * "curLng". Example: "40.1,-75.2" gives "40.1" and "-75.2", and a string without a comma gives
     * two empty strings. A NoClassDefFoundError shows a message dialog instead of crashing.
     */
    public void startGMap(ArrayList<MapAdvisory> alertListing, String curLatLng) {
        try {
            Intent mapInt = new Intent(ActionBarActivityExt.this, GMap.class);
            mapInt.putExtra("advStr", alertListing);
            if (curLatLng != "" && curLatLng.contains(",")) {
                mapInt.putExtra("curLat", curLatLng.split(",")[0]);
                mapInt.putExtra("curLng", curLatLng.split(",")[1]);
            } else {
                mapInt.putExtra("curLat", "");
                mapInt.putExtra("curLng", "");
            }
            startActivity(mapInt);
        } catch (NoClassDefFoundError e) {
            Globals.showMsgDialog("Error", "An error occurred with the previous operation.  Please try again, or restart the application to attempt to resolve the issue.  If you were attempting to load a map, please ensure your device support integrated Google Maps.", this, 11, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }

            }, null);
        }
    }
    
    /**
     * If the EULA has not been read and SHOW_EULA is on, the dialog is shown. Accepting stores
     * PREF_LBL_EULA as true with a synchronous commit, then shows the progress dialog and starts
     * the service; declining exits. Otherwise the service starts at once. Either way the service
     * starts only after that decision.
     */
    protected void checkEULA() {
    	Globals.logIt("HAS READ", "EULA?: " + String.valueOf(Globals.HAS_READ_EULA));
    	if (!Globals.HAS_READ_EULA && Globals.SHOW_EULA) {
    		Globals.showMsgDialog("END USER LICENSE AGREEMENT", Globals.EULAString, this, Popup.DIALOG_EULA,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                SharedPreferences settings = ActionBarActivityExt.this.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(Globals.PREF_LBL_EULA, true);
                    editor.commit();

			        showProgDialog("Initializing with server...");
			        startAndBindService();
	            }

	        }, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	exitProgram();
		        }
	        });
		    
		} else {
            showProgDialog("Initializing with server...");
			startAndBindService();
		}
	}
	
	/**
	 * Continue opens the map anyway with the current alMapAdv and last known position; Stop Map
	 * Load only closes the dialog.
	 */
	private void showTooManyAdvisoriesMapError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("You have selected to show the map with settings that will attempt to display more than " + String.valueOf(Globals.BAD_MAP_ADV_SIZE) + " advisories.  This can cause instability as the application loads and you may encounter \"App Not Responding\" messages if you continue.  Do you wish to continue anyway?")
	            .setCancelable(false)
	            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
                        startGMap(Globals.alMapAdv, Globals.LAST_LAT + "," + Globals.LAST_LNG);
	                }
	            })
	            .setNegativeButton("Stop Map Load", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

    /**
     * The message depends on REQUIRES_GPS. Retry asks the service to reset its location
     * subscription, and Quit exits. Settings sets FWD_TO_SETTINGS and opens the system location
     * settings, so onResume shows this dialog again on return.
     */
    private void showNoLocationProvidersError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(Globals.REQUIRES_GPS){
			builder.setMessage("You do not appear to have GPS enabled or you have disallowed this application from accessing your location.  Please enable your GPS and permit this app to access your location and try again.");
		}else{
			builder.setMessage("You do not appear to have any location services enabled or you have disallowed this application from accessing your location.  Please enable a location service and permit this app to access your location and try again.");
		}
		builder.setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
	                    isNoGPSShowing = false;
                        sendMessageToService(Globals.SVC_CMD_RESET_LOC_SUB);
                    }
                })
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
	                    isNoGPSShowing = false;
                        exitProgram();
                    }
                })
                .setNeutralButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
	                    isNoGPSShowing = false;
                        Globals.FWD_TO_SETTINGS = true;
        	        	Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			            startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        try{
        	// The dialog is shown only when none is showing yet; the flag is set either way and is
        	// cleared by its buttons.
        	if(!isNoGPSShowing){
        		alert.show();
        	}
        	isNoGPSShowing = true;
        }catch(Exception e){}
    }

    
    /* END POPUP MESSAGES RELATED */
	
	/* PROGRESS SPINNER RELATED */
    protected void showProgDialog(String msg) {
        // Shows a dialog the user cannot cancel; when one is already showing nothing changes, not
        // even the message. The UI_SHOW_LOADER message uses a cancelable version instead.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.setTitle("Loading");
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(false);
                try{
                    progressDialog.show();
                }catch(Exception e){}
            }
        }
    }
    
    protected void hideProgDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Only logs; subclasses override it.
     */
    protected void hideSpinner(Menu menu){
    	Globals.logIt("HIDE THE","SPINNER");
    }
	/* END PROGRESS SPINNER RELATED */
    
    
    /* The Service Related */
    public void startAndBindService(){
    	// Unbinds first so a new bind does not leave an old registration. It then starts the
    	// service if needed, polls once a second until the service is seen running, and binds.
    	Globals.logIt("SANDB","SVC");
    	doUnbindService();
    	checkStartService();
        while (!Globals.isMyServiceRunning(getApplicationContext())) {
            try {
                Globals.logIt("WATCH OUT", "SLEEPING2");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Globals.logIt("THREAD ERROR", e.getMessage());
            }
        }
        doBindService();
    }
    
    /**
     * The shutdown message goes out first, while mIsBound is still true, because
     * sendMessageToService needs it. The method then marks exiting, unbinds and calls stopService
     * up to 100 more times while the service is still seen running; if the first stop works, the
     * loop runs zero times. Next it resets the shared Globals values, opens the home screen,
     * clears the dialogs and finishes.
     */
    public void exitProgram(){
    	Globals.logIt("LIFE CYCLE", "ACTION BAR ACTIVITY SUB IS EXITING:" + this.getClass().toString());
    	sendMessageToService(Globals.SVC_CMD_BEGIN_SHUTDOWN);
    	isExiting = true;
    	doUnbindService();
		mIsBound = false;
		Intent GTSvcInt = new Intent(this, GeoTalkService.class);
		Globals.logIt("FIRST STOP SVC RESPONSE WAS:", String.valueOf(stopService(GTSvcInt)));
        int x = 0;
		while(Globals.isMyServiceRunning(this) && x <100){
            Globals.logIt("MULTIPLES","KILLED");
			Globals.logIt("STOP SVC RESPONSE WAS:",String.valueOf(stopService(GTSvcInt)));
			x++;
		}
		Globals.HAS_AGREED_NOT_DRIVING = false;
		Globals.CONNECTION_ID = "";
		Globals.LAST_FILE_PLAYED = "";
		Globals.FWD_TO_SETTINGS = false;
		Globals.DISPLAY_VIEW_MAP = "0";
		Globals.STATES_LIST = new StateItem[0];
		Globals.setAdditlItemsToDefault();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		envResult = null;
		netErrDialog = null;
		notDrivDialog = null;
		finish();

    }
    
    /**
     * Needs Play Services. With locations chosen, it asks the service for map advisories, and the
     * handler opens the map when UI_LAUNCH_MAP arrives. With no locations it explains why the map
     * will not load. Without Play Services it offers the store page through a market URI, and a
     * fallback dialog covers a failure to open it.
     */
    public void startMapActivity(){
    	int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	if(status == ConnectionResult.SUCCESS){
	    	if(!Globals.STATE_PREF.equalsIgnoreCase("")){
	    		sendMessageToService(Globals.SVC_CMD_GET_MAP_ADV);
	    	}else{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage("You have no locations selected to present advisories for, so the map will not load.  Select locations in your settings and then reload the map.")
		                .setCancelable(false)
		                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                    }
		                });
		        AlertDialog alert = builder.create();
		        alert.show();
	    	}
    	}else{
    		Globals.showMsgDialog("Map Unavailable", "You must have Google Play Services installed for the map to function correctly.  You can press download below to take you to the Google Play download page, or press cancel and download them on your own.", this, Popup.DIALOG_GOOG_PLAY_SERV,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	try{
                		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            	        notificationIntent.setData(Uri.parse("market://details?id=com.google.android.gms"));
            	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	        startActivityForResult(notificationIntent, 0);
                	}catch(Exception e){
                		AlertDialog.Builder builder = new AlertDialog.Builder(ActionBarActivityExt.this);
                        builder.setMessage("We were unable to forward you to the Google Play Services download page.  Please search the Google Play store manually for 'Google Play Services' in order to utilize this feature.")
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                	}
                }
            }, null);
    	}
    }
    
    /**
     * Loads the activity class by its fully qualified name and starts it for a result; an unknown
     * name is logged and answered with an error dialog.
     */
    private void showCustomActionBarItem(String custClass){
    	try{
    		Globals.logIt("LOADING","CUSTOM CLASS:" + custClass);
			Class c = Class.forName(custClass);
	    	Intent myCustIntent = new Intent(this, c);
	        startActivityForResult(myCustIntent, 0);
    	}catch(ClassNotFoundException e){
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("An error occurred, so this feature is not currently available, please try again later or contact our support team with details of the action you were attempting to take.")
	                .setCancelable(false)
	                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    }
	                });
	        AlertDialog alert = builder.create();
	        alert.show();
		}
    }
    

	/**
	 * In the launch class or InitLogin, the service is asked to reset its location subscription.
	 * When MASTER_SWITCH is 0 and there is no connection info, or its ID is empty, it also asks
	 * for a connection ID. The null check comes first, so getConnectionID is never called on null.
	 * InitLogin also requests the master status and three more commands.
	 */
	public void runInitialServiceCalls(){
		Globals.logIt("SVCCONN", "CHECKCLASS " + subContext.getClass().toString());
		if(subContext.getClass().equals(Globals.launchClass) || subContext.getClass().equals(InitLogin.class)) {
			Globals.logIt("SVCCONN", "RESET LOC SUB");
			sendMessageToService(Globals.SVC_CMD_RESET_LOC_SUB);
			if (Globals.MASTER_SWITCH == 0 && Globals.CURRENT_CONN_INFO == null) {
				Globals.logIt("SVCCONN", "RUN CONN ID HALT");
				sendMessageToService(Globals.SVC_CMD_GET_CONN_ID_HALT);
			} else if (Globals.MASTER_SWITCH == 0 && Globals.CURRENT_CONN_INFO.getConnectionID().equalsIgnoreCase("")) {
				Globals.logIt("SVCCONN", "RUN CONN ID HALT2");
				sendMessageToService(Globals.SVC_CMD_GET_CONN_ID_HALT);
			}
		}
        if(subContext.getClass().equals(InitLogin.class)) {
            sendMessageToService(Globals.SVC_REQ_MASTER_STATUS);
            sendMessageToService(160);
            sendMessageToService(170);
            sendMessageToService(180);
        }
	} 

    
    /**
     * BIND_AUTO_CREATE creates the service if it is not running; mIsBound is set right away,
     * whatever bindService returns.
     */
    void doBindService() { 
    	bindService(new Intent(this, GeoTalkService.class), mConnection, Context.BIND_AUTO_CREATE);
    	mIsBound = true;
	}
	
	/**
	 * Deregisters this Messenger before unbinding, so the service stops sending to it. Errors from
	 * unbindService are swallowed, and clearing the flag makes further calls do nothing until the
	 * next bind.
	 */
	protected void doUnbindService() {
		if (mIsBound) {
			if (mService != null) {
				try {
					Globals.logIt("LIFE","REMOVE SENDING " + this.getClass().toString());
					Message msg = Message.obtain(null, Globals.SVC_DEREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {}
				
			}
			try{
		    	unbindService(mConnection);
		    }catch(Exception e){}
			mIsBound = false;
			
		}
	}

	/**
	 * Drops the command without a log when the activity is unbound or not yet connected; every
	 * message that is sent carries mMessenger as replyTo so the service can answer this activity.
	 */
	public void sendMessageToService(int intvaluetosend) {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, intvaluetosend);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					Globals.logIt("MSG SVC",e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Starts the service only when it is not already seen running.
	 */
	public void checkStartService(){
		if(!Globals.isMyServiceRunning(getApplicationContext())){
	    	Intent GTSvcInt = new Intent(getBaseContext(), GeoTalkService.class);
	    	startService(GTSvcInt);
		}
	}


	@Override
	public void onRequestPermissionsResult(  int requestCode, String[] permissions,int[]  grantResults ) {
		switch (requestCode) {
			case Globals.PERM_REQ_FINE_LOCATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sendMessageToService(Globals.SVC_CMD_RESET_LOC_SUB);
				}
				break;
			}
		}

	}



	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built it; each message's what value chooses a UI action.
	 */
	protected class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Globals.logIt("ACTION BAR GETTING MSG FROM SERVICE", String.valueOf(msg.what));
                switch (msg.what) {
                          case Globals.UI_SHOW_NETWORK_ERROR_POPUP:
                              showNetworkErrorRespPopup();
                              break;
                          case Globals.UI_SHOW_NETWORK_ERROR_INLINE:
                              showNetworkErrorLayer();
                              break;
                          case Globals.UI_LAUNCH_MAP:
	                          startGMap(Globals.alMapAdv, Globals.LAST_LAT + "," + Globals.LAST_LNG);
        	                break;
                          case Globals.UI_SHOW_LOC_UNAVAIL:
	                          // Location permission is requested at most twice in total, counted
	                          // in LOC_PERM_TRIES, and both branches request it the same way.
	                          // Example: tries 0 gives a request and tries becomes 1; the next
	                          // message gives a request and tries becomes 2. The third message
	                          // shows the location error dialog, as does any message while the
	                          // permission is granted.
	                          if ((ContextCompat.checkSelfPermission(subContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && Globals.LOC_PERM_TRIES<2) {
		                          Globals.LOC_PERM_TRIES++;
		                          if (ActivityCompat.shouldShowRequestPermissionRationale(subContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
			                          ActivityCompat.requestPermissions(subContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Globals.PERM_REQ_FINE_LOCATION);
			                      } else {
			                          ActivityCompat.requestPermissions(subContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Globals.PERM_REQ_FINE_LOCATION);
			                      }
		                    }else{
			                    showNoLocationProvidersError();
		                    }
                              break;
                    case Globals.UI_MAP_ADV_TOO_LARGE:
                		showTooManyAdvisoriesMapError();
        	            break;
                    case Globals.UI_SHOW_SOMETHING:
                    	// The bundle holds a view ID as a decimal string, which Integer.valueOf
                    	// parses; an ID with no view in this layout is ignored, and
                    	// UI_HIDE_SOMETHING below works the same way.
                    	if(findViewById(Integer.valueOf(msg.getData().getString("showBundle"))) != null) {
	                    	findViewById(Integer.valueOf(msg.getData().getString("showBundle"))).setVisibility(View.VISIBLE);
                    	}
                    	break;
                    case Globals.UI_HIDE_SOMETHING:
                    	if(findViewById(Integer.valueOf(msg.getData().getString("hideBundle"))) != null) {
	                    	 findViewById(Integer.valueOf(msg.getData().getString("hideBundle"))).setVisibility(View.GONE);
                    	}
                    	break;
                   	case Globals.UI_SHOW_LOADER:
                   		// Unlike showProgDialog, this loader can be cancelled by the user.
                   		if (progressDialog != null) {
	                        if (!progressDialog.isShowing()) {
	                            try {
	                                progressDialog.setTitle("Loading");
	                                progressDialog.setMessage("Loading map objects...");
	                                progressDialog.setCancelable(true);
	                                progressDialog.show();
	                            } catch (Exception e) {}
	                        }
	                    }
	                    break;
	                case Globals.UI_HIDE_LOADER:
	                	if (progressDialog != null) {
	                        // The driving warning follows only when a loader was actually showing
	                        // and DRIVE_WARNING_ONLOAD is on.
	                        if (progressDialog.isShowing()) {
	                            progressDialog.dismiss();
			                    if(Globals.DRIVE_WARNING_ONLOAD) {
				                    showDrivingWarning();
			                    }
	                        }
	                    }
	                    break;
	                case Globals.UI_MENU_UPDATE:
	                	Globals.logIt("INC MSG AB","UPDATE BAR");
	                	// The drawer is rebuilt from the latest item lists, and the title is set
	                	// to the app name.
	                	actionBarSetup(subContext);
	                	getSupportActionBar().setTitle(Globals.appName);
	                	break;
                    case Globals.UI_INITIAL_LOAD_ERROR:
                    	showInitialConnectionError();
                    	break;
                    case Globals.UI_SERVICE_DYING:
	                    Globals.logIt("LIFE CYCLE", "GOT SVC MSG DYING " + this.getClass().toString());
                    	// Marks the activity as exiting so the next focus change does not restart
                    	// the service; it unbinds and finishes only when bound and the service is
                    	// still seen running.
                    	isExiting = true;
                        if (mIsBound && Globals.isMyServiceRunning(getApplicationContext())) {
                            unbindService(mConnection);
		                    Globals.logIt("LIFE CYCLE", "UNBOUND AND FINISH NOW " + this.getClass().toString());
		                    finish();
	                    }
	                    break;
                    default:
                        // Unknown codes go to the default Handler behaviour.
                        super.handleMessage(msg);
                }
            }
		}
    }
}
