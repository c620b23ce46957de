package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages slide while turning a full circle around their centre.
 */
public class SpinnerTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setRotation(360f * position);
        page.setScaleX(1 - Math.abs(position) / 2);
        page.setScaleY(1 - Math.abs(position) / 2);
    }
}
