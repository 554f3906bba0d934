/*
 * Shows a screen of dial buttons built from the shared emergency-number list and, when the
 * where-am-I feature is on, a location line. onCreate applies the alternate colours if set, hands
 * the base class a Messenger for service messages, and adds one button per list entry, first
 * loading the list from preferences when it is null or empty. onResume binds the service and calls
 * setWhereAmI, which shows cached text under a minute old and starts a background lookup whose
 * answer is saved to preferences and redisplayed. onPause and onDestroy unbind again.
 */
package com.mirotia.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.WhereAmIUpdate;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;

/**
 * The Class EmergencyNumbers is the main activity for displaying emergency numbers to the user.
 */
public class EmergencyNumbers extends ActionBarActivityExt {

    /**
     * Guards against starting a second lookup while one is pending. It is set after execute and
     * cleared at the start of onPostExecute, so resumes during a lookup only refresh the cached
     * text.
     */
    boolean runningWAICheck = false;

    @Override
    public void onPause(){  
        super.onPause();
        try
        {
            // Any exception from unbinding is swallowed so pausing always completes.
            doUnbindService();  
        }
        catch(Exception e){}
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(Globals.WHERE_AM_I_ENABLED) {
            // Binding on every resume pairs with the unbind in onPause.
            doBindService();
            setWhereAmI();
        }
    }

    @Override
    public void onDestroy(){
        // Unbinds only when the feature is on, the only case in which onResume binds. Exceptions
        // are swallowed as in onPause.
        if(Globals.WHERE_AM_I_ENABLED)
        {
            try
            {
                doUnbindService(); 
            }
            catch(Exception e){}
        }

        super.onDestroy();
    }
    
    /**
     * Restores the last saved location text into Globals.LAST_WHERE_AM_I and shows it only when
     * its save time is at most 60 seconds old. An older entry leaves the label as it is, and a
     * missing time does nothing. Any failure, including a time string that does not fit the
     * pattern, shows WHERE_AM_I_ERROR instead.
     */
    protected void setWhereAmIDisplay()
    {
        try
        {
            SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
            // Loaded on each call, so the global holds whatever onPostExecute last committed.
            Globals.LAST_WHERE_AM_I = settings.getString(Globals.PREF_LAST_LOC_DATA, "");
            String d = settings.getString(Globals.PREF_LAST_LOC_DATETIME, "");
            if(!d.equalsIgnoreCase(""))
            {
                // The stored time must use this exact pattern, and it is the time the answer
                // arrived. For example, stored 10:00:00 against a current time of
                // 10:00:45 gives s = 45, so the text is reused. A time in the future gives a
                // negative s and is also reused.
                String pattern = "MM/dd/yyyy HH:mm:ss";
                DateTime dateTime = DateTime.parse(d, DateTimeFormat.forPattern(pattern));
                int s = Seconds.secondsBetween(dateTime, new DateTime(new Date())).getSeconds();

                Globals.logIt("WHEREAMI", "DIFF IN TIME IS " + String.valueOf(s) + " AND STORED TIME WAS " + d + " OR PARSED IT WAS " + dateTime.toString() + " COMAPRED TO " + new DateTime(new Date()).toString());
                if(s <= 60)
                {
                    Globals.logIt("WHEREAMI", "USE OLD");
                    TextView waiStatus = (TextView)findViewById(AndroidItems.getWhereAmILabelID());
                    // A fresh time saved with empty text shows WHERE_AM_I_ERROR rather than a
                    // blank label.
                    waiStatus.setText((Globals.LAST_WHERE_AM_I.equalsIgnoreCase("") ? Globals.WHERE_AM_I_ERROR : Globals.LAST_WHERE_AM_I));

                    Globals.logIt("WHEREAMI", "USE OLD:" + (Globals.LAST_WHERE_AM_I.equalsIgnoreCase("") ? Globals.WHERE_AM_I_ERROR : Globals.LAST_WHERE_AM_I));
                }
                else
                {
                    Globals.logIt("WHEREAMI", "DONT USE OLD");
                }
            }
        }
        catch(Exception e)
        {
            // Reached on parse errors or other failures above, so the label never keeps a
            // half-updated state.
            TextView waiStatus = (TextView)findViewById(AndroidItems.getWhereAmILabelID());
            waiStatus.setText(Globals.WHERE_AM_I_ERROR);
        }
    }

