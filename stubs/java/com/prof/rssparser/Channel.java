// Stand-in for the RSS parser library's Channel: the parsed items of one feed.
package com.prof.rssparser;

import java.util.List;

public class Channel {

    private final List<Article> articles;

    Channel(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
