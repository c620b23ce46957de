/*
 * Scales each page to one minus its absolute offset, never below 0.85, and derives alpha from that
 * scale.
 */
package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink to 85% and dim while they slide.
 */
public class ZoomOutTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Scale 1 gives alpha 1, and scale 0.85 gives alpha 0.5.
        page.setAlpha(0.5f + (scale - 0.85f) / 0.3f);
    }
}
