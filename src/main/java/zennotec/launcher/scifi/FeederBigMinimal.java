/*
 * Shows a scrollable list of articles from one RSS feed and lets the user pick another feed from a
 * dialog filled from a realtime database. onCreateView splits the stored source into a display
 * name and a feed URL, starts an asynchronous parse whose callback appends articles to myArticles,
 * and starts checkNews. checkNews polls that same list every two seconds and swaps the progress
 * bar for the list once it has items. FeedAdapter holds the list instance that myArticles
 * references, so appending to it and notifying the adapter is enough to show new rows. Choosing a
 * row in the source dialog stores that source and calls ApplyChanges.LOAD_NEWS_FRAGMENT.
 */
package zennotec.launcher.scifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class FeederBigMinimal extends Fragment {
    RelativeLayout main_lay;
    Context context;
    FeedAdapter feedAdapter;
    /**
     * Three parts share this list: the parser callback appends to it, checkNews reads its size,
     * and FeedAdapter holds this same instance. Assigning a new list here would leave the adapter
     * reading the old one.
     */
    List<Article> myArticles = new ArrayList<Article>();
    RecyclerView recyclerView;
    /**
     * Display size in pixels, set in onAttach. Every size and margin below, and in the adapter's
     * holders, is a percentage of these.
     */
    int screenWidth;
    int screenHeight;
    int color1;
    int color2;
    Typeface typeface;
    ProgressBar pr_bar;
    ImageView settings_icon;
    TextView disclaim_text;
    // Set when the feed fails to load; it ends the polling in checkNews.
    boolean feedFailed;

    /**
     * Static request to open the source dialog on the next onResume. It is cleared before the
     * dialog is shown, so one request opens one dialog.
     */
    public static boolean SHOW_NEWS_DIALOG = false;

    /**
     * Filled in onCreateView from the stored source. The name is shown under the list and the URL
     * is what the parser fetches.
     */
    String contentFrom = "", newsUrl = "";

    public FeederBigMinimal() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        if (SHOW_NEWS_DIALOG) {
            SHOW_NEWS_DIALOG = false;
            // With no context the flag is still cleared, so the request is dropped rather than
            // kept for later.
            if (context != null) showNewsSourceDialog();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context in_context) {
        super.onAttach(in_context);
        context = in_context;
        // onAttach runs before onCreateView, so the percentage sizes have a nonzero base by the
        // time any view is built.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feed_reader_big, container, false);

        String newsSource = Constants.getNewsSource(context);
        // The stored source is "name---url"; a value with no "---" leaves sourceParts with one
        // element and the next-but-one line throws.
        String[] sourceParts = newsSource.split("---");
        contentFrom = sourceParts[0];
        newsUrl = sourceParts[1];


        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        // Both branches overwrite both colours: the light text colour on the black minimal theme,
        // the dark one otherwise. color1 and color2 are therefore equal after this block.
        if (Constants.neoThemeMinimalBlack(context)) {
            color2 = Constants.textColorLight(context);
            color1 = Constants.textColorLight(context);
        } else {
            color2 = Constants.textColorDark(context);
            color1 = Constants.textColorDark(context);
        }

        typeface = Constants.getTypeface(context);

        pr_bar = view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        pr_bar.getIndeterminateDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        settings_icon = view.findViewById(R.id.settings_icon);
        disclaim_text = view.findViewById(R.id.disclaim_text);


        // onCreateView can run again on the same instance. Without these resets a rebuilt view
        // would show the old articles ahead of the new ones, or stop polling after an earlier
        // failure.
        myArticles.clear();
        feedFailed = false;
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        feedAdapter = new FeedAdapter(context, myArticles);

        main_lay = view.findViewById(R.id.main_lay);


        recyclerView.setAdapter(feedAdapter);
        // The settings icon is a square 8% of the screen width, pinned top-end. On a 1080 px wide
        // screen that is 1080*8/100 = 86 px, with margins of 21 px left, 54 px top, 54 px right
        // and 21 px bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * 8 / 100, screenWidth * 8 / 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.setMargins(screenWidth * 2 / 100, screenWidth * 5 / 100, screenWidth * 5 / 100, screenWidth * 2 / 100);
        settings_icon.setLayoutParams(params);
        settings_icon.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewsSourceDialog();
            }
        });


        // A tap anywhere on the layout also opens the source dialog, so an empty or failed feed
        // still offers a way to change source.
        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewsSourceDialog();
            }
        });

        next_arrow = view.findViewById(R.id.next_arrow);
        previous_arrow = view.findViewById(R.id.previous_arrow);

        // Feed bytes are decoded as UTF-8, XML's default encoding.
        Parser parser = new Parser.Builder().charset(Charset.forName("UTF-8")).build();
        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Channel channel) {
                List<Article> articles = channel.getArticles();
                // onTaskCompleted only appends and leaves every view update to checkNews. An empty
                // channel adds nothing, so checkNews keeps waiting as if the feed were still
                // loading.
                myArticles.addAll(articles);
            }

            @Override
            public void onError(Exception e) {
                // A feed that fails to download or parse ends the wait with a message.
                feedFailed = true;
                pr_bar.setVisibility(View.GONE);
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.some_went_wring);
            }
        });
        // The parser fetches newsUrl asynchronously, and its results arrive later through the
        // callbacks above.
        parser.execute(newsUrl);


        // The caption stays hidden until checkNews has a source to credit or onError shows the
        // failure text.
        disclaim_text.setVisibility(View.GONE);
        disclaim_text.setTextColor(color2);
        disclaim_text.setTypeface(typeface);

        next_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        previous_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        // Posts the first check two seconds out. The arrows are tinted but then hidden, and no
        // code in this class shows them again.
        checkNews();
        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);
        return view;
    }

    // Polls every two seconds until the parser has delivered articles
    void checkNews() {
        // new Handler() binds to the calling thread's looper. checkNews is called from
        // onCreateView and from its own runnable, so every check runs on the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Ends the loop once the fragment is detached, because getString and the views
                // touched below need an attached fragment.
                if (context == null || !isAdded()) {
                    return;
                }
                // On success nothing posts another check, so the loop ends here after one
                // notifyDataSetChanged.
                if (myArticles.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    feedAdapter.notifyDataSetChanged();
                    disclaim_text.setVisibility(View.VISIBLE);
                    String prefix = getString(R.string.content_source);
                    disclaim_text.setText(prefix + "\n" + contentFrom);

                    disclaim_text.setGravity(Gravity.CENTER);

                    // The source caption becomes a second way into the source dialog.
                    disclaim_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNewsSourceDialog();
                        }
                    });

                    if (pr_bar != null && pr_bar.getVisibility() == View.VISIBLE) {
                        pr_bar.setVisibility(View.GONE);
                    }
                } else {
                    // Reschedules before hiding the list; with no articles this loop runs for as
                    // long as the fragment stays added, unless the feed failed.
                    if (!feedFailed) checkNews();
                    recyclerView.setVisibility(View.GONE);
                }
            }
        };
        // Each pass that finds no articles posts exactly one successor, so a started loop has at
        // most one check pending at a time.
        handler.postDelayed(r, 2000);
    }


    ImageView next_arrow;
    ImageView previous_arrow;

    /**
     * Rebuilt from each database snapshot, sorted by country, and used only to lay out the dialog
     * rows.
     */
    ArrayList<News> newsList = new ArrayList<News>();

    private void showNewsSourceDialog() {
        if (context == null) {
            return;
        }
        newsList.clear();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        LinearLayout news_dialog_container = dialog.findViewById(R.id.news_dialog_container);
        news_dialog_container.setBackground(Constants.getBackGradient(context, true));

        // addValueEventListener stays registered until the dialog is dismissed, so each database
        // change while it is open runs onDataChange again.
        final ValueEventListener newsListener = FirebaseDatabase.getInstance().getReference("News").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clears the list and news_dialog_container, so a repeat delivery shows the rows
                // once.
                newsList.clear();
                news_dialog_container.removeAllViews();

                if (context == null) {
                    return;
                }

                // isAdded guards the getString calls made for each row, which need an attached
                // fragment. When the fragment is detached the dialog stays empty.
                if (isAdded()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        // Each child of the News node is mapped onto the News class by property
                        // name.
                        News news = child.getValue(News.class);
                        newsList.add(news);
                    }

                    if (newsList.size() > 0) {
                        // String.compareTo is case-sensitive and uppercase letters come first. For
                        // example, "India" sorts before "germany" because 'I' (73) is less than
                        // 'g' (103).
                        Collections.sort(newsList, new Comparator<News>() {
                            @Override
                            public int compare(News news1, News news2) {
                                return news1.getCountry().compareTo(news2.getCountry());
                            }
                        });

                        for (int i = 0; i < newsList.size(); i++) {
                            News news = newsList.get(i);
                            String content_from = news.getContent_from();
                            final String url = news.getUrl();
                            String language = news.getLanguage();
                            String country = news.getCountry();

                            // Each source becomes a vertical block of three white lines: country,
                            // language and source name. It is padded by 3% of the screen width, 32
                            // px on a 1080 px wide screen.
                            LinearLayout main_container = new LinearLayout(context);
                            main_container.setOrientation(LinearLayout.VERTICAL);
                            main_container.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                            news_dialog_container.addView(main_container);


                            TextView country_text = new TextView(context);
                            country_text.setText(getString(R.string.country_str) + "  - " + country);
                            main_container.addView(country_text);
                            country_text.setTypeface(typeface);
                            country_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            country_text.setTextColor(Color.WHITE);

                            TextView language_text = new TextView(context);
                            language_text.setText(getString(R.string.language_str) + "  - " + language);
                            main_container.addView(language_text);
                            language_text.setTypeface(typeface);
                            language_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            language_text.setTextColor(Color.WHITE);


                            TextView content_nameTV = new TextView(context);
                            content_nameTV.setText(getString(R.string.content_source) + "  - " + content_from);
                            main_container.addView(content_nameTV);
                            content_nameTV.setTypeface(typeface);
                            content_nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            content_nameTV.setTextColor(Color.WHITE);


                            // A tap stores this source's name and URL, calls
                            // ApplyChanges.LOAD_NEWS_FRAGMENT with the context, then dismisses the
                            // dialog, which also removes the database listener.
                            main_container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Constants.setNewsSource(context, content_from, url);
                                    ApplyChanges.LOAD_NEWS_FRAGMENT(context);
                                    dialog.dismiss();
                                }
                            });
                        }

                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // removeEventListener needs the same object that addValueEventListener returned, which is
        // why the listener is kept in newsListener.
        dialog.setOnDismissListener(d -> FirebaseDatabase.getInstance().getReference("News").removeEventListener(newsListener));

        dialog.show();
    }


    /**
     * As an inner class it reads the fragment's typeface, colours and screen size directly, and it
     * opens links through the fragment's startActivity.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
        private List<Article> articles;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleArticle, source_text, pub_date;
            public ImageView imgArticle;
            public RelativeLayout single_list;

            /**
             * Sizes and text styles are set once per holder, since they depend only on screen size
             * and theme.
             */
            public MyViewHolder(View view) {
                super(view);
                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                pub_date = view.findViewById(R.id.pub_date);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);
                pub_date.setTypeface(typeface);

                // The article image is a square 12% of the screen height, for example 2340*12/100
                // = 280 px. It is centred vertically with margins of 3% of the width.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenHeight * 12 / 100, screenHeight * 12 / 100);
                param.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(param);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                // Places the title after the image. The id comes from findViewById above, so
                // END_OF can resolve it.
                params.addRule(RelativeLayout.END_OF, imgArticle.getId());
                titleArticle.setLayoutParams(params);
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
        public FeedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_adapter_single_big, parent, false);

            return new FeedAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FeedAdapter.MyViewHolder holder, int position) {


            Article article = articles.get(position);


            holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);
            holder.pub_date.setText(article.getPubDate());


            holder.source_text.setTextColor(color2);
            holder.pub_date.setTextColor(color1);
            // Opens the feed's source URL with ACTION_VIEW. Any exception, such as a null URL in
            // Uri.parse or no activity to handle the intent, is swallowed and the tap does
            // nothing.
            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = article.getSourceUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });

            Resources res = getResources();
            // The launcher news icon, tinted with color2, is shown as the placeholder while the
            // article image loads.
            Drawable draw = ResourcesCompat.getDrawable(res,
                    R.drawable.ic_launcher_news, null);
            draw.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            Glide.with(context)
                    .load(article.getImage())
                    .placeholder(draw)

                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (context == null || holder.imgArticle == null) {
                                return false;
                            }

                            // The filter is set or cleared on every successful load because
                            // holders are reused. Without the clear, grey from an earlier row
                            // would carry over to a colour image.
                            if (Constants.isMonoChrome(context)) {
                                ColorMatrix matrix = new ColorMatrix();
                                // Saturation 0 removes all colour, so the image renders in
                                // greyscale.
                                matrix.setSaturation(0);

                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                holder.imgArticle.setColorFilter(filter);
                            } else {
                                holder.imgArticle.clearColorFilter();
                            }
                            // Returning false lets Glide go on to place the image into imgArticle
                            // itself.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().transform(new CircleCrop()))
                    .into(holder.imgArticle);


            // A tap on the row opens the article link, and failures are ignored the same way as
            // for the source link.
            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = article.getLink();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count follows whatever the parser has
            // appended by the last notify.
            return articles.size();
        }

        @Override
        public long getItemId(int position) {
            // Defers to RecyclerView's default of NO_ID, so rows have no stable ids.
            return super.getItemId(position);
        }
    }
}
