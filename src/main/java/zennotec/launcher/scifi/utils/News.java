/*
 * Holds one news source as four text values, each read and written through its own getter and
 * setter pair.
 */
package zennotec.launcher.scifi.utils;

/**
 * One news source from the database node "News"; the field names are its keys.
 */
public class News {
    private String content_from, url, language, country;

    /**
     * Takes no arguments, so an entry can be created empty and then filled one key at a time
     * through the setters.
     */
    public News() {
    }

    public String getContent_from() {
        return content_from;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
