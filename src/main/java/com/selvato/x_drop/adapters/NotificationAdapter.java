/*
 * Lists notifications in a RecyclerView; each row shows a title, a description and a creation
 * time, and tapping the header toggles an expandable section. Open state lives only in each
 * holder's ExpandableLayout, so an item's open state is lost when its row scrolls away and is
 * bound again. The arrow image turns to 270 degrees on expand and back to 0 on collapse, and
 * fill-after keeps it there between taps.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.NotiData;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    private List<NotiData> notificationList;
    private Context mcontext;

    public NotificationAdapter(List<NotiData> notificationList, Context mcontext) {
        this.notificationList = notificationList;
        this.mcontext = mcontext;
    }

    /**
     * expand_text carries the notification title; the expandable body holds the description.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView expand_text;
        TextView description;
        TextView date_time;
        ImageView more_details;
        LinearLayout ll_expand;
        ExpandableLayout expandable_layout;

        public MyViewHolder(View itemView) {
            super(itemView);

            expandable_layout = itemView.findViewById(R.id.expandable_layout);
            date_time = itemView.findViewById(R.id.date_time);
            expand_text = itemView.findViewById(R.id.expand_text);
            description = itemView.findViewById(R.id.description);
            more_details = itemView.findViewById(R.id.pending_request_more_details);
            ll_expand = itemView.findViewById(R.id.ll_expand);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent to get layout params but not attached; RecyclerView
        // adds it itself.
        View itemview = LayoutInflater.from(mcontext).inflate(R.layout.notification_row, parent, false);
        return new MyViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.MyViewHolder holder, int position) {

        NotiData notiData = notificationList.get(position);
        // createdAt is shown exactly as the model returns it; no date formatting happens here.
        holder.expand_text.setText(notiData.getTitle());
        holder.description.setText(notiData.getDescription());
        holder.date_time.setText(notiData.getCreatedAt());
        // A recycled holder may be expanded for its previous item: each item starts collapsed,
        // its arrow unturned.
        holder.expandable_layout.collapse();
        holder.more_details.clearAnimation();

        // Uses the holder's current expanded state rather than any stored flag.
        holder.ll_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Expanded: collapse, and turn the arrow from 270 back to 0 degrees around its own
                // center (pivot 0.5, 0.5) over 300 ms at constant speed.
                if (holder.expandable_layout.isExpanded()){
                    holder.expandable_layout.collapse();
                    RotateAnimation rotate = new RotateAnimation(270f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(300);
                    rotate.setFillAfter(true);
                    rotate.setInterpolator(new LinearInterpolator());
                    holder.more_details.startAnimation(rotate);
                }else {
                    // Collapsed: expand and turn the arrow from 0 to 270 degrees; setFillAfter
                    // holds it at 270 after the 300 ms, because a view animation otherwise snaps
                    // back to its start.
                    holder.expandable_layout.expand();
                    RotateAnimation rotate = new RotateAnimation(0f, 270f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setFillAfter(true);
                    rotate.setDuration(300);
                    rotate.setInterpolator(new LinearInterpolator());
                    holder.more_details.startAnimation(rotate);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (notificationList != null) {
            return notificationList.size();
        }
        return 0;
    }
}
