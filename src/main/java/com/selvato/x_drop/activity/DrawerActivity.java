/*
 * Navigation-drawer activity: onCreate sets the drawer layout, adds a header showing the user's
 * name and picture, and routes menu choices to the help, orders, subscription and profile screens
 * or to logout. The protected fields and public methods let other code open, close, lock and fill
 * the drawer. checkToEnableDrawer locks or unlocks the drawer depending on whether "USERDETAILS"
 * is stored. logout clears shared preferences, deletes every saved location from Realm, and opens
 * LoginActivity.
 */
package com.selvato.x_drop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.selvato.x_drop.R;
import com.selvato.x_drop.constant.XDropConstants;
import com.selvato.x_drop.model.SavedLocation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

public class DrawerActivity extends AppCompatActivity
{

    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected View navClose;

    private LinearLayout navHeader;
    /**
     * The application context is used as the source for every intent this menu builds.
     */
    private Context CONTEXT;
    private TextView username;
    private CircleImageView profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        CONTEXT = getApplicationContext();
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigation_view);
        View header = navigationView.inflateHeaderView(R.layout.navigation_header);
        username = header.findViewById(R.id.navUserName);
        profile = header.findViewById(R.id.navImage);
        // navClose is the header at index 0. That is the header inflated just above only when the
        // layout declares no header of its own.
        navClose = navigationView.getHeaderView(0);
        navHeader = navClose.findViewById(R.id.navHeader);
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem)
            {
                switch (menuItem.getItemId())
                {
                    case R.id.home:
                        // Selecting Home only closes the drawer.
                        closeDrawer();
                        break;

                    case R.id.logout:
                        logout();
                        break;

                    case R.id.help:
                        Intent help = new Intent(CONTEXT, HelpActivity.class);
                        help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(help);
                        closeDrawer();
                        break;

                    case R.id.orders:
                        Intent orders = new Intent(CONTEXT, OrderActivity.class);
                        orders.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(orders);
                        closeDrawer();
                        break;

                    case R.id.subscription:
                        Intent subscription = new Intent(CONTEXT, SubscriptionActivity.class);
                        subscription.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(subscription);
                        closeDrawer();
                        break;
                }
                // Returning false leaves the tapped item unhighlighted as the current selection.
                return false;
            }
        });

        header.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(CONTEXT, ProfileActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                closeDrawer();
            }
        });


    }

    public boolean checkToEnableDrawer()
    {
        // An empty stored string means no user details, so the drawer is locked closed and cannot
        // be swiped open. The return value tells the caller whether the drawer is usable.
        if (!XDropConstants.getSharedPreference(this, "USERDETAILS").equals(""))
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            return true;
        } else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return false;
        }
    }

    public void setData(String name, String url)
    {
        username.setText(name);
        // An empty url keeps the current image. url must not be null, because equals is called on
        // it.
        if (!url.equals(""))
        {
            Picasso.get().load(url).placeholder(R.drawable.profile_header).into(profile);
        }
    }

    private void logout()
    {
        // Shared preferences are cleared before saved locations are deleted. If the Realm delete
        // fails, the exception propagates and LoginActivity is not opened.
        XDropConstants.clearAllData(getApplicationContext());
        // A failed delete cancels the transaction; the Realm instance is closed either way.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<SavedLocation> results = realm.where(SavedLocation.class).findAll();
        realm.beginTransaction();
        try {
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        } finally {
            realm.close();
        }
        // No clearing flags are set, so finish removes only this activity from the back stack.
        startActivity(new Intent(CONTEXT, LoginActivity.class));
        finish();
    }

    public void openDrawer()
    {
        drawerLayout.openDrawer(navigationView);
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(navigationView);
    }

}
