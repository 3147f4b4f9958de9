/*
 * Builds a fixed set of ViewPager pages from the PagerModel enum. The page count is the number of
 * enum constants, and each position inflates the layout of the constant with that ordinal. When a
 * page is created, its image and two texts slide in horizontally from opposite sides. The page
 * view itself is the key object, which is why isViewFromObject compares by identity and
 * destroyItem removes it directly.
 */
package com.selvato.x_drop.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.selvato.x_drop.R;
import com.selvato.x_drop.model.PagerModel;

public class CustomPagerAdapter extends PagerAdapter {
    private static final String TAG = "CustomPagerAdapter";
    private Context mContext;
    ViewGroup layout;
    public CustomPagerAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        // This index is valid because getCount limits positions to the enum's length; position 0
        // is the first declared constant.
        PagerModel customPagerEnum = PagerModel.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
        collection.addView(layout);
        Log.d(TAG, "instantiateItem: "+layout.getId());

        // translationX runs from -700 to 1 pixels over 1.5 seconds, so the image starts 700 px to
        // the left and ends near rest; the first text comes in from the right and the second from
        // the left.
        final ObjectAnimator imageAnimation = ObjectAnimator.ofFloat(layout.findViewById(R.id.img_screen_1), "translationX", -700f, 1);
        imageAnimation.setDuration(1500);
        imageAnimation.start();

        final ObjectAnimator firstTextAnimation = ObjectAnimator.ofFloat(layout.findViewById(R.id.tv_screen_1_1), "translationX", 700f, 1);
        firstTextAnimation.setDuration(1500);
        firstTextAnimation.start();

        final ObjectAnimator secondTextAnimation = ObjectAnimator.ofFloat(layout.findViewById(R.id.tv_screen_1_2), "translationX", -700f, 1);
        secondTextAnimation.setDuration(1500);
        secondTextAnimation.start();



        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return PagerModel.values().length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The base class answers POSITION_UNCHANGED, so existing pages stay in place on a data
        // change.
        return super.getItemPosition(object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        PagerModel customPagerEnum = PagerModel.values()[position];
        return mContext.getString(customPagerEnum.getTitleResId());
    }
}
