package zennotec.launcher.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search field of GlobalSearch; declared in its layout, used through the EditText API.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