    /**
     * Reveals the location views, shows any fresh cached text, then starts one background lookup
     * tagged waiUpdate unless one is pending. The result handler turns a WhereAmIUpdate into a
     * sentence and saves it with the current time in the MM/dd/yyyy HH:mm:ss pattern that
     * setWhereAmIDisplay parses, then redisplays it. A null result only removes the in-progress
     * prefix.
     */
    protected void setWhereAmI() {
        if(Globals.WHERE_AM_I_ENABLED)
        {
            findViewById(AndroidItems.getWhereAmITitleID()).setVisibility(View.VISIBLE);
            findViewById(AndroidItems.getWhereAmILabelID()).setVisibility(View.VISIBLE);
            findViewById(AndroidItems.getWhereAmIDividerBottomID()).setVisibility(View.VISIBLE);

            setWhereAmIDisplay();

            // The task is built on every call but executed only when no lookup is pending.
            InitGT waiTask = new InitGT(this) {
                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);

                    Globals.logIt("WHEREAMI", "RESULT RETURN");

                    // Cleared first so the next setWhereAmI can start a new lookup.
                    runningWAICheck = false;

                    if (result != null) {
                        WhereAmIUpdate w = (WhereAmIUpdate)result;

                        Globals.logIt("WHEREAMI", "GOT UPDATE WITH " + w.getGPSCalcRoadwayName() + " AND " + w.getGPSCalcMilePost());

                        // A non-empty detail gets a leading comma so it can follow the mile post
                        // name directly. For example, detail Exit ramp becomes ", Exit ramp".
                        if(!w.getGPSCalcLocationDetails().equalsIgnoreCase(""))
                            w.setGPSCalcLocationDetails(", " + w.getGPSCalcLocationDetails());

                        // A blank roadway name means no road was matched, so the off-road text is
                        // used with the same As of prefix.
                        if(!w.getGPSCalcRoadwayName().equalsIgnoreCase(""))
                            Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", you were located on or close to " + w.getGPSCalcRoadwayName() + " near " + w.getGPSCalcMilePostName() + w.getGPSCalcLocationDetails();
                        else
                            Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", " + Globals.WHERE_AM_I_OFFROAD;

                        SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        try{
                            editor.putString(Globals.PREF_LAST_LOC_DATA, Globals.LAST_WHERE_AM_I);
                        }
                        catch(Exception eLat)
                        {
                            Globals.logIt("ERROR ON WAI LOC SAVE", "ERROR" + eLat.getMessage());
                        }

                        try{
                            // Stamps the save time in the pattern setWhereAmIDisplay parses, which
                            // then treats this text as fresh for 60 seconds.
                            editor.putString(Globals.PREF_LAST_LOC_DATETIME, new DateTime().toString("MM/dd/yyyy HH:mm:ss"));
                        }
                        catch(Exception eDate)
                        {
                            Globals.logIt("ERROR ON WAI DATE SAVE", "ERROR" + eDate.getMessage());
                        }

                        // Both keys go out in one commit, even if one put failed and was only
                        // logged.
                        editor.commit();
                    }
                    else
                    {
                        TextView waiStatus = (TextView)findViewById(AndroidItems.getWhereAmILabelID());
                        // Only the exact prefix added before execute is stripped, leaving the
                        // earlier text in place.
                        waiStatus.setText((waiStatus.getText().toString().replace("(Update in progress...)\n", "")));
                    }

                    // Shows the newly committed text. Because setText replaces the whole label,
                    // this also drops the in-progress prefix on success. After a null result it
                    // re-shows the cached text only if that is still under 60 seconds old.
                    setWhereAmIDisplay();
                }
            };

            if(!runningWAICheck)
            {
                TextView waiStatus = (TextView)findViewById(AndroidItems.getWhereAmILabelID());
                // The prefix goes in front of whatever the label shows and must match exactly,
                // newline included, for a null result to remove it.
                waiStatus.setText("(Update in progress...)\n" + waiStatus.getText());
                waiTask.execute("waiUpdate");
                runningWAICheck = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AndroidItems.getEmerNumsLayoutID());

