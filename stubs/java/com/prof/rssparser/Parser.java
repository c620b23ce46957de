// Stand-in for the RSS parser library. execute(url) fetches the feed on a background thread,
// reads its RSS 2.0 <item>s with XmlPullParser (title, link, pubDate, description, source and its
// url, image from enclosure or media:content) and reports to OnTaskCompleted on the main thread.
// The text is decoded with the charset the server names, else with the Builder's charset.
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Parser {

    private final Charset charset;
    private OnTaskCompleted onComplete;

    private Parser(Charset charset) {
        this.charset = charset;
    }

    public void onFinish(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    public void execute(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the items are kept; the library's Channel also carries the feed's own
                    // title, link, description and image.
                    final Channel channel = new Channel(fetch(url));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onComplete != null) {
                                onComplete.onTaskCompleted(channel);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onComplete != null) {
                                onComplete.onError(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private List<Article> fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " for " + url);
            }
            Charset used = charset;
            String type = connection.getContentType();
            if (type != null && type.toLowerCase().contains("charset=")) {
                used = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), used)) {
                return parse(reader);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<Article> parse(Reader reader) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(reader);
        List<Article> articles = new ArrayList<>();
        Article article = null;
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = xml.getName();
                if ("item".equalsIgnoreCase(name)) {
                    article = new Article();
                } else if (article != null) {
                    if ("title".equalsIgnoreCase(name)) {
                        article.title = xml.nextText().trim();
                    } else if ("link".equalsIgnoreCase(name) && xml.getNamespace().isEmpty()) {
                        article.link = xml.nextText().trim();
                    } else if ("pubDate".equalsIgnoreCase(name)) {
                        article.pubDate = xml.nextText().trim();
                    } else if ("description".equalsIgnoreCase(name)) {
                        article.description = xml.nextText().trim();
                    } else if ("source".equalsIgnoreCase(name)) {
                        article.sourceUrl = xml.getAttributeValue(null, "url");
                        article.sourceName = xml.nextText().trim();
                    } else if (("enclosure".equalsIgnoreCase(name) || "media:content".equalsIgnoreCase(name)
                            || "content".equalsIgnoreCase(name)) && article.image == null) {
                        article.image = xml.getAttributeValue(null, "url");
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equalsIgnoreCase(xml.getName()) && article != null) {
                articles.add(article);
                article = null;
            }
        }
        return articles;
    }

    public static class Builder {

        private Charset charset = Charset.forName("UTF-8");

        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Parser build() {
            return new Parser(charset);
        }
    }
}
