/*
 * Dialog for choosing a route: the user types a start and destination with place autocomplete, or
 * ticks a box to start from the last known coordinates. Submit runs a background
 * getDirectionsRoute task and dismisses the dialog at once. On status ok, the result handler
 * decodes the polyline into Globals.ROUTE_POINTS, saves it, and either confirms the save or opens
 * Google Maps directions. Other outcomes clear ROUTE_POINTS and show an error dialog. Both
 * autocomplete adapters are disconnected when the view is destroyed.
 */
package com.mirotia.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.maps.android.PolyUtil;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.DirectionsRouteGSVC;
import com.mirotia.Helpers.PlacesAutoCompleteAdapter;
import com.mirotia.Helpers.Popup;

import java.util.ArrayList;

public class GDirectionsFragment extends DialogFragment {
    /**
     * Selector taken from the newInstance arguments; onCreate maps it to a dialog style and theme.
     */
    int mNum;
    /**
     * Inflated root, kept so the listeners and onDestroyView can reach the inputs after
     * onCreateView returns.
     */
    View mainView;

    /**
     * Stores num in the arguments bundle that onCreate reads. A fragment made without this method
     * has no arguments there.
     */
    public static GDirectionsFragment newInstance(int num) {
        GDirectionsFragment f = new GDirectionsFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");

        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // (mNum-1)%6 picks the style. For example, num 2 gives 1 and STYLE_NO_TITLE, num 5 gives 4
        // and STYLE_NORMAL, and num 1 gives 0 and keeps STYLE_NORMAL.
        switch ((mNum-1)%6) {
            case 1: style = DialogFragment.STYLE_NO_TITLE; break;
            case 2: style = DialogFragment.STYLE_NO_FRAME; break;
            case 3: style = DialogFragment.STYLE_NO_INPUT; break;
            case 4: style = DialogFragment.STYLE_NORMAL; break;
            case 5: style = DialogFragment.STYLE_NORMAL; break;
            case 6: style = DialogFragment.STYLE_NO_TITLE; break;
            case 7: style = DialogFragment.STYLE_NO_FRAME; break;
            case 8: style = DialogFragment.STYLE_NORMAL; break;
        }

        // The same index picks the theme: num 5 gives 4 and Theme_Holo, and num 6 gives 5 and
        // Theme_Holo_Light_Dialog. Other results keep 0, for which setStyle uses the default theme
        // of the chosen style.
        switch ((mNum-1)%6) {
            case 4: theme = android.R.style.Theme_Holo; break;
            case 5: theme = android.R.style.Theme_Holo_Light_Dialog; break;
            case 6: theme = android.R.style.Theme_Holo_Light; break;
            case 7: theme = android.R.style.Theme_Holo_Light_Panel; break;
            case 8: theme = android.R.style.Theme_Holo_Light; break;
        }

        setStyle(style, theme);
    }

