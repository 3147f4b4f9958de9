/*
 * Runs a three-page introduction until the user finishes or skips it, then hands over to
 * LoginActivity. A boolean stored under "welcome" in the private "Welcome" preferences decides
 * which happens. On a first launch it is missing and reads as true; setShared writes false when
 * the user taps Skip or Done, so later launches go straight to login. prepareSlideShow inflates
 * the layout and wires up the pager, whose page listener animates each page and updates the dots
 * and the button text. onClick reads that button text to choose between moving to the next page
 * and leaving.
 */
package com.selvato.x_drop.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;
import androidx.viewpager.widget.ViewPager;

import com.selvato.x_drop.R;
import com.selvato.x_drop.adapters.CustomPagerAdapter;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
	
	private static final String TAG = "WelcomeActivity";
	ViewPager viewPager;
	Button    btn_next;
	
	View circle_1, circle_2, circle_3;
	ImageView   img_1, img_2, img_3;
	TextView    tv_skip;
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs multidex support for this context before any other setup runs.
		MultiDex.install(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		img_1 = findViewById(R.id.img_screen_1);
		img_2 = findViewById(R.id.img_screen_2);
		img_3 = findViewById(R.id.img_screen_3);
		
		// Defaults to true, so a device that has never stored the flag sees the slides.
		boolean welcomeContinue = getSharedPreferences("Welcome", MODE_PRIVATE).getBoolean("welcome", true);
		
		if (!welcomeContinue) {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			// Finishing here takes the welcome screen off the back stack, so Back from login does
			// not return to it. The return skips the slide setup, and this path never inflates a
			// layout.
			finish();
			return;
		}
		
		
		prepareSlideShow();
		
	}
	
	private void prepareSlideShow() {
		
		// The layout is inflated only on the path that shows the slides.
		setContentView(R.layout.activity_welcome);
		
		circle_1 = findViewById(R.id.circle_1);
		circle_2 = findViewById(R.id.circle_2);
		circle_3 = findViewById(R.id.circle_3);
		
		btn_next = findViewById(R.id.btn_next_1);
		btn_next.setOnClickListener(this);
		
		tv_skip = findViewById(R.id.tv_skip);
		tv_skip.setOnClickListener(this);
		
		viewPager = findViewById(R.id.welcome_view_pager);
		
		CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(WelcomeActivity.this);
		
		viewPager.setAdapter(customPagerAdapter);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, "onPageScrolled: pageScrolled");
			}
			
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void onPageSelected(int position) {
				// Each branch slides its page's views in from an offset (for example, -700 px on
				// X) to 1 px over 1.5 seconds, then colours its own dot black and the other two
				// gray.
				if (position == 0) {
					ImageView image = findViewById(R.id.img_screen_1);
					ObjectAnimator animation_img_0_1 = ObjectAnimator.ofFloat(image, "translationX", -700, 1);
					animation_img_0_1.setDuration(1500);
					animation_img_0_1.start();
					
					TextView textView_1_1 = findViewById(R.id.tv_screen_1_1);
					ObjectAnimator animation_tv_0_1 = ObjectAnimator.ofFloat(textView_1_1, "translationX", 700, 1);
					animation_tv_0_1.setDuration(1500);
					animation_tv_0_1.start();
					
					TextView textView_1_2 = findViewById(R.id.tv_screen_1_2);
					ObjectAnimator animation_tv_0_2 = ObjectAnimator.ofFloat(textView_1_2, "translationX", -700, 1);
					animation_tv_0_2.setDuration(1500);
					animation_tv_0_2.start();
					
					tv_skip.setVisibility(View.VISIBLE);
					btn_next.setText("Next");
					
					circle_1.setBackgroundTintList(getResources().getColorStateList(R.color.black));
					circle_2.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					circle_3.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					
					
				} else if (position == 1) {
					ImageView image = findViewById(R.id.img_screen_2);
					ObjectAnimator animation_img_1_1 = ObjectAnimator.ofFloat(image, "translationY", 1500, 1);
					animation_img_1_1.setDuration(1500);
					animation_img_1_1.start();
					
					TextView textView_2_1 = findViewById(R.id.tv_screen_2_1);
					textView_2_1.setVisibility(View.VISIBLE);
					ObjectAnimator animation_tv_1_1 = ObjectAnimator.ofFloat(textView_2_1, "translationX", 700, 1);
					animation_tv_1_1.setDuration(1500);
					// The one-second delay lets the image start rising before the two texts slide
					// in.
					animation_tv_1_1.setStartDelay(1000);
					animation_tv_1_1.start();
					
					TextView textView_2_2 = findViewById(R.id.tv_screen_2_2);
					textView_2_2.setVisibility(View.VISIBLE);
					ObjectAnimator animation_tv_1_2 = ObjectAnimator.ofFloat(textView_2_2, "translationX", -700, 1);
					animation_tv_1_2.setDuration(1500);
					animation_tv_1_2.setStartDelay(1000);
					animation_tv_1_2.start();
					
					btn_next.setText("Next");
					tv_skip.setVisibility(View.VISIBLE);
					
					circle_1.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					circle_2.setBackgroundTintList(getResources().getColorStateList(R.color.black));
					circle_3.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					
					
				} else if (position == 2) {
					ImageView imageView = findViewById(R.id.img_screen_3);
					ObjectAnimator animation_img_2_1 = ObjectAnimator.ofFloat(imageView, "translationY", -400, 1);
					animation_img_2_1.setDuration(1500);
					animation_img_2_1.start();
					
					TextView textView_3_1 = findViewById(R.id.tv_screen_3_1);
					ObjectAnimator animation_tv_2_1 = ObjectAnimator.ofFloat(textView_3_1, "translationX", 700, 1);
					animation_tv_2_1.setDuration(1500);
					animation_tv_2_1.start();
					
					TextView textView_3_2 = findViewById(R.id.tv_screen_3_2);
					ObjectAnimator animation_tv_2_2 = ObjectAnimator.ofFloat(textView_3_2, "translationX", -700, 1);
					animation_tv_2_2.setDuration(1500);
					animation_tv_2_2.start();
					
					circle_1.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					circle_2.setBackgroundTintList(getResources().getColorStateList(R.color.gray));
					circle_3.setBackgroundTintList(getResources().getColorStateList(R.color.black));
					
					// The last page hides Skip and relabels the button "Done", which onClick
					// treats as the finish action.
					tv_skip.setVisibility(View.GONE);
					btn_next.setText("Done");
					
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged: " + state);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.btn_next_1:
				// The label, not the page index, chooses the action: any text other than "next"
				// (case ignored), such as "Done" on page 2, saves the flag and opens login.
				if (btn_next.getText().toString().equalsIgnoreCase("next")) {
					// From page 0 this moves to page 1, and the page listener above then restyles
					// the screen for it.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				} else {
					setShared();
					startLoginActivity();
				}
				break;
			
			case R.id.tv_skip:
				// Skip takes the same exit as Done, so the slides are not shown again on later
				// launches.
				setShared();
				startLoginActivity();
				break;
		}
	}
	
	private void startLoginActivity() {
		startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
		finish();
	}
	
	private void setShared() {
		SharedPreferences.Editor editor = getSharedPreferences("Welcome", MODE_PRIVATE).edit();
		editor.putBoolean("welcome", false);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// the next read of "welcome" already sees false.
		editor.apply();
	}
}
