/*
 * Activity that shows a Google map with the saved route line, a marker for the last known
 * position, advisory markers, optional marker layers and one selectable traffic or tile overlay.
 * When the map arrives asynchronously, setUpMap draws the route, markers and listeners.
 * runOverlaysCheck then swaps in the overlay at Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS in place of
 * the one at Globals.GMAP_LAST_OVERLAY_SHOWN and saves the choice in shared preferences. Marker
 * lists are built by addItems and iconsLoaded, which wait for downloaded icons through the shared
 * Globals.iconNum counter and file each list in loadedLayers under a layer title. Layers chosen in
 * the options dialog are queued and loaded one at a time by loadNextLayer, from a serialized file
 * cache or through a background InitGT task, and service messages handled by IncomingHandler
 * redraw the advisory markers.
 */
package com.mirotia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.mirotia.GeoTalkCommon.InitGT;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.Popup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Map showing route
 */
public class GMap extends ActionBarActivityExt implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener { 
    
	// various traffic layer overlays
    public static String GOOGLE_TRAFFIC = "GOOGLE";
    /**
     * Like GOOGLE_TRAFFIC, this is compared case-insensitively with an overlay's tile URL, and a
     * match selects special handling instead of a String.format tile pattern.
     */
    public static String INRIX_QK_TRAFFIC = "INRIX";  
    

    // Google map object
    private GoogleMap mMap;   
    
    // map menu
    Menu mapMenu;
    
    // default zoom map level
    int defaultZoom = 10;
    
    // current location marker
    Marker youMarker = null;
    
    // for the inrix layer map view approach
    ArrayList<GroundOverlay> inrixStack = new ArrayList<GroundOverlay>();
    /**
     * Bitmaps behind the ground overlays in inrixStack, kept so they can be recycled after their
     * overlays are removed.
     */
    ArrayList<Bitmap> inrixStackBMs = new ArrayList<Bitmap>();
    /**
     * Counts passes through inrixInitializedLayer that found an empty tile root URL. At three,
     * retries stop, an error dialog is shown and camera moves no longer request a new speed image.
     * A usable URL resets it to zero.
     */
    int badInrixCount = 0; // prevent looping retry on error
    
    // get advisories
    ArrayList<MapAdvisory> advList;
    ArrayList<Marker> advListM;
    /**
     * Key under which the base advisory markers are filed in loadedLayers; removeAdvisoryMarkers
     * looks them up by the same key.
     */
    final String advItem = "Advisories"; // the value in the selection for messages
    
    // layer preferences
    String[] layerTitles = null;
    /**
     * Checked state for each entry of Globals.mapLayers, parallel to layerTitles and built on
     * first use of the layers menu. It seeds the multi-choice dialog and is set to all false when
     * the route is cleared.
     */
    boolean[] layerPref = null;
    
    // hash of layer items
    ConcurrentHashMap<String,ArrayList<Marker>> loadedLayers = new ConcurrentHashMap<String, ArrayList<Marker>>();
    
    // last layer done
    String lastLayerDone = "";
    /**
     * Layer title captured when addItems runs, so markers drawn later by iconsLoaded are filed
     * under that title and not under a later value of lastLayerDone.
     */
    String advListLayer = "";
    
    // list to loaded layers
    ArrayList<MapLayerLoad> loadLayerList;
    
    // menu refresh
    MenuItem refreshMapIcon = null;
    
    
    // layers loading menu
    MenuItem layersMapIcon = null;
            
    
    
    // inrix image
    Bitmap inrixLayer;
    /**
     * Request URL for one speed image covering the whole visible map, rebuilt on each
     * inrixInitializedLayer call.
     */
    String inrixURL;
    
    
    /**
     * API call for creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(AndroidItems.getMapLayout());  
        // Gives the base class a Messenger wrapping IncomingHandler, which is how service replies
        // such as UI_RELOAD_MAP reach this activity.
        super.initItems(this, new Messenger(new IncomingHandler()));
        // Marker-to-image-URL table read by the info window adapter; onDestroy sets it to null, so
        // each new map activity recreates it here.
        if (Globals.markerPictures == null)
        	Globals.markerPictures = new Hashtable<Marker, String>(); 
        SharedPreferences settings = getApplicationContext().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
 
        // With the last shown overlay at -1, the first runOverlaysCheck after the map is ready
        // draws the saved overlay even if its index equals the one drawn before.
        Globals.GMAP_LAST_OVERLAY_SHOWN = -1; // reset this
        
        try {
        	// Restores the overlay index saved by runOverlaysCheck; when nothing is stored, the
        	// current global value is kept as the default.
        	Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = settings.getInt(Globals.PREF_LAST_MAP_OVERLAY, Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS);      	
        } catch  (Exception e) {
        	Globals.logIt("ERROR ON OVERLAY LOAD", "ERROR" + e.getMessage());
        }
        Globals.logIt("OVERLAY", "LOADED AS " + String.valueOf(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS));
        
        setUpMapIfNeeded();        
       
    }   
    
    /**
     * This shows the directional polyline
     */
    private void showDirectionsPolyline() {
	    // Drawn only when a route exists and the map is ready. The polyline is kept in
	    // Globals.lastPolyline so the clear-route menu item can remove it.
	    if (Globals.ROUTE_POINTS != null && mMap != null)
	    	Globals.lastPolyline = mMap.addPolyline(new PolylineOptions()
									 .addAll(Globals.ROUTE_POINTS)
									 .width(Globals.GMAP_ROUTE_LINE_THICKNESS)
									 .color(Globals.GMAP_ROUTE_LINE_COLOR));
    }

    /**
     * On destroy, do clean up
     */
    public void onDestroy() {  
    	Globals.logIt("DESTROY", "MAP");      
    	
    	// clear off the ground overlays
    	if (inrixStack != null) {
	        // Each speed ground overlay is taken off the map before its bitmap is recycled below.
	        for (int i = 0; i < inrixStack.size(); i++) {
	        	if (inrixStack.get(i) != null) {
	        		inrixStack.get(i).remove();
	        	}
	        }
	        inrixStack.clear();
        }
    	// clear off bitmaps
        if (inrixStackBMs != null) {
	        for (int i = 0; i < inrixStackBMs.size(); i++) {
	        	if (inrixStackBMs.get(i) != null) {
	        		inrixStackBMs.get(i).recycle();
	        	}
	        }
	        if (inrixStackBMs != null)
	        	inrixStackBMs.clear();
        }
        // The picture table is shared through Globals; clearing and dropping it here keeps it from
        // holding markers of a destroyed map.
        if (Globals.markerPictures != null) {
        	Globals.markerPictures.clear();
        	Globals.markerPictures = null;
        }
        // reset the map
        if (mMap != null) {
        	mMap.clear();
        }
        // Nulling the map and resetting the last shown overlay lets a later setup start from
        // scratch and draw the saved overlay again.
        mMap = null;
        Globals.GMAP_LAST_OVERLAY_SHOWN = -1;
    	System.gc();
    	super.onDestroy();
    }
    
