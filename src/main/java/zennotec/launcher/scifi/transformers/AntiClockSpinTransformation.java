package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages stay centred and spin anticlockwise, the old one shrinking, the new one growing.
 */
public class AntiClockSpinTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setRotation(-360f * Math.abs(position));
        page.setScaleX(1 - Math.abs(position));
        page.setScaleY(1 - Math.abs(position));
    }
}
