// Stand-in for the ShowcaseView library's GuideListener: told when a GuideView is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {

    void onDismiss(View view);
}
