/*
 * Animation listener that sets a TextView's text once an animation on it ends, then starts a
 * FlipAnimation with -90 and 0 about the view's center on the same view.
 */
package spm285.apower.ui.flip;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public final class FlipAnimationListener implements Animation.AnimationListener {

    private TextView flippingView;
    private String newText;

    /**
     * Without a call, the text taken at construction is set again, leaving it unchanged.
     */
    public void setText(String text) {
        newText = text;
    }

    public FlipAnimationListener(TextView view) {
        flippingView = view;
        newText = view.getText().toString();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        flippingView.setText(newText);

        float centerX = flippingView.getWidth() / 2f;
        float centerY = flippingView.getHeight() / 2f;

        // Now flip the front back
        FlipAnimation rotation = new FlipAnimation(-90, 0, centerX, centerY);
        // Random duration: the cast gives 0 to 1999, so 100 to 2099 ms.
        rotation.setDuration((int) (Math.random() * 2000) + 100);
        // Keeps the end state applied after the animation finishes.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        flippingView.startAnimation(rotation);
    }
}
