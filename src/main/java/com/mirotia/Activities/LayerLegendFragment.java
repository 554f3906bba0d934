/*
 * Dialog that lists map legends: an optional icon legend built from Globals.legendIcons, then, for
 * each entry of Globals.mapOverlays, a switch followed by that overlay's color or image legend.
 * The switches allow one overlay or none: turning one on hides every other overlay's legend,
 * unchecks its switch and records its index in Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS, while
 * turning it off sets that position to -1. Views are found by id, with switch ids equal to overlay
 * indexes and legend ids offset by the overlay count. The bottom button calls the host GMap
 * activity's runOverlaysCheck and closes the dialog.
 */
package com.mirotia.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.Helpers.GMapLayer;

import java.util.ArrayList;

public class LayerLegendFragment extends DialogFragment {
    int mNum;
    /**
     * Root of the inflated layout, kept so the switch listeners can look up other switches and
     * legends by id.
     */
    View mainView;

    /**
     * Create a new instance of LayerLegendFragment, providing "num" as an
     * argument.
     */
    public static LayerLegendFragment newInstance(int num) {
    	// The number goes into the arguments bundle so it survives when the system recreates the
    	// fragment.
    	LayerLegendFragment f = new LayerLegendFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");

        // Pick a style based on the num.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        // (mNum-1)%6 maps num 1 to 0 (normal style), 2 to no title, 3 to no frame, 4 to no input,
        // and 5 and 6 to normal; num 7 wraps back to 0.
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
        // num 5 gives Theme_Holo and num 6 Theme_Holo_Light_Dialog; other values keep theme 0,
        // which uses the default theme for the chosen style.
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
     * Builds the icon legend and a switchable legend for each map overlay.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        View v = inflater.inflate(AndroidItems.getMapLayerLegendLayout(), container, false);
        // All rows go into one vertical LinearLayout, which is added to the ScrollView at the end,
        // since a ScrollView holds a single direct child.
        ScrollView sv = (ScrollView) v.findViewById(AndroidItems.getMapLayerLegendLinearLayout());
        
        
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainView  = v;
        
        getDialog().setTitle("WV Map Legend");
        
        //ICON LEGEND
        if(Globals.legendIcons.size() > 0){
        	TextView tvIconLegendTitle = new TextView(getActivity());
        	LinearLayout.LayoutParams lpLegendTitle =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	lpLegendTitle.setMargins(10, 0, 0, 0);
        	tvIconLegendTitle.setLayoutParams(lpLegendTitle);
        	tvIconLegendTitle.setText("Icon Legend");
        	tvIconLegendTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        	ll.addView(tvIconLegendTitle);
        	
        	for(int y = 0; y<Globals.legendIcons.size(); ++y){
        		LinearLayout llIconLegendItem = new LinearLayout(getActivity());
        		llIconLegendItem.setOrientation(LinearLayout.HORIZONTAL);
        		int llIconBoxHeight= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        		LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		lpIcon.setMargins(0, llIconBoxHeight, 0, llIconBoxHeight);
        		// Weights split each icon row 1 to 4 out of 5: the icon takes a fifth and the name
        		// the rest.
        		llIconLegendItem.setWeightSum(5);
        		llIconLegendItem.setLayoutParams(lpIcon);
        		
        		ImageView ivIcon = new ImageView(getActivity());
        		TextView tvIcon = new TextView(getActivity());     		
				
        		LinearLayout.LayoutParams lpIconText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        		lpIconText.weight=4;
        		lpIconText.gravity = Gravity.CENTER_VERTICAL;
        		tvIcon.setLayoutParams(lpIconText);   
        		tvIcon.setText(Globals.legendIcons.get(y).getStrName());
                tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				

                
				// Only entries whose resource id is not -1 get an image and the weight-1 slot;
				// otherwise the ImageView is still added, empty and with default layout
				// parameters.
				if( Globals.legendIcons.get(y).getIntResId() != -1){
					//SET DRAWABLE ID
					LinearLayout.LayoutParams lpIconImg = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
	        		lpIconImg.weight = 1;
	        		lpIconImg.gravity = Gravity.CENTER_VERTICAL;
					ivIcon.setLayoutParams(lpIconImg);      
					ivIcon.setImageResource(Globals.legendIcons.get(y).getIntResId());
				}
				else if (!Globals.legendIcons.get(y).getStrURL().equalsIgnoreCase("")){
				}
                llIconLegendItem.addView(ivIcon);
                llIconLegendItem.addView(tvIcon);
                ll.addView(llIconLegendItem);
        	}
        	ll.addView(makeLine(4));
        	
        	
        }
        
        
        
        
        
        
        //GROUND OVERLAY LEGENDS
        for(int b = 0; b< Globals.mapOverlays.size(); ++b){
        	GMapLayer mo = Globals.mapOverlays.get(b);
        	Switch swTemp = new Switch(getActivity());  
        	// Each switch gets 20dp above and below it (40px each at density 2.0) and a fixed 10px
        	// left margin.
        	int llLegendItemMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        	LinearLayout.LayoutParams swLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	swLP.setMargins(10, llLegendItemMargin, 0, llLegendItemMargin);
        	swTemp.setLayoutParams(swLP);
        	swTemp.setText(mo.getStrName());
        	swTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        	// The switch id equals the overlay's index b, and the listener uses it both to find
        	// the overlay and to tell its own switch from the others.
        	swTemp.setId(b);
        	// Only the switch at the stored active position starts checked; with -1 none do. This
        	// setChecked runs before the listener is attached, so it does not fire it.
        	if(b == Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS)
        		swTemp.setChecked(true);
        	
        	
        	swTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking the other switches fires their listeners only if they were
					// checked, and those listeners set the active position to -1, so the new
					// position is written after the loop. Example: with overlay 0 active, turning
					// on overlay 2 unchecks switch 0, which sets -1, and then the position becomes
					// 2.
					if(isChecked){
						
						//turn all others off
						for(int oo = 0; oo<Globals.mapOverlays.size(); ++oo){
							if( oo != buttonView.getId()){
								// Legends are found through the id stored on each overlay, so this
								// relies on every legend having been built and its id stored
								// before any switch is tapped.
								mainView.findViewById(Globals.mapOverlays.get(oo).getLegendViewId()).setVisibility(View.GONE);
								((Switch)mainView.findViewById(oo)).setChecked(false);
								
							}
						}
						//update active array pos
						Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = buttonView.getId();
						
						//show current
						mainView.findViewById(Globals.mapOverlays.get(buttonView.getId()).getLegendViewId()).setVisibility(View.VISIBLE);
					
						
					}
					else{
						// Turning a switch off leaves no overlay active and hides only its own
						// legend.
						Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;//deactivate all
						//hide current
						mainView.findViewById(Globals.mapOverlays.get(buttonView.getId()).getLegendViewId()).setVisibility(View.GONE);
					}
				}
				
			});
        	
        	
        	ll.addView(swTemp);
        	
        	 LinearLayout llLegend = new LinearLayout(getActivity());
        	 llLegend.setOrientation(LinearLayout.VERTICAL);
        	 llLegend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        	
        	ArrayList<GMapLayer.LegendInfo> legInfo = mo.getlInfo();
        	for(int lg = 0; lg<legInfo.size(); ++lg){
        		LinearLayout llLegItem = new LinearLayout(getActivity());
        		llLegItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        		llLegItem.setOrientation(LinearLayout.HORIZONTAL);
        		// Each legend row splits 1 to 2 out of 3: a swatch on the left and the title on
        		// the right.
        		llLegItem.setWeightSum(3);
        		TextView legColor = new TextView(getActivity());		
        		
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        		lp.weight = 1;
        		lp.setMargins(10, 0, 0, 0);
                legColor.setLayoutParams(lp);        
                
                legColor.setGravity(Gravity.CENTER_HORIZONTAL);
                
                // A swatch is either a drawable resource or a solid color; for a color, "#" is put
                // in front of the stored hex, so "FF0000" becomes "#FF0000", and Color.parseColor
                // throws IllegalArgumentException for text it cannot parse.
                if(legInfo.get(lg).isImage()){
                	legColor.setBackgroundResource(legInfo.get(lg).getResId());
                }
                else{
                	legColor.setBackgroundColor(Color.parseColor("#"+legInfo.get(lg).getHexColor()));
                }
                
                
            	TextView tvLegend = new TextView(getActivity());
            	LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            	lpTV.weight =2;
            	lpTV.setMargins(20, 0, 0, 0);
                tvLegend.setLayoutParams(lpTV);      
                tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                tvLegend.setText(legInfo.get(lg).getTitle());
                
                llLegItem.addView(legColor);
                llLegItem.addView(tvLegend);
                llLegend.addView(llLegItem);	
        	
        	}
        	// The legend id is the overlay index plus the number of overlays, so with 3 overlays
        	// overlay 2 gets 5 and no legend shares a switch's id. It is stored on the overlay so the
        	// listener can find the legend.
        	llLegend.setId(b+Globals.mapOverlays.size());   
        	
        	
        	if(b == Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS)
        		llLegend.setVisibility(View.VISIBLE);
        	else
        		 llLegend.setVisibility(View.GONE);
        	
        	ll.addView(llLegend);
		
        	Globals.mapOverlays.get(b).setLegendViewId(llLegend.getId());
        	
        	ll.addView(makeLine(4));
        	
        }
        
        
        sv.addView(ll);
        
        
        Button button = (Button)v.findViewById(AndroidItems.getMapOverlaysButtonId());
        // The host activity is cast to GMap without a check, so this dialog must be shown from a
        // GMap; runOverlaysCheck runs before the dialog is dismissed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((GMap)getActivity()).runOverlaysCheck();
            	dismiss();
            }
            
        });
        
        return v;
    }
    
    /**
     * The height argument is used directly as pixels, while the 5dp margins above and below are
     * converted; makeLine(4) at density 2.0 gives a 4px black bar with 10px of space on each side.
     */
    private View makeLine(int height){

    	int llBarHeight= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		View vDiv = new View(getActivity());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		llp.setMargins(0, llBarHeight, 0, llBarHeight);
		vDiv.setLayoutParams(llp);
		vDiv.setBackgroundColor(Color.BLACK);
		return vDiv;
    }
}
