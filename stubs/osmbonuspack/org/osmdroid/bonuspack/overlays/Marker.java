/*
 * Stand-in for osmbonuspack's Marker, which no registry here serves. It is a plain osmdroid 4.3
 * overlay with only what the guide calls: it draws its icon at its position (anchor, rotation),
 * and a tap on the icon calls its OnMarkerClickListener.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

	public static final float ANCHOR_CENTER = 0.5f;
	public static final float ANCHOR_BOTTOM = 1.0f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker, MapView mapView);
	}

	private GeoPoint position = new GeoPoint(0.0, 0.0);
	private Drawable icon;
	private String title;
	private String subDescription;
	private float anchorU = ANCHOR_CENTER;
	private float anchorV = ANCHOR_CENTER;
	private float rotation;
	private OnMarkerClickListener onMarkerClickListener;

	public Marker(MapView mapView) {
		super(mapView.getContext());
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	public void setPosition(GeoPoint position) {
		this.position = position.clone();
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSubDescription(String subDescription) {
		this.subDescription = subDescription;
	}

	public String getSubDescription() {
		return subDescription;
	}

	/** Degrees clockwise, around the anchor. */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void remove(MapView mapView) {
		mapView.getOverlays().remove(this);
	}

	/** The icon's bounds on the map's canvas, with the anchor at the position's pixel. */
	private Rect iconBounds(Projection projection) {
		Point point = projection.toPixels(position, null);
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		int left = point.x - Math.round(width * anchorU);
		int top = point.y - Math.round(height * anchorV);
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// A null icon draws nothing in this stub, whereas osmbonuspack's Marker starts out with a
		// default icon.
		if (shadow || icon == null)
			return;
		Rect bounds = iconBounds(mapView.getProjection());
		icon.setBounds(bounds);
		canvas.save();
		canvas.rotate(rotation, bounds.left + bounds.width() * anchorU, bounds.top + bounds.height() * anchorV);
		icon.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
		// Without a listener a tap returns false here, whereas osmbonuspack's Marker falls back to
		// its default click handling.
		if (icon == null || onMarkerClickListener == null)
			return false;
		Projection projection = mapView.getProjection();
		// the tap in the canvas' pixels, as the icon is drawn
		Point tap = projection.toPixels(projection.fromPixels((int) event.getX(), (int) event.getY()), null);
		if (!iconBounds(projection).contains(tap.x, tap.y))
			return false;
		return onMarkerClickListener.onMarkerClick(this, mapView);
	}
}
