/*
 * Runs a dialer screen inside a launcher: a twelve-key keypad that builds a number, a call button,
 * a SIM chooser, a side list of starred and often-contacted contacts, and a full contact list with
 * an alphabet index and live search. onAttach stores the context and screen size, and onCreateView
 * sizes every view as a percentage of the screen. If READ_CONTACTS is granted, LongOperation reads
 * contacts off the main thread, then fills the adapters, shows the side list and attaches the
 * search watcher. Pressing call goes through callFucn to dualSimCalling, which picks the phone
 * account for the chosen SIM. Denied permissions are requested on the spot, and
 * onRequestPermissionsResult picks up each flow where it stopped.
 */
package zennotec.launcher.scifi.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.BillingActivity;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;

@SuppressWarnings("ALL")
public class DialerFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so every helper and adapter below relies on
     * the fragment being attached.
     */
    Context context;
    RecyclerView dialer_recyler;
    /**
     * Keypad labels in telephone order; with the three-column grid they form four rows: 1-2-3,
     * 4-5-6, 7-8-9 and *-0-#.
     */
    ArrayList<String> dialerArrayList;
    /**
     * Request codes passed to requestPermissions and told apart again in
     * onRequestPermissionsResult; the three values only need to differ from each other.
     */
    private static final int READ_CONTACTS = 123;
    private static final int CALL_PHONE_PERMISSION = 124;
    private static final int READ_PHONE_STATE = 125;
    LinearLayout dialer_lay;
    TextView numberText;
    RecyclerView leftRecy;
    ImageView callImage, lockImage;
    /**
     * Static, so it points at the search box from the latest onCreateView and can be reached from
     * outside the fragment without an instance.
     */
    public static EditText search_contacts;
    /**
     * Every contact row, filled off the main thread and then sorted by name; onPostExecute copies
     * it into contactListFiltered.
     */
    ArrayList<ContactsSingle> allContactsList;
    /**
     * Starred contacts plus contacts reached more than three times, deduplicated and sorted by
     * contact count, most first, inside getContactList.
     */
    ArrayList<ContactsSingle> speedDialList;
    /**
     * Static like search_contacts; it is the sliding panel that holds the searchable all-contacts
     * list, hidden until the contacts icon is tapped.
     */
    public static LinearLayout allContactsLay;
    LinearLayout permission_box, sim_lay;
    Button permission_btn;
    Typeface typeface;
    /**
     * Pixel sizes of the display read in onAttach; every size below is a whole-number percentage
     * of them, e.g. screenWidth 1080 gives screenWidth * 15 / 100 = 162 px.
     */
    int screenWidth, screenHeight;
    RelativeLayout bottomLay, main_dull, main_view;
    /**
     * color1 and color2 are theme colors read from Constants and mostly applied as MULTIPLY tints
     * on drawables, so white areas take the full color.
     */
    int primeColor, color1, color2;
    /**
     * Highest keypad position animated so far; setAnimation only animates positions above it, so
     * each key pops in once.
     */
    private int lastPosition = -1;
    ImageView remove_image;
    ImageView allContactsIcon;
    IndexFastScrollRecyclerView allContactsRecylerview;
    ContactsAdapter contactsAdapter;
    DialerAdapter dialerAdapter;
    /**
     * Adapter for the full contact list; it is built over contactListFiltered before the list has
     * any rows and is refreshed after LongOperation fills it.
     */
    SearchAdapter allContactsAdapter;
    ImageView dialer_top_left_icon;
    LinearLayout proLay;
    /**
     * The same list object is given to SearchAdapter and read by its getSections, so sorting or
     * filling it here changes what that adapter shows after a notify.
     */
    ArrayList<ContactsSingle> contactListFiltered;
    TextView proText;
    /**
     * ICC ids of the first and any later active subscription, refreshed by ifPhoneIsDualSim and
     * dualSimCalling and matched against phone account ids when calling.
     */
    String primarySimId, secondarySimId;
    /**
     * Starts true and is reset from Constants.isItemPurchased at the end of onCreateView; when
     * false, tapping a speed-dial contact shows the upgrade banner instead of the contact card.
     */
    boolean primeUser = true;
    ImageView sim_1_img, sim_2_img;
    /**
     * Turns true 500 ms after onCreateView through a posted Runnable.
     */
    boolean closeAllowed = false;
    TextView dialer_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.dialer_fragment, container, false);

        Constants.hasTelephony(context);

        // The theme colors are read before any view is styled, because the hint color, permission
        // box and tints below all use them.
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        // New lists on every onCreateView, so a recreated view starts empty and LongOperation
        // fills them again.
        allContactsList = new ArrayList<>();
        speedDialList = new ArrayList<>();
        contactListFiltered = new ArrayList<>();

        permission_box = (LinearLayout) view.findViewById(R.id.permission_box);
        permission_btn = (Button) view.findViewById(R.id.permission_button);
        permission_box.setVisibility(View.GONE);
        typeface = Constants.getTypeface(context);
        dialer_top_left_icon = (ImageView) view.findViewById(R.id.dialer_top_left_icon);
        // Square icon 15% of screen width per side; with 1080 px that is 162 px, padded by 1% (10
        // px) on each edge.
        RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 15 / 100);
        dialer_top_left_icon.setLayoutParams(topparams);
        dialer_top_left_icon.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        main_view = (RelativeLayout) view.findViewById(R.id.main_view);
        main_view.setPadding(0, screenHeight / 100, 0, 0);
        dialer_recyler = (RecyclerView) view.findViewById(R.id.dialer_recyler);
        // The keypad contents are fixed; DialerAdapter only reads this list and never changes it.
        dialerArrayList = new ArrayList<>();
        dialerArrayList.add("1");
        dialerArrayList.add("2");
        dialerArrayList.add("3");
        dialerArrayList.add("4");
        dialerArrayList.add("5");
        dialerArrayList.add("6");
        dialerArrayList.add("7");
        dialerArrayList.add("8");
        dialerArrayList.add("9");
        dialerArrayList.add("*");
        dialerArrayList.add("0");
        dialerArrayList.add("#");

        dialer_lay = view.findViewById(R.id.dialer_lay);
        dialer_text = view.findViewById(R.id.dialer_text);
        numberText = (TextView) view.findViewById(R.id.numberText);
        callImage = (ImageView) view.findViewById(R.id.call_image);
        remove_image = (ImageView) view.findViewById(R.id.remove_image);
        allContactsIcon = (ImageView) view.findViewById(R.id.search_icon);

        leftRecy = (RecyclerView) view.findViewById(R.id.left_recyler_view);

        search_contacts = (EditText) view.findViewById(R.id.search_contacts);
        // Search box height is 6% of screen height, so on a 2400 px tall screen it is 144 px, with
        // 2% width margins and padding.
        LinearLayout.LayoutParams searControl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight * 6 / 100);
        searControl.setMargins(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        search_contacts.setLayoutParams(searControl);
        search_contacts.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        search_contacts.setHint(getString(R.string.search_str));
        search_contacts.setHintTextColor(color1);

        sim_lay = (LinearLayout) view.findViewById(R.id.sim_lay);
        sim_1_img = (ImageView) view.findViewById(R.id.sim_1_img);
        sim_2_img = (ImageView) view.findViewById(R.id.sim_2_img);
        RelativeLayout.LayoutParams simParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The SIM chooser is pinned to the bottom-end corner of the keypad block, inset 8% from
        // the end and 3% from the bottom.
        simParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialer_lay.getId());
        simParams.addRule(RelativeLayout.ALIGN_END, dialer_lay.getId());
        simParams.setMargins(0, 0, screenWidth * 8 / 100, screenWidth * 3 / 100);
        sim_lay.setLayoutParams(simParams);


        // The all-contacts icon is aligned with the top of the SIM chooser, so both sit on the
        // same line under the keypad.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(screenWidth * 18 / 100, screenWidth * 18 / 100);
        params1.addRule(RelativeLayout.ALIGN_TOP, sim_lay.getId());
        params1.setMargins(screenWidth * 8 / 100, 0, 0, screenWidth * 5 / 100);
        allContactsIcon.setLayoutParams(params1);

        // Both SIM images share one params object; each is 15% wide and 7% high, i.e. 162 by 75 px
        // on a 1080 px wide screen.
        LinearLayout.LayoutParams simLay = new LinearLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 7 / 100);
        simLay.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        sim_1_img.setLayoutParams(simLay);
        sim_2_img.setLayoutParams(simLay);

        sim_lay.setScaleX((float) 0.8);
        sim_lay.setScaleY((float) 0.8);

        // The stored choice from Constants drives which SIM looks active: the chosen one at full
        // opacity, the other at half.
        if (Constants.getSelectedSim(context) == 1) {
            sim_1_img.setAlpha((float) 1.0);
            sim_2_img.setAlpha((float) 0.5);
        } else {
            sim_2_img.setAlpha((float) 1.0);
            sim_1_img.setAlpha((float) 0.5);
        }
        // Tapping a SIM stores the choice through Constants first, so the next dualSimCalling
        // reads the new value, then updates the opacities and confirms with a toast.
        sim_1_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.setSelectedSim(context, 1);
                sim_1_img.setAlpha((float) 1.0);
                sim_2_img.setAlpha((float) 0.5);
                Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                Toast.makeText(context, getString(R.string.sim_1_selected), Toast.LENGTH_SHORT).show();
            }
        });
        sim_2_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.setSelectedSim(context, 2);
                sim_2_img.setAlpha((float) 1.0);
                sim_1_img.setAlpha((float) 0.5);
                Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                Toast.makeText(context, getString(R.string.sim_2_selected), Toast.LENGTH_SHORT).show();

            }
        });


        // The all-contacts panel starts hidden and is revealed with a slide-up animation by the
        // contacts icon.
        allContactsRecylerview = (IndexFastScrollRecyclerView) view.findViewById(R.id.all_contacts_recylerview);
        allContactsLay = (LinearLayout) view.findViewById(R.id.all_contacts_container);
        allContactsLay.setVisibility(View.GONE);
        allContactsLay.setPadding(0, 0, 0, 0);
        // The adapter is attached while contactListFiltered is still empty; rows show up only
        // after LongOperation's onPostExecute calls notifyDataSetChanged.
        allContactsAdapter = new SearchAdapter(context, contactListFiltered);
        allContactsRecylerview.setAdapter(allContactsAdapter);

        dialerAdapter = new DialerAdapter(dialerArrayList);
        dialer_recyler.setAdapter(dialerAdapter);
        // Three columns turn the twelve keys into a four-row phone keypad.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        dialer_recyler.setLayoutManager(mLayoutManager);
        dialer_recyler.setPadding(0, screenHeight * 5 / 100, 0, screenHeight * 3 / 100);


        // The speed-dial list stays hidden until contacts are loaded; onPostExecute reveals it
        // with a slide-in 300 ms later.
        leftRecy.setVisibility(View.GONE);
        leftRecy.setScaleX((float) 0.8);
        leftRecy.setScaleY((float) 0.8);

        main_dull = (RelativeLayout) view.findViewById(R.id.main_dull);

        // Posted on a Handler, so the flag flips on the main thread half a second after the view
        // is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAllowed = true;
            }
        }, 500);

        // Without READ_CONTACTS only the permission box is shown and the contact work waits for
        // the button; the grant is handled in onRequestPermissionsResult, which starts the same
        // load.
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permission_box.setVisibility(View.VISIBLE);
            permission_btn.setBackgroundColor(Constants.manipulateColor(color1, 0.2f));
            permission_box.setBackground(Constants.getBackGradient(context, true));
            permission_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS);
                }
            });
        } else {
            // The load is started before the SIM check because ifPhoneIsDualSim may itself prompt
            // for READ_PHONE_STATE and return false until it is granted.
            new LongOperation().execute();
            if (ifPhoneIsDualSim()) {
                sim_lay.setVisibility(View.VISIBLE);
            } else {
                // Invisible, not gone: the contacts icon is aligned to its top.
                sim_lay.setVisibility(View.INVISIBLE);
            }

        }

        RecyclerView.LayoutManager mLayoutManagerLeft = new LinearLayoutManager(
                context, RecyclerView.VERTICAL, false);
        leftRecy.setLayoutManager(mLayoutManagerLeft);

        RecyclerView.LayoutManager mLayoutManagerAllContacts = new LinearLayoutManager(context);
        allContactsRecylerview.setLayoutManager(mLayoutManagerAllContacts);
        allContactsRecylerview.setIndexTextSize(12);
        allContactsRecylerview.setIndexBarTransparentValue((float) 0.0);

        // The speed-dial column takes 20% of the width and 75% of the height and hugs the end
        // edge, next to the 80%-wide keypad block.
        RelativeLayout.LayoutParams leftParam = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 75 / 100);
        leftParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        leftRecy.setLayoutParams(leftParam);
        // The backspace button overlays the end of numberText, matching its top, bottom and end,
        // and is inset 2% from that edge.
        RelativeLayout.LayoutParams backparams = new RelativeLayout.LayoutParams(screenWidth * 16 / 100, screenWidth * 16 / 100);
        backparams.addRule(RelativeLayout.ALIGN_TOP, numberText.getId());
        backparams.addRule(RelativeLayout.ALIGN_END, numberText.getId());
        backparams.addRule(RelativeLayout.ALIGN_BOTTOM, numberText.getId());
        backparams.setMargins(0, 0, screenWidth * 2 / 100, 0);
        remove_image.setLayoutParams(backparams);
        remove_image.setPadding(screenWidth * 4 / 100, screenWidth * 4 / 100, screenWidth * 4 / 100, screenWidth * 4 / 100);
        allContactsIcon.setVisibility(View.GONE);
        // The contacts icon is hidden first and faded in after 500 ms; the null check guards the
        // delayed run in case the field was cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allContactsIcon != null) {
                    allContactsIcon.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(300).playOn(allContactsIcon);
                }

            }
        }, 500);
        LinearLayout.LayoutParams callImageParam = new LinearLayout.LayoutParams(screenWidth * 16 / 100, screenWidth * 16 / 100);
        callImageParam.setMargins(0, 0, 0, screenHeight * 2 / 100);
        callImage.setLayoutParams(callImageParam);
        callImage.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        // The number field is 80% wide and 7% high and sits right above the keypad block.
        RelativeLayout.LayoutParams numberTextLayout = new RelativeLayout.LayoutParams(screenWidth * 80 / 100, screenHeight * 7 / 100);
        numberTextLayout.addRule(RelativeLayout.ABOVE, dialer_lay.getId());
        numberText.setLayoutParams(numberTextLayout);
        numberText.setPadding(screenWidth * 5 / 100, screenWidth * 3 / 100, screenWidth * 5 / 100, screenWidth * 3 / 100);
        numberText.setScaleX((float) 0.95);
        numberText.setScaleY((float) 0.95);


        // The keypad block is 80% of the width, anchored bottom-start with a 5%-of-height bottom
        // margin; sim_lay and numberText position themselves against its id.
        RelativeLayout.LayoutParams dialer_lay_param = new RelativeLayout.LayoutParams(screenWidth * 80 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialer_lay_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialer_lay_param.addRule(RelativeLayout.ALIGN_PARENT_START);
        dialer_lay_param.setMargins(0, 0, 0, screenHeight * 5 / 100);
        dialer_lay.setLayoutParams(dialer_lay_param);
        dialer_lay.setPadding(screenWidth * 5 / 100, 0, screenWidth * 5 / 100, 0);


        numberText.setTypeface(typeface);

        // Every button here dips to 0.9 scale, plays a click and acts 100 ms later, when the scale
        // is restored, so the press is visible before the action runs.
        remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setScaleX((float) 0.9);
                v.setScaleY((float) 0.9);
                Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX((float) 1.0);
                        v.setScaleY((float) 1.0);
                        remover();
                    }
                }, 100);


            }
        });
        // A long press clears the whole number; returning true consumes the event so the normal
        // click, and its one-character delete, does not also fire.
        remove_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Constants.playSound(context, R.raw.zap_click, (float) 0.05);
                numberText.setText("");
                return true;
            }
        });
        // The call runs inside the delayed Runnable, so any permission prompt from callFucn
        // appears after the press animation.
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setScaleX((float) 0.9);
                v.setScaleY((float) 0.9);
                Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX((float) 1.0);
                        v.setScaleY((float) 1.0);
                        callFucn();
                    }
                }, 100);

            }
        });
        // Shows the all-contacts panel; nothing here hides it again.
        allContactsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setScaleX((float) 0.9);
                v.setScaleY((float) 0.9);
                Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setScaleX((float) 1.0);
                        v.setScaleY((float) 1.0);

                        allContactsLay.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(300).playOn(allContactsLay);
                    }
                }, 100);

            }
        });

        // pro users

        proLay = (LinearLayout) view.findViewById(R.id.lockLay);
        // The upgrade banner starts hidden and is only shown from the speed-dial click path for
        // users without the purchase.
        proText = (TextView) view.findViewById(R.id.pro_feature);
        lockImage = (ImageView) view.findViewById(R.id.lockImage);
        proLay.setVisibility(View.GONE);
        RelativeLayout.LayoutParams plockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plockParams.setMargins(screenWidth * 2 / 100, screenHeight * 5 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        proLay.setLayoutParams(plockParams);
        proLay.setPadding(0, 0, screenWidth / 100, 0);
        proText.setTypeface(Constants.getTypeface(context));

        LinearLayout.LayoutParams plockIcon = new LinearLayout.LayoutParams(screenWidth * 4 / 100, screenWidth * 4 / 100);
        plockIcon.setMargins(screenWidth * 1 / 100, screenWidth * 1 / 100, screenWidth * 1 / 100, screenWidth * 1 / 100);
        lockImage.setLayoutParams(plockIcon);

        // Light rounded background for the banner, with a corner radius of 20 px.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#fbfbfb"));
        gradientDrawable.setCornerRadius(20f);
        proLay.setBackground(gradientDrawable);

        // Opens the billing screen and finishes the host activity, so going back does not return
        // to this dialer.
        proLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BillingActivity.class));
                Objects.requireNonNull(getActivity()).finish();
            }
        });
        // pro users end
        proLay.setVisibility(View.GONE);
        // Read once per view creation; a purchase made while the view exists is seen only after
        // the view is rebuilt.
        if (Constants.isItemPurchased(context)) {
            primeUser = true;
        } else {
            primeUser = false;
        }
        // Must run after every view field above has been found, because it tints and sizes them
        // directly.
        setImages();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context and screen size here because onCreateView and the adapters' holders
        // size everything from screenWidth and screenHeight.
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each branch checks only grantResults[0]; an empty array, which a cancelled prompt can
        // give, is skipped by the length test.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Contacts granted: start the same load and SIM check as onCreateView and drop the
        // permission box.
        if (requestCode == READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LongOperation().execute();
                if (ifPhoneIsDualSim()) {
                    sim_lay.setVisibility(View.VISIBLE);
                } else {
                    sim_lay.setVisibility(View.INVISIBLE);
                }

                permission_box.setVisibility(View.GONE);
            }
        }
        // grantResults[0] belongs to CALL_PHONE, the first of the two permissions callFucn
        // requests; when it is granted, callFucn runs again and calls the number still in
        // numberText.
        if (requestCode == CALL_PHONE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callFucn();
            }
        }
        // Phone state granted: the SIM chooser can now be decided and its opacities refreshed from
        // the stored choice.
        if (requestCode == READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ifPhoneIsDualSim()) {
                    sim_lay.setVisibility(View.VISIBLE);
                } else {
                    sim_lay.setVisibility(View.INVISIBLE);
                }
                if (Constants.getSelectedSim(context) == 1) {
                    sim_1_img.setAlpha((float) 1.0);
                    sim_2_img.setAlpha((float) 0.5);
                } else {
                    sim_2_img.setAlpha((float) 1.0);
                    sim_1_img.setAlpha((float) 0.5);
                }
            }
        }
    }


    /**
     * Fills the contact lists on a background thread, then updates the views on the main thread in
     * onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and writes to the shared lists, which the views only read
            // after onPostExecute.
            getContactList(context);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {

            // The speed-dial adapter is created only now, once speedDialList is complete; the
            // all-contacts adapter already holds contactListFiltered, which gets the loaded rows
            // here on the main thread, so a notify is enough for it.
            contactsAdapter = new ContactsAdapter(context, speedDialList);
            contactListFiltered.addAll(allContactsList);
            allContactsAdapter.notifyDataSetChanged();
            leftRecy.setAdapter(contactsAdapter);

            //show left recycler
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (leftRecy != null) {
                            leftRecy.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.SlideInDown).duration(400).playOn(leftRecy);

                            //search contacts
                            searchContactsNow();
                        }
                    }
                }
            }, 300);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Queries all contacts, fills allContactsList and speedDialList, then
     * sorts the name list and dedupes and sorts the speed-dial list. Any exception during the
     * query is printed and the sorting still runs on whatever rows were read.
     */
    public void getContactList(Context context) {
        try {
            Uri URI = ContactsContract.Contacts.CONTENT_URI;
            ContentResolver cr = context.getContentResolver();
            // A null projection returns every column; the sort order puts the user profile first,
            // then contacts with phone numbers.
            Cursor cur = cr.query(URI,
                    null, null, null, "IS_USER_PROFILE DESC,HAS_PHONE_NUMBER DESC");
            // A null cursor leaves all three lists empty.
            if (cur == null) {
                return;
            }

            // Column positions are looked up once instead of per row.
            int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int imageIndex = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
            int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int starIndex = cur.getColumnIndex(ContactsContract.Contacts.STARRED);
            int timeContactedIndex = cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);

            while (cur.moveToNext()) {
                ContactsSingle contactsSingle = new ContactsSingle();
                contactsSingle.setCONTACT_ID(cur.getLong(idIndex));
                // A missing display name becomes "Unknown", so the later sort and first-letter
                // code have a string to read.
                if (cur.getString(nameIndex) == null)
                    contactsSingle.setCONTACT_NAME("Unknown");
                else
                    contactsSingle.setCONTACT_NAME(cur.getString(nameIndex));
                contactsSingle.setCONTACT_IMAGE(cur.getString(imageIndex));
                contactsSingle.setSTARRED(cur.getInt(starIndex));
                contactsSingle.setTIMES_CONTACTED(cur.getInt(timeContactedIndex));
                allContactsList.add(contactsSingle);
                // A starred contact contacted more than three times is added twice; the HashSet
                // step below collapses the two references to the same object.
                if (cur.getInt(starIndex) == 1) {
                    speedDialList.add(contactsSingle);
                }
                if (cur.getInt(timeContactedIndex) > 3) {
                    speedDialList.add(contactsSingle);
                }

            }
            cur.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Name sort ignoring case, so "anna" and "Bob" order as anna, Bob rather than by character
        // code.
        if (allContactsList != null) {
            Collections.sort(allContactsList, new Comparator<ContactsSingle>() {
                @Override
                public int compare(ContactsSingle lhs, ContactsSingle rhs) {
                    return lhs.getCONTACT_NAME().compareToIgnoreCase(rhs.getCONTACT_NAME());
                }
            });

        }
        if (speedDialList != null) {

            // Dedupes through a HashSet, which loses order, so the list is sorted again right
            // after.
            HashSet<ContactsSingle> hashSet = new HashSet<>(speedDialList);
            speedDialList.clear();
            speedDialList.addAll(hashSet);
            // most contacted first
            {
                // Descending by times contacted: counts 10, 4 and 7 order as 10, 7, 4, because f2
                // is compared against f1.
                Collections.sort(speedDialList, new Comparator<ContactsSingle>() {
                    @Override
                    public int compare(ContactsSingle f1, ContactsSingle f2) {
                        Long a = (long) f1.getTIMES_CONTACTED();
                        return Long.valueOf(f2.getTIMES_CONTACTED())
                                .compareTo(a);
                    }
                });
            }
        }
    }


    /**
     * Binds speedDialList to the side column: a first-letter tile under a round photo, and the
     * name below.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {
        private Context context;

        private List<ContactsSingle> contactsSingles;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView contactName, bigContactText;
            public ImageView contactImage;
            public RelativeLayout singleList;
            public RelativeLayout imgText_container;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                contactName = (TextView) itemView.findViewById(R.id.contact_name);
                contactImage = (ImageView) itemView.findViewById(R.id.contact_img);
                singleList = (RelativeLayout) itemView.findViewById(R.id.singlelist);
                bigContactText = (TextView) itemView.findViewById(R.id.contact_big_text);
                imgText_container = (RelativeLayout) itemView.findViewById(R.id.imgText_container);
                // Photo and letter tile share one 15%-of-width square, so the photo covers the
                // letter once it loads and the letter shows when there is none.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 15 / 100);
                imageParams.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                contactImage.setLayoutParams(imageParams);
                RelativeLayout.LayoutParams imageTextParams = new RelativeLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 15 / 100);
                imageTextParams.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                bigContactText.setLayoutParams(imageTextParams);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(screenWidth * 18 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.BELOW, imgText_container.getId());
                nameParams.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                contactName.setLayoutParams(nameParams);
                contactName.setTypeface(typeface);
                bigContactText.setTypeface(typeface);
                singleList.setPadding(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 2 / 100, 0);
                contactName.setGravity(Gravity.CENTER);
                // 0.8 is the resting scale of a row; the click handler dips it to 0.9 and returns
                // it to 0.8.
                singleList.setScaleX((float) 0.8);
                singleList.setScaleY((float) 0.8);

            }
        }

        public ContactsAdapter(Context context1, List<ContactsSingle> singles) {
            this.contactsSingles = singles;
            context = context1;

        }

        @NonNull
        @Override
        public ContactsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_single, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ContactsAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The tile text is the first character of the contact name, e.g. "Maria" shows "M".
            ContactsSingle contactsSingle = contactsSingles.get(position);
            String thumbImg = contactsSingle.getCONTACT_IMAGE();

            String bigText = contactsSingle.getCONTACT_NAME();
            bigText = bigText.substring(0, 1);
            holder.bigContactText.setText(bigText);
            holder.bigContactText.setVisibility(View.VISIBLE);
            // The Glide target is replaced so the bitmap is drawn as a circle; the isAdded check
            // skips work once the fragment has left its activity.
            Glide.with(context).asBitmap().load(thumbImg).into(new BitmapImageViewTarget(holder.contactImage) {
                @Override
                protected void setResource(Bitmap bitmap) {

                    if (context != null && isAdded() && holder.contactImage != null) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        holder.contactImage.setImageDrawable(circularBitmapDrawable);
                        // Monochrome mode sets saturation to 0, which turns the photo grey;
                        // otherwise any earlier filter is cleared, because the holder could have
                        // been styled before.
                        if (Constants.isMonoChrome(context)) {
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            holder.contactImage.setColorFilter(filter);
                        } else {
                            holder.contactImage.clearColorFilter();
                        }
                    }
                }
            });

            holder.contactName.setText(contactsSingle.getCONTACT_NAME());
            // open the contact card, or the pro prompt for non-prime users
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setScaleX((float) 0.9);
                    v.setScaleY((float) 0.9);
                    Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setScaleX((float) 0.8);
                            v.setScaleY((float) 0.8);
                            // Users with the purchase get the system contact card; others see the
                            // upgrade banner slide in, and a slide-out animation plays 5 seconds
                            // later.
                            if (primeUser) {
                                showContactCard(String.valueOf(contactsSingle.getCONTACT_ID()));
                            } else {
                                if (proLay.getVisibility() != View.VISIBLE) {
                                    proLay.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.SlideInLeft).duration(300).playOn(proLay);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (proLay != null) {
                                            if (proLay.getVisibility() == View.VISIBLE) {
                                                YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(proLay);
                                            }
                                        }
                                    }
                                }, 5000);

                            }

                        }
                    }, 30);

                }
            });
        }

        @Override
        public int getItemCount() {
            return contactsSingles.size();
        }

        /**
         * Each position gets its own view type, so RecyclerView never reuses a holder between
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Binds the twelve keypad labels; a tapped key appends its label to numberText through
     * setNUmbertocall.
     */
    public class DialerAdapter extends RecyclerView.Adapter<DialerAdapter.MyViewHolder> {
        private List<String> dialerStr;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView dialerText;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                dialerText = (TextView) itemView.findViewById(R.id.dialerText);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 16 / 100, screenWidth * 16 / 100);
                params.setMargins(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
                dialerText.setLayoutParams(params);
                dialerText.setTypeface(typeface);
                // The key background is tinted with color2 by MULTIPLY in the holder, so each
                // holder is styled once at creation.
                dialerText.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            }
        }

        public DialerAdapter(List<String> strings) {
            this.dialerStr = strings;
        }

        @NonNull
        @Override
        public DialerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialer_single, parent, false);
            return new DialerAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DialerAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Keys animate only the first time their position is bound, through setAnimation and
            // the shared lastPosition.
            setAnimation(holder.itemView, position);
            holder.dialerText.setText(dialerStr.get(position));

            holder.dialerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setScaleX((float) 0.95);
                    v.setScaleY((float) 0.95);
                    Constants.playSound(context, R.raw.zap_click_2, (float) 0.05);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setScaleX((float) 1.0);
                            v.setScaleY((float) 1.0);
                            // The label is looked up by the position captured at bind time; each
                            // key has its own view type, so the holder is never rebound to another
                            // key.
                            setNUmbertocall(dialerStr.get(position));
                        }
                    }, 30);

                }
            });

        }

        @Override
        public int getItemCount() {
            return dialerStr.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Backs the all-contacts list: mDisplayedValues is what is shown, contactsSingles stays the
     * full list to filter from, and the section methods feed the fast-scroll alphabet bar.
     */
    public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> implements SectionIndexer, Filterable {

        private Context context;

        private List<ContactsSingle> contactsSingles;
        private List<ContactsSingle> mDisplayedValues;
        private ArrayList<Integer> mSectionPositions;


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView contactName, bigContactText;
            public ImageView contactImage;
            public LinearLayout singleList;
            public RelativeLayout imgText_container;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                contactName = (TextView) itemView.findViewById(R.id.contact_name);
                contactImage = (ImageView) itemView.findViewById(R.id.contact_img);
                singleList = (LinearLayout) itemView.findViewById(R.id.singlelist);
                bigContactText = (TextView) itemView.findViewById(R.id.contact_big_text);
                imgText_container = (RelativeLayout) itemView.findViewById(R.id.imgText_container);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                contactImage.setLayoutParams(imageParams);
                RelativeLayout.LayoutParams imageTextParams = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
                bigContactText.setLayoutParams(imageTextParams);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.setMargins(screenWidth * 5 / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                contactName.setLayoutParams(nameParams);
                contactName.setMaxLines(2);
                contactName.setTypeface(typeface);
                bigContactText.setTypeface(typeface);
                singleList.setPadding(screenWidth * 2 / 100, screenWidth * 3 / 100, screenWidth * 2 / 100, screenWidth * 3 / 100);
                contactName.setGravity(Gravity.CENTER);
            }
        }

        /**
         * Both fields start as the same list object, so rows added to that list later show up
         * after a notify, with no copy.
         */
        public SearchAdapter(Context context1, List<ContactsSingle> singles) {
            this.contactsSingles = singles;
            context = context1;
            mDisplayedValues = singles;

        }

        @NonNull
        @Override
        public SearchAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_contact_single, parent, false);
            return new SearchAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchAdapter.MyViewHolder holder, int position) {
            // Rows come from mDisplayedValues, which the filter swaps for a filtered list or back
            // to the full one.
            final ContactsSingle contactsSingle = mDisplayedValues.get(position);
            String thumbImg = contactsSingle.getCONTACT_IMAGE();

            String bigText = contactsSingle.getCONTACT_NAME();
            bigText = bigText.substring(0, 1);
            holder.bigContactText.setText(bigText);
            holder.bigContactText.setVisibility(View.VISIBLE);
            // Unlike the speed-dial adapter, this target neither checks isAdded nor applies the
            // monochrome filter.
            Glide.with(context).asBitmap().load(thumbImg).into(new BitmapImageViewTarget(holder.contactImage) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    circularBitmapDrawable.setCircular(true);
                    holder.contactImage.setImageDrawable(circularBitmapDrawable);

                }
            });


            holder.contactName.setText(contactsSingle.getCONTACT_NAME());
            // open the contact card
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setScaleX((float) 0.9);
                    v.setScaleY((float) 0.9);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setScaleX((float) 1.0);
                            v.setScaleY((float) 1.0);
                            showContactCard(String.valueOf(contactsSingle.getCONTACT_ID()));
                        }
                    }, 100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDisplayedValues.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list with the one from performFiltering and redraws every
                    // row.
                    mDisplayedValues = (ArrayList<ContactsSingle>) results.values;
                    // has the filtered values
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    ArrayList<ContactsSingle> filteredArrayList = new ArrayList<>();

                    // Only if the full list was never given is it rebuilt from the shown values.
                    if (contactsSingles == null) {
                        contactsSingles = new ArrayList<>(mDisplayedValues);

                    }
                    // An empty query gives back the full list, which clears the filter when the
                    // search box is emptied.
                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        result.count = contactsSingles.size();
                        result.values = contactsSingles;

                    } else {
                        // short queries match name prefixes, longer ones match anywhere
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < contactsSingles.size(); i++) {
                            String data = contactsSingles.get(i).getCONTACT_NAME();
                            // Queries under three characters match name starts, longer ones match
                            // anywhere: "an" keeps "Anna" but not "Dan", while "ann" keeps both
                            // "Anna" and "Joanna".
                            if (constraint.length() < 3) {
                                if (data.toLowerCase().startsWith(constraint.toString())) {
                                    filteredArrayList.add(contactsSingles.get(i));
                                }
                            } else {
                                if (data.toLowerCase().contains(constraint.toString())) {
                                    filteredArrayList.add(contactsSingles.get(i));
                                }

                            }

                        }
                        // A new list each time, so publishResults never changes the full list.
                        result.count = filteredArrayList.size();
                        result.values = filteredArrayList;
                    }
                    return result;
                }

            };

        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * Builds the letters for the index bar from the name-sorted contactListFiltered: each new
         * uppercase first letter is stored with the index of its first contact. For names Adam,
         * Alice, Bob it gives A at 0 and B at 2; an empty name always adds "#" with its own index.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<String>(26);
            mSectionPositions = new ArrayList<Integer>(26);
            if (contactListFiltered != null) {
                if (contactListFiltered.size() > 0) {
                    for (int i = 0, size = contactListFiltered.size(); i < size; i++) {
                        if (contactListFiltered.get(i).getCONTACT_NAME().length() > 0) {
                            String section = String.valueOf(contactListFiltered.get(i).getCONTACT_NAME().charAt(0)).toUpperCase();
                            if (!sections.contains(section)) {
                                sections.add(section);
                                mSectionPositions.add(i);
                            }
                        } else {
                            sections.add("#");
                            mSectionPositions.add(i);
                        }

                    }
                    return (sections.toArray(new String[0]));
                }
            }
            return new String[0];
        }

        /**
         * Reads mSectionPositions, which only getSections fills, so the index bar must have called
         * getSections before any section is picked.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

    }

    /**
     * Scales a view up from its center over a random 0–999 ms, so the keys pop in unevenly;
     * lastPosition stops re-binding from animating a key again.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {

            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            anim.setDuration(new Random().nextInt(1000));
            viewToAnimate.startAnimation(anim);
            lastPosition = position;
        }
    }

    /**
     * The length is checked on the current text, before appending, so a 16-character number still
     * grows to 17 and then stays there.
     */
    void setNUmbertocall(String str) {
        String substring = numberText.getText().toString();
        substring += str;
        if (numberText.length() < 17) {
            numberText.setText(substring);
        }
    }

    /**
     * Deletes the last character; an empty field is left as it is.
     */
    void remover() {
        String subs = numberText.getText().toString();
        if (subs.length() == 0) return;
        subs = subs.substring(0, subs.length() - 1);
        numberText.setText(subs);
    }

    /**
     * Without CALL_PHONE it asks for both CALL_PHONE and READ_PHONE_STATE under
     * CALL_PHONE_PERMISSION, and the call is retried from onRequestPermissionsResult. With it, an
     * empty number does nothing.
     */
    void callFucn() {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, CALL_PHONE_PERMISSION);
        } else {
            String contact = numberText.getText().toString();
            if (contact.length() > 0) {
                dualSimCalling(contact);
            }
        }
    }

    /**
     * Opens the system contact view for the id appended to the contacts content URI; any failure
     * to start it is swallowed.
     */
    void showContactCard(String CONTACT_ID) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, CONTACT_ID);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Applies icons, tints, text style and backgrounds to views found in onCreateView; the
     * MULTIPLY filters are set on the drawables each view holds.
     */
    void setImages() {

        dialer_top_left_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        dialer_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        dialer_text.setTextColor(color1);
        dialer_text.setTypeface(typeface);
        // The title box is 80% of the width and 20% of the height with centered text at 30 sp.
        RelativeLayout.LayoutParams dialerTextParam = new RelativeLayout.LayoutParams(screenWidth * 80 / 100, screenHeight * 20 / 100);
        dialer_text.setLayoutParams(dialerTextParam);
        dialer_text.setGravity(Gravity.CENTER);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_baseline_lock_24, null);
        lockImage.setImageDrawable(drawable);
        allContactsIcon.setImageResource(R.drawable.contact_icon);
        allContactsIcon.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        remove_image.setImageResource(R.drawable.ic_baseline_backspace_24);
        remove_image.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        callImage.setImageResource(R.drawable.ic_baseline_call_24);

        callImage.setBackgroundResource(R.drawable.dialer_number_back);
        callImage.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        callImage.setPadding(screenWidth * 4 / 100, screenWidth * 4 / 100, screenWidth * 4 / 100, screenWidth * 4 / 100);
        callImage.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        numberText.setBackgroundResource(R.drawable.search_global);
        numberText.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        leftRecy.setBackgroundResource(R.drawable.dialer_fav_back);
        leftRecy.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        sim_1_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        sim_2_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        allContactsLay.setBackground(Constants.getBackGradient(context, true));
        search_contacts.setBackgroundResource(R.drawable.search_global);
        search_contacts.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        search_contacts.setGravity(Gravity.CENTER);
    }

    /**
     * Returns true when more than one active subscription is listed, and true on versions below M,
     * where it is not checked. Without READ_PHONE_STATE it requests it and returns false, and the
     * READ_PHONE_STATE branch of onRequestPermissionsResult runs the check again.
     */
    boolean ifPhoneIsDualSim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);

            } else {
                // With READ_PHONE_STATE granted the list can still be null, which is treated as a
                // single SIM.
                List<SubscriptionInfo> subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();

                // remember the ICC ids of the first two active SIMs
                int i = -1;
                // The first subscription's ICC id becomes primarySimId; every later one overwrites
                // secondarySimId, so with three SIMs it holds the third.
                for (SubscriptionInfo si : subscriptionList != null ? subscriptionList : Collections.<SubscriptionInfo>emptyList()) {
                    i++;
                    if (i == 0) {
                        primarySimId = si.getIccId();
                    } else {
                        secondarySimId = si.getIccId();
                    }
                }
                if (subscriptionList != null) {
                    if (subscriptionList.size() > 1) {
                        return true;
                    } else
                        return false;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Places the call through TelecomManager with the phone account that matches the chosen SIM.
     * Below M it starts an ACTION_CALL intent instead, built from numberText rather than the
     * parameter.
     */
    void dualSimCalling(String contact_number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Without READ_PHONE_STATE the call is not placed; the prompt's result only refreshes
            // the SIM chooser, so the user presses call again.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);

            } else {
                List<SubscriptionInfo> subscriptionList = subscriptionManager.getActiveSubscriptionInfoList();

                // Refreshes the SIM ids just before matching, so a SIM change since
                // ifPhoneIsDualSim is picked up.
                int i = -1;
                for (SubscriptionInfo si : subscriptionList != null ? subscriptionList : Collections.<SubscriptionInfo>emptyList()) {
                    i++;
                    if (i == 0) {
                        primarySimId = si.getIccId();
                    } else {
                        secondarySimId = si.getIccId();
                    }
                }
                if (subscriptionList != null) {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    List<PhoneAccountHandle> phoneAccounts = telecomManager.getCallCapablePhoneAccounts();

                    if (phoneAccounts != null) {
                        // handle of the secondary SIM
                        PhoneAccountHandle secondarySimAccount = null;
                        // handle of the primary SIM
                        PhoneAccountHandle primarySimAccount = null;
                        // A phone account is matched to a SIM when its id contains that SIM's ICC
                        // id; an empty id, which recent versions give ordinary apps, matches none.
                        // With a single account only the primary is looked for.
                        for (PhoneAccountHandle account : phoneAccounts) {
                            if (phoneAccounts.size() > 1) {
                                if (account.getId() != null && !TextUtils.isEmpty(primarySimId) && account.getId().contains(primarySimId)) {
                                    primarySimAccount = account;
                                }
                                if (account.getId() != null && !TextUtils.isEmpty(secondarySimId) && account.getId().contains(secondarySimId)) {
                                    secondarySimAccount = account;
                                }
                            } else {
                                if (account.getId() != null && !TextUtils.isEmpty(primarySimId) && account.getId().contains(primarySimId)) {
                                    primarySimAccount = account;
                                }
                            }
                        }

                        // SIM 1 uses the account matched to primarySimId and any other value uses
                        // the secondary one; a handle that was not matched stays null and goes
                        // into the bundle as null.
                        int selectedSim = Constants.getSelectedSim(context);
                        try {
                            if (selectedSim == 1) {
                                Uri uri = Uri.fromParts("tel", contact_number, "");
                                Bundle extras = new Bundle();
                                // The bundle key is the value of
                                // TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, which tells placeCall
                                // which account to dial from.
                                extras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", primarySimAccount);
                                telecomManager.placeCall(uri, extras);
                            } else {
                                Uri uri = Uri.fromParts("tel", contact_number, "");
                                Bundle extras = new Bundle();
                                extras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", secondarySimAccount);
                                telecomManager.placeCall(uri, extras);
                            }

                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            try {
                // The number is read from numberText here, not from contact_number.
                String uri = "tel:" + numberText.getText().toString();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Called from onPostExecute once contacts are loaded; each call adds one more watcher, so a
     * second load would filter twice per keystroke.
     */
    void searchContactsNow() {

        search_contacts.setTypeface(typeface);
        search_contacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The index bar shows only while the query is empty, when the list is back to the
                // full, name-sorted contacts that its sections were built from.
                if (s.length() == 0) {
                    allContactsRecylerview.setIndexBarVisibility(true);
                } else {
                    allContactsRecylerview.setIndexBarVisibility(false);
                }

                // Filtering runs on the Filter's own worker thread; the results come back on the
                // main thread through publishResults.
                allContactsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
