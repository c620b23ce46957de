package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The old page slides away normally; the new one comes up from behind, growing from 75% and fading in.
 */
public class DepthTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(position < 1 ? View.VISIBLE : View.INVISIBLE);
        float p = Math.max(0f, position);
        page.setTranslationX(-p * page.getWidth());
        page.setScaleX(1 - p / 4);
        page.setScaleY(1 - p / 4);
        page.setAlpha(1 - p);
    }
}
