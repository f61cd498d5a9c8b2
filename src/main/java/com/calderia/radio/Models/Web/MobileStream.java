/*
 * Mutable holder of one stream's ID, name, image, URLs and type; the constructor stores them, then
 * rewrites the image address to https.
 */
package com.calderia.radio.Models.Web;

public class MobileStream {
    public int STREAM_ID;
    public String STREAM_NAME;
    public String STREAM_IMG;
    public String STREAM_URL;
    public String STREAM_TYPE;
    public String SONGNAME_URL;



    public MobileStream(int STREAM_ID, String STREAM_NAME, String STREAM_IMG, String STREAM_URL, String STREAM_TYPE, String SONGNAME_URL) {
        this.STREAM_ID = STREAM_ID;
        this.STREAM_NAME = STREAM_NAME;
        this.STREAM_IMG = STREAM_IMG;
        this.STREAM_URL = STREAM_URL;
        this.STREAM_TYPE = STREAM_TYPE;
        this.SONGNAME_URL = SONGNAME_URL;
        // Must follow the assignments; a null image makes replace throw NullPointerException.
        ParseHttpToSecure();
    }

    public void ParseHttpToSecure(){
        STREAM_IMG = STREAM_IMG.replace("http://","https://");
    }
}
