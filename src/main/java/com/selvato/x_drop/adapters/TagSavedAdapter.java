/*
 * Shows saved locations as rows with a tag icon, a label and the street, and lets the user open or
 * delete them. onBindViewHolder picks the icon and label from the tag and hooks the delete icon. A
 * delete removes the row from the in-memory list, animates the removal, then deletes the matching
 * SavedLocation by id from the default Realm in a background transaction. Row taps go from
 * MyViewHolder to TagListClickListener with the row position.
 */
package com.selvato.x_drop.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.SavedLocation;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class TagSavedAdapter extends RecyclerView.Adapter<TagSavedAdapter.MyViewHolder> {
    Context context;
    /**
     * Null until setOnTagClickListener runs; row taps before that do nothing.
     */
    private TagListClickListener tagListClickListener ;
    /**
     * The same list the caller passed in, so delete taps shrink the caller's ArrayList too.
     */
    private List<SavedLocation> savedLocations ;
    String tag;
    SharedPreferences sp;
    /**
     * Replaced by each deleteFromDatabase call and closed from that call's callbacks.
     */
    Realm realm;

    public void setOnTagClickListener(TagListClickListener tagListClickListener) {

        this.tagListClickListener = tagListClickListener;
    }

    public TagSavedAdapter(Context context, ArrayList<SavedLocation> savedLocations){
        this.context = context;
        this.savedLocations = savedLocations;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.saved_tag_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final SavedLocation savedLocationModel = savedLocations.get(position);
        holder.tagAddress.setText(savedLocationModel.getStreet());
        // Home and Work use the tag text as the label, while Other shows the location's own name
        // instead.
        if(savedLocationModel.getTag().equals("Home")){
            holder.tagIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.home));
            holder.tagName.setText(savedLocationModel.getTag());
        }
        else if(savedLocationModel.getTag().equals("Work")){
            holder.tagIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.work));
            holder.tagName.setText(savedLocationModel.getTag());
        }
        else if(savedLocationModel.getTag().equals("Other")){
            holder.tagIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.other));
            holder.tagName.setText(savedLocationModel.getName());
        }
        // A new listener is set on every bind and captures this bind's model, so the Realm delete
        // uses that location's id even though the list entry is removed first.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove must run before notifyItemRemoved so the count the adapter reports
                // already matches. A second tap during the remove animation gives position -1 (the
                // row is already removed), so it does nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                savedLocations.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                deleteFromDatabase(savedLocationModel.getId());
            }
        });
    }

    private void deleteFromDatabase(final int id) {
        // Realm.init sets up the library before getDefaultInstance is called. The instance is kept
        // in a field until the transaction ends; both callbacks then close it.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The realm used here is the execute parameter, the background instance given for
                // this transaction, not the field. findFirst returns null when no row has this id,
                // for example one already deleted, and the check makes that a no-op.
                SavedLocation result = realm.where(SavedLocation.class).equalTo("id",id).findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            // Realm delivers these callbacks on the thread that started the transaction.
            @Override
            public void onSuccess() {
                realm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                realm.close();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the live list, so a delete lowers the count at once.
        return savedLocations.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView tagIcon,deleteIcon;
        TextView tagName, tagAddress;
        LinearLayout tag_ll;

        public MyViewHolder(View view) {
            super(view);
            tagIcon = view.findViewById(R.id.tagIcon);
            tagName = view.findViewById(R.id.tagName);
            tagAddress = view.findViewById(R.id.tagAddress);
            tag_ll = view.findViewById(R.id.tag_ll);
            deleteIcon = view.findViewById(R.id.delete);
            // The whole row container takes the tap. The listener field is read at tap time, so
            // one set after the holder exists still works.
            tag_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(tagListClickListener != null)
                        tagListClickListener.onTagClickListener(getAdapterPosition());
                }
            });
        }
    }


    /**
     * position comes from getAdapterPosition at the moment of the tap and indexes the adapter's
     * list.
     */
    public interface TagListClickListener {
        void onTagClickListener(int position);
    }

}
