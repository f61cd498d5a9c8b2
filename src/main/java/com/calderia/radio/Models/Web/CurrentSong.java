/*
 * Field-only holder; with no constructor declared, fields start at Java defaults.
 */
package com.calderia.radio.Models.Web;

public class CurrentSong {
    public int SONGNAME_ID;
    public String SONGNAME_JAZLERID;
    public String SONGNAME_CONTENT;
    public long SONGNAME_TIME;
}
