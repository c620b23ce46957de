/*
 * Builds a dock row of four square app slots sized from the screen width, and launches an app when
 * a slot is tapped. Each slot's look and target come from Constants. applyTheme reads the stored
 * icons and theme colour. A tap either searches AllAppsFragment.allAppsList for a matching
 * package, for the built-in phone, message, camera and internet defaults, or splits a stored
 * "package//activity" string. A long press opens a dialog to change the slot's app or its icon;
 * both paths save the choice through Constants and then call applyTheme to redraw. The dock views
 * and w are static, so onAttach must set w and onCreateView must build the views before applyTheme
 * has any effect.
 */
package zennotec.launcher.scifi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.PInfo;

import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DockFragment extends Fragment {

    /**
     * Screen size in pixels, captured in onAttach. Every dock size, margin and padding below is a
     * percentage of w, so reading w before the first attach yields zero-sized views.
     */
    public static int w, h;
    Context context;

    RelativeLayout dock_container;
    /**
     * Static so that static applyTheme, and the adapter's checkbox listener, can restyle the slots
     * without a fragment instance; each onCreateView replaces all four with new views.
     */
    private static ImageView dock1, dock2, dock3, dock4;
    /**
     * Holds the most recent dialog built by selectDockApp; it is static because that method is
     * static.
     */
    private static Dialog addAppsDialog;

    public DockFragment() {// Blank
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Read at attach time so that w is set before onCreateView sizes anything from it.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragView = inflater.inflate(R.layout.dock_frag, container, false);
        dock_container = fragView.findViewById(R.id.dock_container);

        // The slots are created in code rather than in the layout so their sizes can follow w.
        dock1 = new ImageView(context);
        dock2 = new ImageView(context);
        dock3 = new ImageView(context);
        dock4 = new ImageView(context);

        // Each slot is a square 14% of the screen width; with w = 1080 that is 1080 * 14 / 100 =
        // 151 px. Slot 1 has no rules or margins, so it sits at the top-start corner.
        RelativeLayout.LayoutParams dock1_params = new RelativeLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
        dock1.setLayoutParams(dock1_params);
        dock_container.addView(dock1);

        RelativeLayout.LayoutParams dock2_params = new RelativeLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
        // An 18% start margin places slot 2 just past slot 1: with w = 1080 it starts at 194 px,
        // leaving a 194 - 151 = 43 px gap.
        dock2_params.setMargins(w * 18 / 100, 0, 0, 0);
        dock2.setLayoutParams(dock2_params);
        dock_container.addView(dock2);

        RelativeLayout.LayoutParams dock3_params = new RelativeLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
        // Slot 3 mirrors slot 2. It is aligned to the end edge and pushed 18% in from it, so the
        // gap between slots 3 and 4 equals the gap between slots 1 and 2.
        dock3_params.setMargins(0, 0, w * 18 / 100, 0);
        dock3_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        dock3.setLayoutParams(dock3_params);
        dock_container.addView(dock3);

        RelativeLayout.LayoutParams dock4_params = new RelativeLayout.LayoutParams(w * 14 / 100, w * 14 / 100);
        // Slot 4 sits flush at the end edge; its zero margins leave it only the container's
        // padding.
        dock4_params.setMargins(0, 0, 0, 0);
        dock4_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        dock4.setLayoutParams(dock4_params);
        dock_container.addView(dock4);

        // The container gets 3% padding on three sides and 1% at the bottom. Integer division
        // truncates, so w = 1080 gives 32 px and 10 px.
        dock_container.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 1 / 100);

        // These calls come after all four views exist, since both touch every slot.
        applyTheme(context);
        clickListener();

        return fragView;
    }

    /**
     * Restyles all four slots from the current Constants settings: a background shape tinted with
     * the first theme colour, 3% inner padding and the stored icon for each slot. It runs again
     * whenever a slot's app or icon changes. It does nothing when context is null or before any
     * onCreateView has built the views; checking dock1 alone is enough because all four are
     * assigned together.
     */
    public static void applyTheme(final Context context) {
        if (context == null) return;
        if (dock1 == null) return;

        //BackGround
        dock1.setBackgroundResource(R.drawable.app_back_4);
        dock2.setBackgroundResource(R.drawable.app_back_4);
        dock3.setBackgroundResource(R.drawable.app_back_4);
        dock4.setBackgroundResource(R.drawable.app_back_4);

        //Background Color
        int color1 = Constants.getColor1(context);
        // MULTIPLY scales each background pixel by color1, so the shape keeps its alpha and
        // shading while taking the theme colour. The backgrounds are set anew just above, so each
        // call filters fresh drawables.
        dock1.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        dock2.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        dock3.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        dock4.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        // The padding keeps the icon inside the tinted shape; with w = 1080 the 151 px slot leaves
        // 151 - 2 * 32 = 87 px for the icon.
        dock1.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        dock2.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        dock3.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        dock4.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

        // Each slot's icon is read separately, and whatever Constants returns is set on the view
        // as it is.
        Drawable dock1_icon = Constants.dock1Icon(context);
        Drawable dock2_icon = Constants.dock2Icon(context);
        Drawable dock3_icon = Constants.dock3Icon(context);
        Drawable dock4_icon = Constants.dock4Icon(context);

        dock1.setImageDrawable(dock1_icon);
        dock2.setImageDrawable(dock2_icon);
        dock3.setImageDrawable(dock3_icon);
        dock4.setImageDrawable(dock4_icon);
    }

    void clickListener() {
        // A tap shrinks the slot to 95% over 100 ms. The launch runs in the end action of that
        // shrink, so it starts only after the press animation finishes, while the scale back to
        // full size runs alongside it. Both animate() calls return the view's one animator, so the
        // X and Y shrink share a single duration and end action.
        dock1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dock1.animate().scaleX(0.95f).setDuration(100);
                dock1.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dock1.animate().scaleX(1f).setDuration(100);
                        dock1.animate().scaleY(1f).setDuration(100);

                        // The stored value "dock_phone_pack", in any letter case, means no
                        // specific app was chosen. The slot then launches the first installed
                        // package whose name contains "dialer".
                        final boolean phone = Constants.dock1PackName(context).equalsIgnoreCase("dock_phone_pack");
                        if (phone) {
                            // If the app list is not loaded yet, or no package matches, the tap
                            // launches nothing.
                            if (AllAppsFragment.allAppsList != null) {
                                ArrayList<PInfo> allPackages = AllAppsFragment.allAppsList;
                                for (int idx = 0; idx < allPackages.size(); idx++) {
                                    final PInfo app_pack = allPackages.get(idx);
                                    String pack_name = app_pack.getPname();
                                    if (pack_name.contains("dialer")) {
                                        // The match is launched with its PInfo user handle, while
                                        // the stored-string branch below passes null. The return
                                        // stops at the first match, so list order decides between
                                        // several matching packages.
                                        LaunchApp.launcheActivity(context, app_pack.getPname(),
                                                app_pack.getLaunchName(), app_pack.get_userHandle(), v);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Otherwise the stored value must have the form "package//activity",
                            // as the adapter below writes it. The part before "//" is the package
                            // and the part after it is the activity;
                            // "com.example.app//com.example.app.Main" splits into those two.
                            // Without "//", split yields a single element and index [1] is out of
                            // range.
                            String dock_pack_name = Constants.dock1PackName(context);
                            String pack_name = dock_pack_name.split("//")[0];
                            String launch_name = dock_pack_name.split("//")[1];
                            LaunchApp.launcheActivity(context, pack_name, launch_name, null, v);
                        }

                    }
                }).setDuration(100);
            }
        });

        // Same flow as slot 1, but the sentinel is "dock_message_pack" and the first package
        // containing "messaging", "sms" or "message" is launched.
        dock2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dock2.animate().scaleX(0.95f).setDuration(100);
                dock2.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dock2.animate().scaleX(1f).setDuration(100);
                        dock2.animate().scaleY(1f).setDuration(100);

                        final boolean msg = Constants.dock2PackName(context).equalsIgnoreCase("dock_message_pack");
                        if (msg) {
                            if (AllAppsFragment.allAppsList != null) {
                                ArrayList<PInfo> allPackages = AllAppsFragment.allAppsList;
                                for (int idx = 0; idx < allPackages.size(); idx++) {
                                    final PInfo app_pack = allPackages.get(idx);
                                    String pack_name = app_pack.getPname();
                                    if (pack_name.contains("messaging") || pack_name.contains("sms") || pack_name.contains("message")) {
                                        LaunchApp.launcheActivity(context, app_pack.getPname(),
                                                app_pack.getLaunchName(), app_pack.get_userHandle(), v);
                                        return;
                                    }
                                }
                            }
                        } else {
                            String dock_pack_name = Constants.dock2PackName(context);
                            String pack_name = dock_pack_name.split("//")[0];
                            String launch_name = dock_pack_name.split("//")[1];
                            LaunchApp.launcheActivity(context, pack_name, launch_name, null, v);
                        }
                    }
                }).setDuration(100);
            }
        });

        // Same flow as slot 1, but the sentinel is "dock_camera_pack" and the first package
        // containing "camera" is launched.
        dock3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dock3.animate().scaleX(0.95f).setDuration(100);
                dock3.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dock3.animate().scaleX(1f).setDuration(100);
                        dock3.animate().scaleY(1f).setDuration(100);

                        final boolean camera = Constants.dock3PackName(context).equalsIgnoreCase("dock_camera_pack");
                        if (camera) {
                            if (AllAppsFragment.allAppsList != null) {
                                ArrayList<PInfo> allPackages = AllAppsFragment.allAppsList;
                                for (int idx = 0; idx < allPackages.size(); idx++) {
                                    final PInfo app_pack = allPackages.get(idx);
                                    String pack_name = app_pack.getPname();
                                    if (pack_name.contains("camera")) {
                                        LaunchApp.launcheActivity(context, app_pack.getPname(),
                                                app_pack.getLaunchName(), app_pack.get_userHandle(), v);
                                        return;
                                    }
                                }
                            }
                        } else {
                            String dock_pack_name = Constants.dock3PackName(context);
                            String pack_name = dock_pack_name.split("//")[0];
                            String launch_name = dock_pack_name.split("//")[1];
                            LaunchApp.launcheActivity(context, pack_name, launch_name, null, v);
                        }
                    }
                }).setDuration(100);
            }
        });

        // Same flow as slot 1, but the sentinel is "dock_internet_pack" and the first package
        // containing "browser", "chrome" or "internet" is launched. The terms are joined with ||,
        // so list order decides the winner, not which term matched.
        dock4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dock4.animate().scaleX(0.95f).setDuration(100);
                dock4.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dock4.animate().scaleX(1f).setDuration(100);
                        dock4.animate().scaleY(1f).setDuration(100);

                        final boolean internet = Constants.dock4PackName(context).equalsIgnoreCase("dock_internet_pack");
                        if (internet) {
                            if (AllAppsFragment.allAppsList != null) {
                                ArrayList<PInfo> allPackages = AllAppsFragment.allAppsList;
                                for (int idx = 0; idx < allPackages.size(); idx++) {
                                    final PInfo app_pack = allPackages.get(idx);
                                    String pack_name = app_pack.getPname();
                                    if (pack_name.contains("browser") || pack_name.contains("chrome") || pack_name.contains("internet")) {
                                        LaunchApp.launcheActivity(context, app_pack.getPname(),
                                                app_pack.getLaunchName(), app_pack.get_userHandle(), v);
                                        return;
                                    }
                                }
                            }
                        } else {
                            String dock_pack_name = Constants.dock4PackName(context);
                            String pack_name = dock_pack_name.split("//")[0];
                            String launch_name = dock_pack_name.split("//")[1];
                            LaunchApp.launcheActivity(context, pack_name, launch_name, null, v);
                        }
                    }
                }).setDuration(100);
            }
        });

        // A long press opens the change dialog for this slot. Returning true consumes the event,
        // so no tap launch follows it.
        dock1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeDockAppDialog(context, 1);
                return true;
            }
        });

        dock2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeDockAppDialog(context, 2);
                return true;
            }
        });

        dock3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeDockAppDialog(context, 3);
                return true;
            }
        });

        dock4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeDockAppDialog(context, 4);
                return true;
            }
        });

    }

    //location: dock slot 1-4
    void changeDockAppDialog(final Context context, final int location) {
        // The dialog offers two choices for the slot at location: pick an app through
        // selectDockApp, or pick a bundled icon through selectDockIcon. Neither handler dismisses
        // it, so it stays open beneath the dialog it opens.
        final Dialog dock_dialog = new Dialog(context);
        dock_dialog.setContentView(R.layout.dock_change_dialog);

        LinearLayout lay = dock_dialog.findViewById(R.id.mainlay);
        Drawable back = Constants.getBackGradient(context, false);
        lay.setBackground(back);

        TextView select_title = dock_dialog.findViewById(R.id.textView8);
        TextView select_app = dock_dialog.findViewById(R.id.textView15);
        TextView select_icon = dock_dialog.findViewById(R.id.textView16);

        // One typeface from Constants is applied to the title and to both options.
        Typeface typeface = Constants.getTypeface(context);
        select_title.setTypeface(typeface);
        select_app.setTypeface(typeface);
        select_icon.setTypeface(typeface);

        select_app.setBackground(Constants.getBackGradient(context, true));
        select_icon.setBackground(Constants.getBackGradient(context, true));

        select_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // location is passed through unchanged, so the choice lands on the slot that was
                // long-pressed.
                selectDockApp(context, location);
            }
        });

        select_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDockIcon(context, location);
            }
        });
        dock_dialog.show();
    }

    void selectDockIcon(final Context context, final int location) {
        // Shows a grid of bundled dock icons. Tapping one stores its key as this slot's icon in
        // Constants and redraws the dock at once. Only the slot's look changes; its launch target
        // is left as it was.
        final Dialog dialog = new Dialog(context);
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        dialog.setContentView(lay);
        lay.setBackground(Constants.getBackGradient(context, true));

        // The click handler maps each index to a key string by position, so entry i here must
        // match the key written for idx == i below. The loop bound of 11 equals this array's
        // length.
        int[] icon_src = {R.drawable.dock_phone, R.drawable.dock_message, R.drawable.dock_camera,
                R.drawable.dock_browser, R.drawable.dock_facebook, R.drawable.dock_instagram, R.drawable.dock_mail,
                R.drawable.dock_music, R.drawable.dock_snapchat, R.drawable.dock_whatsapp, R.drawable.dock_youtube};
        // FlowLayout wraps the icons into as many rows as the dialog width needs.
        FlowLayout flowLayout = new FlowLayout(context);

        for (int i = 0; i < 11; i++) {
            ImageView imageView = new ImageView(context);
            // Each cell is 16% of the width with 2% padding; with w = 1080 that is 172 px cells
            // showing a 172 - 2 * 21 = 130 px icon.
            ViewGroup.LayoutParams layParam = new ViewGroup.LayoutParams(w * 16 / 100, w * 16 / 100);
            imageView.setLayoutParams(layParam);
            imageView.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            flowLayout.addView(imageView);
            imageView.setImageResource(icon_src[i]);
            // This final copy lets the anonymous listener capture this iteration's index.
            final int idx = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch writes one fixed key through the setter for the chosen slot. A
                    // location outside 1 to 4 writes nothing, yet applyTheme below still runs.
                    if (idx == 0) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_phone");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_phone");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_phone");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_phone");
                        }
                    } else if (idx == 1) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_message");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_message");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_message");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_message");
                        }
                    } else if (idx == 2) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_camera");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_camera");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_camera");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_camera");
                        }
                    } else if (idx == 3) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_internet");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_internet");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_internet");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_internet");
                        }
                    } else if (idx == 4) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_facebook");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_facebook");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_facebook");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_facebook");
                        }
                    } else if (idx == 5) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_instagram");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_instagram");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_instagram");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_instagram");
                        }
                    } else if (idx == 6) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_mail");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_mail");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_mail");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_mail");
                        }
                    } else if (idx == 7) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_music");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_music");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_music");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_music");
                        }
                    } else if (idx == 8) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_snapchat");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_snapchat");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_snapchat");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_snapchat");
                        }
                    } else if (idx == 9) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_whatsapp");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_whatsapp");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_whatsapp");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_whatsapp");
                        }
                    } else if (idx == 10) {
                        if (location == 1) {
                            Constants.setDock1Icon(context, "dock_youtube");
                        } else if (location == 2) {
                            Constants.setDock2Icon(context, "dock_youtube");
                        } else if (location == 3) {
                            Constants.setDock3Icon(context, "dock_youtube");
                        } else if (location == 4) {
                            Constants.setDock4Icon(context, "dock_youtube");
                        }
                    }
                    // The redraw makes the new icon show at once, without recreating the fragment.
                    applyTheme(context);
                }
            });
        }

        lay.addView(flowLayout);
        dialog.show();
    }

    /**
     * Opens a full-screen dialog listing every app in AllAppsFragment.allAppsList; checking a row
     * saves that app as the slot's target and icon. The method is static, so it reads its own w
     * and h from context, and these locals shadow the static fields. If the list is null the
     * recycler gets no adapter and the dialog opens empty.
     */
    public static void selectDockApp(final Context context, final int location) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;

        // The icon pack name goes to the adapter so every row's icon is drawn with the same pack.
        String iconPack = Constants.getIconPackStr(context);

        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);

        // getWindow can return null for a dialog, so the size is set only when a window exists;
        // setLayout(w, h) makes it cover the whole screen.
        if (addAppsDialog.getWindow() != null) {
            addAppsDialog.getWindow().setLayout(w, h);
        }

        RelativeLayout lay = addAppsDialog.findViewById(R.id.main_lay);
        lay.setBackground(Constants.getBackGradient(context, true));

        IndexFastScrollRecyclerView recycler_view = addAppsDialog.findViewById(R.id.recyler_view);
        // A linear manager gives the single vertical column that the fast-scroll index runs
        // beside.
        recycler_view.setLayoutManager(new LinearLayoutManager(context));

        if (AllAppsFragment.allAppsList != null) {
            // The adapter receives the shared list itself, not a copy, so rows follow
            // AllAppsFragment's order and contents.
            AllAppsAdapter apps_adapt = new AllAppsAdapter(context, AllAppsFragment.allAppsList, iconPack, location);
            recycler_view.setAdapter(apps_adapt);
        }
        addAppsDialog.show();
    }

    /**
     * Binds each PInfo to a row with icon, name and checkbox, and supplies the letter sections for
     * the fast-scroll index. location is fixed at construction, so one adapter serves exactly one
     * dock slot.
     */
    public static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder>
            implements SectionIndexer {
        private List<PInfo> appsInfos;
        private Context context;
        private String iconPackStr;
        private int location;
        ArrayHelper arrayHelper;
        private ArrayList<Integer> mSectionPositions;
        Typeface typeface;

        public AllAppsAdapter(Context c, ArrayList<PInfo> infos, String iconPack, int loc) {
            appsInfos = infos;
            context = c;
            iconPackStr = iconPack;
            location = loc;
            arrayHelper = new ArrayHelper(context);
            typeface = Constants.getTypeface(c);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_apps_select_single, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PInfo ai = appsInfos.get(position);
            // pname and lname are final so this row's listener keeps them. The icon is then loaded
            // off the main thread by setImage, while the name is set at once.
            final String pname = ai.getPname();
            final String lname = ai.getLaunchName();
            ai.getUser_hash_code();

            //Setting App Icon
            new setImage(context, pname, lname, iconPackStr, holder.app_icon).execute();
            holder.app_name.setText(ai.getAppname());

            // A listener is set on every bind, so a recycled holder never keeps the previous row's
            // package. A box still checked from an earlier row is cleared first, which the old
            // listener ignores.
            holder.checkBox.setChecked(false);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking saves; unchecking does nothing. The pair is stored as
                    // "package//activity", the form the tap handlers split, and the same string is
                    // saved as the slot's icon key. For example, pname "com.example.app" and lname
                    // "com.example.app.Main" give "com.example.app//com.example.app.Main".
                    if (isChecked) {
                        if (location == 1) {
                            Constants.setDockPack1(context, pname + "//" + lname);
                            Constants.setDock1Icon(context, pname + "//" + lname);
                        }

                        if (location == 2) {
                            Constants.setDockPack2(context, pname + "//" + lname);
                            Constants.setDock2Icon(context, pname + "//" + lname);
                        }

                        if (location == 3) {
                            Constants.setDockPack3(context, pname + "//" + lname);
                            Constants.setDock3Icon(context, pname + "//" + lname);
                        }

                        if (location == 4) {
                            Constants.setDockPack4(context, pname + "//" + lname);
                            Constants.setDock4Icon(context, pname + "//" + lname);
                        }
                        // The dock is redrawn at once, so the new app's icon shows while this
                        // dialog is still open.
                        applyTheme(context);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        /**
         * This delegates to the default, which returns RecyclerView.NO_ID because stable ids are
         * not enabled here.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Builds the index letters in one pass. The first name that starts with each upper-cased
         * letter adds that letter and records its position. For example, names "alarm", "Apps",
         * "Browser" give sections ["A", "B"] with positions [0, 2]. Each empty name adds its own
         * "##", so "##" can repeat. mSectionPositions is rebuilt on every call, and an empty list
         * leaves it empty.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos == null || appsInfos.size() <= 0) {
                return new String[0];
            }
            for (int i = 0, size = appsInfos.size(); i < size; i++) {
                if (appsInfos.get(i).getAppname().length() > 0) {
                    String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                    if (!sections.contains(section)) {
                        sections.add(section);
                        mSectionPositions.add(i);
                    }
                } else {
                    sections.add("##");
                    mSectionPositions.add(i);
                }
            }
            return sections.toArray(new String[0]);

        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // sectionIndex must be below the count of sections returned by the last getSections
            // call; mSectionPositions holds only those entries.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position maps to section 0.
            return 0;
        }

        /**
         * The holder is an inner class so its constructor can read the adapter's typeface. Its
         * views are found once per holder and reused on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView app_name;
            public ImageView app_icon;
            public CheckBox checkBox;
            public ConstraintLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox = view.findViewById(R.id.checkBox);

                // The typeface is applied once at creation, so binds only change the text.
                app_name.setTypeface(typeface);
            }
        }
    }

    /**
     * Loads one app icon with Constants.getAppIcon on a background thread and sets it on the given
     * ImageView on the main thread. The icon travels in a field, not in the String result, which
     * is always null. AsyncTask runs doInBackground before onPostExecute, so the field is filled
     * by the time it is read. The class is static, so a task holds no reference to the fragment.
     */
    private static class setImage extends AsyncTask<String, Void, String> {
        Context context;
        String pname, lname, iconPackStr;
        ImageView imageView;
        Drawable icon;

        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The values from the constructor are used here; the execute() arguments, of which
            // none are passed, are ignored.
            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            imageView.setImageDrawable(icon);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}
