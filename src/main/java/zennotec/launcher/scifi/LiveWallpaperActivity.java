/*
 * Lists the server's live wallpapers in a two-column grid with category chips, locks some tiles
 * behind a rewarded ad, and downloads the chosen video into the cache before opening the system
 * live wallpaper picker. onCreate calls vollyGetWallpapers, which fills wallListSingles, binds
 * WallpaperAdapter and builds the chips. A tile tap opens watchAdToUnLock or starts DownloadGif.
 * DownloadGif's onPostExecute calls applyTheme, which opens the picker, and onResume finishes the
 * activity on the way back. The inner classes share the activity's fields, chiefly singleTap,
 * VIDEO_SIZE, CLICKED_WALL_PATH and unlockedWallpapersList.
 */
package zennotec.launcher.scifi;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.WallListSingle;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner DownloadGif and WallpaperAdapter read and write this activity's fields directly, so
 * grid, dialog and download all share one set of state.
 */
public class LiveWallpaperActivity extends AppCompatActivity {
    LinearLayout cat_lin;
    int screenWidth,screenHeight;
    ProgressBar circleProgressBar;
    Context context;
    ArrayHelper arrayHelper;
    /**
     * Public and static, so their values outlive this activity; VIDEO_AD_SHOWN becomes true once a
     * rewarded ad goes full screen.
     */
    public static boolean showLiveWallAd=false,VIDEO_AD_SHOWN=false;
    TextView textView12,unableToGetWallpaper;
    RecyclerView recyler_view;
    ImageView phone_icon;
    private String LIVE_WALL_URL=Constants.BASE_URL+"api/get/livewall";
    /**
     * In-memory copy of the "live_unlocked_wallpapers" array kept by ArrayHelper. Tiles whose
     * wall_path appears here bind without a lock, and the copy is reloaded from storage after each
     * earned reward.
     */
    ArrayList<String> unlockedWallpapersList=new ArrayList<>();
    ConstraintLayout main_lay;
    /**
     * Path of the last tapped tile, set before the unlock dialog opens; the reward listener stores
     * this value, not the tile passed to watchAdToUnLock.
     */
    String CLICKED_WALL_PATH="";
    /**
     * True while no download runs. It is cleared when a download starts and set back only when a
     * download fails, because a successful one leads to the picker and then to finish.
     */
    boolean singleTap=true;
    DownloadGif downloadGif;
    /**
     * Full server list in display order; category filters and the shuffle build new lists from it
     * and leave its order unchanged.
     */
    ArrayList<WallListSingle>wallListSingles=new ArrayList<>();
    String CURRENT_CAT="";
    TextRoundCornerProgressBar textProgressBar;
    /**
     * Estimated download size in bytes, used as the progress denominator; it is computed from
     * wall_size each time a download starts.
     */
    private  int VIDEO_SIZE=1;
    /**
     * Set once the live wallpaper picker has been launched, so the next onResume knows the user is
     * coming back from it.
     */
    boolean wentToLive=false;
    WallpaperAdapter wallpaperAdapter;
    FirebaseAnalytics firebaseAnalytics;
    SharedPreferences sharedPreferences;
    Typeface typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width in pixels is the base for chip margins, padding and corner radius; for
        // example, 3% of 1080 gives 32 px.
        screenWidth=getResources().getDisplayMetrics().widthPixels;
       screenHeight=getResources().getDisplayMetrics().heightPixels;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context=this;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.live_wallpaper_activity);
        sharedPreferences=context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);

        typeface = Constants.getTypeface(context);
        main_lay=findViewById(R.id.main_lay);
        // Bottom-to-top gradient: color1 run through manipulateColor with 0.5 sits at the bottom
        // and blends into three black stops.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {(Constants.manipulateColor(Constants.getColor1(context),0.5f)), Color.BLACK,Color.BLACK,Color.BLACK});
        gd.setCornerRadius(0f);

        main_lay.setBackground(gd);

        unlockedWallpapersList=new ArrayList<>();
        arrayHelper=new ArrayHelper(context);
        // Stored unlocked paths are copied in before the adapter is first bound, so tiles unlocked
        // in earlier sessions show without locks.
        ArrayList<String>temp=arrayHelper.getArray("live_unlocked_wallpapers");
        unlockedWallpapersList.addAll(temp);
        recyler_view=findViewById(R.id.recyler_view);
        textView12=findViewById(R.id.textView12);
        textView12.setTypeface(typeface);
        unableToGetWallpaper=findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);
        phone_icon=findViewById(R.id.phone_icon);
        circleProgressBar=findViewById(R.id.progressBar2);
        textProgressBar=findViewById(R.id.progressBar);
        textProgressBar.setProgressColor(Color.parseColor("#fbfbfb"));
        textProgressBar.setTextProgressColor(Color.parseColor("#111111"));
        cat_lin=findViewById(R.id.cat_lin);

        // With no connection no request is sent; the spinner is hidden and the "unable" message is
        // shown at once.
        if(Constants.haveNetworkConnection(context))
        {
            vollyGetWallpapers();
        }
        else
        {
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }



        GradientDrawable iconBackground=new GradientDrawable();
        iconBackground.setColor(Color.parseColor("#fbfbfb"));
        iconBackground.setShape(GradientDrawable.OVAL);
        phone_icon.setElevation(1);
        phone_icon.setBackground(iconBackground);
        // The icon starts hidden; its click handler below still applies whenever it is made
        // visible.
        phone_icon.setVisibility(View.GONE);


        phone_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the icon, and 300 ms later restores its size and opens a chooser for the
                // system's set-wallpaper action.
                phone_icon.animate().scaleX(0.96f);
                phone_icon.animate().scaleY(0.96f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phone_icon.animate().scaleX(1f);
                        phone_icon.animate().scaleY(1f);
                        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),"Set Wallpaper");
                        startActivity(intent);
                    }
                },300);

            }
        });





    }

    /**
     * Posts the key in a JSON body to LIVE_WALL_URL. On success it fills wallListSingles, binds
     * the grid in two columns and adds one chip per category to cat_lin. Clearing the list first
     * stops a repeated call from doubling it.
     */
    void vollyGetWallpapers()
    {

        wallListSingles.clear();
        Map<String, String> params = new HashMap();
        params.put("myval","YOUR_API_KEY");

        JSONObject parameters = new JSONObject(params);
        // The body is the JSON form of params, and getHeaders below sends a JSON content type to
        // match.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, LIVE_WALL_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response whose success field is false changes nothing, and the spinner
                    // stays as it is.
                    if (response.getBoolean("success")) {
                        Log.e("server_res", response.toString());
                        JSONArray array=response.getJSONArray("msg");

                        for (int i = 0; i < array.length(); i++)
                        {

                            // Each entry must carry all five string fields. One missing field
                            // throws JSONException, which ends parsing: earlier entries stay in
                            // the list and no chips are built.
                            JSONObject object = (JSONObject) array.get(i);
                            String wall_path=object.getString("wall_path");
                            String wall_category=object.getString("wall_category");
                            String wall_thum=object.getString("wall_thum");
                            String wall_size=object.getString("wall_size");
                            String wall_price=object.getString("wall_price");
                            // The constructor takes price before size, the reverse of the read
                            // order above.
                            WallListSingle wallListSingle=new WallListSingle(wall_path,wall_category,wall_thum,wall_price,wall_size);

                            wallListSingles.add(wallListSingle);

                            wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                            recyler_view.setAdapter(wallpaperAdapter);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                            recyler_view.setLayoutManager(gridLayoutManager);
                            // The spinner is hidden only once at least one entry has been parsed,
                            // so an empty array leaves it showing.
                            circleProgressBar.setVisibility(View.GONE);

                        }
                        // Last served first.
                        Collections.reverse(wallListSingles);

                        ArrayList<String> cats=new ArrayList<>();
                        for (int k=0;k<wallListSingles.size();k++) {

                            cats.add(wallListSingles.get(k).getWall_category());
                        }

                        // LinkedHashSet drops repeated categories. Sorting then puts "#all" and
                        // "#shuffle all" ahead of names that start with digits or letters, because
                        // '#' sorts before them; for example, space, anime, space becomes #all,
                        // #shuffle all, anime, space.
                        Set<String> uniqueCats = new LinkedHashSet<>(cats);
                        cats.clear();
                        cats.add("#all");
                        cats.add("#shuffle all");
                        cats.addAll(uniqueCats);
                        Collections.sort(cats);

                        for (int i = 0; i < cats.size(); i++) {
                            final String category = cats.get(i);
                            TextView textView = new TextView(context);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                            textView.setLayoutParams(layoutParams);
                            textView.setText(category);
                            textView.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                            // After the loop the selected category is "#all", which matches the
                            // unfiltered grid bound above.
                            CURRENT_CAT="#all";
                            cat_lin.addView(textView);
                            textView.setTypeface(typeface);




                            GradientDrawable gradientDrawable=new GradientDrawable();
                            gradientDrawable.setCornerRadius(screenWidth*5/100);
                            gradientDrawable.setColor(Constants.manipulateColor(Constants.getColor1(context),0.3f));
                            textView.setBackground(gradientDrawable);
                            // Replaces the white text color set above with color2 run through
                            // manipulateColor with 0.8.
                            textView.setTextColor(Constants.manipulateColor(Constants.getColor2(context),0.8f));

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // Both calls use the view's single animator, so X and Y shrink
                                    // together to 0.9 over 200 ms, and the end action scales them
                                    // back to 1.
                                    v.animate().scaleX(0.9f)
                                            .setDuration(200);

                                    v.animate().scaleY(0.9f)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.animate().scaleX(1f)
                                                            .setDuration(200);

                                                    v.animate().scaleY(1f)
                                                            .setDuration(200);
                                                }
                                            })
                                            .setDuration(200);
                                    CURRENT_CAT=category;
                                    // Detaching the adapter first drops the old grid before the
                                    // new adapter is attached.
                                    recyler_view.setAdapter(null);
                                    ArrayList<WallListSingle> wallListDynamics=new ArrayList<>();
                                    // The case-insensitive match list is built for every chip; the
                                    // two "#" chips ignore it and use the full list instead.
                                    for (int i = 0; i < wallListSingles.size(); i++) {
                                        WallListSingle wallListSingle = wallListSingles.get(i);
                                        String wall_category = wallListSingle.getWall_category();

                                        if (CURRENT_CAT.equalsIgnoreCase(wall_category)) {
                                            wallListDynamics.add(wallListSingle);
                                        }
                                    }
                                    // "#all" binds wallListSingles itself, so the grid shows the
                                    // reversed server order.
                                    if (CURRENT_CAT.equalsIgnoreCase("#all")) {wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                        recyler_view.setAdapter(wallpaperAdapter);}
                                    else if (CURRENT_CAT.equalsIgnoreCase("#shuffle all")) {

                                        // Shuffles a copy, so wallListSingles keeps its order for
                                        // later filters.
                                        ArrayList<WallListSingle> wallListDynamicsFake =new ArrayList<>();
                                        wallListDynamicsFake.addAll(wallListSingles);
                                        Collections.shuffle(wallListDynamicsFake);
                                        wallpaperAdapter = new WallpaperAdapter(wallListDynamicsFake);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }

                                    else
                                    {
                                        wallpaperAdapter = new WallpaperAdapter(wallListDynamics);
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
                if (error != null) {
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        Log.e("server_res",networkResponse.toString());
                        unableToGetWallpaper.setVisibility(View.VISIBLE);
                        // On a ServerError the body is decoded with the charset from the response
                        // headers, falling back to UTF-8.
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                Log.e("server_error",res);
                                circleProgressBar.setVisibility(View.GONE);
                            } catch (UnsupportedEncodingException e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        // Each attempt times out after 3000 ms, and there is one retry; with Volley's default
        // backoff multiplier of 1, the retry waits up to 6000 ms.
        int MY_SOCKET_TIMEOUT_MS=3000;
        RequestQueue requestQueue = Volley.newRequestQueue(LiveWallpaperActivity.this);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sends a broadcast with the action "wallpaper_refresh" to any receiver registered for it.
     */
    public static void reloadWallService(Context context) {
        context.sendBroadcast(new Intent("wallpaper_refresh"));
    }
    /**
     * Points "live_path" at the cache file DownloadGif writes, sends the refresh broadcast and
     * clears the current wallpaper. One second later it opens the system live wallpaper picker
     * with LiveWallService selected.
     */
    void applyTheme() {

        // Logs the previous path before it is overwritten.
        Log.e("live_path",sharedPreferences.getString("live_path",""));

        sharedPreferences.edit().putString("live_path",this.getCacheDir() + "/neo_live.mp4").apply();

        reloadWallService(this);

        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
        // Clearing can throw IOException; the exception is printed and the flow goes on.
        try {myWallpaperManager.clear();} catch (IOException e) {e.printStackTrace();}



        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    ComponentName component = new ComponentName(context, LiveWallService.class);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                    // If starting the picker throws, wentToLive stays false, so onResume does not
                    // finish this activity.
                    startActivityForResult(intent,420);
                    wentToLive=true;
                } catch (Exception e) {
                }
            }
        },1000);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Acts only on the first resume after the picker. The flag is reset first so later resumes
        // do nothing, and the activity then finishes.
        if (wentToLive)
        {
            wentToLive=false;
            MainActivity.checkBackGround=true;
            Constants.setBackGroundBlack(context,false);

            Constants.loadAd(LiveWallpaperActivity.this);

            finish();
        }
    }

    /**
     * Holds the loaded rewarded ad until it is dismissed or fails to show, then is set back to
     * null.
     */
    private RewardedAd mRewardedAd;
    private String TAG="AD_LOAD_LIVE";

    /**
     * Shows a dialog with a watch option and a billing option. Watching hides every control, loads
     * a rewarded ad and shows it as soon as it loads. Earning the reward stores CLICKED_WALL_PATH
     * as unlocked, and dismissing the ad starts the download of the given tile.
     */
    private void watchAdToUnLock(final Context context, final WallListSingle wallListSingle) {

        final Dialog dialog1=new Dialog(context);
        dialog1.setContentView(R.layout.watch_to_unlock);


        ImageView imageView6=dialog1.findViewById(R.id.imageView6);
        Button watch_button=dialog1.findViewById(R.id.watch_button);
        TextView prime_content=dialog1.findViewById(R.id.prime_content);
        TextView or_text=dialog1.findViewById(R.id.or_text);
        TextView removeAd=dialog1.findViewById(R.id.textView15);
        Button get_prime=dialog1.findViewById(R.id.get_prime);
        ProgressBar progressBar=dialog1.findViewById(R.id.pr_bar);






        get_prime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps once the watch flow has hidden this button.
                if(get_prime.getVisibility()==View.INVISIBLE)return;
                dialog1.dismiss();
                startActivity(new Intent(LiveWallpaperActivity.this, BillingActivity.class));
            }
        });

        watch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Because the controls are hidden below, this check stops repeated taps from
                // loading a second ad.
                if (watch_button.getVisibility()==View.INVISIBLE)return;
                imageView6.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                watch_button.setVisibility(View.INVISIBLE);
                prime_content.setVisibility(View.INVISIBLE);
                or_text.setVisibility(View.INVISIBLE);
                removeAd.setVisibility(View.INVISIBLE);
                get_prime.setVisibility(View.INVISIBLE);


                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(LiveWallpaperActivity.this, "ca-app-pub-0000000000000000/0000000000",
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error.
                                super.onAdFailedToLoad(loadAdError);
                                Log.d(TAG, loadAdError.toString());
                                // On a load failure only the ad field is cleared; nothing else in
                                // the dialog changes.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);

                                mRewardedAd = rewardedAd;
                                Log.d(TAG, "Ad was loaded.");
                                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d(TAG, "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        Log.d(TAG, "Ad dismissed fullscreen content.");
                                        mRewardedAd = null;
                                        // Dismissing the ad is what starts the download of the
                                        // tile passed in.
                                        downloadGifExternal(wallListSingle);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        mRewardedAd = null;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d(TAG, "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d(TAG, "Ad showed fullscreen content.");
                                        VIDEO_AD_SHOWN =true;
                                        if (progressBar!=null)
                                            progressBar.setVisibility(View.GONE);
                                    }

                                });


                                // The ad is shown right after loading, with no further tap needed.
                                if (mRewardedAd != null) {
                                    Activity activityContext = LiveWallpaperActivity.this;
                                    mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            // Handle the reward.
                                            Log.d(TAG, "The user earned the reward.");
                                            int rewardAmount = rewardItem.getAmount();
                                            String rewardType = rewardItem.getType();


                                            if (context!=null)
                                                Toast.makeText(context, context.getString(R.string.live_wall_unlock), Toast.LENGTH_LONG).show();
                                            // Reads the stored list fresh, appends the path, saves
                                            // it and reloads the in-memory copy, so the adapter
                                            // rebinds the tile as unlocked.
                                            ArrayList<String> temp=arrayHelper.getArray("live_unlocked_wallpapers");
                                            temp.add(CLICKED_WALL_PATH);
                                            arrayHelper.saveArray("live_unlocked_wallpapers",temp);
                                            unlockedWallpapersList.clear();
                                            unlockedWallpapersList.addAll(arrayHelper.getArray("live_unlocked_wallpapers"));

                                            if (wallpaperAdapter!=null) wallpaperAdapter.notifyDataSetChanged();
                                            if (dialog1!=null)
                                                if (dialog1.isShowing())
                                                    dialog1.dismiss();

                                        }
                                    });
                                } else {
                                    Log.d(TAG, "The rewarded ad wasn't ready yet.");
                                }

                            }
                        });
            }
        });
        dialog1.show();
    }

    /**
     * Same size calculation and download start as an unlocked tile tap, but without the singleTap
     * check.
     */
    void downloadGifExternal(WallListSingle wallListSingle)
    {
        singleTap=false;
        // The size is whole megabytes times one million, with anything below 1 raised to 1: "2.7"
        // gives 2,000,000 bytes and "0.4" gives 1,000,000. A size that is not a number throws
        // NumberFormatException here.
        double sizeMegabytes=Double.parseDouble(wallListSingle.getWall_size());
        VIDEO_SIZE=(int)sizeMegabytes;
        if (VIDEO_SIZE==0)VIDEO_SIZE=1;
        if (VIDEO_SIZE<1)VIDEO_SIZE=1;
        VIDEO_SIZE=VIDEO_SIZE*1000000;
        Log.e("download_url",Constants.BASE_URL +wallListSingle.getWall_path());
        downloadGif=new DownloadGif(Constants.BASE_URL +wallListSingle.getWall_path());
        downloadGif.execute();



    }

    /**
     * Downloads the video at videoUrl into the cache file and reports progress against VIDEO_SIZE,
     * not the server's content length.
     */
    private class DownloadGif extends AsyncTask<String, Integer, String> {

        String videoUrl;
        // Set when the download fails; onPostExecute then applies nothing.
        boolean failed;
        public DownloadGif(String videoUrl)
        {
            this.videoUrl=videoUrl;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(videoUrl);
                URLConnection connection = url.openConnection();
                connection.connect();


                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Each download overwrites the same cache file, and applyTheme points "live_path"
                // at this path.
                OutputStream output = new FileOutputStream(context.getCacheDir() + "/neo_live.mp4");

                // Copies in 1 KB chunks and publishes progress after each chunk.
                byte data[] = new byte[1024];

                long total = 0;
                int size_video;
                int count;
                // Reads the shared size once; a negative value falls back to 5,000,000 bytes.
                size_video=VIDEO_SIZE;
                Log.e("sizeLive",""+size_video);
                if (size_video<0)size_video=5000000;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    Log.e("totalLenght",""+total);
                    // publishing the progress....
                    publishProgress((int) (total * 100 / size_video));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception, from opening the URL to writing the file, marks the task failed
                // for onPostExecute.
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // The bar takes values above 100, while its text stays at the last value of 100 or
            // below.
            textProgressBar.setProgress(progress[0]);
            if (progress[0] <= 100) {
                textProgressBar.setProgressText(progress[0] + "%");}
        }

        /**
         * This runs on the UI thread after the background work ends. It restores the grid and
         * hands the file to the wallpaper flow, or after a failed download says so and lets
         * another tile be tapped.
         */
        @Override
        protected void onPostExecute(String result) {
            textProgressBar.setProgress(0);
            textProgressBar.setVisibility(View.GONE);
            recyler_view.setVisibility(View.VISIBLE);
            if (failed) {
                singleTap = true;
                Constants.makeText(context, getString(R.string.some_went_wring));
                return;
            }
            applyTheme();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With the grid gone during the download, no tile can be tapped until onPostExecute
            // shows it again.
            textProgressBar.setVisibility(View.VISIBLE);
            recyler_view.setVisibility(View.GONE);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


    /**
     * Binds a list of WallListSingle to tiles. It keeps the reference it is given, so filters and
     * shuffles pass in new lists rather than changing this one.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder>

    {

        private List<WallListSingle> wallpaperLists;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RoundedImageView wallImg;
            public TextView wallLock;

            public MyViewHolder(View view) {
                super(view);
                wallImg = view.findViewById(R.id.imageView13);
                wallLock = view.findViewById(R.id.lock_text);

            }
        }


        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
        }

        @NonNull
        @Override
        public WallpaperAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_wallpaper_single, parent, false);
            return new WallpaperAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position)

        {
            final WallListSingle wallList = wallpaperLists.get(position);

            // The thumbnail URL is BASE_URL plus wall_thum, and loading_icon shows until the image
            // arrives.
            Glide.with(context).load(Constants.BASE_URL+wallList.getWall_thum()).placeholder(R.drawable.loading_icon).into(holder.wallImg);
            holder.wallImg.setCornerRadius(20);

            // The lock and background are set on every bind, so a reused holder never keeps
            // another tile's state.
            holder.wallLock.setVisibility(View.GONE);

            // Three states: when the item is purchased, every tile is unlocked on a clear
            // background; otherwise unlocked paths get a green background and locked ones show the
            // lock on a dark background.
            if (Constants.isItemPurchased(context))
            {
                holder.wallLock.setVisibility(View.GONE);

                holder.wallImg.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                if (unlockedWallpapersList.contains(wallList.getWall_path()))
                {
                    holder.wallLock.setVisibility(View.GONE);
                    holder.wallImg.setBackgroundColor(Color.GREEN);
                }
                else
                {
                    holder.wallLock.setVisibility(View.VISIBLE);
                    holder.wallImg.setBackgroundColor(Color.parseColor("#363E4A"));
                }
            }

            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FirebaseAnalytics mFirebaseAnalytics;
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("liveWallpaperClick", "liveWallpaper");
                    mFirebaseAnalytics.logEvent("liveWallpaperClick", params);

                    Log.d("wall_path_live_ace",""+wallList.getWall_path());
                    // Recorded before the unlock check, so the reward listener stores this tile's
                    // path.
                    CLICKED_WALL_PATH=wallList.getWall_path();
                    // Locked tiles go to the ad dialog whether or not a download is running.
                    if (!Constants.isItemPurchased(context)&&!unlockedWallpapersList.contains(wallList.getWall_path()))
                    {
                        watchAdToUnLock(context,wallList);
                        return;
                    }
                    // Only one download runs at a time; later taps show a please-wait message
                    // until singleTap is restored.
                    if (singleTap) {

                        singleTap=false;
                        double sizeMegabytes=Double.parseDouble(wallList.getWall_size());
                        VIDEO_SIZE=(int)sizeMegabytes;
                        if (VIDEO_SIZE==0)VIDEO_SIZE=1;
                        if (VIDEO_SIZE<1)VIDEO_SIZE=1;
                        VIDEO_SIZE=VIDEO_SIZE*1000000;
                        Log.e("download_url",Constants.BASE_URL +wallList.getWall_path());
                        downloadGif=new DownloadGif(Constants.BASE_URL +wallList.getWall_path());
                        downloadGif.execute();
                    }
                    else
                    {
                        if (context!=null)
                        {
                            Constants.makeText(context, getString(R.string.please_wait));
                        }
                    }
                }
            });


        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }
    }

}
