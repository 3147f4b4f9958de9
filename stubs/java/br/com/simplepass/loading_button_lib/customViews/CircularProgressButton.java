/*
 * Stand-in for the loading-button library's CircularProgressButton (the library is not served):
 * a plain button that shows a loading state instead of morphing into a spinner. startAnimation
 * disables it and shows "..."; stopAnimation ends the animation but keeps that state;
 * revertAnimation restores the text and enables it again.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence idleText;
    private boolean animating;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (idleText == null) {
            idleText = getText();
        }
        animating = true;
        setEnabled(false);
        setText("...");
    }

    public void stopAnimation() {
        animating = false;
    }

    public void revertAnimation() {
        animating = false;
        if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
        setEnabled(true);
    }

    public boolean isAnimating() {
        return animating;
    }
}
