/*
 * Shows a horizontally scrolling RSS news strip on the launcher home screen, and a dialog for
 * picking the news source from a list held in Firebase. onCreateView reads the saved source as
 * "name---url" and starts an RssParser. The parser's callback appends articles to myArticles, the
 * same list FeedAdapter renders, and checkNews polls every 2 seconds until that list is non-empty,
 * then reveals the list, the source credit and the scroll arrows. The settings icon, the layout
 * and the credit all open showNewsSourceDialog. Choosing an entry there saves the source and
 * reloads the home fragment. Colors, typeface and the monochrome and classic modes come from
 * Constants, and sizes are percentages of the screen's pixel width and height.
 */
package zennotec.launcher.scifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.ApplyChanges;
import zennotec.launcher.scifi.utils.News;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the parsed articles, the views and the theme values, and the inner FeedAdapter reads the
 * size, color and typeface fields directly.
 */
public class FeedReaderHome extends Fragment {

    Context context;
     /**
      * Screen width and height in pixels, set in onAttach; every size and margin in this class is
      * a percentage of one of them.
      */
     int w,h;
    /**
     * color1 tints text and color2 tints icons and the placeholder; both are read once per
     * onCreateView.
     */
    int color1,color2;
    Typeface typeface;

    FeedAdapter feedAdapter;
    /**
     * The same list object is handed to FeedAdapter, so articles added here appear once the
     * adapter is notified.
     */
    List<Article> myArticles = new ArrayList<>();
    RecyclerView recyclerView;
    ImageView settings_icon;
    RelativeLayout main_lay;
    /**
     * Display name and feed URL of the chosen source, the two halves of the saved "name---url"
     * string.
     */
    String contentFrom = "" ;
    String newsUrl = "" ;
    TextView disclaim_text;
    // Set when the feed fails to load; it ends the polling in checkNews.
    boolean feedFailed;
    ImageView next_arrow,previous_arrow;
    /**
     * A static flag, so it is shared by every instance and read in onResume.
     */
    public static boolean SHOW_NEWS_DIALOG;
    /**
     * Filled from Firebase each time the source dialog receives data, and sorted by country before
     * display.
     */
    ArrayList<News> newsList = new ArrayList<>();


    @Override
    public void onResume() {
        // The flag is cleared before the dialog is shown, so one request opens the dialog only
        // once; it is skipped while no context is attached.
        if(SHOW_NEWS_DIALOG){
            SHOW_NEWS_DIALOG = false;
             if(context != null){
                 showNewsSourceDialog();
             }
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Cached in pixels so later percentage sizes need no further lookups; for example with a
        // width of 1080, 6% is 6*1080/100 = 64 px after integer division.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.feed_reader_home,container,false);
        // The saved source must contain "---"; the text before it becomes the credit name and the
        // text after it the feed URL passed to the parser.
        String sourceCont = Constants.getNewsSource(context);
        String[] sourceArray = sourceCont.split("---");
        contentFrom = sourceArray[0];
        newsUrl = sourceArray[1];
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        typeface = Constants.getTypeface(context);

        settings_icon = v.findViewById(R.id.settings_icon);
        disclaim_text = v.findViewById(R.id.disclaim_text);

        // The list is a field that outlives the view, so it is emptied here; otherwise a recreated
        // view would show an earlier parse's articles next to the new ones.
        myArticles.clear();
        // Reset so the polling started below runs for this parse rather than stopping at once from
        // an earlier failure.
        feedFailed = false;
         recyclerView = v.findViewById(R.id.recyclerView);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
         feedAdapter = new FeedAdapter(context,myArticles);
         main_lay = v.findViewById(R.id.main_lay);
        recyclerView.setAdapter(feedAdapter);
        // Top and bottom padding are 3% of the screen height, e.g. 60 px each with a height of
        // 2000; in classic mode the bottom grows to 10%, i.e. 200 px.
        main_lay.setPadding(0,(3*h)/100,0,(3*h)/100);
        if(Constants.isClassic(context)){
            main_lay.setPadding(0,(3*h)/100,0,(10*h)/100);
        }

        // The settings icon is a square 6% of the width, pinned to the bottom end corner with a 2%
        // margin.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((6*w)/100,(6*w)/100);
        params2.addRule(RelativeLayout.ALIGN_PARENT_END);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(0,0,(2*w)/100,(2*w)/100);
        settings_icon.setLayoutParams(params2);
        // MULTIPLY tints the icon with color2 while keeping its shape.
        settings_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });

