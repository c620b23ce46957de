/*
 * Shows a horizontally scrolling list of articles from one RSS feed and lets the user pick another
 * feed from a list held in Firebase. onCreateView reads the saved source name and feed URL and
 * starts the parser. checkNews then polls the shared myArticles list every two seconds until the
 * parser's callback has filled it, and at that point the list, the source line and the scroll
 * arrows appear. The inner FeedAdapter reads that same list and the fragment's colors, typeface
 * and screen size. Tapping the settings icon, the layout or the source line opens a dialog that
 * lists the "News" entries sorted by country.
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

public class FeedReader extends Fragment {
    /**
     * Set in onAttach and used by the adapter, the dialog and every Constants lookup.
     */
    Context context;
    /**
     * color1 colors text; color2 tints icons through PorterDuff MULTIPLY, so white parts of an
     * icon take color2 fully.
     */
    int color1, color2;

    RecyclerView recyclerView;
    FeedAdapter feedAdapter;

    /**
     * This same list instance is handed to FeedAdapter, so articles added here are what the
     * adapter shows after notifyDataSetChanged.
     */
    List<Article> myArticles = new ArrayList<>();
    /**
     * The source name from the saved preference, shown after the content-source label once
     * articles arrive.
     */
    String contentFrom = "";
    Typeface typeface;
    TextView disclaim_text;
    // Set when the feed fails to load; it ends the polling in checkNews.
    boolean feedFailed;
    /**
     * Pixel sizes read in onAttach; every size and margin in this class is a whole-number
     * percentage of them.
     */
    int screenWidth, screenHeight;
    ImageView settings_icon, previous_arrow, next_arrow;
    RelativeLayout main_lay;
    /**
     * Public and static, so it can be set from outside an instance; onResume consumes it.
     */
    public static boolean SHOW_NEWS_DIALOG = false;
    String newsUrl = "";

    @Override
    public void onResume() {
        if (SHOW_NEWS_DIALOG) {
            // The flag is cleared before the dialog opens, so one request opens at most one
            // dialog.
            SHOW_NEWS_DIALOG = false;
            if (context != null) {
                showNewsSourceDialog();
            }
        }
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        this.context = context;
        // These are read here because onAttach runs before onCreateView and before any view holder
        // is built, and both use them for sizing.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public FeedReader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feed_reader, container, false);
        // stored as "<source name>---<feed url>"
        String newsPref = Constants.getNewsSource(context);
        // Indexing [1] below requires the stored value to contain the separator, giving at least
        // two parts.
        String[] newsArray = newsPref.split("---");

        contentFrom = newsArray[0];
        newsUrl = newsArray[1];

        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        typeface = Constants.getTypeface(context);

        settings_icon = view.findViewById(R.id.settings_icon);
        disclaim_text = view.findViewById(R.id.disclaim_text);

        // The list field outlives the view, so it is emptied here so that recreating the view does
        // not keep articles from an earlier load.
        myArticles.clear();
        // Resetting the flag lets the new view's polling run again after an earlier failure.
        feedFailed = false;

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        feedAdapter = new FeedAdapter(context, myArticles);

        main_lay = view.findViewById(R.id.main_lay);

        recyclerView.setAdapter(feedAdapter);

        // The icon is a square 5% of the screen width, e.g. 1080 px wide gives 5 * 1080 / 100 = 54
        // px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                5 * screenWidth / 100,
                5 * screenWidth / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The end and bottom margins are 2% of the width; for 1080 px that is 21 px, as 21.6 is
        // truncated by integer division.
        layoutParams.setMargins(0, 0, 2 * screenWidth / 100, 2 * screenWidth / 100);
        settings_icon.setLayoutParams(layoutParams);
        settings_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });

        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });

        next_arrow = view.findViewById(R.id.next_arrow);
        previous_arrow = view.findViewById(R.id.previous_arrow);

        // The feed bytes are decoded as UTF-8, XML's default encoding.
        Parser parser = new Parser.Builder()
                .charset(Charset.forName("UTF-8"))
                .build();
        // onTaskCompleted only appends to myArticles and never notifies the adapter; the list
        // appears when checkNews next sees a non-empty list.
        parser.onFinish(new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(Channel channel) {
                List<Article> list = channel.getArticles();
                myArticles.addAll(list);
            }

            @Override
            public void onError(Exception e) {
                // A feed that fails to download or parse ends the polling with a message.
                feedFailed = true;
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.some_went_wring);
            }
        });
        // The feed URL comes from the saved preference read above.
        parser.execute(newsUrl);
        // The message line stays hidden until the poll shows the source name or the error callback
        // shows the failure text.
        disclaim_text.setVisibility(View.GONE);
        disclaim_text.setTextColor(color1);
        disclaim_text.setTypeface(typeface);

        next_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        previous_arrow.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        // The first check runs two seconds from now, so the arrows hidden just below stay hidden
        // at least until then.
        checkNews();
        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);

        return view;
    }

    // Polls every 2 seconds until the parser has delivered articles.
    void checkNews() {
        // The Handler is tied to the calling thread's looper, here the main thread, so the
        // runnable may touch views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the fragment is no longer added, the runnable does nothing and schedules no
                // further check, which ends the polling.
                if (context != null && isAdded()) {
                    // Once articles are present, no further check is scheduled; later additions to
                    // the list are not shown until something else notifies the adapter.
                    if (myArticles.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        feedAdapter.notifyDataSetChanged();

                        disclaim_text.setVisibility(View.VISIBLE);
                        String source = getString(R.string.content_source);
                        disclaim_text.setText(source + " " + contentFrom);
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
                                // Each arrow tap scrolls by 90% of the screen width, e.g. 972 px
                                // on a 1080 px wide screen, leaving part of the previous page in
                                // view.
                                recyclerView.scrollBy(90 * screenWidth / 100, 0);
                            }
                        });
                        previous_arrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recyclerView.scrollBy(-90 * screenWidth / 100, 0);
                            }
                        });

                    } else {
                        // This re-arms the poll before hiding the list, so an empty feed keeps
                        // polling for as long as the fragment stays added, unless it failed.
                        if (!feedFailed) checkNews();
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }, 2000);
    }

    ArrayList<News> newsList = new ArrayList<>();

    private void showNewsSourceDialog() {
        if (context == null) {
            return;
        }
        // newsList is a field, so a previous dialog's entries are dropped before a new one opens.
        newsList.clear();

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        final LinearLayout news_dialog_container = dialog.findViewById(R.id.news_dialog_container);
        // Constants.getBackGradient is called with true here.
        news_dialog_container.setBackground(Constants.getBackGradient(context, true));

        // addValueEventListener calls onDataChange once with the current data and again on every
        // later change to "News", until the dialog is dismissed.
        final ValueEventListener newsListener = FirebaseDatabase.getInstance().getReference("News")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Clearing first keeps repeated onDataChange calls from piling up
                        // duplicate entries in newsList and in the dialog.
                        newsList.clear();
                        news_dialog_container.removeAllViews();

                        // Both checks come after the clear, so a detached fragment leaves the
                        // dialog empty rather than filled with stale rows.
                        if (context == null) {
                            return;
                        }
                        if (!isAdded()) {
                            return;
                        }

                        for (DataSnapshot mySnapshot : snapshot.getChildren()) {
                            News news = mySnapshot.getValue(News.class);
                            newsList.add(news);
                        }
                        if (newsList.size() > 0) {

                            // Entries are ordered by country with String.compareTo, which is
                            // case-sensitive and lexicographic; e.g. "France" sorts before
                            // "India", and any upper-case name sorts before a lower-case one.
                            Collections.sort(newsList, new Comparator<News>() {
                                @Override
                                public int compare(News news1, News news2) {
                                    return news1.getCountry().compareTo(news2.getCountry());
                                }
                            });

                            for (int i = 0; i < newsList.size(); i++) {

                                News news = newsList.get(i);
                                final String content_from = news.getContent_from();
                                final String url = news.getUrl();
                                String language = news.getLanguage();
                                String country = news.getCountry();


                                // Each source gets its own vertical block of three lines, padded
                                // by 3% of the width, e.g. 32 px on a 1080 px screen.
                                LinearLayout layout = new LinearLayout(context);
                                layout.setOrientation(LinearLayout.VERTICAL);
                                layout.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100,
                                        3 * screenWidth / 100, 3 * screenWidth / 100);
                                news_dialog_container.addView(layout);

                                TextView textView1 = new TextView(context);
                                textView1.setText(getString(R.string.country_str) + "  - " + country);
                                layout.addView(textView1);
                                textView1.setTypeface(typeface);
                                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                textView1.setTextColor(Color.WHITE);

                                TextView textView2 = new TextView(context);
                                textView2.setText(getString(R.string.language_str) + "  - " + language);
                                layout.addView(textView2);
                                textView2.setTypeface(typeface);
                                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                textView2.setTextColor(Color.WHITE);

                                TextView textView3 = new TextView(context);
                                textView3.setText(getString(R.string.content_source) + "  - " + content_from);
                                layout.addView(textView3);
                                textView3.setTypeface(typeface);
                                textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                textView3.setTextColor(Color.WHITE);

                                layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The chosen name and URL go to Constants, and
                                        // ApplyChanges is told to load the news fragment.
                                        // Dismissing the dialog also fires the dismiss listener
                                        // below, which detaches the database listener.
                                        Constants.setNewsSource(context, content_from, url);
                                        ApplyChanges.LOAD_NEWS_FRAGMENT(context);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        // The same path and listener object are used, so the listener added above is the one
        // removed. Each opening of the dialog registers and removes its own listener.
        dialog.setOnDismissListener(d -> FirebaseDatabase.getInstance().getReference("News").removeEventListener(newsListener));

        dialog.show();
    }

    /**
     * Non-static inner class, so it reads the fragment's colors, typeface, screen sizes and
     * startActivity directly.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

        /**
         * This is the fragment's myArticles list, not a copy; getItemCount and onBindViewHolder
         * read it live.
         */
        private List<Article> articles;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleArticle, source_text;
            public ImageView imgArticle;
            public RelativeLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                titleArticle = view.findViewById(R.id.title_article);
                source_text = view.findViewById(R.id.source_text);
                imgArticle = view.findViewById(R.id.img_article);
                single_list = view.findViewById(R.id.single_list);

                // Layout work is done once per holder rather than on every bind. The image is a
                // square 9% of the screen height, e.g. 172 px for 1920 px, with 172.8 truncated.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        9 * screenHeight / 100,
                        9 * screenHeight / 100);
                layoutParams.setMargins(3 * screenWidth / 100, 3 * screenWidth / 100,
                        3 * screenWidth / 100, 3 * screenWidth / 100);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(3 * screenWidth / 100, 3 * screenWidth / 100,
                        3 * screenWidth / 100, 3 * screenWidth / 100);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                // Placing the title after the image relies on the image view having an id from the
                // inflated layout.
                layoutParams1.addRule(RelativeLayout.END_OF, imgArticle.getId());
                titleArticle.setLayoutParams(layoutParams1);

                titleArticle.setTextColor(color1);
                titleArticle.setTypeface(typeface);
                // Titles longer than three lines end in an ellipsis, which keeps every card the
                // same height.
                titleArticle.setMaxLines(3);
                titleArticle.setEllipsize(TextUtils.TruncateAt.END);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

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
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Article article = articles.get(position);
            holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);
            holder.source_text.setTextColor(color1);

            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure while building or starting the view intent, such as no installed
                    // app handling the URL, is swallowed, so the tap simply does nothing.
                    try {
                        String url = article.getSourceUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            });

            // A tinted placeholder is shown while the image loads, and it stays in place when the
            // load fails.
            final Drawable placeholder = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher_news, null);
            placeholder.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            Glide.with(context).load(article.getImage()).placeholder(placeholder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its normal failure handling
                            // instead of treating the failure as handled here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            if (context == null) {
                                return false;
                            }
                            if (holder.imgArticle == null) {
                                return false;
                            }
                            // Saturation 0 turns the loaded image to grayscale in monochrome mode.
                            // The else branch clears any filter left from an earlier binding,
                            // because holders are reused.
                            if (Constants.isMonoChrome(context)) {

                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);

                                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                                holder.imgArticle.setColorFilter(filter);
                            } else {
                                holder.imgArticle.clearColorFilter();
                            }
                            // Returning false still lets Glide put the resource into the image
                            // view; the listener only sets the filter.
                            return false;
                        }
                    })
                    .apply(new RequestOptions().transform(new CircleCrop()))
                    .into(holder.imgArticle);

            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the card opens the article link, whereas tapping the source text
                        // above opens the source URL.
                        String url = article.getLink();
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Defers to the default, which gives RecyclerView.NO_ID because stable ids are not
            // enabled.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }
}
