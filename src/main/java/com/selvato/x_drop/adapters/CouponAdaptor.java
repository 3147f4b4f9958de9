/*
 * Shows a list of coupon code strings in a RecyclerView, one inflated coupon_item row per string,
 * and reports taps on a row's copy icon to a listener set from outside. The adapter passes only
 * the tapped row's position, so the receiver must look the code up in a list kept in the same
 * order as the one given here.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvato.x_drop.R;

import java.util.List;

public class CouponAdaptor extends RecyclerView.Adapter<CouponAdaptor.MyViewHolder> {
    Context mctx;
    private List<String> couponList;
    /**
     * Optional; with none set, copy taps do nothing.
     */
    private CopyClickListener copyClickListener;

    public void setOnCopyClickListener(CopyClickListener copyClickListener) {
        this.copyClickListener = copyClickListener;
    }

    public interface CopyClickListener{
        void onCopyClickListener(int position);
    }

    public CouponAdaptor(Context mctx, List<String> couponList) {
        this.couponList = couponList;
        this.mctx = mctx;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView couponCode;
        ImageView copy;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            couponCode = itemView.findViewById(R.id.couponCode);
            copy = itemView.findViewById(R.id.copy);

            // The handler is attached once per holder, not on each bind, so it reads the position
            // at tap time instead of capturing it when bound.
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (copyClickListener != null){
                        copyClickListener.onCopyClickListener(getAdapterPosition());
                    }
                }
            });

        }
    }


    @NonNull
    @Override
    public CouponAdaptor.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(mctx).inflate(R.layout.coupon_item, parent, false);
        return new MyViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponAdaptor.MyViewHolder holder, int position) {
        // List index and adapter position match one to one, since getItemCount returns the list
        // size.
        holder.couponCode.setText(couponList.get(position));


    }

    @Override
    public int getItemCount() {
        return couponList.size();
    }
}
