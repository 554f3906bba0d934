// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (own code written from
// the app's callers). No map is drawn: the view is a plain light panel. The map keeps what is
// added, moves its camera, and answers touches on its view as a map would: a tap on a marker
// calls the marker click listener (if none, or it returns false, the marker's info window opens
// and the camera centres on it), a tap on the open info window calls the info window click
// listener, a tap elsewhere closes the window and calls the map click listener, and dragging a
// draggable marker moves it and calls the drag listener. The open info window is the view the
// InfoWindowAdapter gives, shown at the top of the panel.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	// markers, polylines and overlays, in the order they were added
	private final List<Object> shapes = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private boolean trafficEnabled;
	private boolean myLocationEnabled;
	private int mapType = MAP_TYPE_NORMAL;

	private FrameLayout view;
	private Marker infoWindowMarker;
	private View infoWindow;

	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	// the touch in progress
	private float downX;
	private float downY;
	private boolean moved;
	private Marker pressed;
	private boolean dragging;

	GoogleMap() {
	}

	/** Makes the map's view (for the map fragments). */
	View createView(Context context) {
		showInfoWindow(null);
		view = new FrameLayout(context);
		view.setBackgroundColor(0xffe9e5dc);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		return add(new Marker(this, options));
	}

	public Polyline addPolyline(PolylineOptions options) {
		return add(new Polyline(this, options));
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return add(new TileOverlay(this, options));
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		return add(new GroundOverlay(this, options));
	}

	private <T> T add(T shape) {
		shapes.add(shape);
		return shape;
	}

	/** Takes a marker, polyline or overlay off the map (their remove()). */
	public void remove(Object shape) {
		if (shape == infoWindowMarker)
			showInfoWindow(null);
		shapes.remove(shape);
	}

	public void clear() {
		showInfoWindow(null);
		shapes.clear();
	}

	/**
	 * Opens the marker's info window, closing any other (null only closes). The adapter is asked
	 * for the window before the marker counts as shown.
	 */
	public void showInfoWindow(Marker marker) {
		View window = null;
		if (marker != null && infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(marker);
		}
		if (infoWindow != null && infoWindow != window && infoWindow.getParent() == view)
			view.removeView(infoWindow);
		infoWindowMarker = marker;
		infoWindow = window;
		if (window != null && view != null && window.getParent() == null)
			view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public boolean isInfoWindowShown(Marker marker) {
		return marker != null && marker == infoWindowMarker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The projection of the current camera over the view (the screen while it is not laid out). */
	public Projection getProjection() {
		DisplayMetrics metrics = (view != null ? view.getResources() : android.content.res.Resources.getSystem())
				.getDisplayMetrics();
		int width = view != null ? view.getWidth() : 0;
		int height = view != null ? view.getHeight() : 0;
		if (width == 0 || height == 0) {
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		return new Projection(camera, width, height, metrics.density);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	private boolean onTouchEvent(MotionEvent event) {
		Point point = new Point((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				moved = false;
				dragging = false;
				pressed = markerAt(point);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
					moved = true;
				if (moved && pressed != null && pressed.isDraggable()) {
					pressed.setPosition(getProjection().fromScreenLocation(point));
					if (!dragging && onMarkerDragListener != null)
						onMarkerDragListener.onMarkerDragStart(pressed);
					dragging = true;
					if (onMarkerDragListener != null)
						onMarkerDragListener.onMarkerDrag(pressed);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (onMarkerDragListener != null)
						onMarkerDragListener.onMarkerDragEnd(pressed);
				} else if (!moved) {
					tap(point);
				}
				pressed = null;
				dragging = false;
				break;
		}
		return true;
	}

	private void tap(Point point) {
		if (infoWindow != null && infoWindow.getParent() == view && point.x >= infoWindow.getLeft()
				&& point.x < infoWindow.getRight() && point.y >= infoWindow.getTop() && point.y < infoWindow.getBottom()) {
			if (onInfoWindowClickListener != null)
				onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
			return;
		}
		Marker marker = markerAt(point);
		if (marker != null) {
			if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
				animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
			}
		} else {
			showInfoWindow(null);
			if (onMapClickListener != null)
				onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
		}
	}

	// The top-most marker whose icon (taken as 40 dp wide and high, standing on its position)
	// covers the point.
	private Marker markerAt(Point point) {
		Projection projection = getProjection();
		float size = 40 * view.getResources().getDisplayMetrics().density;
		for (int i = shapes.size() - 1; i >= 0; i--) {
			if (shapes.get(i) instanceof Marker) {
				Marker marker = (Marker) shapes.get(i);
				Point at = projection.toScreenLocation(marker.getPosition());
				if (Math.abs(point.x - at.x) <= size / 2 && point.y <= at.y + size / 2 && point.y >= at.y - size)
					return marker;
			}
		}
		return null;
	}
}
