/*
 * Passes its constructor arguments to LinearLayoutManager unchanged and adds no behaviour;
 * NotificationActivity lays out its list with it.
 */
package com.selvato.x_drop.activity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