        // Tapping anywhere in the layout also opens the source dialog, not just the icon.
        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });
        next_arrow = v.findViewById(R.id.next_arrow);
        previous_arrow = v.findViewById(R.id.previous_arrow);

        // The feed is decoded as UTF-8, XML's default encoding, whatever source is selected.
        Parser parser = new Parser.Builder()
                .charset(Charset.forName("UTF-8"))
                .build();

        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Channel channel) {
                // Articles are only appended here; the adapter is not notified, so they show once
                // checkNews sees a non-empty list.
                List<Article> feedArticles = channel.getArticles();
                myArticles.addAll(feedArticles);
            }

            @Override
            public void onError(Exception e) {
                // A feed that fails to download or parse ends the polling with a message.
                feedFailed = true;
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.some_went_wring);
            }
        });
        // Starts the fetch; results arrive later through the onFinish callback, while the view is
        // returned right away.
        parser.execute(newsUrl);

        // The credit stays hidden until checkNews finds articles or onError shows the failure
        // message.
        disclaim_text.setVisibility(View.GONE);
        disclaim_text.setTextColor(color1);
        disclaim_text.setTypeface(typeface);
        next_arrow.getDrawable().setColorFilter(color2,PorterDuff.Mode.MULTIPLY);
        previous_arrow.getDrawable().setColorFilter(color2,PorterDuff.Mode.MULTIPLY);
        // The first check runs 2 seconds after this call.
        checkNews();
        // The arrows stay hidden until articles are shown, because scrolling an empty list does
        // nothing.
        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);
        return v;
    }

    // Polls every 2 seconds until the feed has delivered articles, then shows them.
     void checkNews(){
        // Each poll creates a Handler on the calling thread's looper, the main thread when started
        // from onCreateView, and posts one delayed runnable to it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    // Ends the chain once the fragment is no longer added, so no views are touched
                    // after it is gone.
                    if(context == null || !isAdded()){
                        return;
                    }
                // When articles are present the adapter is refreshed once and no further check is
                // posted, so polling stops here.
                if(myArticles.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);
                    feedAdapter.notifyDataSetChanged();
                    disclaim_text.setVisibility(View.VISIBLE);
                    String cont_str = getString(R.string.content_source);
                    // The credit reads the content_source string followed by the source name taken
                    // from the saved setting.
                    disclaim_text.setText(cont_str+" "+contentFrom);
                    disclaim_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showNewsSourceDialog();
                        }
                    });
                    next_arrow.setVisibility(View.VISIBLE);
                    previous_arrow.setVisibility(View.VISIBLE);
                    next_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each arrow tap scrolls one full screen width, e.g. 1080 px on a
                            // 1080-pixel-wide screen; the previous arrow scrolls the same distance
                            // back.
                            recyclerView.scrollBy(w,0);
                        }
                    });
                    previous_arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recyclerView.scrollBy(-w,0);
                        }
                    });
                }else {
                    // The next check is queued before the list is hidden; polling has no limit, so
                    // a feed that returns no articles keeps posting every 2 seconds until the
                    // fragment detaches, unless it failed.
                    if(!feedFailed) checkNews();
                    recyclerView.setVisibility(View.GONE);
                }
            }
        },2000);
      }

    /**
     * An inner, non-static class, so it can read the fragment's w, h, colors and typeface and call
     * its startActivity and getResources.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
        /**
         * The same list instance as myArticles, so getItemCount follows every addition the parser
         * makes.
         */
        private List<Article> articles;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleArticle;
            public ImageView imgArticle;
            public RelativeLayout single_list;
            public TextView source_text;

            public MyViewHolder(View view) {
                super(view);
                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);
                // The thumbnail is a square 9% of the screen height, e.g. 180 px with a height of
                // 2000, with margins of 3% of the width, 32 px at 1080.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((9*h)/100,(9*h)/100);
                params.setMargins((3*w)/100,(3*w)/100,(3*w)/100,(3*w)/100);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(params);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins((3*w)/100,(3*w)/100,(3*w)/100,(3*w)/100);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                // The title sits at the end side of the thumbnail, which depends on the image view
                // having an id from the item layout.
                params1.addRule(RelativeLayout.END_OF, imgArticle.getId());
                titleArticle.setLayoutParams(params1);

                titleArticle.setTextColor(color1);
                titleArticle.setTypeface(typeface);
                // Long titles are limited to three lines and cut off with an ellipsis at the end.
                titleArticle.setMaxLines(3);
                titleArticle.setEllipsize(TextUtils.TruncateAt.END);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                source_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

            }
        }

        public FeedAdapter(Context context, List<Article> articles) {
            this.articles = articles;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_adapter_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
                final Article article = articles.get(position);

            holder.titleArticle.setText(article.getTitle() );
            holder.source_text.setText(article.getSourceName() );
            holder.source_text.setTypeface(typeface);
            holder.source_text.setTextColor(color1);
            // Tapping the source name opens its URL with ACTION_VIEW; any exception, such as no
            // app to handle the link, is caught and the tap does nothing.
            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        final String sourceUrl = article.getSourceUrl();
                        Intent intent1 = new Intent();
                        intent1.setAction(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(sourceUrl ));
                        startActivity(intent1);
                    }catch (Exception e){ }
                    }
            });

                // The placeholder icon is tinted with color2 and shown while the image loads.
                Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher_news, null);
            placeholder.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            // Images are cropped to a circle; both listener methods return false, so Glide still
            // places the result or error into the view itself.
            Glide.with(context).load(article.getImage()).placeholder(placeholder)
                    .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // The listener only adjusts the color filter: greyscale in monochrome
                        // mode.
                        if(context != null && holder.imgArticle != null){
                            if(Constants.isMonoChrome(context)){
                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);

                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                holder.imgArticle.setColorFilter(filter);
                            }else {
                                // Cleared in color mode because recycled holders may still carry
                                // the greyscale filter from an earlier bind.
                                holder.imgArticle .clearColorFilter();
                            }
                        }
                        return false;
                    }
                }).apply(new RequestOptions().transform(new CircleCrop())).into(holder.imgArticle);

              // Tapping anywhere on the row opens the article link; failures are caught and
              // ignored the same way as for the source link.
              holder.single_list.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      try {
                          final String currentLink = article.getLink();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(currentLink));
                        startActivity(intent);
                      } catch (Exception e) {
                      }
                  }
              });

        }

        @Override
        public long getItemId(int position) {
            // Item ids fall back to the default behavior.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    /**
     * Lists every source stored under the "News" node and saves the tapped one; it returns at once
     * when no context is attached.
     */
    private void showNewsSourceDialog(){
    if(context == null){
        return;
    }

        newsList.clear();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        final LinearLayout news_dialog_container = dialog.findViewById(R.id.news_dialog_container);
        // The dialog container uses the launcher's gradient background.
        news_dialog_container.setBackground(Constants.getBackGradient(context,true));

        // addValueEventListener stays registered until the dialog is dismissed, so every change
        // under "News" while it is open runs onDataChange again.
        final ValueEventListener newsListener = FirebaseDatabase.getInstance().getReference("News").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both the list and the container are emptied on every update, so each change
                // under "News" rebuilds the entries from scratch.
                newsList.clear();
                news_dialog_container.removeAllViews();
                if(context == null){
                    return;
                }
                    if(!isAdded()){
                        return;
                    }
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            // Each child node is mapped onto a News object through the database's
                            // class mapping.
                            News news = dsp.getValue(News.class);
                            newsList.add(news);
                        }
                 if(newsList.size() > 0) {

                    // Entries sort by country with case-sensitive string comparison, so for
                    // example "India" comes before "USA".
                    Collections.sort(newsList,new Comparator<News>(){
                        public int compare(News n1, News n2) {
                            return n1.getCountry().compareTo(n2.getCountry());
                        }
                    });
                            // news_dialog_container was emptied above, so each run of
                            // onDataChange shows the list once.
                            for (int n = 0; n < newsList.size(); n++) {
                               final News news = newsList.get(n);
                               final String content_from = news.getContent_from();
                               final String url = news.getUrl();
                               final String language = news.getLanguage();
                                final String country = news.getCountry();
                                // Each source gets a padded vertical block of three white text
                                // lines: country, language and content source.
                                LinearLayout ll = new LinearLayout(context);
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setPadding((3*w)/100,(3*w)/100,(3*w)/100,(3*w)/100);
                                        news_dialog_container.addView(ll);
                            TextView tv1 = new TextView(context);
                            String countryStr = getString(R.string.country_str) + "  - "+country;
                            tv1.setText(countryStr);
                            ll.addView(tv1);
                            tv1.setTypeface(typeface);
                            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                            tv1.setTextColor(Color.WHITE);

                                TextView tv2 = new TextView(context);
                                String lanStr = getString(R.string.language_str) + "  - "+language;
                                tv2.setText(lanStr);
                                ll.addView(tv2);
                                tv2.setTypeface(typeface);
                                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                tv2.setTextColor(Color.WHITE);
                                    TextView tv3 = new TextView(context);
                                    String conStr = getString(R.string.content_source) + "  - "+content_from;
                                    tv3.setText(conStr);
                                    ll.addView(tv3);
                                    tv3.setTypeface(typeface);
                                    tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                                    tv3.setTextColor(Color.WHITE);
                                    ll.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Saves the chosen name and URL, reloads the home
                                            // fragment so a new parse starts with that feed, and
                                            // closes the dialog.
                                            Constants.setNewsSource(context,content_from,url);
                                            ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                                            dialog.dismiss();
                                                }
                                        });
                                }
                              }
                            }
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
        // Removing the listener on dismiss stops updates to a dialog that is no longer visible.
        dialog.setOnDismissListener(d -> FirebaseDatabase.getInstance().getReference("News").removeEventListener(newsListener));
        dialog.show();

    }



}
