/*
 * Lets the user send a name, email and comments through an InitGT task while a progress dialog is
 * shown. If the comments are empty, only an alert appears. Otherwise the result label is cleared,
 * the dialog is shown and the task is run with the "sendComments" command and the field texts.
 * When the task finishes, onPostExecute dismisses the dialog; a result of "1" clears the fields
 * and shows thanks, and any other result shows an error. The base class is initialized in onCreate
 * and again on every resume, the service is unbound on each pause, and the return button clears
 * the result label and closes the screen.
 */
package com.mirotia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;

public class ContactUs extends ActionBarActivityExt {
    
	/**
	 * Holds this activity so the listener code, where this means the listener, can build the
	 * progress dialog; it is set before the click listener is registered.
	 */
	Activity thisAct = null;
	

	@Override
	public void onPause() {
	    super.onPause();
	    // Each pause unbinds the service, and onResume runs initItems again, so base setup is
	    // repeated each time the screen comes back.
	    doUnbindService();
	}


	@Override
	public void onResume() {
	    super.onResume();
		super.initItems(this, null);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(AndroidItems.getContactUsLayoutID());
	    super.initItems(this, null);
	    
	    // Keeps the keyboard hidden when the screen opens, until the user taps a field.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
	    
	    // The alternate look recolors the screen, shows the title image and blackens the action
	    // bar; the root view is reached through the submit button.
	    if(Globals.useAltLayouts) {
	    	
	    	findViewById(AndroidItems.getContactUsSubmitButtonID()).getRootView().setBackgroundColor(Color.parseColor("#D1D1D3"));
	    	((TextView)findViewById(AndroidItems.getContactUslblTitle())).setTextColor(Color.parseColor("#387635"));
	    	((TextView)findViewById(AndroidItems.getContactUslblNote())).setTextColor(Color.parseColor("#000000"));

	    	findViewById(AndroidItems.getContactUsImgTitle()).setVisibility(View.VISIBLE);

	        ActionBar bar = getSupportActionBar();
	        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));   
	    	
	    }
	    
	    thisAct = this;
	    Button sendComment = (Button)findViewById(AndroidItems.getContactUsSubmitButtonID());
	    
	    sendComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Only the comments field is required, and it must match "" exactly, so comments
				// made of spaces alone still pass.
				if(((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).getText().toString().equalsIgnoreCase("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this)
				    .setTitle("Comments Error")
					.setMessage("You must enter comments to submit this form.");
	
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					final AlertDialog ad = builder.create();
					ad.show();
				}
				else {
					
					// send the comments
					final ProgressDialog mDialog = new ProgressDialog(thisAct);
					
					try {
						((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("");
						
						mDialog.setMessage("Please wait...");
						// Not cancelable, so only onPostExecute or the catch block closes it.
						mDialog.setCancelable(false);
				        mDialog.show();					
						
						// execute in asynch task
						InitGT sc = new InitGT(ContactUs.this) {
							
						    @Override
						    protected void onPostExecute(Object result) {
						      super.onPostExecute(result);
						      mDialog.dismiss();

						      // A null result and any result other than "1" show the same error
						      // text and keep the fields, so the user can try again.
						      if(result!=null) {
						    	  if(result.toString().equalsIgnoreCase("1")) {
						    		  ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("Your comments have been submitted, thank you!");
						    		  	((EditText)findViewById(AndroidItems.getContactUsTxtNameID())).setText("");
						    		  	((EditText)findViewById(AndroidItems.getContactUsTxtEmailID())).setText("");
						    		  	((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).setText("");
						    	  }
						    	  else {
						    		  ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("An error occurred, please try again.");
						    	  }
						      }
						      else {
						    	  ((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("An error occurred, please try again.");
						      }
						    }
						};
						
						// The arguments are the command name, the name, the email, an empty fourth
						// value and the comments; the fields' Editable objects are passed as they
						// are, not as strings.
						sc.execute("sendComments",
								((EditText)findViewById(AndroidItems.getContactUsTxtNameID())).getText(),
								((EditText)findViewById(AndroidItems.getContactUsTxtEmailID())).getText(),
								"",
								((EditText)findViewById(AndroidItems.getContactUsTxtCommentsID())).getText()
								);
	
					}
					catch(Exception e) {
						// If creating or starting the task throws, the progress dialog is closed,
						// an alert is shown and the message is logged.
						mDialog.dismiss();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this)
					    .setTitle("Comments Error")
						.setMessage("A problem occurred while sending your comments.  Please try again.");
		
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						final AlertDialog ad = builder.create();
						ad.show();
						
						Globals.logIt("UI","An error occurred sending comments!"+ e.getMessage());
					}
				}
			}
		});
	    
	    Button returnBtn = (Button)findViewById(AndroidItems.getContactUsBtnReturnID());
	    returnBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TextView)findViewById(AndroidItems.getContactUsLblResultID())).setText("");

						// The result label is cleared before the screen closes.
						finish();
					}
				});
	}

}
