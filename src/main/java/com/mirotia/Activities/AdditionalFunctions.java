/*
 * Builds a screen with one button for each non-null entry in the global additional-items array
 * that is flagged for this activity. Each button opens that item's target activity and then closes
 * this screen. The layout is set and the base class initialized before the dynamic container is
 * looked up. Each button's tag holds its item's array index, so the one listener body can find the
 * entry again when clicked. The emergency-numbers entry gets no button unless the display flag is
 * "1".
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.generic.AndroidItems;
import com.generic.Globals;

public class AdditionalFunctions extends ActionBarActivityExt {
    
   
	
	/**
	 * Logs each message's code and passes every message on to the base handler, since the switch
	 * has no cases.
	 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(AndroidItems.getAdditlFctsLayout());
	    super.initItems(this, null);
	    
	    LinearLayout ll = (LinearLayout) findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
	    
	    // One params object is shared by every button, so the margins set inside the loop apply to
	    // all of them.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT);

	    
	    // The preferred background is applied only when the launch class is anything other than
	    // InitLogin.
	    if(!Globals.launchClass.equals(InitLogin.class)) {
			ll.setBackground(getResources().getDrawable(Globals.prefMapBackground));
	    }
	     
	    if(Globals.ADDITIONAL_ITEMS != null) {

	    	for(int g = 0; g < Globals.ADDITIONAL_ITEMS.length; g++) {
	    		
	    		if(Globals.ADDITIONAL_ITEMS[g] != null && Globals.ADDITIONAL_ITEMS[g].isInAdditionalActivity()) {
	    			
	    			// make a button for the item
			    	Button b = new Button(this);
			    	b.setText(Globals.ADDITIONAL_ITEMS[g].getTitle());
			    	b.setTextColor(Color.WHITE);
				    b.setBackgroundResource(AndroidItems.getCustomControlsButton());
				    b.setGravity(Gravity.CENTER);
				    
				    
				    params.setMargins(5, 5, 5, 5);
		    		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				    b.setLayoutParams(params);
				    // The tag stores the array index as text, for example "3", which the listener
				    // parses back to index 3; the loop variable g changes each pass and cannot be
				    // captured by the listener.
				    b.setTag(String.valueOf(g));
					
					
					// Register the onClick listener
				    b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
					    		// The entry is looked up again by its tag at click time, so the
					    		// array's contents at that moment decide the target.
					    		Intent menuIntent = new Intent(AdditionalFunctions.this, Globals.ADDITIONAL_ITEMS[Integer.parseInt(v.getTag().toString())].getIntentClass());
					    		
									// Item info is attached under the shared key only when it is
									// non-null; BaseWebview reads that same key as the URL to
									// open.
									if(Globals.ADDITIONAL_ITEMS[Integer.parseInt(v.getTag().toString())].getIntentInfo() != null) {
										menuIntent.putExtra(Globals.SHARED_INTENT_IDENTIFIER, Globals.ADDITIONAL_ITEMS[Integer.parseInt(v.getTag().toString())].getIntentInfo());
								}
					    		              	        
					    		startActivity(menuIntent);
								// Finishing here means Back from the opened activity does not
								// return to this list.
								finish();
							
						}
						
					});
				    // the emergency numbers item is only shown when enabled
				    if(!(Globals.DISPLAY_EMER_NUMS.equalsIgnoreCase("1")) && 
				    		EmergencyNumbers.class.equals(Globals.ADDITIONAL_ITEMS[g].getIntentClass()))
				    	;
				    else
				    	ll.addView(b);
	    		}
			    
			    
		    } // for
	    } // null check
	} // on create

}
