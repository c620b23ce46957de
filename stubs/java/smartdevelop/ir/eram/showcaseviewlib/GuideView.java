// Stand-in for the ShowcaseView library's GuideView: show() lays a dimmed full-screen overlay on
// the activity, rings the target view and shows a bubble with the title pointing at it. With
// DismissType.anywhere a tap anywhere removes the overlay and calls GuideListener.onDismiss.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private String title;
    private View targetView;
    private int titleTextSize = 16;
    private GuideListener guideListener;
    private DismissType dismissType;

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
    }

    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (guideListener != null) {
            guideListener.onDismiss(targetView);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps only dismiss when the type is DismissType.anywhere, the one value of this stub's
        // enum. With no type set, the overlay swallows every tap and stays. The library has
        // further dismiss types, such as outside and targetView, which depend on where the tap
        // lands.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dismissType == DismissType.anywhere) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.parseColor("#B3000000"));
        if (targetView == null) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationOnScreen(target);
        getLocationOnScreen(self);
        RectF targetRect = new RectF(target[0] - self[0], target[1] - self[1],
                target[0] - self[0] + targetView.getWidth(), target[1] - self[1] + targetView.getHeight());

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(targetRect.centerX(), targetRect.centerY(),
                Math.max(targetRect.width(), targetRect.height()) / 2f + 6 * density, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, getResources().getDisplayMetrics()));
        paint.setFakeBoldText(true);
        String text = title == null ? "" : title;
        float pad = 12 * density, arrow = 10 * density;
        float bubbleW = paint.measureText(text) + 2 * pad;
        float bubbleH = paint.getTextSize() + 2 * pad;
        boolean below = targetRect.centerY() < getHeight() / 2f;
        float left = Math.max(pad, Math.min(getWidth() - pad - bubbleW, targetRect.centerX() - bubbleW / 2));
        float top = below ? targetRect.bottom + 8 * density + arrow : targetRect.top - 8 * density - arrow - bubbleH;
        RectF bubble = new RectF(left, top, left + bubbleW, top + bubbleH);
        canvas.drawRoundRect(bubble, 8 * density, 8 * density, paint);

        Path pointer = new Path();
        float edge = below ? bubble.top : bubble.bottom;
        float tip = below ? edge - arrow : edge + arrow;
        pointer.moveTo(targetRect.centerX() - arrow, edge);
        pointer.lineTo(targetRect.centerX() + arrow, edge);
        pointer.lineTo(targetRect.centerX(), tip);
        pointer.close();
        canvas.drawPath(pointer, paint);

        paint.setColor(Color.parseColor("#212121"));
        canvas.drawText(text, bubble.left + pad, bubble.top + pad + paint.getTextSize() * 0.8f, paint);
        paint.setFakeBoldText(false);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private View targetView;
        private int titleTextSize = 16;
        private GuideListener guideListener;
        private DismissType dismissType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTargetView(View view) {
            this.targetView = view;
            return this;
        }

        // The stand-in shows only the title, so the content text size is not used.
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.guideListener = listener;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public GuideView build() {
            GuideView view = new GuideView(context);
            view.title = title;
            view.targetView = targetView;
            view.titleTextSize = titleTextSize;
            view.guideListener = guideListener;
            view.dismissType = dismissType;
            return view;
        }
    }
}
