/*
 * A fragment that places six equal circles in two columns: box_1 to box_3 down the left edge and
 * box_4 to box_6 down the right edge. Sizes, margins and stroke width are fractions of the screen
 * size captured in onAttach, and the stroke colour comes from Constants.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;

public class CircleWidget extends Fragment {

    Context context;
    int w,h;
    int color1,color2;
    RelativeLayout mainlay,box_1,box_2,box_3,box_4,box_5,box_6;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        w=this.context.getResources().getDisplayMetrics().widthPixels;
        h = this.context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circle_widget, container, false);


        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);

        mainlay=view.findViewById(R.id.mainlay);
        box_1=view.findViewById(R.id.box_1);
        box_2=view.findViewById(R.id.box_2);
        box_3=view.findViewById(R.id.box_3);
        box_4=view.findViewById(R.id.box_4);
        box_5=view.findViewById(R.id.box_5);
        box_6=view.findViewById(R.id.box_6);

        // All six boxes share this single drawable instance, so any later change to it shows on
        // every circle. The stroke is w/300 pixels wide: a 1080 px wide screen gives 3 px.
        GradientDrawable CircularShape = new GradientDrawable();
        CircularShape.setShape(GradientDrawable.OVAL);
        CircularShape.setStroke(w/300,color2);
        CircularShape.setColor(Color.BLACK);

        box_1.setBackground(CircularShape);
        box_2.setBackground(CircularShape);
        box_3.setBackground(CircularShape);
        box_4.setBackground(CircularShape);
        box_5.setBackground(CircularShape);
        box_6.setBackground(CircularShape);

        // Each circle's diameter is 15% of the screen width; at 1080 px that is 162 px. The
        // 2*w/100 margins give 21 px, because integer division drops the .6.
        int sz=15*w/100;

        // Moves the whole layout up by 1% of the screen height; at 2340 px that is -23 px.
        mainlay.setTranslationY(-h/100);

        // Boxes with no vertical rule sit at the top. The lp numbers do not match the box numbers:
        // lp3 centres box_2 and lp2 puts box_3 at the bottom.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(sz,sz);
        lp1.setMargins(2*w/100,0,0,0);
        box_1.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(sz,sz);
        lp2.setMargins(2*w/100,0,0,0);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_3.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(sz,sz);
        lp3.setMargins(2*w/100,0,0,0);
        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
        box_2.setLayoutParams(lp3);

        // The right column aligns to the parent's end edge. Its gap uses the right margin, so
        // box_4 is at the top, box_5 in the middle and box_6 at the bottom.
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(sz,sz);
        lp4.setMargins(0,0,2*w/100,0);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_END);
        box_4.setLayoutParams(lp4);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(sz,sz);
        lp5.setMargins(0,0,2*w/100,0);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp5.addRule(RelativeLayout.ALIGN_PARENT_END);
        box_6.setLayoutParams(lp5);

        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(sz,sz);
        lp6.setMargins(0,0,2*w/100,0);
        lp6.addRule(RelativeLayout.CENTER_VERTICAL);
        lp6.addRule(RelativeLayout.ALIGN_PARENT_END);
        box_5.setLayoutParams(lp6);

        return view;
    }
}
