/*
 * Holds a player's stock of one boost as text: the boost id, the quantity, whether it is owned, a
 * duration and a date. It has getters only.
 */
package com.branovio.admin.kastana;

public class UserBoost {
    private String boostId;
    private String quantity;
    private String owned;
    private String duration;
    private String bDate;

    public String getBoostId() {
        return boostId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getOwned() {
        return owned;
    }

    public String getDuration() {
        return duration;
    }

    public String getBDate() {
        return bDate;
    }
}
