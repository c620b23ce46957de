/*
 * Cancels the pager's slide so pages stay centred, then turns each one 1080 degrees per page of
 * offset and fades it linearly; a page a full page away is hidden.
 */
package zennotec.launcher.scifi.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages stay centred and whirl three full turns while fading.
 */
public class FidgetSpinTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setVisibility(Math.abs(position) < 1 ? View.VISIBLE : View.INVISIBLE);
        page.setTranslationX(-position * page.getWidth());
        page.setRotation(1080f * position);
        page.setAlpha(1 - Math.abs(position));
    }
}
