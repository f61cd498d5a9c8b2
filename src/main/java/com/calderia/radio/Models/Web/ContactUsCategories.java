/*
 * Mutable pair of a string ID and name, both set by the constructor.
 */
package com.calderia.radio.Models.Web;

public class ContactUsCategories {
    public String CONTACT_ID;
    public String CONTACT_NAME;

    public ContactUsCategories(String CONTACT_ID, String CONTACT_NAME) {
        this.CONTACT_ID = CONTACT_ID;
        this.CONTACT_NAME = CONTACT_NAME;
    }
}
