package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The old page shuts to a horizontal line and the new one opens from it.
 */
public class VerticalShutTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleY(1 - Math.abs(position));
    }
}