    /**
     * ON resume, load overlays again
     */
    @Override
    public void onResume() {
	    super.onResume();	    
	    // A map is requested only when none is held, so returning to a live activity does not
	    // rebuild its markers.
	    setUpMapIfNeeded();
    }
    
    /**
     * When we need to set up the map object, do it
     */
	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) {	    	
	    	// The fragment is found by its layout id, and getMapAsync hands over the map on the
	    	// main thread once it is ready.
	    	SupportMapFragment mf = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(AndroidItems.getMapView()));
	    	mf.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// onCreate and onResume may both ask before the first answer; only the first answer
					// sets up the map.
					if (googleMap != null && mMap == null) {
				    	mMap = googleMap;
				    	setUpMap(); 
						// Rotation is turned off when INRIX data is shown with a device token. The
						// speed image is placed on the visible latitude and longitude bounds,
						// which match the screen rectangle only while the map is not rotated.
						if (!Globals.INRIX_MOBILE_DEVICE_TOKEN.equalsIgnoreCase("") && Globals.SHOW_INRIX_DATA) {
							Globals.logIt("GMAP", "DISABLE ROT");
							mMap.getUiSettings().setRotateGesturesEnabled(false);
						}
						// Runs after setUpMap, which may append the Google traffic entry to
						// Globals.mapOverlays before the saved index is applied to that list.
						runOverlaysCheck();
					}
				}        		
	    	});
	    }
	    
	}
	
	/**
	 * This looks to see if tiles need to be run and does so
	 */
	public void runOverlaysCheck() {
		// Acts only when the selected index differs from the one drawn. Example: moving from
		// overlay 2 to 0 removes overlay 2's tile layer or turns off traffic, adds overlay 0 and
		// saves 0. Index -1 means no overlay, so choosing -1 only removes.
		if (Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS != Globals.GMAP_LAST_OVERLAY_SHOWN) {
			// remove the old
			if (Globals.GMAP_LAST_OVERLAY_SHOWN != -1 && Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN).isTileSetup()) {
    			// remove the tile set
				if (Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN).getStrTileURL().equalsIgnoreCase(GOOGLE_TRAFFIC)) {
    				// Google traffic is a map setting rather than a TileOverlay, so it is switched
    				// off instead of removed.
    				mMap.setTrafficEnabled(false);  				
    			} else {
	    			if (Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN) != null && Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN).getThisLayer() != null) {
	    				// The TileOverlay handle is dropped after removal so the layer object no
	    				// longer points at a removed overlay.
	    				Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN).getThisLayer().remove();
	    				Globals.mapOverlays.get(Globals.GMAP_LAST_OVERLAY_SHOWN).setThisLayer(null);
	    			}
    			}
    		}
    		// add current
    		if (Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS != -1 && Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).isTileSetup()) {
    			// make a new tile set
				if (Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).getStrTileURL().equalsIgnoreCase(GOOGLE_TRAFFIC)) {
    				mMap.setTrafficEnabled(true);
    			} else if (Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).getStrTileURL().equalsIgnoreCase(INRIX_QK_TRAFFIC)) {  	
    				// INRIX speed needs its init task to finish before tiles or an image can be
    				// requested. No layer is stored here; in quad-key mode inrixInitializedQK
    				// stores it later.
    				setUpInrixSpeedItems();
    			} else { // run standard tile layer
    				// Any other value is a String.format pattern that becomes a tile layer, and
    				// the handle is kept on the overlay so a later selection change can remove it.
    				Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).setThisLayer(tileOverlayRun(Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).getStrTileURL()));
    			}
    		}		
    		Globals.GMAP_LAST_OVERLAY_SHOWN = Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS;
    		
    		// save this
    		SharedPreferences settings = getApplicationContext().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Globals.logIt("OVERLAY", "SAVED AS " + String.valueOf(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS));
            try {
            	// The index is written under PREF_LAST_MAP_OVERLAY, and onCreate reads it back on
            	// the next start.
            	editor.putInt(Globals.PREF_LAST_MAP_OVERLAY, Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS); 
            } catch  (Exception e) {
            	Globals.logIt("ERROR ON OVERLAY SAVE", "ERROR" + e.getMessage());
            }
            // commit writes synchronously and returns whether the write succeeded, which is only
            // logged.
            Globals.logIt("OVERLAY", "SAVE WAS " + String.valueOf(editor.commit()));
		}  
	}
	
	/**
	 * Use this for the quad approach on the INRIX call
	 * @param x
	 * @param y
	 * @param zoom
	 * @return
	 */
	private String inrixXYToQuadKey(int x, int y, int zoom) {
        // Builds a quadkey with one digit per zoom level, from the highest bit down: each digit is
        // 1 for a set x bit plus 2 for a set y bit. Example: x=3 (011), y=5 (101) and zoom 3 give
        // 2, then 1, then 3, so the key is "213". Zoom 0 or less gives an empty string.
        ArrayList<String> key = new ArrayList<String >();
        for (int i = zoom; i > 0; i--) {
            int keyVal = 0;
            int mask = 1 << (i - 1);
            if ((x & mask) != 0) {
                keyVal++;
            }
            if ((y & mask) != 0) {
                keyVal++;
                keyVal++;
            }
            key.add(String.valueOf(keyVal));
        }
        StringBuilder  sb = new StringBuilder();
        for (String s : key) {
            sb.append(s);
        }
        return sb.toString();
    }
	
	/**
	 * Adds a tile overlay for the given URL pattern, or enables Google traffic
	 * @param formattedURL
	 * @return
	 */
	private TileOverlay tileOverlayRun(final String formattedURL) {
		TileOverlay overlay = null;
		// The GOOGLE_TRAFFIC value turns on built-in traffic and returns null, since there is no
		// tile layer to keep.
		if (formattedURL.equalsIgnoreCase(GOOGLE_TRAFFIC)) {
			mMap.setTrafficEnabled(true);
			return overlay;
		} else {
		
    		// Define a tile provider
    		if (formattedURL.equalsIgnoreCase(INRIX_QK_TRAFFIC)) { 
    			Globals.logIt("INRIX", "SET UP SPEED ITEMS");
    		}
    		// Tiles are 256 by 256 pixels, and the map may call getTileUrl from background threads
    		// for each tile it needs.
    		TileProvider tileProvider = new UrlTileProvider(256, 256) {			
    	
    			@Override				
    			public URL getTileUrl(int x, int y, int zoom) {
    				// Define the URL pattern for the tile images
    				String s;
    				if (formattedURL.equalsIgnoreCase(INRIX_QK_TRAFFIC)) { // use the quad key
    					// Quad-key mode ignores any pattern and builds the request from the tile's
    					// quadkey and the security token.
    					String quadKey = inrixXYToQuadKey(x, y, zoom);
    					s = Globals.INRIX_TILE_ROOT_URL + "?Resolution=50&roadsegmenttype=XDS&opacity=70&comparative=false&quadKey=" + quadKey + "&action=Mobile.Tile&token=" + Globals.INRIX_MOBILE_SEC_TOKEN + 
		                        "&coverage=255&format=png&layers=T&speedBucketId=1840608762&penWidth=7&frcLevel=1%2C2";
    		                	Globals.logIt("INRIX QUAD OUTPUT", quadKey);
				    } else {
				    	// Placeholders are filled in the order x, y, zoom. For example, a pattern
				    	// ending "%d/%d/%d.png" gives "3/5/7.png" for x=3, y=5 and zoom 7.
				    	s = String.format(formattedURL, x, y, zoom);
				    }
    				
    				// Returning null tells the provider that no tile exists, so zoom levels
    				// outside the served range show no overlay.
    				if (!checkTileExists(x, y, zoom)) {
    					return null;				}
    				
    				try {
    					return new URL(s);				} 
    				catch (MalformedURLException e) {
    					// A malformed URL becomes an AssertionError, which is unchecked and not
    					// caught here.
    					throw new AssertionError(e);	}	
    			}
    	
    			/*
    			 * Check that the tile server supports the requested zoom.
    			 */				
    			private boolean checkTileExists(int x, int y, int zoom) {				
    				// Zoom levels 5 through 25 inclusive are requested. For example, zoom 4 or 26
    				// returns false.
    				int minZoom = 5;
    				int maxZoom = 25;		
    				if ((zoom < minZoom || zoom > maxZoom)) {					
    					return false;				}		
    				return true;			}	
    		};
    	
    		// Overlay the tile
    		if (mMap != null)
    			overlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    		// Null when the map is not yet available.
    		return overlay;
    	
		}
	}
	
	/**
	 * This will set up the speed items, if selected
	 */
	private void setUpInrixSpeedItems() {
		Globals.logIt("INRIX", "START SETUPSPEEDITEMS");
		// create the background task
		InitGT sc = new InitGT(this) {			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				Globals.logIt("INRIX INIT", "DONE LOAD"+result.toString());
				// The init task reports a non-negative Integer on success.
				// Globals.USE_INRIX_QUADKEY then chooses between a quad-key tile layer and a
				// single full-view speed image.
				if ((Integer)result >= 0) { // load complete
					Globals.logIt("INCHECK", "INRIX MAP LOAD CONTINUE");
					if (Globals.USE_INRIX_QUADKEY)
						inrixInitializedQK();
					else
						inrixInitializedLayer();
				} else {
					Globals.logIt("INCHECK", "INRIX MAP LOAD CANCELLED, NULL SEEN");
				}
			}};
		
		// The task receives the north-east corner of the visible region as strings; without a map,
		// nothing is started.
		if (mMap != null)
			sc.execute("initInrixData", this, String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude), String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude));
	}
	
	/**
	 * Sets the quad key speed tile overlay on the active overlay
	 */
	private void inrixInitializedQK() {
		Globals.logIt("QUADKEY", "RAN");
		// The new tile layer is stored on the active overlay so runOverlaysCheck can remove it
		// when the selection changes.
		Globals.mapOverlays.get(Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS).setThisLayer(tileOverlayRun(INRIX_QK_TRAFFIC));
	}

    /**
	 * Once INRIX speed details are retrieved this initalizes them in the map
	 */
	private void inrixInitializedLayer() {		
		// create a background for images
		InitGT sc = new InitGT(this) {			
			// The image task returns a Bitmap; a null result shows the error dialog and leaves
			// inrixLayer and the overlays unchanged.
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				Globals.logIt("INCHECK", "CLEAR");
				if (result != null) {
					inrixLayer = (Bitmap)result;
					Globals.logIt("INRIX LOAD SPEED", "DONE LOAD");
					showSpeed();
				} else {
					// show an error message
					Globals.showMsgDialog("Speed Layer Error", "There was an error loading speed data, please ensure you have internet access, then, close and reopen the map to try attempt a reload.  Error 2.\n", GMap.this, Popup.DIALOG_REGULAR);
				}
			}};
		SupportMapFragment mMapFragment;
		try {
			mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(AndroidItems.getMapView())); 
			if (mMapFragment == null) {
				Globals.logIt("MAP FRAG", "IS NULL");
			}
			// The image is requested at the map view's measured size in pixels, the same area it
			// will cover once stretched over the visible bounds.
			int width = View.MeasureSpec.getSize(mMapFragment.getView().getMeasuredWidth());
			int height = View.MeasureSpec.getSize(mMapFragment.getView().getMeasuredHeight());
			Globals.logIt("DIMS", "WIDTH:" + String.valueOf(width) + " HEIGHT:"+String.valueOf(height) + " FOR A " + mMapFragment.getView().toString());
			Globals.logIt("DIMS", "NELAT:" + String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude));
			// Corner1 is the north-east and Corner2 the south-west corner of the visible region,
			// each URL-encoded as "lat|lng"; the token is encoded too. An exception while building
			// the URL is printed, and the root-URL checks below still run.
			inrixURL = Globals.INRIX_TILE_ROOT_URL + "?Action=Mobile.Tile&GeoId="+Globals.INRIX_STATE_ID+"&Layers=T&coverage=255&Token="+ URLEncoder.encode(Globals.INRIX_MOBILE_SEC_TOKEN, "UTF-8") + "&Corner1="
						+ URLEncoder.encode(String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude) + "|" + String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude), "UTF-8") + "&Corner2=" 
						+ URLEncoder.encode(String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude) + "|" + String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude), "UTF-8") 
						+ "&Height=" + String.valueOf(height) + "&Width=" + String.valueOf(width) + "&Format=PNG&PenWidth=8&Opacity=100";
			Globals.logIt("MADE INRIX URL", "VAL:" + Globals.INRIX_TILE_ROOT_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}   
		// call INRIX init on it if needed	
		if (Globals.INRIX_TILE_ROOT_URL.trim().equalsIgnoreCase("") && badInrixCount < 3) {
			badInrixCount++;
			Globals.INRIX_MOBILE_DEVICE_TOKEN = "";
			setUpInrixSpeedItems();
		} else if (Globals.INRIX_TILE_ROOT_URL.trim().equalsIgnoreCase("") && badInrixCount >= 3) {
			Globals.showMsgDialog("Speed Layer Error", "There was an error loading speed data, please ensure you have internet access, then, close and reopen the map to attempt a reload.\n", this, Popup.DIALOG_REGULAR);	
		} else {
			// A usable root URL resets the failure count, so later camera moves may request images
			// again.
			badInrixCount = 0;
			// get the bitmap
			Globals.logIt("INRIX LOAD", "THE IMAGE NOW");
			// getAdImg downloads the image in the background; the callback above stores it in
			// inrixLayer and calls showSpeed.
			sc.execute("getAdImg", inrixURL, "0");		
		}	
	}
	
	/** 
	 * Show inrix flow data, if there
	 */
    private void showSpeed() {
    	try {
			Globals.logIt("SHOWSPEED", "TRYING BPD AND GO");
			// try to remove
	        if (inrixStack.size() > 0) {
	        	Globals.logIt("CAMERA CHANGE", "REMOVE GROUND OVERLAY");
	        	for (int i = 0; i < inrixStack.size(); i++) {
	        		if (inrixStack.get(i) != null) {
	        			inrixStackBMs.get(i).recycle();
	        			inrixStackBMs.remove(i);
	        			inrixStack.get(i).remove();
	        		}
	            }
	        	inrixStack.clear();
	        }
	        
	        // map the image
	        inrixStackBMs.add(inrixLayer);
	        // The new bitmap is also kept in inrixStackBMs for recycling later. The overlay is
	        // stretched over the current visible bounds at 25% transparency.
	        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(inrixLayer);
	        inrixStack.add(mMap.addGroundOverlay(new GroundOverlayOptions()
					                		.image(bd)
					                		.positionFromBounds(mMap.getProjection().getVisibleRegion().latLngBounds)
					                		.transparency(((float)0.25))));
	        Globals.logIt("SHOWSPEED", "SHOULD BE THERE");
	        Globals.logIt("SHOWSPEED","VALS: "+String.valueOf(mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	      
	}
    
    /**
     * Set up the Google map
     */
    private void setUpMap() {
    	// The route is drawn first, then listeners and markers are set up, and the camera is moved
    	// to the last known position at defaultZoom.
    	showDirectionsPolyline();
    	mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
    		@Override
    		public void onCameraChange(CameraPosition position) {   
    			Globals.logIt("CAMERA CHANGE", "POS:" + String.valueOf(position.target.latitude) + "," +String.valueOf(position.target.longitude));
    			// Each camera move records the visible north-east corner in Globals. In full-image
    			// INRIX mode it also requests a speed image for the new view, unless three
    			// empty-URL failures have occurred.
    			Globals.mapProjNELat = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
    			Globals.mapProjNELng = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
    			if (Globals.SHOW_INRIX_DATA && !Globals.USE_INRIX_QUADKEY  && badInrixCount < 3) {   				
	    			setUpInrixSpeedItems();
    			}
    		} 
    	});
        mMap.getUiSettings().setZoomControlsEnabled(false); 
        addItems();
        addCurrentLocationMarker();
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
        	
        	/**
        	 * Set up the on marker click, and handle the info flag shift on the move
        	 */
        	@Override
			public boolean onMarkerClick(Marker marker) {   
        		// this turns off a previous marker if opened and not the one clicked
        		if (Globals.lastOpenMarker != null) {        			
        			Globals.lastOpenMarker.hideInfoWindow();
        			// Clicking the marker whose window is already open closes it and clears the
        			// record, so a second click acts as a toggle.
        			if (Globals.lastOpenMarker.equals(marker)) {
        				Globals.lastOpenMarker = null;
        				return true; // this clicks the same one turning it off
        			}
        		}
        		
        		// this handles the real click on the marker coded here
                if (marker != null) {                	
                	marker.showInfoWindow();
                	
                	// per device density set the animation start mark
                	Globals.lastOpenMarker = marker;
                	// Screen-pixel offsets for the camera target, moving it up and right of the
                	// marker so the marker ends up below centre with room for its window above.
                	// Densities not listed, such as xxxhigh, keep 200 up and 40 right.
                	int yMatrix = 200; // default offsets
                	int xMatrix = 40;
                	DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                	switch (metrics.densityDpi) {
                		case DisplayMetrics.DENSITY_XXHIGH: yMatrix = 220; xMatrix = 0; break;
                		case DisplayMetrics.DENSITY_XHIGH: yMatrix = 220; xMatrix = 0; break;
                		case DisplayMetrics.DENSITY_HIGH: yMatrix = 170; xMatrix = 0; break;
                		case DisplayMetrics.DENSITY_MEDIUM: yMatrix = 120; xMatrix = 0; break;
                		case DisplayMetrics.DENSITY_LOW: yMatrix = 100; xMatrix = 0; break;
                	}

	                // location for point
	                final Projection projection = mMap.getProjection();
	                final LatLng latLng = marker.getPosition();
	                final Point point = projection.toScreenLocation(latLng);
	
	                // keep it generic for map change
	                Point pointOffset = new Point(point.x+xMatrix, point.y-yMatrix);
	                
	                // Example: on a high-density screen, a marker at (500, 800) gives the point
	                // (500, 630); centring the camera there leaves the marker 170 pixels below
	                // centre.
	                LatLng pointNextLng = projection.fromScreenLocation(pointOffset);
	
	                // animation up on the home icon
	                CameraUpdate zoom = CameraUpdateFactory.newLatLng(pointNextLng);	
	                mMap.animateCamera(zoom);  
                    marker.showInfoWindow();
                }
                // Returning true consumes the click, so the map's own centring and window display
                // do not also run.
                return true;
			}        	
        }); 
        
        // set up on click to show dialog box
        mMap.setOnInfoWindowClickListener(this);	
                
     // set on drag movements
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {         	
			public void onMapClick(LatLng point) {
				// A map click clears the open-marker record, so the next click on that marker
				// opens its window instead of being treated as a toggle.
				Globals.lastOpenMarker = null; // clear off the click
			}});
        
        
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Globals.LAST_LAT, Globals.LAST_LNG), defaultZoom));
      			        
        // map overlays
        if (Globals.SHOW_GOOGLE_TRAFFIC && Globals.mapOverlays != null) { // set up google traffic
        	// Google traffic is offered as an overlay with a four-entry legend whose hex colours
        	// have no leading #. It is appended only when contains finds no equal entry in the
        	// list.
        	GMapLayer googleTraffic = new GMapLayer("Google Traffic", "", GOOGLE_TRAFFIC, true);
        	// set colors
        	googleTraffic.addLegendItem("Fast", "84ca50");
        	googleTraffic.addLegendItem("Below Average", "F07d01");
        	googleTraffic.addLegendItem("Slow", "FF0000");
        	googleTraffic.addLegendItem("Very Slow", "9E1313");
        	// add the layer
        	if (!Globals.mapOverlays.contains(googleTraffic))
        		Globals.mapOverlays.add(googleTraffic);
        }
    }
    
    /**
     * Show actual dialog for layer selection
     */
    private void showLayerDialog() {
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();    	
    	DialogFragment newFragment = LayerLegendFragment.newInstance(12);
    	// Not cancelable, so the dialog closes only through its own controls.
    	newFragment.setCancelable(false);
    	newFragment.show(ft, "dialog");
    }
    
    
    
    /**
     * This handles all keypresses
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handledKey = false;
    		
    	switch (keyCode) {   		
    		//page back
    		case (KeyEvent.KEYCODE_BACK):    
    			// Back unbinds the service before finishing and consumes the key; other keys fall
    			// through to the default handling.
    			doUnbindService();
    			finish();
    			handledKey = true;
 
    			break;
    	}	
    	if (handledKey)
    		return true;
    	return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Add your on location flag
     */
    private void addCurrentLocationMarker() {
        // and around your current location
    	if (youMarker != null) {
    		// Any earlier location marker is removed first, so this method leaves at most one on
    		// the map.
    		youMarker.remove();
    		youMarker = null;
    	}
	    // Centred on Globals.LAST_LAT and LAST_LNG with the icon anchored at its middle. Its
	    // snippet "You are here" has 12 characters, so render leaves the snippet blank.
	    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(AndroidItems.getCurLocIcon());
    	youMarker = mMap.addMarker(new MarkerOptions()
        		.position(new LatLng(Globals.LAST_LAT, Globals.LAST_LNG))
        		.title("Your location")
        		.snippet("You are here")
        		.anchor((float)0.5, (float)0.5)
        		.icon(bd));
    }

    
    // shows the marker window view
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Both views are inflated once and reused for every marker. getInfoWindow always returns
         * mWindow, so the Maps API does not ask for contents while that view is non-null.
         */
        private final View mWindow = getLayoutInflater().inflate(AndroidItems.getMapMarkerWindowLayout(), null);
        private final View mContents = getLayoutInflater().inflate(AndroidItems.getMapMarkerContentsLayout(), null);
        private final RadioGroup mOptions = null;
        
        /**
         * This handles the layout of the window view
         */
        @Override
        public View getInfoWindow(Marker marker) {
            
            // Rendering is skipped while the window is already shown, so the showInfoWindow call
            // after an image download does not start another download.
            if (!marker.isInfoWindowShown())
            	render(marker, mWindow);
            return mWindow;
        }
 
        /**
         * This handles the layout of the inside contents
         */
        @Override
        public View getInfoContents(Marker marker) {
        	
        	if (!marker.isInfoWindowShown())
        		render(marker, mContents);
            return mContents;
        }
        
        /**
         * This shows the contents of each window, which are generically the same
         * @param marker
         * @param view
         */
        private void render(final Marker marker, View view) {
        	 ((ImageView) mWindow.findViewById(AndroidItems.getMarkerInfoBadge())).setVisibility(View.GONE);
        	// A marker with a non-empty picture URL first gets a placeholder, then a background
        	// download whose result replaces it. The badge is always looked up in mWindow,
        	// whichever view is passed in.
        	if (Globals.markerPictures != null && Globals.markerPictures.get(marker) != null && !Globals.markerPictures.get(marker).equalsIgnoreCase("")) {
        		// show the source images
        		 ImageView imageLoad = ((ImageView) mWindow.findViewById(AndroidItems.getMarkerInfoBadge()));
        		 Bitmap bm = BitmapFactory.decodeResource(GMap.this.getResources(), AndroidItems.getCamLoadingPH());
        		 imageLoad.setImageBitmap(bm);
        		 imageLoad.setVisibility(View.VISIBLE);
        		// create a background task
        		 InitGT sc = new InitGT(GMap.this) {			
        			protected void onPostExecute(Object result) {
        				super.onPostExecute(result);
        				if (result != null) { // blank to set up, success
        					
        	                // update the image that is shown
        					Bitmap camImg = (Bitmap)result;
        					Globals.logIt("CAMERA IMG", "DONE LOAD");
        					ImageView image = ((ImageView) mWindow.findViewById(AndroidItems.getMarkerInfoBadge()));
        					
        					image.setImageBitmap(camImg);
        					image.setVisibility(View.VISIBLE);
        					// set layout size
        					int width =   (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 352,
	                	        		GMap.this.getResources().getDisplayMetrics());
	                	        
        					int height =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
	                	        		GMap.this.getResources().getDisplayMetrics());

        					// The sizes are 352 by 240 dp converted to pixels for the screen
        					// density; for example, a density of 1.5 gives 528 by 360 pixels.
        					image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        					// The info window is drawn as a snapshot, so showing it again redraws
        					// it with the downloaded image in place of the placeholder.
        					marker.showInfoWindow();
        				} else {
        					Globals.logIt("CAMERA IMG", "LOAD ERROR");
        				}
        			}};
        			if (Globals.markerPictures.get(marker) != null) { 
        				
        				if (!Globals.markerPictures.get(marker).equalsIgnoreCase("")) {
        					Globals.logIt("LOAD CAMERA", "FOR MARKER: " + Globals.markerPictures.get(marker));
        					// get the bitmap
        					try {
								// The [INRIX_TOKEN] placeholder in the stored URL is replaced by
								// the URL-encoded security token before the download starts.
								sc.execute("getAdImg", Globals.markerPictures.get(marker).replace("[INRIX_TOKEN]", URLEncoder.encode(Globals.INRIX_MOBILE_SEC_TOKEN, "UTF-8")), "0");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
        				} else 
        					 ((ImageView) mWindow.findViewById(AndroidItems.getMarkerInfoBadge())).setVisibility(View.GONE);       						
        			} else 
        				((ImageView) mWindow.findViewById(AndroidItems.getMarkerInfoBadge())).setVisibility(View.GONE);
        	}
        	
        	String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(AndroidItems.getMarkerInfoTitle()));
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                // The title is drawn red over its full length; a null title shows as empty.
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }
 
            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(AndroidItems.getMarkerInfoSnippet()));
            // Snippets of 12 characters or fewer are left blank. Advisory descriptions under 20
            // characters are padded past 20 by iconsLoaded, so every advisory snippet is shown.
            if (snippet != null && snippet.length() > 12) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippetText.length(), 0);
                snippetUi.setText(snippetText);

            } else {
                snippetUi.setText("");
                
            }
        }
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
		// setUpMap registers its own anonymous click listener with the map, not this one.
		return false; // true prevents location animate
	}


	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an info window opens a dialog with the marker's title and full snippet.
		Globals.showMsgDialog(marker.getTitle(), marker.getSnippet(), this , Popup.DIALOG_REGULAR);
	}
	
	// throw on the advisories
	private void addItems() {
		// The base list is filed under the advisories key, and addItems copies lastLayerDone
		// before any icon downloads start.
		lastLayerDone = GMap.this.advItem;
		addItems(Globals.alMapAdv);
	}
	
	/**
	 * This adds items to the map
	 * 
	 */
	private void addItems(ArrayList<MapAdvisory> incAdvs) {		
		advList = incAdvs;
		advListLayer = lastLayerDone;
		advListM = new ArrayList<Marker>();
		// Globals.iconNum counts the icon downloads started here. Each finished download lowers
		// it, and iconsLoaded runs when it reaches zero.
		Globals.iconNum = 0;
		boolean iconsToLoad = false;
		if (advList != null) {
			for (int y = 0; y<advList.size();y++) {
				// Only http icons missing from Globals.bitmapCache are fetched. If none are, the
				// markers are drawn at once; a null list draws nothing and stores no entry.
				if (advList.get(y).icon != null && advList.get(y).icon.indexOf("http://") > -1 && Globals.bitmapCache.get(advList.get(y).icon) == null) {
					Globals.logIt("MARKER","LOAD: " + advList.get(y).icon);
					loadIcon(advList.get(y).icon);
					iconsToLoad = true;
					Globals.iconNum++;
				}		
			}
		}
		if (!iconsToLoad)// done loading already so add them
			iconsLoaded();
	}
	
	/**
	 * Once icons are loaded, this code draws them
	 */
	private void iconsLoaded() {
		if (advList != null) {
			// Markers go into a fresh list that replaces any earlier list under the same layer key
			// in loadedLayers.
			ArrayList<Marker> tmpAdvList = new ArrayList<Marker>();
			for (int y=0; y<advList.size(); y++) {
				BitmapDescriptor bd;
	
				if (advList.get(y).icon != null) {
					// Other names map to bundled icons by file name or one-letter code, ignoring
					// case; unknown names and null icons use the traffic icon. Example: "X" and
					// "planx.png" both use getPlanXIcon's resource.
					if (advList.get(y).icon.indexOf("http://") > -1) {
						// this one was downloaded
						bd = BitmapDescriptorFactory.fromBitmap(Globals.bitmapCache.get(advList.get(y).icon));
					} else if (advList.get(y).icon.equalsIgnoreCase("caution.png") || advList.get(y).icon.equalsIgnoreCase("C")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getCautionIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("traffic.png") || advList.get(y).icon.equalsIgnoreCase("T")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getTrafficIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("info.png") || advList.get(y).icon.equalsIgnoreCase("I")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getInfoIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("planx.png") || advList.get(y).icon.equalsIgnoreCase("X")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getPlanXIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("service.png")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getServiceIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("toll.png")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getTollIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("camicon.png")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getCamIcon());
					} else if (advList.get(y).icon.equalsIgnoreCase("slowdown.png")) {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getSlowdownIcon());
					} else {
						bd = BitmapDescriptorFactory.fromResource(AndroidItems.getTrafficIcon());
					}
				} else {
					bd = BitmapDescriptorFactory.fromResource(AndroidItems.getTrafficIcon());
				}
				if (bd != null) {
					String title = "Advisory";	
					if (advList.get(y).title != null && !advList.get(y).title.equalsIgnoreCase(""))
						title = advList.get(y).title;
					// google locks on marker title if the snippet is short, do a fix
					if (advList.get(y).desc.length() < 20) {
						// Each pass adds one space on both sides until the length passes 20.
						// Example: length 5 grows to 7, 9 and so on up to 21; length 18 goes to
						// 20, then 22.
						for (int g=advList.get(y).desc.length();g<=20;g=advList.get(y).desc.length()) {
							advList.get(y).desc = " " + advList.get(y).desc + " ";
						}
					}
					// Latitude and longitude are parsed from the advisory's strings as floats.
					Marker m = mMap.addMarker(new MarkerOptions()
											.position(new LatLng(Float.parseFloat(advList.get(y).lat), Float.parseFloat(advList.get(y).lng)))
											.title(title)
											.snippet(advList.get(y).desc)
											.icon(bd));
					Globals.logIt("MAP", "SNIPPET IS " + advList.get(y).desc + "!");
					if (Globals.markerPictures == null)
						Globals.markerPictures = new Hashtable<Marker, String>();
					String urlToPut = "";
                    if (advList.get(y).getImgUrl() != null)
                    	urlToPut = advList.get(y).getImgUrl();
                    // Every marker gets an entry, the empty string when there is no image, which
                    // render treats as having no picture.
                    Globals.markerPictures.put(m, urlToPut);
					tmpAdvList.add(m);
				} else {
					Globals.logIt("MARKER", "WAS NULL");
				}	
			}
			Globals.logIt("LAYER STORES", "FOR "+advListLayer);
			// Markers are stored under the lastLayerDone that addItems saw, even when icon downloads
			// finish later. That is "Advisories" for the base list and the menu title for a loaded
			// layer, which are the keys the layer dialog and removeAdvisoryMarkers look up.
			loadedLayers.put(advListLayer, tmpAdvList);
		}
	}
	
	private void loadIcon(String url) {
		// The downloaded result is not used here. After the last download, iconsLoaded takes each
		// http icon from Globals.bitmapCache.
		InitGT sc = new InitGT(this) {			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				Globals.iconNum--;
				Globals.logIt("MARKER", "DONE LOAD");
				if (Globals.iconNum == 0)
					iconsLoaded();				
			}};
			sc.execute("getAdImg", url);
	}

	@Override
	public void onMarkerDrag(Marker marker) {		
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {		
	}

	@Override
	public void onMarkerDragStart(Marker marker) {		
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(AndroidItems.getMapMenuID(), menu);
		mapMenu = menu;
		
		// The layers item is shown only when Globals.mapLayers has entries. The overlays item is
		// hidden when there are neither overlays nor legend icons.
		if (Globals.mapLayers.length == 0)
			menu.findItem(AndroidItems.getMapMenuLayerId()).setVisible(false);
		else
			menu.findItem(AndroidItems.getMapMenuLayerId()).setVisible(true);
			// if there are no items in the map, hide from the legend
		if (Globals.mapOverlays.size() == 0 && Globals.legendIcons.size() == 0) { // no map layers, make invisble		
			menu.findItem(AndroidItems.getMapShowOverlays()).setVisible(false);
		} 			
		MenuItem item = menu.findItem(AndroidItems.getMapClearRouteID());
		// Clear route is offered only while route points are stored.
		if (Globals.ROUTE_POINTS == null) {
				item.setVisible(false);
		}			
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
	}
	
	/**
	 * The refresh for the map
	 */
	private void refreshMapButtonClick(MenuItem item) {
		// Asks the service to reload advisories; IncomingHandler stops the spinner when
		// UI_RELOAD_MAP arrives.
		sendMessageToService(Globals.SVC_CMD_RELOAD_MAP_ADV);
		if (item != null) {
			Animation rotation = AnimationUtils.loadAnimation(this, AndroidItems.getAnimatorSpin());
			rotation.setRepeatCount(Animation.INFINITE);
			
			// A spinning ImageButton replaces the item's view, and refreshMapIcon keeps the item
			// so the handler can restore it.
			ImageButton iv = new ImageButton(this);
			iv.setImageResource(AndroidItems.getICRefreshIcon());
			iv.setAnimation(rotation);
			iv.setBackgroundResource(0);
			refreshMapIcon = item;
			refreshMapIcon.setActionView(iv);
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		if (item.getItemId() == AndroidItems.getMapRefreshID()) {
			refreshMapButtonClick(item);			
		} else if (item.getItemId() == AndroidItems.getMapShowOverlays()) {
			showLayerDialog();
		} else if (item.getItemId() == AndroidItems.getMapClearRouteID()) {
			// The route line is taken off the map and its handle dropped, so a second clear finds
			// nothing to remove.
			if (Globals.lastPolyline != null) {
				 Globals.lastPolyline.remove();
		         Globals.lastPolyline = null;
			}
			// clear removes every marker, overlay and polyline, including the location marker. The
			// refresh that follows asks the service to redraw the advisories; the layers are
			// unloaded and the selected overlay is drawn again.
			mMap.clear();
			loadedLayers.clear();
			if (layerPref != null)
				Arrays.fill(layerPref, false);
			Globals.GMAP_LAST_OVERLAY_SHOWN = -1;
			runOverlaysCheck();
			refreshMapButtonClick(mapMenu.findItem(AndroidItems.getMapRefreshID()));
			Globals.ROUTE_POINTS = null;
			Globals.clearRouteInfo(this);
			Globals.showMsgDialog("Cleared Route", "Your saved route has been cleared.", this, Popup.DIALOG_REGULAR);

		} else if (item.getItemId() == AndroidItems.getMapMenuLayerId()) {
			// A new queue is made each time the dialog opens; Save fills it and loadNextLayer
			// drains it.
			loadLayerList = new ArrayList<MapLayerLoad>();
			layersMapIcon = item;
			// Titles and checked states are built once, in Globals.mapLayers order, so dialog
			// positions match mapLayers indexes.
			if (layerTitles == null) {
				layerTitles = new String[Globals.mapLayers.length];
				layerPref = new boolean[Globals.mapLayers.length];
				for (int f=0; f < Globals.mapLayers.length;f++) {
					layerTitles[f] = Globals.mapLayers[f].getMenuTitle();
					layerPref[f] = false;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(AndroidItems.getICRefreshIcon())
	                .setTitle("Map Options")
	                .setMultiChoiceItems(layerTitles, layerPref, new DialogInterface.OnMultiChoiceClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
	                    }
	                }
	                )	                
	                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                		// The checked-position array holds positions with a true or false
	                		// state. Each is compared with loadedLayers to decide between adding
	                		// and removing.
	                		SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions(); 
	                		
	                		for (int i = 0; i < checked.size(); i++) {
	                			String item = ((AlertDialog) dialog).getListView().getAdapter().getItem(checked.keyAt(i)).toString();	                			
	                			Globals.logIt("LAYER ITEM TO CHECK","IS:"+item+ " i:" + String.valueOf(i) + " keyAt:"+String.valueOf(checked.keyAt(i)));
	                			// Checked but not loaded: the state is recorded and the first map
	                			// layer whose menu title matches, ignoring case, is queued.
	                			if (checked.valueAt(i) && loadedLayers.get(item) == null) { // add
	                				Globals.logIt("LAYER ON", "FOR " + item);
	                				layerPref[checked.keyAt(i)] = true;
	                				for (int y=0;y<Globals.mapLayers.length;y++) {
	                					if (item.equalsIgnoreCase(Globals.mapLayers[y].getMenuTitle())) {
	                						loadLayerList.add(Globals.mapLayers[y]);
	                						break;
	                					}
	                				}
	                				
	                			} else if (!checked.valueAt(i) && loadedLayers.get(item) != null) { //remove
	                				Globals.logIt("LAYER OFF", "FOR " + item);	
	                				Globals.logIt("SAW LAYER", "REMOVING MARKERS");
	                				// Unchecked but loaded: that layer's markers are removed and
	                				// its entry dropped, so checking it again loads it anew.
	                				ArrayList<Marker> ml = loadedLayers.get(item);      				
	                                for (int b=0;b<ml.size();b++)
	                                        ml.get(b).remove();
	                                layerPref[checked.keyAt(i)] = false;
	                				Globals.logIt("REMOVE LAYER FROM MAPPING", "FOR "+item);
	                				loadedLayers.remove(item);
	                			}
	                		}	                  		
	                		loadNextLayer(); // sequence and thread by layer
	                	}
	                })
	                .show();			
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void loadNextLayer() {
		Globals.logIt("PULL MAP LAYER", "LOAD NEXT LAYER");
		// Only the head of the queue is handled. Each path removes it and calls this method again,
		// so layers load one after another until the queue is empty.
		if (loadLayerList.size() != 0) {		
			// set up the animation for layers	
			if (layersMapIcon.getActionView() == null) {
			
				Globals.logIt("ANIMATION FOR LAYERS", "BEGIN");
				Animation rotation = AnimationUtils.loadAnimation(this, AndroidItems.getAnimatorSpin());
				rotation.setRepeatCount(Animation.INFINITE);
				
				ImageButton iv = new ImageButton(this);
				iv.setImageResource(AndroidItems.getICRefreshIcon());
				iv.setAnimation(rotation);
				iv.setBackgroundResource(0);
				layersMapIcon.setActionView(iv);
			}
			
			// get date for cache
			SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
			// serializeLayerList stores the last fetch time as epoch milliseconds. With none
			// stored, epoch zero makes the cache look decades old and forces a web load.
			String whenLoaded = settings.getString(loadLayerList.get(0).getLocCacheTimeName(),"");
			DateTime whenLoadedDT; 
			if (!whenLoaded.equalsIgnoreCase("")) // there is a date saved
				whenLoadedDT = new DateTime().withMillis(Long.parseLong(whenLoaded));
			else // none saved, so, make one zero ago
				whenLoadedDT = new DateTime().withMillis(0);
			
			
			
			// compute difference from now and last loaded
			int d = Days.daysBetween(whenLoadedDT, new DateTime()).getDays();
			// Whole days are compared. Example: with an expiry of 1 day, a fetch 30 hours ago
			// gives 1, so the layer is reloaded; 20 hours ago gives 0, so the cache is used.
			Globals.logIt("CACHE SHOWS AS", "DAYS: " + String.valueOf(d) + " COMPARED TO " + String.valueOf(loadLayerList.get(0).getCacheExpireInDays()));
			
			// if over limit then udpate
			if (d >= loadLayerList.get(0).getCacheExpireInDays()) { // too old, reload		
				// show bitmap and process
				Globals.logIt("PULL LAYER FROM WEB", loadLayerList.get(0).getMenuTitle());
				// define a actions
				InitGT sc = new InitGT(GMap.this) {			
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);	
						// A failed load unchecks the layer's dialog entry. An empty list is
						// neither cached nor drawn, so no loadedLayers entry is made for it.
						if (result == null) {
							for (int g=0;g<Globals.mapLayers.length;g++) {
								if (Globals.mapLayers[g].getMenuTitle().equalsIgnoreCase(loadLayerList.get(0).getMenuTitle())) {
				 					layerPref[g] = false;
									break;
								}
							}
						} else {
							ArrayList<MapAdvisory> maList = (ArrayList<MapAdvisory>) result;
							if (maList.size() > 0) {
								// save to file
								serializeLayerList(GMap.this, loadLayerList.get(0).getLocCacheName(), loadLayerList.get(0).getLocCacheTimeName(), maList);	
								addItems(maList);
							}
						}
						// move to next
						if (loadLayerList.size() > 0)
							loadLayerList.remove(0);
						// lastLayerDone is cleared once the head is done, so later addItems calls
						// do not file markers under this title.
						lastLayerDone = "";
						if (loadLayerList.size() == 0) { // done loading
							// stop animation
							Globals.logIt("ANIMATION FOR LAYERS", "END");
							layersMapIcon.getActionView().clearAnimation();
							// Clearing the action view brings back the item's normal icon once the
							// queue is empty.
							layersMapIcon.setActionView(null);
						}								
						loadNextLayer();
					}
				};				
				// The title is set before the task starts, so the addItems call in its callback
				// files the markers under it.
				lastLayerDone = loadLayerList.get(0).getMenuTitle();
				sc.execute("loadMapLayer", loadLayerList.get(0));		
				Globals.logIt("MAP LAYER", "LOADCALLED");
			} else { // recent enough, load from cache
				Globals.logIt("PULL LAYER FROM CACHE", loadLayerList.get(0).getMenuTitle());
				lastLayerDone = loadLayerList.get(0).getMenuTitle();
				
				// A missing or unreadable cache file gives null; addItems then draws nothing and
				// stores no entry.
				ArrayList<MapAdvisory> maList = deserializeLayerList(this, loadLayerList.get(0).getLocCacheName());
				loadLayerList.remove(0);
				addItems(maList);
				lastLayerDone = "";
				if (loadLayerList.size() == 0) { // done loading
					// stop animation
					Globals.logIt("ANIMATION FOR LAYERS", "END");
					layersMapIcon.getActionView().clearAnimation();
					layersMapIcon.setActionView(null);
				}	
				loadNextLayer();
			}			
		}
	}
	
	/**
     * Handles messages from the service; on new advisories, redraws the markers
     */
    class IncomingHandler extends ActionBarActivityExt.IncomingHandler {
    	IncomingHandler() {
     		super();
    	}
    	public void handleMessage(Message msg) {    	
            if (msg != null) {  
            	Globals.logIt("MAP GETTING MSG FROM SERVICE", String.valueOf(msg.what));
     			switch (msg.what) {
     				// After a service reload, the old advisory markers are removed, the location
     				// marker is recreated and the new Globals.alMapAdv list is drawn; layer
     				// markers stay on the map.
     				case Globals.UI_RELOAD_MAP:     					
     					removeAdvisoryMarkers(); // remove markers
     					addCurrentLocationMarker(); // add back current loc
     					addItems(); // add the new ones					
     					if (refreshMapIcon != null) {
     						Globals.logIt("LAYERS REFRESH","GOING");
     						refreshMapIcon.getActionView().clearAnimation();
     						refreshMapIcon.setActionView(null);
     						refreshMapIcon = null;
     					}     				
     					break;   				 					
     				
     				default:
     					// Other message types go to the base class handler.
     					super.handleMessage(msg);
     			}
            } else {
            	// A null message sends a reload request to the service.
            	sendMessageToService(Globals.SVC_CMD_RELOAD_MAP_ADV); // test connection
            }
           
    	}
    }
    
    /**
     * This removes all markers for the advisories only
     */
    private void removeAdvisoryMarkers()  {
    	// Only markers filed under the advisories key are removed; the list entry stays until
    	// addItems replaces it.
    	ArrayList<Marker> ml = loadedLayers.get(GMap.this.advItem);      				
        if (ml != null) {
        	for (int b=0;b<ml.size();b++) {
                    ml.get(b).remove();
        	}
        }
    }

    /**
     * Method for saving array list to cache
     * @param con
     * @param fname
     * @param timeSaveLoc
     * @param alMapAdv
     * @return
     */
	private boolean serializeLayerList(Context con, String fname, String timeSaveLoc, ArrayList<MapAdvisory> alMapAdv) {
		boolean saved = false;
		Globals.logIt("SAVE ARRAYLIST LAYER", "TO " + fname);
		try {
			// The list is written with Java serialization to an app-private file. A
			// non-serializable element makes writeObject throw an IOException and the method
			// return false. The fetch time is saved only after the file write succeeds.
			FileOutputStream fos = con.openFileOutput(fname, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(alMapAdv);
            oos.close();
            fos.close();
            SharedPreferences settings = con.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // store last fetch time
            editor.putString(timeSaveLoc, String.valueOf(new Date().getTime()));
            // and commit it
            editor.commit();
            saved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return saved;
	}
	
	/**
	 * Load the cached layer list
	 * @param con
	 * @param fname
	 * @return
	 */
	private ArrayList<MapAdvisory> deserializeLayerList(Context con, String fname) {
		Globals.logIt("LOAD ARRAYLIST LAYER", "TO " + fname);
		// Both streams close automatically, and a missing file, read failure or unknown class
		// returns null.
		try (FileInputStream fis = con.openFileInput(fname);
			 ObjectInputStream ois = new ObjectInputStream(fis)) {
			return (ArrayList<MapAdvisory>)ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	
		return null;
	}
}
