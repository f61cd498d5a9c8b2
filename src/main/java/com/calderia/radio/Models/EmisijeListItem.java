/*
 * Mutable holder of a title, description, image string and long time, each set by the constructor.
 */
package com.calderia.radio.Models;

public class EmisijeListItem {

    public String Title;
    public long Time;
    public String Desc;
    public String Image;

    public EmisijeListItem(String Title, long Time, String Desc, String Image){
        this.Title = Title;
        this.Time = Time;
        this.Desc = Desc;
        this.Image = Image;
    }

}
