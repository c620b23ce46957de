package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages open like the two wings of a gate hinged at the screen edges.
 */
public class GateTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(position < 0 ? 0f : page.getWidth());
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(-90f * position);
    }
}
