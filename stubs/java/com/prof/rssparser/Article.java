// Stand-in for the RSS parser library's Article: one RSS 2.0 <item>.
package com.prof.rssparser;

/**
 * Unlike the library's Article, there is no author, content or categories.
 */
public class Article {

    String title;
    String link;
    String pubDate;
    String description;
    String sourceName;
    String sourceUrl;
    String image;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getImage() {
        return image;
    }
}
