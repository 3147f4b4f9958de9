/*
 * Binds orders to rows in a RecyclerView. Each order's pickup and drop addresses are split into
 * building, landmark and street fields, and the status text is colored by order state. A pending
 * or placed order shows an edit button whose tap reports the row position to a listener set from
 * outside, and tapping the card opens OrderDetail with the order id. When an order has no sender
 * name, the name stored in shared preferences is shown as the pickup name.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selvato.x_drop.R;
import com.selvato.x_drop.activity.OrderDetail;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.OrderModel;
import com.selvato.x_drop.model.UserBean;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {
    private List<OrderModel> orderModelList;
    private Context mContext;
    /**
     * Parsed from stored JSON only when an order has no sender name, and overwritten each time
     * that happens.
     */
    UserBean userBean;

    /**
     * These parsed parts are shared fields, not locals, so each bind empties them first: an order
     * with an empty address shows no address parts, not the previously bound row's.
     */
    private String build;
    private String strt, land;
    private String dropBuild, dropStrt, dropLand;
    /**
     * Optional; with none set, edit taps do nothing.
     */
    private OrderListClickListener orderListClickListener;
    private View itemView;

    public void setOnOrderClickListener(OrderListClickListener orderListClickListener) {
        this.orderListClickListener = orderListClickListener;
    }

    public interface OrderListClickListener {
        void onEditClickListener(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView orderDate;
        TextView paymentType;
        TextView parcelType;
        TextView orderNoTxt;
        TextView orderStatus;
        TextView coupon_code;
        TextView orderDeliverTo;
        TextView orderPickFrom;
        TextView orderDeliverAt;
        TextView edit;

        TextView buildingName;
        TextView landmark;
        TextView street;

        TextView dropBuildingName;
        TextView dropLandmark;
        TextView dropStreet;
        TextView pick_name;
        LinearLayout coupon_code_ll;

        ImageView track;
        LinearLayout orderCard;

        public MyViewHolder(View itemView) {
            super(itemView);
            pick_name = itemView.findViewById(R.id.pick_name);

            buildingName = itemView.findViewById(R.id.building_name);
            landmark = itemView.findViewById(R.id.landmarks);
            street = itemView.findViewById(R.id.street);

            dropBuildingName = itemView.findViewById(R.id.drop_building_name);
            dropLandmark = itemView.findViewById(R.id.drop_landmark);
            dropStreet = itemView.findViewById(R.id.drop_street);

            orderNoTxt = itemView.findViewById(R.id.order_no_txt);
            orderDeliverTo = itemView.findViewById(R.id.drop_name);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            parcelType = itemView.findViewById(R.id.parcelType);
            orderDate = itemView.findViewById(R.id.orderDate);
            paymentType = itemView.findViewById(R.id.paymentType);
            edit = itemView.findViewById(R.id.edit);
            coupon_code = itemView.findViewById(R.id.used_coupon);
            coupon_code_ll = itemView.findViewById(R.id.used_coupon_ll);

            orderCard = itemView.findViewById(R.id.orderCard);

            // Attached once per holder, so the position is read at tap time instead of being
            // captured at bind.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION during list changes; such a tap is dropped.
                    if (orderListClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        orderListClickListener.onEditClickListener(getAdapterPosition());

                    }
                }
            });

        }
    }

    public OrderAdapter(List<OrderModel> orderModelList, Context mContext) {
        this.orderModelList = orderModelList;
        this.mContext = mContext;
    }


    @Override
    public OrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent to get layout params but not attached; RecyclerView adds the
        // view itself.
        itemView = LayoutInflater.from(mContext).inflate(R.layout.order_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrderAdapter.MyViewHolder holder, final int position) {
        OrderModel orderModel = orderModelList.get(position);

        String address = orderModel.getAddress();
        String to_address = orderModel.getTo_address();
        build = strt = land = dropBuild = dropStrt = dropLand = "";

        // Addresses are stored as "building, landmark, street"
        if (!address.equals("")) {
            // Writes the raw pickup address to standard output on every bind.
            System.out.println(address);
            // Limit 2 splits only at the first comma: "Tower 5, Near Park, Main Rd" gives building
            // "Tower 5" and the rest " Near Park, Main Rd"; the building is not trimmed.
            String[] parts = address.split(",", 2);
            build = parts[0];

            // Continuing the example, the rest splits into " Near Park" and " Main Rd", which are
            // trimmed to landmark "Near Park" and street "Main Rd". With no comma, parts has one
            // element, the rest is "", and its split yields [""], so the landmark is empty too.
            String[] rest = (parts.length > 1 ? parts[1] : "").split(",", 2);
            // Street is everything after the second comma, so later commas stay in it: "A, B, C,
            // D" gives street "C, D". Missing parts (an edited address without commas) stay empty.
            strt = rest.length > 1 ? rest[1] : "";
            strt = strt.trim();
            land = rest[0];
            land = land.trim();
        }

        // The drop address follows the same three-part rule as the pickup address.
        if (!to_address.equals("")) {
            String[] dropParts = to_address.split(",", 2);
            dropBuild = dropParts[0];

            String[] dropRest = (dropParts.length > 1 ? dropParts[1] : "").split(",", 2);
            dropStrt = dropRest.length > 1 ? dropRest[1] : "";
            dropStrt = dropStrt.trim();
            dropLand = dropRest[0];
            dropLand = dropLand.trim();
        }

        holder.buildingName.setText(build);
        holder.landmark.setText(land);
        holder.street.setText(strt);

        holder.dropBuildingName.setText(dropBuild);
        holder.dropLandmark.setText(dropLand);
        holder.dropStreet.setText(dropStrt);

        // With an empty sender name, the pickup name falls back to the user JSON stored under
        // "USERDETAILS"; Gson parses it into a UserBean, and the first and last names are joined
        // by a space.
        if (!orderModel.getFrom_name().equals("")) {
            holder.pick_name.setText(orderModel.getFrom_name());
        } else {
            userBean = new Gson().fromJson(XDropConstants.getSharedPreference(mContext, "USERDETAILS"), UserBean.class);
            holder.pick_name.setText(userBean.getName() + " " + userBean.getLastname());
        }
        // Both a null and an empty coupon hide the whole coupon row with GONE, so it takes no
        // space.
        if (orderModel.getCoupon_code() != null && !orderModel.getCoupon_code().isEmpty()) {
            holder.coupon_code_ll.setVisibility(View.VISIBLE);
            holder.coupon_code.setText(orderModel.getCoupon_code());
        } else {
            holder.coupon_code_ll.setVisibility(View.GONE);
        }
        holder.orderNoTxt.setText(String.valueOf(orderModel.getOrderNo()));
        holder.orderDeliverTo.setText(orderModel.getTo_name());
        holder.parcelType.setText(orderModel.getParcel_type());
        holder.paymentType.setText(orderModel.getPayment_status());
        // Statuses are exact lowercase matches checked by independent ifs. Each one sets both
        // color and edit visibility: red for pending, placed and cancelled, fixed hex colors for
        // picked and dropped, and edit visible only for pending and placed.
        if (orderModel.getStatus().equals("pending")) {
            holder.orderStatus.setTextColor(Color.RED);
            holder.edit.setVisibility(View.VISIBLE);
        }
        if (orderModel.getStatus().equals("placed")) {
            holder.orderStatus.setTextColor(Color.RED);
            holder.edit.setVisibility(View.VISIBLE);
        }

        if (orderModel.getStatus().equals("cancelled")) {
            holder.orderStatus.setTextColor(Color.RED);
            holder.edit.setVisibility(View.GONE);
        }
        if (orderModel.getStatus().equals("picked")) {
            holder.orderStatus.setTextColor(Color.parseColor("#fbc02d"));
            holder.edit.setVisibility(View.GONE);
        }
        if (orderModel.getStatus().equals("dropped")) {
            holder.orderStatus.setTextColor(Color.parseColor("#689f38"));
            holder.edit.setVisibility(View.GONE);
        }

        String status = orderModel.getStatus();
        // Upper-cases the first letter and adds the "Order" prefix, so "picked" becomes "Order
        // Picked".
        status = "Order " + status.substring(0, 1).toUpperCase() + status.substring(1);
        holder.orderStatus.setText(status);
        holder.orderDate.setText(orderModel.getCreation_date());


        holder.orderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                // NO_POSITION while the list is updating: no order to open yet.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
                // Activity; CLEAR_TOP closes any activities above an OrderDetail already in the
                // task.
                Intent intent = new Intent(mContext, OrderDetail.class);
                // The id is looked up at tap time, so it matches the row's current position rather
                // than the one it was bound at.
                intent.putExtra("orderId", orderModelList.get(position).getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return orderModelList.size();
    }


}
