package com.selvato.x_drop.adapters;

/**
 * An empty class with no members.
 */
public class PlaceArrayAdapter {
}
