package com.selvato.x_drop.model;

import com.selvato.x_drop.R;

/**
 * The intro pages, in the order they are shown: each names its layout and its title.
 */
public enum PagerModel {
    SCREEN1(R.string.intro_title_1, R.layout.screen1),
    SCREEN2(R.string.intro_title_2, R.layout.screen2),
    SCREEN3(R.string.intro_title_3, R.layout.screen3);

    private final int mTitleResId;
    private final int mLayoutResId;

    PagerModel(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }
}
