/*
 * Lists every drawable that an installed icon pack maps in its appfilter XML, and lets the user
 * pick one as the custom icon for a component. onCreate reads the pack name from the intent, sets
 * up a five-column grid bound to a shared list, and starts LongOperation. Its background step
 * fills that list through getDrawIdAndCompInfo, then onPostExecute drops repeated drawable ids,
 * sorts the list, shows the count and reveals the grid. IconsAdapter draws each entry from the
 * pack's resources, and a tap stores the choice and closes the activity. packName is static and
 * set in each onCreate, so the parser and adapter read the value from the latest launch.
 */
package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.IconListCustom;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShowAllIcons extends Activity {
    int screenWidth;
    int screenHeight;
    RecyclerView showAllicon;
    public static String packName;
    ArrayList<IconListCustom> drawableArrayList;
    IconsAdapter iconsAdapter;
    ProgressBar progressBar;
    TextView headerText;
    /**
     * Gate for icon taps: the first tap sets it to false, so later taps before finish() takes
     * effect are ignored. Nothing in this class sets it back to true.
     */
    boolean clickable = true;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.show_all_icon);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        showAllicon = findViewById(R.id.showAllIcon);
        showAllicon.setLayoutManager(new GridLayoutManager(ShowAllIcons.this, 5));
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a "pack" string extra, since it is dereferenced at once.
        // It is lowercased and trimmed before being used as a package name.
        packName = bundle.getString("pack").toLowerCase().trim();
        drawableArrayList = new ArrayList<>();
        iconsAdapter = new IconsAdapter(ShowAllIcons.this, drawableArrayList);
        showAllicon.setAdapter(iconsAdapter);
        // The grid and header stay hidden and the progress bar shows until onPostExecute has the
        // list ready.
        showAllicon.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar); //get reference to the progress bar
        progressBar.setVisibility(View.VISIBLE);
        headerText = findViewById(R.id.headerText);
        headerText.setShadowLayer(1, 1, 1, Color.BLACK);
        headerText.setTypeface(Constants.getTypeface(this));
        // Each side gets 5% of the screen width, e.g. 54 px on a 1080 px wide screen.
        headerText.setPadding(screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        headerText.setVisibility(View.GONE);
        // Parsing runs on a background thread through AsyncTask, and all view changes wait for
        // onPostExecute on the main thread.
        new LongOperation().execute();

    }

    /*loading Async--------------------------------------------------------------------*/

    public class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Fills drawableArrayList directly, so the result is always null and onPostExecute
            // works from the list instead.
            getDrawIdAndCompInfo();
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // This comparator orders by drawable id, so the set keeps one entry per id, the first
            // one added.
            Set<IconListCustom> uniqueIcons = new TreeSet<IconListCustom>(new Comparator<IconListCustom>() {

                @Override
                public int compare(IconListCustom o1, IconListCustom o2) {
                    if (o1.getDrawableId().equals(o2.getDrawableId()))
                        return 0;
                    return o1.getDrawableId().compareTo(o2.getDrawableId());
                }
            });
            uniqueIcons.addAll(drawableArrayList);

            // The list is cleared and refilled in place rather than replaced, because the adapter
            // holds a reference to this same ArrayList.
            drawableArrayList.clear();
            drawableArrayList.addAll(uniqueIcons);

            // Orders the grid by ascending drawable id.
            Collections.sort(drawableArrayList, new Comparator<IconListCustom>() {
                @Override
                public int compare(IconListCustom o1, IconListCustom o2) {
                    return o1.getDrawableId().compareTo(o2.getDrawableId());
                }
            });
            headerText.setVisibility(View.VISIBLE);
            // With 240 unique ids, for example, the header reads "240 " followed by the
            // icons_found string.
            headerText.setText(drawableArrayList.size() + " " + getResources().getString(R.string.icons_found));
            iconsAdapter.notifyDataSetChanged();
            showAllicon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Reads the pack's res/xml/appfilter and collects each "item" whose drawable resolves. If the
     * package is not installed or has no res/xml/appfilter nothing is added, and the grid shows
     * zero icons.
     */
    void getDrawIdAndCompInfo() {
        Resources packResources = null;
        try {
            packResources = getPackageManager().getResourcesForApplication(packName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getIdentifier returns 0 when the pack has no xml resource named appfilter. A package
        // that is not found leaves packResources null, and the code treats that case the same way.
        int appfilterId = packResources == null ? 0 : packResources.getIdentifier("appfilter", "xml", packName);
        if (appfilterId != 0) {
            // Opens the pack's appfilter XML resource, found above, with getXml.
            XmlPullParser xmlPullParser = packResources.getXml(appfilterId);
            try {
                // Walks the events from the document start, calling next() once per pass so that
                // each event is seen once.
                while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                        if (xmlPullParser.getName().equals("item")) {
                            // The body does not use h, so an item adds the same entry once for
                            // each attribute it has, e.g. three entries for three attributes.
                            // onPostExecute later collapses these to one per drawable id.
                            for (int h = 0; h < xmlPullParser.getAttributeCount(); h++) {
                                // Attributes are read by position, not by name: index 1 is the
                                // drawable name and index 0 is the component info.
                                int drawableId = packResources.getIdentifier(xmlPullParser.getAttributeValue(1), "drawable", packName);
                                String componentInfo = xmlPullParser.getAttributeValue(0);
                                IconListCustom iconListCustom = new IconListCustom();
                                iconListCustom.setComponentInfo(componentInfo);
                                iconListCustom.setDrawableId(drawableId);
                                // An entry whose drawable name does not resolve gets id 0 and is
                                // left out.
                                if (drawableId != 0) {
                                    drawableArrayList.add(iconListCustom);
                                }
                            }
                        }
                    }
                    // An IOException from next() is only logged and the loop goes on, while an
                    // XmlPullParserException ends the parse and keeps the entries gathered so far.
                    try {
                        xmlPullParser.next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the shared list to grid cells. Each cell shows the pack drawable, and a tap saves that
     * drawable as the custom icon.
     */
    public class IconsAdapter extends RecyclerView.Adapter<IconsAdapter.MyViewHolder> {

        private Context context;
        private ArrayList<IconListCustom> drawableArrayList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView widgetName;
            public RelativeLayout singleList;


            public MyViewHolder(View view) {
                super(view);
                widgetName = view.findViewById(R.id.textView11);
                imageView = view.findViewById(R.id.imageView8);
                singleList = view.findViewById(R.id.singleList);

                // The icon is a square 14% of the screen width, e.g. 151 px on a 1080 px screen,
                // with a 1% top margin and a 2% bottom margin.
                RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(screenWidth * 14 / 100, screenWidth * 14 / 100);
                image_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                image_params.setMargins(0, screenWidth * 1 / 100, 0, screenWidth * 2 / 100);


                imageView.setLayoutParams(image_params);

                singleList.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

                widgetName.setPadding(0, 0, 0, 0);
                // The label is 28% of the screen width and sits below the icon, but it is hidden.
                RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(screenWidth * 28 / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
                text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                text_params.addRule(RelativeLayout.BELOW, imageView.getId());
                widgetName.setGravity(Gravity.CENTER);
                widgetName.setLayoutParams(text_params);
                widgetName.setMaxLines(2);
                widgetName.setSingleLine(false);
                widgetName.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.edit_icon_single, viewGroup, false);
            return new MyViewHolder(itemView);
        }


        public IconsAdapter(Context context, ArrayList<IconListCustom> drawableArrayList) {
            this.context = context;
            this.drawableArrayList = drawableArrayList;
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, final int i) {
            // The pack resources are looked up again on every bind. If the package cannot be
            // found, the image is set to null.
            Resources packResources = null;
            try {
                packResources = getPackageManager().getResourcesForApplication(packName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // A Resources.NotFoundException for the id skips setting the image.
                Drawable drawable = null;
                if (packResources != null) {
                    drawable = packResources.getDrawable(drawableArrayList.get(i).getDrawableId());
                }
                viewHolder.imageView.setImageDrawable(drawable);
            } catch (Resources.NotFoundException ignore) {

            }
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        clickable = false;
                        progressBar.setVisibility(View.VISIBLE);
                        int drawableId = drawableArrayList.get(i).getDrawableId();
                        String iconPackName = packName;
                        String componentInfo = EditIconActivity.componentInfoString;
                        // The saved record joins the component, pack name and drawable id with
                        // "//", e.g. C//p//42.
                        String iconCompDrawInfo = componentInfo + "//" + iconPackName + "//" + drawableId;
                        ArrayList<String> previousIconInfo = Constants.getCustomList(ShowAllIcons.this);
                        // Removes every saved record whose text contains this component, so only
                        // the new choice remains for it. remove(i--) steps back so the element
                        // shifted into slot i is checked too.
                        for (int i = 0; i < previousIconInfo.size(); i++) {
                            if (previousIconInfo.get(i).contains(componentInfo)) {
                                previousIconInfo.remove(i--);
                            }
                        }
                        // The icon pack cache is reset and reloaded, the trimmed list is saved,
                        // the new record is appended, and the app list is reloaded before the
                        // activity closes.
                        MyIconManager.clearIconPackStuff();
                        MyIconManager.load(ShowAllIcons.this, Constants.getIconPackStr(context));
                        new ArrayHelper(ShowAllIcons.this).saveArray(Constants.CUSTOM_ICONS_LIST, previousIconInfo);
                        Constants.addToCustomList(iconCompDrawInfo, ShowAllIcons.this);
                        MainActivity.loadPackages(context);
                        ShowAllIcons.this.finish();

                    }
                }
            });
        }

        /**
         * Each position gets its own view type, so RecyclerView only reuses a holder for the same
         * position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public int getItemCount() {
            return drawableArrayList.size();
        }
    }

    /**
     * Sends a local broadcast with action all_apps_load through LocalBroadcastManager.
     */
    private void sendMessageAllApps(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("all_apps_load");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast with action reload_cat through LocalBroadcastManager.
     */
    private void sendMessageCat(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("reload_cat");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
