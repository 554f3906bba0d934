package com.mirotia.citizenreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirotia.citizenreporting.details.Detail;
import com.mirotia.citizenreporting.network.AsyncCall;
import com.mirotia.citizenreporting.network.ConnectionDefaults;
import com.mirotia.citizenreporting.network.FeedbackImage;
import com.mirotia.citizenreporting.network.FeedbackReport;
import com.mirotia.citizenreporting.reports.Report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * A fragment representing a list of ReportItems. This fragment has different
 * presentations for handset and tablet-size devices. On handsets, the fragment
 * presents a list of items, which when touched, lead to a
 * {@link ReportItemDetailActivity} representing item details. On tablets, the
 * fragment presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The list of items is a
 * {@link ReportItemListFragment} and the item details (if present) is a
 * {@link ReportItemDetailFragment}.
 * <p>
 * This fragment also implements the required {@link ReportItemListFragment.Callbacks} interface to listen for item selections.
 */
public class ReportItemListActivity extends Fragment implements
		ReportItemListFragment.Callbacks,
		// implements the GoogleApiClient ConnectionCallbacks and
		// OnConnectionFailedListener so that we can
		// handle our location services
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	
	// private variable declarations
	/* if we are doing master/detail level */
	private boolean mTwoPane;
	private boolean pendingSend = false;
	/**
	 * Each request code must be distinct so onActivityResult can tell the callers apart. Only the
	 * gallery code is handled there.
	 */
	private static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 300;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/* INIT TO NULL; CHECK FOR SUBMISSION IF NOT NULL */
	private Uri fileUri = null;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	// variables for our location services
	GoogleApiClient mGoogleApiClient;
	Location mLastLocation;
	// variable for our inflated view object
	View inView;
	public static Detail curReport=new Detail();
	
	// function for when we are able to connect to the Google location API
	public void getLocUpdates(){
		LocationServices.FusedLocationApi.requestLocationUpdates(
		        mGoogleApiClient, createLocationRequest(), this);
	}

	// functions for our location services
	@Override
	public void onConnected(Bundle connectionHint) {		
		Log.d("CONN LOC", "CONNECTED");
		// if we have connected, then go ahead and get location updates
		getLocUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("CONN LOC", "SUSPENDED");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("CONN LOC", "FAILED");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Updates stop on pause and restart in onResume or onConnected, so no listener stays
		// registered while the fragment is paused.
		stopLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		// on resume, if we've connected, we should keep checking loc
		if (mGoogleApiClient.isConnected()){
			getLocUpdates();
		}
		// The list view is static and is null until the list fragment has created it.
		if (ReportItemListFragment.lv!=null){
			((BaseAdapter)ReportItemListFragment.lv.getAdapter()).notifyDataSetChanged();
			ReportItemListFragment.lv.invalidate();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mGoogleApiClient.disconnect();
	}
	
	// to stop our location updates
	protected void stopLocationUpdates() {
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	@Override
	// if we have gotten location services from Google and have a location
	public void onLocationChanged(Location loc) {
		mLastLocation = loc;
		if (mLastLocation != null) {
			// The shared fix and its time are what the submit check and the "use my location"
			// toggle measure freshness against.
			GenFct.lastLoc=mLastLocation;
			GenFct.lastLocTime=DateTime.now();
			Log.d("GOT LOC", "LAT: " + String.valueOf(mLastLocation.getLatitude()));
			Log.d("GOT LOC", "LAT: " + String.valueOf(mLastLocation.getLongitude()));
			// Check to see if our radio button is currently selected for use my
			// location
			RadioButton rbUseMyLoc = (RadioButton)inView.findViewById(R.id.rbUseMyLoc);
			// if it is currently checked, then set the location to our current
			// location
			if (rbUseMyLoc.isChecked()) {
				Log.d("CURRENT REPORT", "SET TO NEW LOC");
				// While "use my location" is checked, every new fix overwrites the report
				// coordinates.
				GenFct.currentReport.lat = String.valueOf(mLastLocation
						.getLatitude());
				GenFct.currentReport.lon = String.valueOf(mLastLocation
						.getLongitude());
			}
			// let the user know
			if (!((TextView)inView.findViewById(R.id.tvLocAvail))
					.getText().toString().equalsIgnoreCase("")) {
				((TextView)inView.findViewById(R.id.tvLocAvail))
						.setText("Current location is now available.");
			} else {
				((TextView)inView.findViewById(R.id.tvLocAvail))
						.setText("Current location is available.");
			}
		} else {
			Log.d("GET LOC", "WAS NULL");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container,  savedInstanceState);		
		// A view kept from an earlier onCreateView is detached from its old parent before being
		// returned again, since a view can have only one parent. If inflation throws, that older
		// view is reused.
		if (inView!=null){
			ViewGroup parent = (ViewGroup) inView.getParent();
			if (parent != null){
				parent.removeView(inView);
			}
		} try {
			// attempt to inflate our view
			inView = inflater.inflate(R.layout.activity_reportitem_list, container, false);
		} catch(InflateException e) {
			/* keep the existing view as it is */
		}		
		// Runs on every onCreateView, so each call replaces the GoogleApiClient with a newly
		// connected one and requests the connection defaults again.
		initScreen();		
		return inView;
	}

	@SuppressWarnings("deprecation")
	// our main function call
	public void initScreen() {
		// check to see if we have a two pane view
		if (inView.findViewById(R.id.reportitem_detail_container) != null) {
			mTwoPane = true;
			((ReportItemListFragment) getFragmentManager().findFragmentById(R.id.reportitem_list)).setActivateOnItemClick(true);
		}
		// see current preferences data for appication
 		SharedPreferences settings = getActivity().getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
 		// get the user's saved id from the saved preferences, if it exists
 		String savedUserId=settings.getString(GenFct.PREFS_ID, "");
 		// Reads the saved id, not the email. An empty id means no registration yet, and the
 		// dialog's Exit button finishes the activity.
 		if (savedUserId.equalsIgnoreCase("")){
 			register();
		}
		// code for our location services//////////////////////////////////////			
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
		AsyncCall sc = new AsyncCall(getActivity()) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result instanceof ConnectionDefaults) {
					Log.d("ON POST EXEC", "CID IS "+((ConnectionDefaults) result).getConnectionId());
					// save the file for future use
					GenFct.saveObjectToFile(getActivity(),
											result,
											"baseValues.cd");
					// The server defaults are kept both in memory and in baseValues.cd. Choices
					// are cleared afterwards so the list reflects them. Any other result (null, or
					// "" when no server answered) changes nothing.
					Report.cd = (ConnectionDefaults) result;
					clearReportChoices();
				} else {
					Log.d("NULL", "ERROR FOR CONN DEF");
				}
			}
		};
		// ACTION LISTENER FOR OUR SUBMIT BUTTON
		final Button btnSubmit = (Button)inView.findViewById(R.id.btnSubmitReport);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AsyncCall sendRptFct = new AsyncCall(getActivity()) {
					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						String resVal;
						if (result == null) {
							resVal = "-1";
						} else {
							resVal = result.toString();
						}
						// A null result is treated as "-1". Both "-1" and an empty string count as
						// failure, and the report choices are kept so the user can resubmit.
						if (resVal.equalsIgnoreCase("-1")||resVal.equalsIgnoreCase("")) {
							Log.d("NULL", "ERROR FOR SEND RPT");
							Popup.newPopup(
									"Error",
									"There was an error submitting your report, please try again.",
									Popup.DIALOG_ERROR, getActivity());
							hideProgressShowButtons();
						} else {
							((TextView)inView.findViewById(R.id.tvLocAvail)).setText("");
							// The report number from the server is kept, because the image upload
							// is keyed to it. When an image is attached, the success popup and the
							// clearing of choices move to the image callback.
							GenFct.lastReportNum = result.toString();
							if (fileUri != null) {
								// upload image
								sendImageForReport(GenFct.lastReportNum);
							} else {
								// report sent successfully
								hideProgressShowButtons();
								clearReportChoices();
								Popup.newPopup("Success",
										"Your report has been submitted, thank you!",
										Popup.DIALOG_ERROR, getActivity());
							}							
						}
					}
				};
				// check to see if we have a current location setting for this
				// report (if not, error out)
				DateTime firstDateTime = new DateTime(GenFct.lastLocTime);
				DateTime secondDateTime = new DateTime(new Date());
				Seconds seconds = Seconds.secondsBetween(firstDateTime,secondDateTime);
				// Submission needs both coordinates set, a fix younger than 300 seconds (five
				// minutes) and one of the two location options checked. The age check also applies
				// when the location was picked manually. While lastLocTime is still null, Joda
				// takes the null instant as now, so the age is 0 and only the coordinate checks
				// can block the send.
				if (GenFct.currentReport.lat != null
						&& GenFct.currentReport.lon != null
						&& seconds.getSeconds() < 300 && // check to see if our GPS report is relatively recent
						(((RadioButton)inView.findViewById(R.id.rbUseMyLoc)).isChecked() || ((RadioButton)inView.findViewById(R.id.rbSelectLoc)).isChecked())) { // IF OUR CURRENT LOCATION IS TO BE USED
					// checks for use my current location
					if (((RadioButton)inView.findViewById(R.id.rbUseMyLoc)).isChecked()) {
						if (GenFct.lastLoc==null){
							Popup.newPopup(
									"Location Error",
									"To use your current location, please wait until the app has successfully read your GPS and then submit your report.",
									Popup.DIALOG_ERROR, getActivity());
							return;
						} else if  (String.valueOf(GenFct.lastLoc.getLatitude()).equalsIgnoreCase("")
							|| String.valueOf(GenFct.lastLoc.getLatitude()).equalsIgnoreCase("0.0")){
							Popup.newPopup(
									"Location Error",
									"To use your current location, please wait until the app has successfully read your GPS and then submit your report.",
									Popup.DIALOG_ERROR, getActivity());
							return;
						}						
					}
					boolean rptGood = true;
					// loop through report items to check for valid values
					for (Map.Entry<String, String> entry : GenFct.currentReport.getValues().entrySet()) {
						String value = entry.getValue();
						Log.d("rpt val", "is " + value);
						if (value.equalsIgnoreCase("")) {
							rptGood = false;
							break;
						}
					}
					if (rptGood) {
						// make sure we have filled out all items!!!
						if (GenFct.currentReport.getValues().entrySet().size() == Report.ITEMS.size()) {
							hideButtonsShowProgress();
							// good report, send it!!!
							sendRptFct.execute(new FeedbackReport(getActivity().getApplicationContext(), GenFct.currentReport));
						} else {
							// fail
							Popup.newPopup(
									"Missing Selections",
									"Please ensure you have filled out a response for all the sections.",
									Popup.DIALOG_ERROR, getActivity());
						}
					} else {
						// fail
						Popup.newPopup(
								"Missing Selections",
								"Please ensure you have filled out a response for all the sections.",
								Popup.DIALOG_ERROR, getActivity());
					}
					// fail!!!!
				} else {
					Popup.newPopup(
							"Location Error",
							"Please wait until your GPS has obtained a location before submitting your report, or you can specify a location manually.",
							Popup.DIALOG_ERROR, getActivity());
				}
			}
		});
		
		// ACTION LISTENER FOR COMMENTS
		Button btnComments = (Button)inView.findViewById(R.id.btnComments);
		btnComments.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				showComments();			
			}
		});
		
		// ACTION LISTENER FOR IMAGE
		Button btnAddImage = (Button) inView.findViewById(R.id.btnAddImage);
		btnAddImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// use a dialog to ask for camera or their own image?
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Choose Image Source");
				builder.setItems(new CharSequence[] {"Gallery", "Camera" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) 
							{
								switch (which) {
								case 0: {
									// get from gallery
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
								    Intent chooser = Intent.createChooser(intent, "Choose a Picture");
								    startActivityForResult(chooser, GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
									break;
								}
								case 1:
									// use camera
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									// fileUri is set here, before the camera runs; a cancelled
									// camera drops it in onActivityResult. A non-null fileUri is
									// what tells the submit callback to upload an image.
									fileUri = ReportItemListActivity.getOutputMediaFileUri(
											MEDIA_TYPE_IMAGE, getActivity());

									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											fileUri);
									startActivityForResult(intent,
											CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
									break;
								}
							}
						});
				builder.show();
			}
		});		
		// our call to assign and check for requisite values for the report
		sc.execute(new ConnectionDefaults(""));
		// ACTION LISTENER FOR USE MY LOCATION
		final RadioButton rbUseMyLoc = (RadioButton) inView.findViewById(R.id.rbUseMyLoc);
		// Only a change to checked acts here. Unchecking leaves the report coordinates as they
		// were.
		rbUseMyLoc.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// check if the radio button is currently checked
						if (isChecked) {
							// get our current location to attempt to use
							Log.d("GET LOC", "ATTEMPT LOC");
							DateTime firstDateTime = new DateTime(GenFct.lastLocTime);
							DateTime secondDateTime = new DateTime(new Date());
							Seconds seconds = Seconds.secondsBetween(
									firstDateTime, secondDateTime);
							// if we found a valid location, used that for our
							// current location
							if (mLastLocation != null && seconds.getSeconds() < 300) {
								Log.d("GOT BTN LOC", "LAT: "
										+ String.valueOf(mLastLocation
												.getLatitude()));
								Log.d("GOT BTN LOC", "LONG: "
										+ String.valueOf(mLastLocation
												.getLongitude()));
								GenFct.currentReport.lat = String
										.valueOf(mLastLocation.getLatitude());
								GenFct.currentReport.lon = String
										.valueOf(mLastLocation.getLongitude());
								((TextView)inView.findViewById(R.id.tvLocAvail))
										.setText("Current location is available.");
							} else {
								((TextView)inView.findViewById(R.id.tvLocAvail))
										.setText("Please wait until we can determine your location and then send your report, or you can choose to manually select a location.");
							}
						}
					}
				});
		// ACTION LISTENER FOR SELECT LOCATION
		RadioButton rbPickLoc = (RadioButton) inView.findViewById(R.id.rbSelectLoc);
		rbPickLoc.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// NOTIFY USER TO SELECT LOC ON MAP
						Log.d("GET LOC", "OPEN MAP");
						Popup.newPopup("Select Location",
								"Please specify the location of the item you are reporting.",
								Popup.DIALOG_LOCSEL_MAP, getActivity());
						((TextView)inView.findViewById(R.id.tvLocAvail)).setText("");
					}
				});	
	}
	
	/* clear report choices */
	public void clearReportChoices(){
		// Any exception is swallowed, for example when the static list view is still null or the
		// fragment has no activity.
		try {
			GenFct.currentReport.getValues().clear();
			GenFct.currentReport.comments = "";
			Report.restoreDefaults();
			// The refresh is posted to the UI thread because the adapter and the list view may
			// only be touched there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("UI thread", "I am the UI thread");
					((BaseAdapter)ReportItemListFragment.lv.getAdapter()).notifyDataSetChanged();
					ReportItemListFragment.lv.invalidate();
				}
			});
		} catch(Exception e){
			/* no reports at this time */
		}
	}
	
	/* method to hide buttons, and show our progress bar */
	public void hideButtonsShowProgress(){
		// Hiding the buttons while a send is in flight keeps a second submit, image or comment
		// change from starting until the callback restores them.
		inView.findViewById(R.id.submitProgressBar).setVisibility(View.VISIBLE);
		inView.findViewById(R.id.btnSubmitReport).setVisibility(View.GONE);
		inView.findViewById(R.id.btnAddImage).setVisibility(View.GONE);	
		inView.findViewById(R.id.btnComments).setVisibility(View.GONE);
	}
	
	/* method to show buttons, and hide our progress bar */
	public void hideProgressShowButtons(){		
		inView.findViewById(R.id.submitProgressBar).setVisibility(View.GONE);
		inView.findViewById(R.id.btnSubmitReport).setVisibility(View.VISIBLE);
		inView.findViewById(R.id.btnAddImage).setVisibility(View.VISIBLE);
		inView.findViewById(R.id.btnComments).setVisibility(View.VISIBLE);
	}
	
	/* return URI for camera call */
	private static Uri getOutputMediaFileUri(int type, Context c) {
		return Uri.fromFile(getOutputMediaFile(type,c));
	}

	/* return file object for camera call */
	private static File getOutputMediaFile(int type, Context c) {
		// Files go under the app's external files directory. Null is returned when that directory
		// cannot be created or the media type is unknown.
		File mediaStorageDir = new File(
				c.getExternalFilesDir(null),
				"MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	/* method to show and save our comments */
	protected void showComments() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Comments");

		@SuppressWarnings("unused")
		final EditText txtComments = new EditText(getActivity());
		LayoutInflater factory = getActivity().getLayoutInflater();
		final View dialogView = factory.inflate(R.layout.comments, null);
		alert.setView(dialogView);

		((EditText)dialogView.findViewById(R.id.txtComments))
				.setText(GenFct.currentReport.comments);

		alert.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Comments are stored only on Save. Cancel keeps the earlier text, which
						// is shown again the next time the dialog opens.
						GenFct.currentReport.comments = ((EditText)dialogView
								.findViewById(R.id.txtComments)).getText()
								.toString();
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}
	
	/* method to get user info and save the registration locally */
	protected void register() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Register");
		@SuppressWarnings("unused")
		final EditText txtComments = new EditText(getActivity());
		LayoutInflater factory = getActivity().getLayoutInflater();
		final View dialogView = factory.inflate(R.layout.register, null);
		alert.setView(dialogView);		
		alert.setPositiveButton("Save",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String regName = ((EditText)dialogView.findViewById(R.id.txtName)).getText().toString();
						String regEmail = ((EditText)dialogView.findViewById(R.id.txtEmail)).getText().toString();
						SharedPreferences settings =  getActivity().getApplicationContext().getSharedPreferences(GenFct.PREFS_LOC, Context.MODE_PRIVATE);
				 		// SAVE OUR USER DATA TO SAVED PREFERENCES
				 		SharedPreferences.Editor editor = settings.edit();
				 		try {
				 			// save name
				 			editor.putString(GenFct.PREFS_NAME, regName);
				 			// save email
				 			editor.putString(GenFct.PREFS_EMAIL, regEmail);
				 			// save a generated UUID as the user id
				 			editor.putString(GenFct.PREFS_ID, UUID.randomUUID().toString());				 			
				 		} catch(Exception e){
				 			
				 		}				 		
				 		// commit() writes synchronously on the UI thread and returns whether it
				 		// succeeded. The result is not checked.
				 		editor.commit();
					}
				});
		alert.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getActivity().finish();
					}
				});
		alert.show();
	}

	/* method for creating our request for location w/Google */
	protected LocationRequest createLocationRequest() {
		LocationRequest mLocationRequest = new LocationRequest();
		// Fixes arrive about every 60 seconds, or as often as every 5 seconds when another app
		// asks for faster ones. At 60 seconds a fix is refreshed several times within the
		// 300-second window that submit requires.
		mLocationRequest.setInterval(60000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return mLocationRequest;
	}

	/**
	 * Callback method from {@link ReportItemListFragment.Callbacks} indicating
	 * that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		// mTwoPane is true only when the layout holds the detail container. Otherwise selection
		// opens a separate activity.
		if (mTwoPane) {
			Log.d("ITEMS","SELECTED "+id);
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString("item_id", id);
			ReportItemDetailFragment fragment = new ReportItemDetailFragment();
			fragment.setArguments(arguments);
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.reportitem_detail_container, fragment)
					.commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(getActivity(),
					ReportItemDetailActivity.class);
			detailIntent.putExtra("item_id", id);
			startActivity(detailIntent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// keep the URI of an image picked from the gallery
		if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE) {
			// A cancelled pick leaves fileUri as it was.
			if (resultCode == Activity.RESULT_OK) {
		        Uri selectedImageUri = null;
		        // A successful pick without data sets fileUri to null, which drops any earlier
		        // camera file.
		        selectedImageUri = data == null ? null : data.getData();
		        if (selectedImageUri != null) {
					Log.d("URI FROM GALLERY", "IS "+selectedImageUri.getPath());
		        }
				fileUri = selectedImageUri;
			}
		} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
			fileUri = null;
		}
	}
	
	public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            // Reads the file path from the MediaStore DATA column. On any failure (no cursor, no
            // row, no column) the URI's own path is used instead.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch(Exception ex){
        	return contentUri.getPath();
        }finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
	
	// method to send image now that we have a valid return ID
	public void sendImageForReport(String reportId){
		if (fileUri==null){
			Log.d("URI FOR IMAGE SEND", "IS NULL");
		} else {
			Log.d("URI FOR IMAGE SEND", "IS "+fileUri.getPath());			
		}
		// The image is sent as base64 of a quality-50 JPEG. Base64 grows the data by a third, so
		// 30,000 JPEG bytes become about 40,000 characters. Base64.DEFAULT also inserts line
		// breaks into that text.
		Bitmap bm = decodeFile(getRealPathFromUri(getActivity(),fileUri));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// make sure our image is not too large of image data
	    bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
	    bm.recycle();
		byte[] bdata = bos.toByteArray();
		bos.reset();
		String b64data = Base64.encodeToString(bdata,Base64.DEFAULT);
		Log.d("UPON CREATION LENGTH","IS: "+String.valueOf(b64data.length())+" AND BARRAY IS "+String.valueOf(bdata.length));
		if (bdata==null){
			Log.d("BDATA ERROR","BDATA ISNULL");
		}
		AsyncCall sendImgFct = new AsyncCall(getActivity()) {
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The report itself is already stored by this point, so the buttons come back,
				// fileUri is dropped and the choices are cleared whether or not the image upload
				// worked.
				hideProgressShowButtons();
				String resVal;
				if (result == null) {
					resVal = "-1";
				} else {
					resVal = result.toString();
				}
				if (result!=null)
					Log.d("RES WAS ","RES: "+result.toString());
				if (!resVal.equalsIgnoreCase("-1")) {
					// image success
					Log.d("RES WAS ","RES: "+result.toString());					
					// set URI to null on successful submit
					fileUri=null;
					Popup.newPopup("Success",
							"Your report has been submitted, thank you!",
							Popup.DIALOG_ERROR, getActivity());
				} else {
					// image upload failed, notify user
					Popup.newPopup("Error",
							"Your report was submitted successfully, but the image failed to upload.  You can " +
							"resubmit the report with the image if you wish to try again.",
							Popup.DIALOG_ERROR, getActivity());
					// set URI to null on successful or failed submit
					fileUri=null;
				}
				clearReportChoices();
			}
		};
		// use async to send our image encoding
		sendImgFct.execute(new FeedbackImage(getActivity(), b64data, reportId));	
	}
	
    /**
     * Returns null for a null path or when any step throws, including the EXIF read. Rotation is
     * applied only for the 90, 180 and 270 EXIF orientations; any other value leaves the bitmap as
     * decoded.
     */
    public static Bitmap decodeFile(String path) {
    	Bitmap bm=null;
    	if (path==null)
    		return bm;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
                
            // The new size we want to scale to
            final int REQUIRED_SIZE=70;
            // Find the scale value
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            // Each halving that keeps both sides at 140 or more adds one to inSampleSize. For
            // example, 1000x600 halves to 500x300, then 250x150, then 125x75, and stops there
            // because 62 is under 70, giving a scale of 7.
            int scale=4;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
                    break;
                }
                width_tmp/=2;
                height_tmp/=2;
                scale++;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            bm=BitmapFactory.decodeFile(path, o2);
            ExifInterface exif = new ExifInterface(path);
            int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("orientation", ""+orientation);
            Matrix m=new Matrix();
            if((orientation==ExifInterface.ORIENTATION_ROTATE_180)) {
               m.postRotate(180);
               Log.e("in orientation", ""+orientation);
               bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
               }
            else
                   if((orientation==ExifInterface.ORIENTATION_ROTATE_90)) 
                   {
                           m.postRotate(90); 
                           Log.e("in orientation", ""+orientation);
                           bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                   }
            else
                   if((orientation==ExifInterface.ORIENTATION_ROTATE_270)) {
                           m.postRotate(270); 
                           Log.e("in orientation", ""+orientation);
                           bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                   }
        } catch (Exception e) {
            bm = null;
        }
            return bm;


    }
	
	private void makeGMapIntentCall(){
		String url = "http://maps.google.com/maps?saddr=40.226592,-74.741167&daddr=39.963433,-75.168604&waypoints=40.085421,-75.210833";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			    Uri.parse(url));
		intent.setClassName("com.google.android.apps.maps", 
		    "com.google.android.maps.MapsActivity");
		startActivity(intent);	
	}
}
