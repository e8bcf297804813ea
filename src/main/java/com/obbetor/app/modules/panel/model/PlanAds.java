/*
 * Read-only model of one paid ad option as the server sends it; every field is text.
 */
package com.obbetor.app.modules.panel.model;

/**
 * One paid option for an ad. active "1" means already active and "3" hides the option; price is
 * the amount as digits.
 */
public class PlanAds {

    private String type;
    private String active;
    private String price;
    private String content;

    public String getType() {
        return type;
    }

    public String getActive() {
        return active;
    }

    /**
     * Kept as text; AppUtils.formatPrice can turn such digits into a grouped amount.
     */
    public String getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }

}
