/*
 * Feeds a Spinner of saved locations plus one trailing entry for adding a location. In the open
 * list, each saved location shows an icon and a label chosen by its tag, and the extra last
 * position shows the add_new_location layout. The closed spinner shows plain centered text: the
 * selected location's label, or "Choose Location" for the extra position. Callers tell the extra
 * entry apart by comparing the position with the list size.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.SavedLocation;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    int add = 0;
    private LayoutInflater inflter;
    private final Context activity;
    private ArrayList<String> address;
    private ArrayList<SavedLocation> savedLocationsList;


    public CustomSpinnerAdapter(Context applicationContext, ArrayList<SavedLocation> savedLocationsList) {
        this.savedLocationsList = savedLocationsList;
        this.activity = applicationContext;
        inflter = LayoutInflater.from(applicationContext);
     }

    // One extra row at the end for "add new location"
    @Override
    public int getCount() {
        return savedLocationsList.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // The extra last position has no SavedLocation, so it returns an empty string; callers
        // must check the position before casting to SavedLocation.
        if(i==savedLocationsList.size()){
            return "";
        }
        return savedLocationsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they do not stay tied to a location when the list changes.
        return i;
    }

    @Override
    public View getDropDownView(final int i, View view, ViewGroup viewGroup) {
        View itemView;

        // A position equal to the size is the trailing add-location row; lower positions index the
        // saved list.
        if (i == savedLocationsList.size()) {
            itemView = inflter.inflate(R.layout.add_new_location, null);
        } else {
            itemView = inflter.inflate(R.layout.custom_spinner_items, null);
            TextView tagName = itemView.findViewById(R.id.tagName);
            TextView tagAddress = itemView.findViewById(R.id.tagAddress);
            tagAddress.setText(savedLocationsList.get(i).getStreet());
            ImageView tagIcon = itemView.findViewById(R.id.tagIcon);
            // Home and Work label the row with the tag itself and Other uses the location's name;
            // any other tag leaves the icon and name as the layout defines them.
            if (savedLocationsList.get(i).getTag().equals("Home")) {
                tagIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.home));
                tagName.setText(savedLocationsList.get(i).getTag());
            } else if (savedLocationsList.get(i).getTag().equals("Work")) {
                tagIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.work));
                tagName.setText(savedLocationsList.get(i).getTag());
            } else if (savedLocationsList.get(i).getTag().equals("Other")) {
                tagIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.other));
                tagName.setText(savedLocationsList.get(i).getName());
            }
        }
        return itemView;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on each call instead of reusing view; both branches style it the
        // same way, with 16 px padding, 20 sp text and a down arrow on the right.
        TextView textView = new TextView(activity);
        if(i<savedLocationsList.size()){
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(20);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_black_arrow, 0);
            // Same label rule as the drop-down list: the tag for Home and Work, the name for
            // Other.
            if (savedLocationsList.get(i).getTag().equals("Work")||savedLocationsList.get(i).getTag().equals("Home")){
                textView.setText(savedLocationsList.get(i).getTag());
            }else if (savedLocationsList.get(i).getTag().equals("Other")){
                textView.setText(savedLocationsList.get(i).getName());
            }
            textView.setTextColor(Color.parseColor("#000000"));
            return textView;
        }else {
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(20);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_black_arrow, 0);
            textView.setText("Choose Location");
            textView.setTextColor(Color.parseColor("#000000"));
            return textView;

        }

    }


}
