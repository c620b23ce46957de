package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The old page is tossed up, turning and shrinking; the new one falls into place.
 */
public class TossTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setTranslationY(-Math.abs(position) * page.getHeight() / 2);
        page.setRotation(90f * position);
        page.setScaleX(1 - Math.abs(position) / 2);
        page.setScaleY(1 - Math.abs(position) / 2);
        page.setAlpha(1 - Math.abs(position));
    }
}
