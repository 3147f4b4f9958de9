/*
 * Lists invited users in a RecyclerView by full name, each row with a claim button. A tap on claim
 * reports the row's adapter position to a listener set from outside. The adapter holds no reward
 * state itself, so the receiver resolves the position against the same list.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.Invite;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.MyRewardViewHolder> {

    private List<Invite> userList;
    private Context mcontext;
    /**
     * Optional; without one, claim taps are ignored.
     */
    private RewardClaimClickListener rewardClaimClickListener;

    public RewardAdapter(Context mcontext, List<Invite> userList) {
        this.mcontext = mcontext;
        this.userList = userList;
    }

    public void setOnRewardClaimClickListener(RewardClaimClickListener rewardClaimClickListener) {
        this.rewardClaimClickListener = rewardClaimClickListener;
    }

    public interface RewardClaimClickListener {
        void onClaimClickListener(int position);
    }

    public class MyRewardViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView claim;

        public MyRewardViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.user_name);
            claim = itemView.findViewById(R.id.claim);

            // Set once per holder, so the position is read when tapped and reflects the row's
            // current binding.
            claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardClaimClickListener != null) {
                        rewardClaimClickListener.onClaimClickListener(getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public MyRewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(mcontext).inflate(R.layout.reward_item, parent, false);
        return new MyRewardViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(RewardAdapter.MyRewardViewHolder holder, int position) {
        Invite userModel = userList.get(position);
        // Name and surname are joined with one space; a null part appears as the text "null"
        // through Java string concatenation.
        String name = userModel.getName() + " " + userModel.getSurname();
        holder.name.setText(name);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, so the caller must notify the adapter after
        // changing the list.
        return userList.size();
    }
}
