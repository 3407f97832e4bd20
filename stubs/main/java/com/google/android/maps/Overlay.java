/*
 * Stand-in for the Google Maps add-on's Overlay: the base type of what a MapView's overlay list
 * holds. With no renderer here it draws nothing.
 */
package com.google.android.maps;

public abstract class Overlay {
}
