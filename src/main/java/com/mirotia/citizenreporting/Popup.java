/*
 * Builds alert dialogs whose buttons and layout depend on an integer type code, including one that
 * shows a Google map with a draggable marker for choosing a report location. Callers either
 * configure an instance through the first newPopup and show it themselves, or use the second,
 * which shows it at once on the given activity. onCreateDialog reads the stored title, message,
 * type and click listeners when the fragment system asks for the dialog, so they must be set
 * before showing. The map variant shares position state with GenFct: it starts from the last
 * dragged marker or the last known location and writes the chosen coordinates into the current
 * report.
 */
package com.mirotia.citizenreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Popup extends DialogFragment {

    /**
     * Type codes chosen in onCreateDialog; any other value yields a dialog with no title, message
     * or buttons.
     */
    public static final int DIALOG_REGULAR = -1;
    public static final int DIALOG_GOOG_PLAY_SERV = 10;
    public static final int DIALOG_LOCSEL_MAP = 76;
    public static final int DIALOG_ERROR = 99;
    public static final int DIALOG_EULA = 11;
    public static final int DIALOG_NOT_DRIVING = 13;

    private int type;
    /**
     * Set only by the second newPopup; when present, its inflater is used for the map layout.
     */
    private FragmentActivity inFa = null;
    /**
     * Starts as the parent of the activity passed to newPopup, which is null unless that activity
     * is embedded; onAttach replaces it with the activity the fragment attaches to.
     */
    private Activity thisAct = null;
    private String msg = "";
    private String title = "";
    /**
     * A null listener still lets its button close the dialog, with no further action.
     */
    private DialogInterface.OnClickListener posClick = null;
    private DialogInterface.OnClickListener negClick = null;

    public Popup() {
    }

    /**
     * Only configures the popup; the caller must call show for it to appear.
     */
    public static Popup newPopup(String inTitle, String inMsg, int inType,
                                 DialogInterface.OnClickListener inPosClick,
                                 DialogInterface.OnClickListener inNegClick) {
        Popup p = new Popup();
        p.setTitle(inTitle);
        p.setMsg(inMsg);
        p.setType(inType);
        p.setPosClick(inPosClick);
        p.setNegClick(inNegClick);
        return p;
    }

    public static Popup newPopup(String inTitle, String inMsg, int inType,
                                 FragmentActivity fa) {
        Popup p = new Popup();
        p.setTitle(inTitle);
        p.setMsg(inMsg);
        p.setType(inType);
        p.setPosClick(null);
        p.setNegClick(null);

        p.inFa = fa;

        // show throws IllegalStateException once the activity has saved its state; the popup is
        // then not displayed but is still returned.
        try {
            p.show(fa.getSupportFragmentManager(), "popup_msg");
        } catch (IllegalStateException e) {
        }

        p.thisAct = fa.getParent();

        return p;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.thisAct = activity;
    }

    /**
     * The map fragment comes from the inflated layout and lives in the activity's fragment manager
     * rather than in the dialog, so it is removed on close; this lets the layout, with its fixed
     * fragment id, be inflated again the next time the map dialog opens.
     */
    private void clearMapFragment() {
        android.app.FragmentManager fm = getActivity().getFragmentManager();
        Fragment xmlFragment = fm.findFragmentById(R.id.mapfragmentpopup);
        if (xmlFragment != null) {
            fm.beginTransaction().remove(xmlFragment).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (type) {
            case Popup.DIALOG_ERROR:
                // Not cancelable, so the dialog closes only through its OK button.
                builder.
                        setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("OK", posClick)
                        .setCancelable(false);
                break;
            case Popup.DIALOG_LOCSEL_MAP:

                LayoutInflater inflater;
                if (inFa != null) {
                    inflater = inFa.getLayoutInflater();
                } else {
                    inflater = this.getActivity().getLayoutInflater();
                }
                // Null parent because AlertDialog supplies the container once the view is set
                // below.
                View dialogView = inflater.inflate(R.layout.mappopup, null);

                builder.
                        setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearMapFragment();
                                    }
                                })
                        .setCancelable(false)
                        .setView(dialogView);

                // Runs on every key event, including back; returning false leaves the event to the
                // dialog's normal handling, and a repeated clearMapFragment call finds nothing
                // left to remove.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        clearMapFragment();
                        return false;
                    }
                });

                // The fragment exists here only because the inflate above added it from the
                // layout; the cast relies on the layout declaring a MapFragment under this id.
                MapFragment mf = (MapFragment) getActivity().getFragmentManager()
                        .findFragmentById(R.id.mapfragmentpopup);

                // The map arrives asynchronously, after the dialog has already been created and
                // returned.
                mf.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        if (map != null) {
                            map.clear();
                            LatLng ll;
                            int zoom;
                            // Both coordinates must be non-zero to reuse the last marker; for
                            // example, lat 51.5 with lon 0 falls through to the device location,
                            // and with no location either the view falls back to the wide zoom 3
                            // default.
                            if (GenFct.lastMapLat != 0 && GenFct.lastMapLon != 0) {
                                ll = new LatLng(GenFct.lastMapLat, GenFct.lastMapLon);
                                zoom = 15;
                            } else if (GenFct.lastLoc != null) {
                                ll = new LatLng(GenFct.lastLoc.getLatitude(),
                                        GenFct.lastLoc.getLongitude());
                                zoom = 15;
                            } else {
                                //set the center and zoom to the center of the US
                                ll = new LatLng(39.0, -90.0);
                                zoom = 3;
                            }

                            // Zoom 15 is street level around a known point, while zoom 3 shows a
                            // large region.
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(ll) // Sets the new camera position
                                    .zoom(zoom)
                                    .bearing(0) // Sets the orientation of the camera to north
                                    .build(); // Creates a CameraPosition
                            // from the builder

                            map.setMyLocationEnabled(true);
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            map.animateCamera(CameraUpdateFactory
                                            .newCameraPosition(cameraPosition));
                            // The report takes the marker's position as it is placed.
                            GenFct.currentReport.lat = String.valueOf(ll.latitude);
                            GenFct.currentReport.lon = String.valueOf(ll.longitude);

                            // Add marker to map
                            map.addMarker(new MarkerOptions()
                                            .position(ll)
                                            .draggable(true)
                                            .icon(BitmapDescriptorFactory
                                                            .fromResource(R.drawable.citrepmrk))
                                            .title("Report Location"));

                            // Only the drag end matters; the final position goes into the report
                            // and into GenFct.lastMapLat and lastMapLon, so the next map dialog
                            // reopens on it.
                            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                                @Override
                                public void onMarkerDragStart(Marker marker) {
                                }

                                @Override
                                public void onMarkerDrag(Marker marker) {
                                }

                                @Override
                                public void onMarkerDragEnd(Marker marker) {
                                    Log.d("DRAGGED TO LAT",
                                            "VAL: "
                                                    + String.valueOf(marker.getPosition().latitude));
                                    Log.d("DRAGGED TO LON",
                                            "VAL: "
                                                    + String.valueOf(marker
                                                    .getPosition().longitude));
                                    GenFct.currentReport.lat = String
                                            .valueOf(marker.getPosition().latitude);
                                    GenFct.currentReport.lon = String.
                                            valueOf(marker.getPosition().longitude);
                                    GenFct.lastMapLat = marker.getPosition().latitude;
                                    GenFct.lastMapLon = marker.getPosition().longitude;
                                }
                            });
                        }
                    }
                });

                break;
            // Download and Cancel run the caller-supplied listeners; a null one just closes the
            // dialog.
            case Popup.DIALOG_GOOG_PLAY_SERV:
                builder.
                        setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("Download", posClick)
                        .setNegativeButton("Cancel", negClick)
                        .setCancelable(false);
                break;

            // Not cancelable, so the user must pick one of the two buttons.
            case Popup.DIALOG_EULA:
                builder.
                        setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("I agree forever", posClick)
                        .setNegativeButton("I do not agree", negClick)
                        .setCancelable(false);
                break;
            case Popup.DIALOG_NOT_DRIVING:
                builder.setTitle(title).setMessage(msg)
                        .setPositiveButton("OK", posClick)
                        .setNegativeButton("Cancel", negClick).setCancelable(false);
                break;
            // Falls through into default, which only breaks; its OK button dismisses the fragment
            // itself instead of calling posClick, so posClick is ignored for this type.
            case Popup.DIALOG_REGULAR:
                builder.setMessage(msg).setTitle(title)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                dismiss();
                            }
                        }
                );
            default:
                break;
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads the type then.
     */
    public void setType(int type) {
        this.type = type;
    }

    public DialogInterface.OnClickListener getPosClick() {
        return posClick;
    }

    public void setPosClick(DialogInterface.OnClickListener posClick) {
        this.posClick = posClick;
    }

    public DialogInterface.OnClickListener getNegClick() {
        return negClick;
    }

    public void setNegClick(DialogInterface.OnClickListener negClick) {
        this.negClick = negClick;
    }

    public FragmentActivity getInFa() {
        return inFa;
    }

    /**
     * May be null if the popup was never attached and the activity given to newPopup had no
     * parent.
     */
    public Activity getThisAct() {
        return thisAct;
    }
}
