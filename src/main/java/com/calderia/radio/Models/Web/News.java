/*
 * Mutable news record whose NEWS_DATE is in epoch seconds; NEWS_DATE_PARSED stays null until
 * ParseDate is called.
 */
package com.calderia.radio.Models.Web;

public class News {
    public int NEWS_ID;
    public long NEWS_DATE;
    public String NEWS_TITLE;
    public String NEWS_IMAGE;
    public String NEWS_CONTENT;
    public java.util.Date NEWS_DATE_PARSED;

    public News(int NEWS_ID, long NEWS_DATE, String NEWS_TITLE, String NEWS_IMAGE, String NEWS_CONTENT) {
        this.NEWS_ID = NEWS_ID;
        this.NEWS_DATE = NEWS_DATE;
        this.NEWS_TITLE = NEWS_TITLE;
        this.NEWS_IMAGE = NEWS_IMAGE;
        this.NEWS_CONTENT = NEWS_CONTENT;
    }

    public void ParseDate(){
        // Date takes milliseconds, so seconds are multiplied by 1000, e.g. 1000 becomes 1000000.
        NEWS_DATE_PARSED = new java.util.Date(NEWS_DATE*1000L);
    }
}
