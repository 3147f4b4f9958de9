/*
 * Fragment that inflates the login_activity layout rather than a screen5 layout. It holds no state
 * and sets no listeners on its views.
 */
package com.selvato.x_drop.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvato.x_drop.R;

public class screen5 extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_activity, container, false);

    }
}
