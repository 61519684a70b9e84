/*
 * Holds one shop boost: a numeric id, an image URL, a category, a boost value and two prices. All
 * but the id are text. It offers getters only, so its own code never changes a value after
 * filling.
 */
package com.branovio.admin.kastana;

public class Boost {
    private int id;
    private String imageUrl;
    private String category;
    private String boostValue;
    private String price1;
    private String price2;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getBoostValue() {
        return boostValue;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }
}
