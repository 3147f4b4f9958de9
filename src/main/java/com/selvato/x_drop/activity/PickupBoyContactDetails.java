/*
 * Shows a runner's name, photo, an address and a payment type passed in by the launching Intent,
 * and lets the user phone that runner. All setup happens in onCreate from the extras
 * "runnerDetails", "address" and "paymenttype". The button hands the runner's mobile number to the
 * phone dialer, and both the toolbar arrow and up navigation close the screen.
 */
package com.selvato.x_drop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.OrderModel;
import com.selvato.x_drop.model.RunnerBean;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PickupBoyContactDetails extends AppCompatActivity {

    Toolbar mToolbar;
    TextView userName, addressTextView,paymentType;
    Button contact;
    RunnerBean runnerDetails;
    String address, paymenttype;
    OrderModel orderModel;
    CircleImageView userIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickup_boy_contact_details);

        mToolbar = findViewById(R.id.toolbar_drop);
        mToolbar.setTitle("Dropper Details");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // onCreate dereferences this extra for the name, photo and mobile, so the launching Intent
        // must supply it.
        runnerDetails = (RunnerBean) getIntent().getSerializableExtra("runnerDetails");
        address = getIntent().getStringExtra("address");
        paymenttype = getIntent().getStringExtra("paymenttype");
        userIcon = findViewById(R.id.userIcon);
        userName = findViewById(R.id.userName);
        addressTextView = findViewById(R.id.address);
        contact = findViewById(R.id.btn_submit);
        paymentType = findViewById(R.id.paymentType);
        // The name is shown upper-cased, so "abc" appears as "ABC".
        userName.setText(runnerDetails.getName().toUpperCase());
        addressTextView.setText(address);
        paymentType.setText(paymenttype);
        Log.d("paymenttype",paymenttype);
        // Picasso loads the photo asynchronously, showing user_icon while loading and when the
        // load fails.
        Picasso.get().load(runnerDetails.getPhoto()).placeholder(R.drawable.user_icon)
                .error(R.drawable.user_icon).into(userIcon);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, without placing the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", runnerDetails.getMobile(), null));
                startActivity(intent);
            }
        });
        // The arrow finishes directly, while onSupportNavigateUp reaches the same result through
        // onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
