package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages flip over around the horizontal axis; only the front half of the turn shows.
 */
public class VerticalFlipTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        page.setVisibility(Math.abs(position) < 0.5f ? View.VISIBLE : View.INVISIBLE);
        page.setCameraDistance(20000);
        page.setRotationX(180f * position);
    }
}
