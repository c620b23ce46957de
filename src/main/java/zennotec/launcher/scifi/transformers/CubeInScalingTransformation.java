/*
 * Turns each page 90 degrees per page of offset about the edge it shares with its neighbour, and
 * shrinks it by half that offset: at position 1 the scale is 0.5.
 */
package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Inside cube turn; the walls shrink while they turn.
 */
public class CubeInScalingTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(-90f * position);
        page.setScaleX(1 - Math.abs(position) / 2);
        page.setScaleY(1 - Math.abs(position) / 2);
    }
}
