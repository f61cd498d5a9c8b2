/*
 * Mutable holder of one town's contact details: address, fax and smsMMS strings, three string
 * lists and a LatLng map position, all stored by the constructor.
 */
package com.calderia.radio.Models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TownModel {
    public String adresa;
    public ArrayList<String> studio;
    public ArrayList<String> marketing;
    public String fax;
    public String smsMMS;
    public ArrayList<String> email;
    public String town;
    public LatLng latLng;

    /**
     * The lists are kept by reference, so later changes to them show here.
     */
    public TownModel(String adresa, ArrayList<String> studio, ArrayList<String> marketing, String fax, String smsMMS, ArrayList<String> email, String town, LatLng latLng) {
        this.adresa = adresa;
        this.studio = studio;
        this.marketing = marketing;
        this.fax = fax;
        this.smsMMS = smsMMS;
        this.email = email;
        this.town = town;
        this.latLng = latLng;
    }
}
