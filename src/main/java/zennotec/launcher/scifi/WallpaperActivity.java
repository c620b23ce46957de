/*
 * Shows a grid of wallpapers fetched from a server, lets the user filter it by category, and
 * applies the chosen wallpaper to the device. onCreate styles the screen and, when a network is
 * available, calls vollyGetWallpapers. Its response fills wallListSingles, builds one tappable
 * chip per distinct category plus '#all' and '#shuffle all', and hands a list to WallpaperAdapter.
 * Tapping an unlocked thumbnail runs DownloadBitmap, which streams the full image to a cache file;
 * its onPostExecute decodes that file and starts ColorAndSetWallpaper, which center-crops it to
 * the screen, optionally tints it with the theme color, and sets it through WallpaperManager
 * before finishing the activity. The singleTap flag blocks a second download until the first one
 * ends, and checkWallpaper links the phone icon's system chooser to the dialog shown in onResume.
 */
package zennotec.launcher.scifi;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.WallListSingle;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperActivity extends AppCompatActivity {

    Typeface typeface;
    RecyclerView recyler_view;

    /**
     * Six lowercase characters drawn from a 36-character alphabet of letters and digits,
     * regenerated on each accepted thumbnail tap just before a download is scheduled.
     */
    String RANDOM_NAME;

    private FirebaseAnalytics mFirebaseAnalytics;
    ProgressBar circleProgressBar;
    TextRoundCornerProgressBar textProgressBar;
    ImageView phone_icon;

    Switch sync_wallpaper_color;

    TextView textView12;

    /**
     * True while no download is running; a thumbnail tap clears it and
     * DownloadBitmap.onPostExecute sets it back, so taps in between only show the please-wait
     * message.
     */
    boolean singleTap = true;
    DownloadBitmap downloadBitmap;

    LinearLayout cat_lin;

    WallpaperAdapter wallpaperAdapter;

    TextView unableToGetWallpaper;
    /**
     * Master list of every parsed wallpaper, reversed after parsing; '#all' shows this list
     * itself, and the category and shuffle views are built from it.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();
    ConstraintLayout main_lay;
    Context context;
    /**
     * Category chosen last; the response loop sets it to '#all', and each chip click replaces it
     * with that chip's text before filtering.
     */
    String CURRENT_CAT = "";

    /**
     * Display size in pixels, read in onCreate and used to size chip margins, padding and corners
     * as percentages of the width.
     */
    int screenHeight, screenWidth;

    ScaleAnimation scaleAnimation;

    /**
     * Set just before the system wallpaper chooser opens; onResume consumes it once, so only a
     * return from that chooser can show the background dialog.
     */
    boolean checkWallpaper = false;

    SharedPreferences sharedPreferences;

    /**
     * Endpoint for the POST made by vollyGetWallpapers; Constants.BASE_URL also prefixes every
     * thumbnail and full-image path.
     */
    private String WALL_URL = Constants.BASE_URL + "api/get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; cropBitmapFromCenterAndScreenSize reads the metrics again into its own
        // local variables.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        context = this;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Both system bars are painted black to match the black upper part of the background
        // gradient.
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        setContentView(R.layout.wallpaper_activity);
        sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);

        typeface = Constants.getTypeface(context);
        main_lay = findViewById(R.id.main_lay);


        // Four evenly spaced stops from bottom to top: the first is Constants.manipulateColor
        // applied to color1 with 0.5, so the color fades into black by a third of the height and
        // the other two black stops keep the rest black.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Constants.manipulateColor(Constants.getColor1(context), 0.5f), Color.BLACK,Color.BLACK,Color.BLACK});
        gradientDrawable.setCornerRadius(0f);
        main_lay.setBackground(gradientDrawable);
        sync_wallpaper_color = findViewById(R.id.sync_wallpaper_color);
        recyler_view = findViewById(R.id.recyler_view);
        textView12 = findViewById(R.id.textView12);
        textView12.setTypeface(typeface);
        sync_wallpaper_color.setTypeface(typeface);
        // Order matters: ColorStateList picks the first state set that matches, so index 0 covers
        // unchecked and index 1 checked, and the thumb and track arrays below follow the same
        // order.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] thumbColors = new int[]{
                Color.parseColor("#50fbfbfb"),
                (Constants.getColor2(context))
        };
        int[] trackColors = new int[]{
                (Color.parseColor("#fbfbfb")),
                (Color.parseColor("#ffffff"))
        };
        sync_wallpaper_color.setThumbTintList(new ColorStateList(states, thumbColors));
        sync_wallpaper_color.setTrackTintList(new ColorStateList(states, trackColors));
        unableToGetWallpaper = findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);
        phone_icon = findViewById(R.id.phone_icon);
        circleProgressBar = findViewById(R.id.progressBar2);
        // This bar shows the download percentage while DownloadBitmap runs; its fill and text
        // colors are set once here.
        textProgressBar = findViewById(R.id.progressBar);
        textProgressBar.setProgressColor(Color.parseColor("#fbfbfb"));
        textProgressBar.setTextProgressColor(Color.parseColor("#111111"));

        cat_lin = findViewById(R.id.cat_lin);


        // Without a connection no request is made: the spinner is hidden, the unable message is
        // shown and the category row stays empty.
        if (Constants.haveNetworkConnection(context)) {
            vollyGetWallpapers();
        } else {
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }

        // The stored preference is mirrored before the listener is attached, so setting the
        // initial state does not write the preference back.
        if (Constants.isWallpaperColorSync(context)) {
                    sync_wallpaper_color.setChecked(true);
        } else {
                sync_wallpaper_color.setChecked(false);
        }

        // Each toggle stores the new value at once; ColorAndSetWallpaper reads it later to decide
        // whether to tint the image.
        sync_wallpaper_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Constants.setWallpaperColorSynch(context, b);

            }
        });

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor((Color.parseColor("#fbfbfb")));
        gradientDrawable2.setShape(GradientDrawable.OVAL);
        phone_icon.setElevation(1f);
        phone_icon.setBackground(gradientDrawable2);


        // Presses the icon down to 0.96 scale, then after 300 ms restores it and opens the system
        // chooser for ACTION_SET_WALLPAPER; checkWallpaper is set first so the next onResume knows
        // the user came back from that chooser.
        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_icon.animate().scaleX(0.96f);
                phone_icon.animate().scaleY(0.96f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phone_icon.animate().scaleX(1f);
                        phone_icon.animate().scaleY(1f);
                        checkWallpaper = true;
                        Intent setWallPaper = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "Set Wallpaper");
                        startActivity(setWallPaper);
                    }
                }, 300);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset at once so that later resumes, such as returning from another screen, do not show
        // the dialog again.
        if (checkWallpaper) {
            checkWallpaper = false;
            // The dialog only matters when the launcher background preference is black; otherwise
            // returning from the chooser does nothing.
            if (Constants.isBackGroundBlack(context)) {

                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.check_wallpaper);
                RelativeLayout relativeLayout = dialog.findViewById(R.id.mainlay);
                relativeLayout.setBackground(Constants.getBackGradient(context, false));
                dialog.show();


                TextView okay, cancel;
                okay = dialog.findViewById(R.id.okay_btn);
                cancel = dialog.findViewById(R.id.cancel_btn);

                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Confirming raises MainActivity.checkBackGround, clears the
                        // black-background preference and closes this screen; cancel only
                        // dismisses the dialog and leaves the preference as it is.
                        MainActivity.checkBackGround = true;
                        Constants.setBackGroundBlack(context, false);
                        dialog.dismiss();
                        finish();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        }

    }

    /**
     * Starts the launcher activity of the given component in a new task. If building or starting
     * that explicit intent throws, it falls back to the package's launch intent. If that also
     * fails, including when the package has no launch intent, the error is dropped and nothing
     * opens.
     */
    void launcheActivity(String packName, String packageClass) {
        try {
            ComponentName name = new ComponentName(packName, packageClass);
            Intent i = new Intent(Intent.ACTION_MAIN);

            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.setComponent(name);

            startActivity(i);
        } catch (Exception e) {

            try {
                startActivity(context.getPackageManager().getLaunchIntentForPackage(packName));
            } catch (Exception e1) {

            }
        }
    }


    /**
     * Clears the master list, then posts a JSON body with a single myval field to WALL_URL. Volley
     * calls both listeners on the main thread, so they touch views directly.
     */
    void vollyGetWallpapers() {
        wallListSingles.clear();
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("myval", "YOUR_API_KEY");
        JSONObject parameter = new JSONObject(jsonParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                WALL_URL,
                parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When success is false, the spinner stays visible and no chips are
                            // built. A missing field or a non-object entry throws JSONException,
                            // which stops parsing, keeps the items added so far and skips the chip
                            // row.
                            if (response.getBoolean("success")) {
                                Log.e("server_res", response.toString());


                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);

                                    String wall_path = obj.getString("wall_path");
                                    String wall_category = obj.getString("wall_category");
                                    String wall_thum = obj.getString("wall_thum");
                                    String wall_size = obj.getString("wall_size");
                                    String wall_price = obj.getString("wall_price");

                                    // For a buyer every price is rewritten to free here, so the
                                    // adapter hides every lock and the click check never sees
                                    // paid.
                                    if (Constants.isItemPurchased(context)) {
                                        wall_price = "free";
                                    }

                                    WallListSingle wallListSingle = new WallListSingle(
                                            wall_path,
                                            wall_category,
                                            wall_thum,
                                            wall_price,
                                            wall_size
                                    );

                                    wallListSingles.add(wallListSingle);

                                    // The adapter and layout manager are rebuilt for each parsed
                                    // item; the adapter holds wallListSingles itself, so the last
                                    // one built shows the whole list. With an empty msg array this
                                    // never runs and the spinner stays visible.
                                    wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                    recyler_view.setAdapter(wallpaperAdapter);
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                                    recyler_view.setLayoutManager(gridLayoutManager);
                                    circleProgressBar.setVisibility(View.GONE);

                                }
                                // Last served first.
                                Collections.reverse(wallListSingles);

                                // Collects one category per wallpaper; the LinkedHashSet then
                                // drops only exact duplicates, so 'Nature' and 'nature' stay
                                // separate chips even though clicking filters case-insensitively.
                                ArrayList<String> list = new ArrayList<>();
                                for (int l = 0; l < wallListSingles.size(); l++) {
                                    list.add(wallListSingles.get(l).getWall_category());
                                }


                                Set<String> set = new LinkedHashSet<>(list);
                                list.clear();
                                // The two fixed entries are added before sorting, and '#' sorts
                                // ahead of letters and digits, so they normally lead the row with
                                // '#all' before '#shuffle all'. Example: categories Space, Anime,
                                // Space become #all, #shuffle all, Anime, Space.
                                list.add("#all");
                                list.add("#shuffle all");
                                list.addAll(set);
                                Collections.sort(list);

                                for (int j = 0; j < list.size(); j++) {


                                    final String category = list.get(j);
                                    TextView textView = new TextView(context);

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );

                                    // Margins and padding are 3% of the screen width, truncated:
                                    // at 1080 px wide that is 1080*3/100 = 32 px on every side.
                                    layoutParams.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                                    textView.setLayoutParams(layoutParams);

                                    textView.setText(category);


                                    textView.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                                    // Reset on each pass, so after the loop the selection is
                                    // '#all', which matches the full list the adapter shows.
                                    CURRENT_CAT = "#all";

                                    cat_lin.addView(textView);

                                    textView.setTypeface(typeface);
                                    GradientDrawable gradientDrawable = new GradientDrawable();
                                    // The corner radius is 5% of the width, 54 px on a 1080 px
                                    // screen.
                                    gradientDrawable.setCornerRadius(screenWidth*5/100);
                                    gradientDrawable.setColor(Constants.manipulateColor(Constants.getColor1(context),0.3f));
                                    textView.setBackground(gradientDrawable);
                                    textView.setTextColor(Constants.manipulateColor(Constants.getColor2(context),0.8f));


                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Shrinks the chip to 0.9 over 200 ms and, when the Y
                                            // animation ends, grows it back to 1.0.
                                            v.animate().scaleX(0.9f).setDuration(200);
                                            v.animate().scaleY(0.9f).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.animate().scaleX(1.0f).setDuration(200);
                                                    v.animate().scaleY(1.0f).setDuration(200);
                                                }
                                            }).setDuration(200);


                                            // The chip's own text is the filter key; clearing the
                                            // adapter first empties the grid while the new list is
                                            // chosen.
                                            CURRENT_CAT = category;
                                            recyler_view.setAdapter(null);

                                            ArrayList<WallListSingle> wallcat_List = new ArrayList<>();

                                            // The exact-category list is built on every click,
                                            // even when one of the two fixed entries was tapped
                                            // and the list goes unused.
                                            for (int a = 0; a < wallListSingles.size(); a++) {
                                                WallListSingle wallListSingle = wallListSingles.get(a);
                                                String category = wallListSingle.getWall_category();
                                                if (CURRENT_CAT.equalsIgnoreCase(category)) {
                                                    wallcat_List.add(wallListSingle);
                                                }
                                            }
                                            // '#all' shows the master list itself. '#shuffle all'
                                            // shuffles a copy, so the master order, and with it
                                            // later '#all' views, is untouched. Any other chip
                                            // shows only its matching wallpapers.
                                            if (CURRENT_CAT.equalsIgnoreCase("#all")) {

                                                wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                                recyler_view.setAdapter(wallpaperAdapter);

                                            } else if (CURRENT_CAT.equalsIgnoreCase("#shuffle all")) {
                                                ArrayList<WallListSingle> wallcat_List2 = new ArrayList<>();
                                                wallcat_List2.addAll(wallListSingles);
                                                Collections.shuffle(wallcat_List2);
                                                wallpaperAdapter = new WallpaperAdapter(wallcat_List2);
                                                recyler_view.setAdapter(wallpaperAdapter);
                                            } else {
                                                wallpaperAdapter = new WallpaperAdapter(wallcat_List);
                                                recyler_view.setAdapter(wallpaperAdapter);
                                            }

                                        }
                                    });

                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error, including timeouts and connection failures that carry no
                // networkResponse, hides the spinner and shows the "unable" message.
                circleProgressBar.setVisibility(View.GONE);
                unableToGetWallpaper.setVisibility(View.VISIBLE);
                // The remaining checks only add logging: a ServerError's body is decoded with the
                // charset from its headers, falling back to utf-8, and written to the log.
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Log.e("server_res", networkResponse.toString());
                        unableToGetWallpaper.setVisibility(View.VISIBLE);
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                                Log.e("server_error", res);
                                circleProgressBar.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }


            }
        }) {
            // Declares the request body as JSON.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Each attempt waits 3000 ms before timing out, with Volley's default retry count and
        // backoff multiplier; a new request queue is created on every call.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * Binds one thumbnail per WallListSingle and shows a lock on any item whose price is not free.
     * On tap it either asks for a purchase or starts the download of the full image.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

        private List<WallListSingle> wallpaperLists;

        public class MyViewHolder extends RecyclerView.ViewHolder {


            public RoundedImageView wallImg;
            public ImageView wallLock;


            public MyViewHolder(View view) {
                super(view);

                wallImg = view.findViewById(R.id.imageView13);


                wallLock = view.findViewById(R.id.lock_icon);
            }
        }

        /**
         * Keeps the given list by reference, so changes to that list, such as the reverse after
         * parsing, show up on the next bind.
         */
        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wallpaper_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final WallListSingle wallList = wallpaperLists.get(position);

            Log.e("wall_pap", Constants.BASE_URL + wallList.getWall_thum());

            // Loads the thumbnail from BASE_URL plus the item's thumb path, with a loading
            // placeholder; both listener callbacks return false so that Glide still shows the
            // result or the failure itself.
            Glide.with(context).load(Constants.BASE_URL + wallList.getWall_thum()).placeholder(R.drawable.loading_icon)

                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.wallImg);

            // The lock is hidden first and shown again for any price other than free, compared
            // case-insensitively, so a reused holder never keeps the previous item's state.
            holder.wallLock.setVisibility(View.GONE);

            if (wallList.getWall_price().equalsIgnoreCase("free")) {
                holder.wallLock.setVisibility(View.GONE);

            } else {
                holder.wallLock.setVisibility(View.VISIBLE);

            }


            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Bundle bundle = new Bundle();
                    bundle.putString("wallpaperClick", "wallpaperClick");

                    MainActivity.getFirebaseAnalytics(context).logEvent("wallpaperClick", bundle);

                    // A non-buyer tapping an item priced paid gets the prime dialog and nothing is
                    // downloaded; other non-free prices show a lock but pass through. Buyers never
                    // reach the price check here because their prices were rewritten to free.
                    if (Constants.isItemPurchased(context)) {
                        // check if item purshase!!
                    } else {
                        if (wallList.getWall_price().equalsIgnoreCase("paid")) {
                            Constants.showPrimeDialog(WallpaperActivity.this);
                            return;
                        }
                    }


                    // Only the first tap starts a download; singleTap stays false until
                    // DownloadBitmap.onPostExecute, and later taps meanwhile show the please-wait
                    // text.
                    if (singleTap) {
                        singleTap = false;
                        // Draws six characters uniformly from the 36-character alphabet and
                        // lowercases them, so a draw of A, 3, Z, 0, K, 9 gives a3z0k9.
                        char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
                        StringBuilder sb = new StringBuilder();
                        Random random = new Random();
                        for (int i = 0; i < 6; i++) {
                            char c = chars[random.nextInt(chars.length)];
                            sb.append(c);
                        }
                        String randomString = sb.toString();
                        RANDOM_NAME = randomString.toLowerCase();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After a 300 ms pause the categories and grid are hidden and the
                                // full image is fetched from BASE_URL plus its path. The grid
                                // returns in onPostExecute; the category row returns only when the
                                // download fails.
                                cat_lin.setVisibility(View.GONE);
                                recyler_view.setVisibility(View.GONE);
                                downloadBitmap = new DownloadBitmap(Constants.BASE_URL + wallList.getWall_path());
                                downloadBitmap.execute();
                            }
                        }, 300);
                    } else if (context != null) {
                        Constants.makeText(context, getString(R.string.please_wait));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }

        /**
         * Returning the position makes every item its own view type, so RecyclerView only reuses a
         * holder for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


    }

    /**
     * Tints a copy of the bitmap through a LightingColorFilter. The copy is one pixel narrower and
     * shorter than the source, so 1080x2340 becomes 1079x2339, and it is drawn onto itself through
     * the filter.
     */
    private Bitmap changeBitmapColor(Bitmap sourceBitmap,
                                              int color) {

        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint paint = new Paint();
        // Each channel is multiplied by the matching channel of color divided by 255, so a color
        // of 0xFF8000 keeps red, roughly halves green and removes blue; the add value 1 raises
        // blue by one.
        LightingColorFilter filter = new LightingColorFilter(color, 1);
        // LightingColorFilter(mul,add)
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    ////////////////////////////////// download wallpaper ///////////////////////////////////

    private class DownloadBitmap extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Full image URL given at construction; execute is called with no arguments, so
         * doInBackground reads this field instead of its parameters.
         */
        String main_url;
        // Set when the download fails; onPostExecute then sets nothing.
        boolean failed;

        public DownloadBitmap(String url) {
            this.main_url = url;
        }

        /**
         * Streams the image into a fixed cache file, neo_wallpaper.jpeg, replacing any earlier
         * download, and always returns null; onPostExecute reads the file instead. Any exception
         * sets failed.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                URL url = new URL(main_url);
                URLConnection connection = url.openConnection();
                // The length comes from this connection, while the bytes are read through
                // url.openStream, which opens another one.
                connection.connect();
// getting file length
                int lengthOfFile = connection.getContentLength();

// input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

// Output stream to write file
                OutputStream output = new FileOutputStream(context.getCacheDir() + "/neo_wallpaper.jpeg");

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                // Percent done is total*100/length in long arithmetic, so 500000 of 2000000 bytes
                // gives 25. A length of 0 throws ArithmeticException, which is caught as a
                // failure, and an unknown length of -1 gives negative values.
                while ((count = input.read(data)) != -1) {
                    total += count;
// publishing the progress....
                    int progress = (int) ((total * 100) / lengthOfFile);
                    publishProgress(progress);

// writing data to file
                    output.write(data, 0, count);
                }

// flushing output
                output.flush();

// closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread with the latest percentage, shown both as fill and as text
            // such as 25%.
            textProgressBar.setProgress(values[0]);
            textProgressBar.setProgressText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The grid and singleTap are restored in every case, before the file is checked.
            textProgressBar.setProgress(0);
            textProgressBar.setVisibility(View.GONE);
            recyler_view.setAlpha(1f);
            recyler_view.setVisibility(View.VISIBLE);
            singleTap = true;

            // Uri.parse on a plain path followed by String.valueOf gives back the same path
            // string. After a failed download, or when the file cannot be decoded, nothing is set:
            // the categories come back and a message says so.
            Uri uri = Uri.parse(context.getCacheDir() + "/neo_wallpaper.jpeg");
            Bitmap image = failed ? null : BitmapFactory.decodeFile(String.valueOf(uri));
            if (image == null) {
                cat_lin.setVisibility(View.VISIBLE);
                Constants.makeText(context, getString(R.string.some_went_wring));
                return;
            }

            // The decoded bitmap goes to a second background task for cropping, tinting and
            // setting.
            new ColorAndSetWallpaper(image).execute();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the percentage bar before the first byte arrives; the tap handler has already
            // hidden the grid.
            recyler_view.setAlpha(1f);
            textProgressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Scales the bitmap so it covers the screen at its own aspect ratio, then cuts a screen-sized
     * window from the middle. Example: a 1080x2340 screen (ratio 0.4615) and a 1920x1080 image
     * (ratio 1.778) take the else branch. Height becomes 2340 and width 2340*1.778 = 4160, so gapX
     * = (4160-1080)/2 = 1540 and gapY = 0. The result is 1080x2340 taken from x 1540.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {

        float bmWidth = bitmap.getWidth();
        float bmHeight = bitmap.getHeight();

//get screen width and height
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;

        Log.i("TAG", "bitmap_width " + bmWidth);
        Log.i("TAG", "bitmap_height " + bmHeight);

//find ratio of bitmap for crop height and width
        float bitmapRatio = bmWidth / bmHeight;
        float phoneRatio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmapRatio);
        Log.i("TAG", "screen_ratio " + phoneRatio);

        int bitmapNewWidth;
        int bitmapNewHeight;

        // When the screen is proportionally wider than the image, width is fixed to the screen and
        // height overflows: a 1000x3000 image on that 1080x2340 screen becomes 1080x3240 and is
        // trimmed by 450 px at top and bottom.
        if (phoneRatio > bitmapRatio) {
            // Crop top and bottom parts of bitmap
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmapRatio);
        } else {
            // Crop left and right parts of the bitmap
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmapRatio);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);

        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);


        int bitmapGapX, bitmapGapY;
        // Half the overflow on each axis; the axis that already matches the screen gets zero.
        bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2);
        bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);


        bitmap = Bitmap.createBitmap(bitmap, bitmapGapX, bitmapGapY, (int) screenWidth, (int) screenHeight);
        return bitmap;

    }

    //set wallpapers....
    private class ColorAndSetWallpaper extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Decoded image from the cache file; doInBackground does nothing when it is null.
         */
        Bitmap bitmap;

        public ColorAndSetWallpaper(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // Crops first and then, if wallpaper color sync is on, tints the result with color2,
            // before handing it to WallpaperManager on the background thread; an IOException is
            // only printed.
            if (bitmap != null) {

                Bitmap cropped_bitmap = cropBitmapFromCenterAndScreenSize(bitmap);

                if (Constants.isWallpaperColorSync(context)) {

                    Bitmap coloredBitmap = changeBitmapColor(cropped_bitmap, Constants.getColor2(context));

                    if (cropped_bitmap != null) {
                        try {

                            WallpaperManager.getInstance(context).setBitmap(coloredBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    if (cropped_bitmap != null) {
                        try {
                            WallpaperManager.getInstance(context).setBitmap(cropped_bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs whether or not setBitmap threw: it flags MainActivity to recheck its
            // background, clears the black-background preference, shows the wallpaper-set message,
            // calls Constants.loadAd and closes the screen.
            MainActivity.checkBackGround = true;
            Constants.setBackGroundBlack(context, false);
            if (context != null) {
                Constants.makeText(context, getString(R.string.wallpaper_set));
                Constants.loadAd(WallpaperActivity.this);
                finish();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Shrinks the view to 80% around its center over 300 ms; fill-after keeps it small until
     * scaleNormalFromSmalllAnimate plays the reverse. Both methods store their animation in the
     * shared scaleAnimation field.
     */
    void scaleSmallAnimate(View view) {

        scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Reverses scaleSmallAnimate by growing the view from 80% back to full size around its center
     * over 300 ms.
     */
    void scaleNormalFromSmalllAnimate(View view) {

        scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Returns the package of every activity that handles the given action; a package with
     * several such activities appears more than once, and the list is empty when none match.
     */
    private ArrayList<String> getWallpaperApps(String action) {
        ArrayList<String> availableApps = new ArrayList<String>();
        // Collects the package names of the activities that handle the given action.
        Intent intent = new Intent(action);
        final PackageManager packageManager = context.getPackageManager();

        // GET_META_DATA adds each activity's metadata to the results, but only
        // activityInfo.packageName is read here.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities
                (intent, PackageManager.GET_META_DATA);

        if (resolveInfoList != null) {
            for (int i = 0; i < resolveInfoList.size(); i++) {
                String packageName = resolveInfoList.get(i).activityInfo.packageName;
                if (packageName != null) {
                    availableApps.add(packageName);
                }

            }
        }
        return availableApps;
    }


    /////////////////////////////////// end wallpaper ///////////////////////////////////////////////
}