        if(Globals.useAltLayouts)
        {
            findViewById(AndroidItems.getEmerNumsDynamicLayoutID()).getRootView().setBackgroundColor(Color.parseColor("#D1D1D3"));
            TextView mainTV = (TextView)findViewById(AndroidItems.getEmerNumsLblTitleID());
            mainTV.setTextColor(Color.parseColor("#387635"));

            TextView tvTitle = (TextView)findViewById(AndroidItems.getWhereAmITitleID());
            tvTitle.setTextColor(Color.parseColor("#000000"));
            TextView tv = (TextView)findViewById(AndroidItems.getWhereAmILabelID());
            tv.setTextColor(Color.parseColor("#000000"));

            ActionBar ab = getSupportActionBar();
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        // With the feature on, the base class gets a Messenger wrapping IncomingHandler. Otherwise
        // initItems is called with null and without the false flag.
        if(Globals.WHERE_AM_I_ENABLED)
            super.initItems(this, new Messenger(new IncomingHandler()), false);
        else
            super.initItems(this, null);

        //RETURN BUTTON
        Button returnBtn = (Button)findViewById(AndroidItems.getEmerNumsIBReturnID());
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EmergencyNumbers.this.finish();
            }
        });

        // get the layout you will insert the buttons in
        LinearLayout ll = (LinearLayout)findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
        //Define the LayoutParams and force it to fill the layout
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //Set layout margins for this button
        btnParams.setMargins(5, 5, 0, 0);

        // A null or empty list is refilled from preferences. If nothing is saved, the list stays
        // as it was and no buttons are built.
        if(Globals.PHONE_LIST == null) {
            Globals.logIt("EMER NUMS", "IS NULL");
            loadSavedPhoneNums();
        }
        else if(Globals.PHONE_LIST.length == 0)
        {
            Globals.logIt("EMER NUMS", "LENGTH 0");
            loadSavedPhoneNums();
        }
        else
            Globals.logIt("EMER NUMS", "LENGTH IS " + String.valueOf(Globals.PHONE_LIST.length));

        //BUILD NEW NUMBER BUTTONS
        if(Globals.PHONE_LIST != null)
            for(int g=0; g<Globals.PHONE_LIST.length; g++) {
                // Null slots are skipped; loadSavedPhoneNums leaves them at the end when saved
                // entries are dropped.
                if(Globals.PHONE_LIST[g] != null) {
                    Button b = new Button(this);

                    b.setText("   " + Globals.PHONE_LIST[g].GetEmergencyListXMLDoc_op_text.toUpperCase());

                    // The background follows the entry type, and an unrecognised type falls back
                    // to the blue used for info numbers.
                    if(Globals.PHONE_LIST[g].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_EMERGENCY))
                        b.setBackgroundResource(AndroidItems.getENRedButton());
                    else if(Globals.PHONE_LIST[g].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_INFO))
                        b.setBackgroundResource(AndroidItems.getENBlueButton());
                    else if(Globals.PHONE_LIST[g].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_EZPASS))
                        b.setBackgroundResource(AndroidItems.getENPurpleButton());
                    else if(Globals.PHONE_LIST[g].GetEmergencyListXMLDoc_op_type.equalsIgnoreCase(EmerNumObj.EMER_NUM_TYPE_OTHER))
                        b.setBackgroundResource(AndroidItems.getENYellowButton());
                    else
                        b.setBackgroundResource(AndroidItems.getENBlueButton());

                    b.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    b.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    // One LayoutParams object is shared by all buttons: full width, with 5-pixel
                    // left and top margins.
                    b.setLayoutParams(btnParams);

                    // the tag holds the index into PHONE_LIST used when dialing
                    b.setTag(String.valueOf(g));
                    b.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The index is read back from the tag at click time, so the number
                            // comes from PHONE_LIST as it is then. ACTION_DIAL opens the dialer
                            // with the number filled in rather than calling.
                            startActivity(new Intent(Intent.ACTION_DIAL, 	Uri.parse("tel:" + Globals.PHONE_LIST[Integer.parseInt(v.getTag().toString())].GetEmergencyListXMLDoc_op_value)));
                        }
                    });

                    ll.addView(b);
                }
            }
    }

    /** LOAD THE SAVED PHONE NUMBERS FROM THE PREFERENCES **/
    private void loadSavedPhoneNums() {
        try
        {
            Globals.logIt("EMER NUMS", "FROM MEM");
            SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);

            // Saved format is entries joined by :: with three |-separated fields each, passed to
            // EmerNumObj as fields 1, 2, 0. For example, A|B|C::D|null|E gives a two-slot array
            // holding EmerNumObj("B","C","A") and then a null, because the second entry's field 1
            // is the text null.
            String csv = settings.getString(Globals.PREF_LBL_PHONE_LIST, "");
            if(csv!=null && !csv.equalsIgnoreCase("")) {
                Globals.logIt("TOTAL PHONE STRING IS", "CSV:" + csv);
                String[] phoneObjs = csv.split("::");
                // The array is sized to the raw entry count and filled from the front with
                // realCtr, so skipped entries leave trailing nulls.
                Globals.PHONE_LIST = new EmerNumObj[phoneObjs.length];
                int realCtr = 0;
                for(int g = 0; g < phoneObjs.length; g++) {
                    if(phoneObjs[g] != null) {
                        String[] vals = phoneObjs[g].split("\\|");
                        Globals.logIt("PHONE STRING IS", phoneObjs[g]);
                        // An entry with fewer than three fields throws here. The empty catch then
                        // ends loading, keeping the entries already added.
                        Globals.logIt("GOT", "VALS:" + vals[1] + vals[2] + vals[0]);
                        if(vals[1] != null && !vals[1].equalsIgnoreCase("null")) {
                            Globals.logIt("ADD NUM", "NOW");
                            EmerNumObj eno = new EmerNumObj(vals[1], vals[2], vals[0]);
                            Globals.PHONE_LIST[realCtr++] = eno;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Handles UI_SET_WHERE_AM_I by showing the bundled text, or by running setWhereAmI when that
     * text is empty. Every other message goes to the base handler.
     */
    class IncomingHandler extends ActionBarActivityExt.IncomingHandler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Globals.logIt("LOCAL ENUMS GETTING MSG FROM SERVICE", String.valueOf(msg.what));

            switch (msg.what)
            {
                case Globals.UI_SET_WHERE_AM_I:
                    Globals.logIt("WHEREAMI", "INC MSG TO ENUMS");
                    String waiBundle = msg.getData().getString("whereAmIBundle");

                    if(!waiBundle.equalsIgnoreCase("")) {
                        TextView waiStatus = (TextView)findViewById(AndroidItems.getWhereAmILabelID());

                        waiStatus.setText((waiBundle.equalsIgnoreCase("") ? "You are not on the Pennsylvania Turnpike or your location is not available at this time." : waiBundle));
                    }
                    else
                        setWhereAmI();

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
