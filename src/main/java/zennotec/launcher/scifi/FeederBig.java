/*
 * Shows the articles of one RSS feed in a styled list, with the feed's display name and URL read
 * from a stored news source. onCreateView splits the stored source and starts an asynchronous
 * parse that appends to myArticles. It then starts checkNews, which polls every two seconds until
 * articles appear or the parse reports failure, and then reveals the list and a source caption.
 * The settings icon, the background layout and the caption open a dialog listing sources from the
 * Firebase "News" node; picking one stores it and calls ApplyChanges.LOAD_NEWS_FRAGMENT. The
 * static SHOW_NEWS_DIALOG flag lets other code request that dialog on the next resume.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.ApplyChanges;
import zennotec.launcher.scifi.utils.News;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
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

public class FeederBig extends Fragment {
    Context context;
    /**
     * The adapter holds this same list instance, so rows change only when the parser appends here
     * and checkNews then calls notifyDataSetChanged.
     */
    List<Article> myArticles = new ArrayList<>();
    RecyclerView recyclerView;
    FeedAdapter feedAdapter;
    /**
     * Screen width and height in pixels, read in onAttach. Layout sizes are integer percentages of
     * them: on a 1080-pixel-wide screen, w * 8 / 100 is 8640 / 100 = 86 pixels.
     */
    int w, h;
    RelativeLayout main_lay;
    /**
     * contentFrom is the source name shown in the caption after the list loads; newsUrl is the
     * address handed to the parser.
     */
    String contentFrom = "", newsUrl = "";
    Typeface typeface;
    /**
     * color1 tints the progress bar, settings icon, titles and dates; color2 tints the arrows,
     * caption, source names and placeholder icon.
     */
    int color1, color2;
    ImageView settings_icon;
    TextView disclaim_text;
    // Set when the feed fails to load; it ends the polling in checkNews.
    boolean feedFailed;
    ArrayList<News> newsList = new ArrayList<>();
    /**
     * Static, so the flag is shared by every instance; onResume resets it before opening the
     * dialog, so one request opens at most one dialog.
     */
    public static boolean SHOW_NEWS_DIALOG = false;
    ImageView next_arrow, previous_arrow;
    ProgressBar pr_bar;

    @Override
    public void onResume() {
        if(SHOW_NEWS_DIALOG) {
            SHOW_NEWS_DIALOG = false;
            // context stays null until onAttach has run, so a resume before attachment skips the
            // dialog and still clears the flag.
            if (context != null)
                showNewsSourceDialog();
        }
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        View view = inflater.inflate(R.layout.feed_reader_big, container, false);

        // The stored source is expected as "<content-from>---<url>"; a value without "---" leaves
        // sourceParts with one element and sourceParts[1] throws ArrayIndexOutOfBoundsException.
        String newsSource = Constants.getNewsSource(context);
        // split takes a regex, but "---" has no special characters, so it splits literally:
        // "Name---feedUrl" gives ["Name", "feedUrl"], and any text after a second "---" is
        // dropped.
        String[] sourceParts = newsSource.split("---");
        contentFrom = sourceParts[0];
        newsUrl = sourceParts[1];
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        typeface = Constants.getTypeface(context);

        pr_bar = view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        // MULTIPLY blends the spinner's colours with color1, tinting it rather than replacing it.
        pr_bar.getIndeterminateDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        settings_icon = view.findViewById(R.id.settings_icon);
        disclaim_text = view.findViewById(R.id.disclaim_text);

        // Fields outlive the view when onCreateView runs again on the same instance. Without this
        // reset, old articles would be shown twice, and an earlier failure would stop the new
        // polling at once.
        myArticles.clear();
        feedFailed = false;
        recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given myArticles itself, which is why appending to that list is enough to
        // feed it.
        feedAdapter = new FeedAdapter(context, myArticles);
        main_lay = view.findViewById(R.id.main_lay);
        recyclerView.setAdapter(feedAdapter);

        // A square icon of 8% of the width, pinned top-right, with margins in left, top, right,
        // bottom order.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 8 / 100, w * 8 / 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.setMargins(w * 2 / 100, w * 5 / 100, w * 5 / 100, w * 2 / 100);
        settings_icon.setLayoutParams(params);
        settings_icon.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });
        // A tap anywhere on the background layout opens the same source dialog as the settings
        // icon.
        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });

        next_arrow = view.findViewById(R.id.next_arrow);
        previous_arrow = view.findViewById(R.id.previous_arrow);


        // Feeds are decoded as UTF-8, XML's default encoding, so every source chosen in the
        // dialog is read with this charset.
        Parser parser = new Parser.Builder()
                .charset(Charset.forName("UTF-8"))
                .build();
        // The callback only appends to myArticles and never notifies the adapter; the list becomes
        // visible when checkNews next polls and calls notifyDataSetChanged. A failed download or
        // parse hides the progress bar, shows a message and ends the polling.
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(@NonNull Channel channel) {
                List<Article> list = channel.getArticles();

                myArticles.addAll(list);

            }

            @Override
            public void onError(@NonNull Exception e) {
                feedFailed = true;
                pr_bar.setVisibility(View.GONE);
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.some_went_wring);
            }
        });
        // execute returns at once; the download and parse finish later, after this method has
        // returned the view.
        parser.execute(newsUrl);
        // The caption stays hidden until checkNews shows the source name or onError shows the
        // failure text.
        disclaim_text.setVisibility(View.GONE);
        disclaim_text.setTextColor(color2);
        disclaim_text.setTypeface(typeface);

        next_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        previous_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        // The first check runs two seconds after the view is built.
        checkNews();

        // The arrows are tinted above but stay hidden in this fragment.
        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);
        return view;
    }

    /**
     * Binds each Article to a row inflated from feed_adapter_single_big. As an inner class it uses
     * the fragment's typeface, colours, w and h, and the fragment's startActivity.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
        private List<Article> articles;
        private Context context;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleArticle, source_text, pub_date;
            public ImageView imgArticle;
            public RelativeLayout single_list;
            /**
             * Styling that is the same for every article is applied once per holder here;
             * per-article text, images and listeners are set in onBindViewHolder.
             */
            public MyViewHolder(View view){
                super(view);

                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                pub_date = view.findViewById(R.id.pub_date);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);

                // An ARGB colour string: semi-transparent black behind each row.
                single_list.setBackgroundColor(Color.parseColor("#99000000"));
                pub_date.setTypeface(typeface);

                // The image is a square sized from the screen height, so h = 2000 gives 240
                // pixels, while its margins come from the width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(h * 12/100, h * 12 / 100);
                params.setMargins(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                params2.addRule(RelativeLayout.CENTER_VERTICAL);
                // END_OF needs imgArticle to carry an id from the layout to place the title after
                // the image.
                params2.addRule(RelativeLayout.END_OF, imgArticle.getId());
                titleArticle.setLayoutParams(params2);

                titleArticle.setTextColor(color1);
                titleArticle.setTypeface(typeface);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        public FeedAdapter(Context context, List<Article> articles) {
            this.articles = articles;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_adapter_single_big, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Article article = articles.get(position);
            holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);
            holder.pub_date.setText(article.getPubDate());

            holder.source_text.setTextColor(color2);
            holder.pub_date.setTextColor(color1);

            // Listeners are set again on every bind, so a recycled row opens the current article's
            // source and not the one it last showed.
            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null URL or the lack of an app that can view it throws here; the exception
                    // is swallowed, so the tap does nothing.
                    try {
                        String url = article.getSourceUrl();
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    } catch (Exception e) {

                    }
                }
            });
            // The placeholder is the launcher news icon tinted with color2, shown while the
            // article image loads.
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher_news, null);
            drawable.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            // CircleCrop trims each loaded image to a circle before it is set on imgArticle.
            Glide.with(context).load(article.getImage()).placeholder(drawable)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide to handle the failure itself, so the
                            // request's normal failure handling still runs.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The filter is set or cleared on every successful load, because a
                            // recycled holder may still carry the previous article's grey filter.
                            // Saturation 0 turns the image greyscale when monochrome mode is on.
                            if(context != null && holder.imgArticle != null) {
                                if (Constants.isMonoChrome(context)) {
                                    ColorMatrix matrix = new ColorMatrix();
                                    matrix.setSaturation(0);
                                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                    holder.imgArticle.setColorFilter(filter);
                                } else
                                    holder.imgArticle.clearColorFilter();
                            }
                            // Returning false lets Glide go on to place the image in imgArticle.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().transform(new CircleCrop()))
                    .into(holder.imgArticle);

            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String url = article.getLink();
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }

    /**
     * Each check that finds no articles schedules another, so until a parse ends it repeats every
     * 2 seconds for as long as the fragment stays added.
     */
    void checkNews() {
        // Each call creates a new Handler and posts one delayed check. The Handler binds to the
        // calling thread's looper, so repeats run on the same thread as the first call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the fragment is detached, the check does nothing and schedules nothing
                // more, which ends the polling.
                if(context != null && isAdded()) {
                    if (myArticles.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // This is the only point where the list is told about the parser's
                        // additions.
                        feedAdapter.notifyDataSetChanged();
                        disclaim_text.setVisibility(View.VISIBLE);
                        String sourceLabel = context.getString(R.string.content_source);
                        // The caption reads the content-source label, a line break, and the name
                        // split from the stored source.
                        disclaim_text.setText(sourceLabel + "\n" + contentFrom);
                        disclaim_text.setGravity (Gravity.CENTER) ;
                        disclaim_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNewsSourceDialog();
                            }
                        });
                        // The progress bar is hidden once articles exist, or by onError when the
                        // feed has failed; it keeps spinning while a feed is slow.
                        if (pr_bar != null && pr_bar.getVisibility() == View.VISIBLE) {
                            pr_bar.setVisibility(View.GONE);
                        }
                    } else {
                        // Only failure stops the loop, so a feed that parses with zero articles is
                        // polled every two seconds for as long as the fragment stays added.
                        if (!feedFailed) checkNews();
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }, 2000);
    }


    /**
     * Builds a dialog whose rows come from the Firebase "News" node. A tap on a row saves that
     * source and reloads the news fragment.
     */
    private void showNewsSourceDialog() {
        if(context == null)
            return;
        // The list is also cleared on every data change below; this clear only empties it before
        // the first result.
        newsList.clear();
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);

        LinearLayout news_dialog_container = dialog.findViewById(R.id.news_dialog_container);

        // The dialog background comes from Constants.getBackGradient, with true as its second
        // argument.
        news_dialog_container.setBackground(Constants.getBackGradient(context, true));

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("News");
        // addValueEventListener keeps listening after the first result, so every later change to
        // "News" runs this callback again for this dialog, until it is dismissed.
        final ValueEventListener newsListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing here stops entries from piling up in newsList and in the dialog when
                // the listener fires more than once.
                newsList.clear();
                news_dialog_container.removeAllViews();
                // The views are cleared before this check, so a callback after detachment leaves
                // an empty dialog rather than a stale one.
                if (context == null)
                    return;

                if (!isAdded())
                    return;

                // Each child of "News" is mapped to a News object by field name through getValue.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    News news = dataSnapshot.getValue(News.class);
                    newsList.add(news);
                }

                if (newsList.size() > 0) {
                    // Sorts by country with String.compareTo, which is case-sensitive, so "Zeta"
                    // sorts before "alpha"; a null country throws NullPointerException.
                    Collections.sort(newsList, new Comparator<News>() {
                        public int compare(News o1, News o2) {
                            return  o1.getCountry().compareTo(o2.getCountry());
                        }
                    });
                    for (int i = 0; i < newsList.size(); i++) {
                        News news = newsList.get(i);
                        final String content_from = news.getContent_from();
                        final String url = news.getUrl();
                        final String language = news.getLanguage();
                        final String country = news.getCountry();

                        // One vertical block per source, padded by 3% of the width, with lines for
                        // country, language and content source.
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

                        news_dialog_container.addView(linearLayout);

                        TextView country_textView = new TextView(context);

                        // getString needs the fragment to be attached, which the isAdded check
                        // above ensures.
                        String label = getString(R.string.country_str);
                        country_textView.setText(label + "  - " + country);
                        linearLayout.addView(country_textView);
                        country_textView.setTypeface(typeface);
                        country_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        country_textView.setTextColor(Color.WHITE);

                        TextView language_textView = new TextView(context);
                        label = getString(R.string.language_str);
                        language_textView.setText(label + "  - " + language);
                        linearLayout.addView(language_textView);
                        language_textView.setTypeface(typeface);
                        language_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        language_textView.setTextColor(Color.WHITE);

                        TextView source_textView = new TextView(context);
                        label = getString(R.string.content_source);
                        source_textView.setText(label + "  - " + content_from);
                        linearLayout.addView(source_textView);
                        source_textView.setTypeface(typeface);
                        source_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        source_textView.setTextColor(Color.WHITE);

                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The display name and URL are captured per row as final locals.
                                // The row's pair is stored, the news fragment is reloaded, and the
                                // dialog is closed, which also removes the listener below.
                                Constants.setNewsSource(context, content_from, url);
                                ApplyChanges.LOAD_NEWS_FRAGMENT(context);
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            // A cancelled or denied read leaves the dialog empty.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Removing the listener on dismiss ends the updates, so a closed dialog no longer rebuilds
        // its views when "News" changes.
        dialog.setOnDismissListener(d -> reference.removeEventListener(newsListener));
        dialog.show();
    }

}
