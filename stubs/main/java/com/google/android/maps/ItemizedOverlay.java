/*
 * Stand-in for the Google Maps add-on's ItemizedOverlay: an overlay of markers that a subclass
 * supplies through size() and createItem(). populate() reads them into the overlay's item list;
 * with no renderer here nothing is drawn and nothing is tapped.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final List<Item> items = new ArrayList<Item>();

	/** The marker would be drawn for each item; with no renderer it is not kept. */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Puts the marker's bottom centre on its point and returns it. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the subclass's items into this overlay's list. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** Handles a tap on the item at index; by default nothing happens. */
	protected boolean onTap(int index) {
		return false;
	}
}
