package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages swing in and out like cards of a fan held at the bottom centre.
 */
public class FanTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(90f * position);
    }
}
