/*
 * Fills a RecyclerView with subscription packages, one row per SubscriptionDatum in the list given
 * to the constructor, and reports taps on a row's subscribe button. onCreateViewHolder inflates
 * subscription_item, and SubViewHolder caches its views and wires the button once.
 * onBindViewHolder then writes a datum's prices, validity and subscribed state into those cached
 * views. Taps reach the host by row position through SubscribeClickListener, which can be set at
 * any time with setOnSubscribeClickListener.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.SubscriptionDatum;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubViewHolder> {

    /**
     * Held by reference, so edits the caller makes to this list show up only after the adapter is
     * notified.
     */
    private List<SubscriptionDatum> subdataList ;
    private Context context;
    /**
     * Null until setOnSubscribeClickListener is called; taps before that do nothing.
     */
    private SubscribeClickListener subscribeClickListener;

    public SubscriptionAdapter(List<SubscriptionDatum> subdataList, Context context) {
        this.subdataList = subdataList;
        this.context = context;
    }

    public void setOnSubscribeClickListener(SubscribeClickListener subscribeClickListener){
        this.subscribeClickListener = subscribeClickListener;
    }


    @NonNull
    @Override
    public SubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.subscription_item,parent,false);
        return new SubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubViewHolder holder, int position) {
        SubscriptionDatum sub_data = subdataList.get(position);
        holder.package_type.setText(sub_data.getPackageType());
        holder.drops_count.setText(sub_data.getNoOfDrops());
        // Validity gets a " Days" suffix, so 30 shows as "30 Days".
        holder.validity.setText(sub_data.getValidity()+" Days");
        // Prices are prefixed with the rupee sign, escape U+20B9, so an amount of 499 shows as
        // that sign followed by 499.
        holder.amount.setText("\u20B9"+sub_data.getAmount());

        holder.actual_amt.setText("\u20B9"+sub_data.getActualPrice());
        // OR-ing the strike-through flag into the current flags keeps any other paint flags, and
        // rebinding leaves it set rather than toggling it.
        holder.actual_amt.setPaintFlags(holder.actual_amt.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

        // Only an isSubscribed value of 1 counts as subscribed. Both branches set all four
        // visibilities, so a recycled row never keeps the state of the datum it showed before.
        if(sub_data.getIsSubscribed().equals(1)){
            holder.subscribe.setVisibility(View.GONE);
            holder.subscribed.setVisibility(View.VISIBLE);
            holder.coupon_ll.setVisibility(View.VISIBLE);
            holder.remaining_drop_ll.setVisibility(View.VISIBLE);
            holder.coupon_code.setText(sub_data.getCouponCode());
            holder.remaining_drop.setText(sub_data.getOrdersRemaining());
        }
        else{
            holder.subscribed.setVisibility(View.GONE);
            holder.subscribe.setVisibility(View.VISIBLE);
            holder.coupon_ll.setVisibility(View.GONE);
            holder.remaining_drop_ll.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return subdataList.size();
    }

    public class SubViewHolder extends RecyclerView.ViewHolder{

        TextView  package_type,drops_count,validity,amount,actual_amt,subscribe,coupon_code,remaining_drop,subscribed;
        LinearLayout coupon_ll,remaining_drop_ll;

        public SubViewHolder(@NonNull View itemView) {
            super(itemView);

            package_type = itemView.findViewById(R.id.package_type);
            drops_count = itemView.findViewById(R.id.drops_count);
            validity = itemView.findViewById(R.id.validity);
            amount = itemView.findViewById(R.id.amount);
            actual_amt = itemView.findViewById(R.id.actual_amt);
            subscribe = itemView.findViewById(R.id.subscribe);
            subscribed = itemView.findViewById(R.id.subscribed);
            coupon_ll = itemView.findViewById(R.id.coupon_ll);
            coupon_code = itemView.findViewById(R.id.coupon_code);
            remaining_drop_ll = itemView.findViewById(R.id.remaining_drop_ll);
            remaining_drop = itemView.findViewById(R.id.remaining_drop);


            // Attached once per holder. The adapter's listener field is read at tap time, so a
            // listener set after rows exist still gets taps, and getAdapterPosition gives the
            // row's current place rather than its place at bind time.
            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(subscribeClickListener != null)
                        subscribeClickListener.onSubscribeClickListener(getAdapterPosition());
                }
            });
        }
    }

    public interface SubscribeClickListener{
        void onSubscribeClickListener(int position);
    }
}