    /**
     * Without the flag, opens a maps URL with GMAP_ROUTE_BEGIN as saddr and GMAP_ROUTE_END as
     * daddr, pinned to the Maps activity class. With it, starts navigation to GMAP_ROUTE_END from
     * the device's position. If no activity matches, startActivity throws
     * ActivityNotFoundException.
     */
    public static void launchGoogleMapsDirections(Context origContext, boolean useCurLoc)
    {
        if(!useCurLoc)
        {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" + "saddr=" +
                            Globals.GMAP_ROUTE_BEGIN + "&daddr=" + Globals.GMAP_ROUTE_END));
            intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
            origContext.startActivity(intent);
        }
        else
        {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Globals.GMAP_ROUTE_END);

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");

            // Attempt to start an activity that can handle the Intent
            origContext.startActivity(mapIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(AndroidItems.getGDirectionsFragmentLayout(), container, false);

        Button cancelBtn = (Button)v.findViewById(AndroidItems.getGDirectionsFragmentCancelBtn());
        cancelBtn.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Set before any listener can fire; the checkbox and submit handlers read the inputs
        // through it.
        mainView = v;

        CheckBox curLocCB = (CheckBox)v.findViewById(AndroidItems.getRouteDirectionsCurLocCB());
        // Ticking clears and hides the From field and its label, since the start then comes from
        // LAST_LAT and LAST_LNG. Unticking shows them again, but the cleared text stays empty.
        curLocCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mainView != null) {
                    if(isChecked) {
                        if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
                            ((AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText())).setText("");
                        if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
                            mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()).setVisibility(View.GONE);
                        if (mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()) != null)
                            mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()).setVisibility(View.GONE);
                    }
                    else
                    {
                        if (mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()) != null)
                            mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()).setVisibility(View.VISIBLE);
                        if (mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()) != null)
                            mainView.findViewById(AndroidItems.getRouteDirectionsFromLocLbl()).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // getDialog() returns non-null here only when the fragment is shown as a dialog.
        getDialog().setTitle("Route Selection");
        Button button = (Button) v.findViewById(AndroidItems.getGDirectionsFragmentSubmitBtn());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new task is built for each submit. Its handler runs after the dialog has been
                // dismissed, so it reports through message dialogs and Maps.
                InitGT routeTask = new InitGT(getActivity()) {
                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);

                        String errCheck = "";

                        if (result != null) {
                            try {
                                DirectionsRouteGSVC inDR = (DirectionsRouteGSVC) result;
                                Globals.logIt("GOOGLE", "OBJ RESP:" + result.toString());

                                // errCheck gathers the status and any exception text. It is added
                                // to the error message only when DEBUG_SHOW is set.
                                errCheck = "NN:" + inDR.getG_status();

                                Globals.logIt("GOOGLE","WAS NOT NULL RESULT");
                                // Only status ok counts as success; any other status clears
                                // ROUTE_POINTS and falls through to the error dialog.
                                if (inDR.getG_status().equalsIgnoreCase("ok")) {
                                    Globals.logIt("GOOGLE","WAS OK RESULT");
                                    String encodedPoints = inDR.getG_polyline_enc();
                                    // The encoded polyline is decoded into points for
                                    // ROUTE_POINTS, and the same encoded string is passed to
                                    // saveRouteInfo.
                                    Globals.ROUTE_POINTS = (ArrayList) PolyUtil.decode(encodedPoints);

                                    Globals.saveRouteInfo(getContext(), encodedPoints);

                                    // With manual routes the saved route is only confirmed.
                                    // Otherwise Maps is launched, and the checkbox chooses
                                    // navigation from the current position or saddr/daddr
                                    // directions.
                                    if(Globals.useManualRoutes) {
                                        Globals.showMsgDialog("Success", "Your route has been saved.",(FragmentActivity)getContext(), Popup.DIALOG_REGULAR);
                                    }
                                    else {
                                        CheckBox curLocCB = (CheckBox) mainView.findViewById(AndroidItems.getRouteDirectionsCurLocCB());

                                        if (curLocCB != null)
                                            launchGoogleMapsDirections(getContext(), curLocCB.isChecked());
                                        else
                                            launchGoogleMapsDirections(getContext(), false);
                                    }

                                    // Returning skips the error dialog at the end, which every
                                    // other path reaches.
                                    return;
                                } else {
                                    Globals.logIt("GOOGLE","WAS NOT OK RESULT:" + inDR.getG_status() + " " + inDR.getG_summary());
                                    Globals.ROUTE_POINTS = null;
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                Globals.ROUTE_POINTS = null;
                                errCheck += " AND EXC:" + e.getMessage();
                            }
                        }
                        else
                        {
                            Globals.logIt("GOOGLE","WAS NULL RESULT");
                            Globals.ROUTE_POINTS = null;
                            errCheck = "NULLRES";
                        }

                        Globals.showMsgDialog("Error", "A route for your selected locations could not be found or Google Maps is not installed, please try again and ensure Google Maps is available." + (Globals.DEBUG_SHOW ? errCheck : ""), (FragmentActivity)getContext(), Popup.DIALOG_ERROR);
                    }
                };

                AutoCompleteTextView from = (AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText());
                AutoCompleteTextView to = (AutoCompleteTextView)mainView.findViewById(AndroidItems.getGDirectionsFragmentToText());

                CheckBox curLocCB = (CheckBox)mainView.findViewById(AndroidItems.getRouteDirectionsCurLocCB());

                // Arguments are the task name, then the start, then the To text. The start is
                // "lat,lng" from the last fix when the box is ticked, else the From text; for
                // example, LAST_LAT 40.1 and LAST_LNG -76.9 give 40.1,-76.9.
                routeTask.execute("getDirectionsRoute", (curLocCB.isChecked() ? (Globals.LAST_LAT + "," + Globals.LAST_LNG) : from.getText()), to.getText());

                // Dismissed right after the task starts; results arrive through the handler's
                // dialogs or Maps.
                dismiss();
            }
        });

        AutoCompleteTextView from = (AutoCompleteTextView)v.findViewById(AndroidItems.getGDirectionsFragmentFromText());
        AutoCompleteTextView to = (AutoCompleteTextView)v.findViewById(AndroidItems.getGDirectionsFragmentToText());

        Globals.logIt("ACT GDF", "IS " + getActivity().getLocalClassName() + " " + getActivity().getClass().toString());

        // Each field gets its own autocomplete adapter on the activity's base context, and
        // onDestroyView disconnects both.
        from.setAdapter(new PlacesAutoCompleteAdapter(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line));
        to.setAdapter(new PlacesAutoCompleteAdapter(getActivity().getBaseContext(), android.R.layout.simple_dropdown_item_1line));

        return v;
    }

    /**
     * Both adapters are disconnected before the superclass tears down the view, while mainView can
     * still find both fields.
     */
    @Override
    public void onDestroyView() {
        ((PlacesAutoCompleteAdapter) ((AutoCompleteTextView) mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText())).getAdapter()).disconnect();
        ((PlacesAutoCompleteAdapter) ((AutoCompleteTextView) mainView.findViewById(AndroidItems.getGDirectionsFragmentToText())).getAdapter()).disconnect();
        super.onDestroyView();
    }
}
