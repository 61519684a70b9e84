/*
 * Holds four room settings as plain fields with getters and setters: three boxed Boolean flags
 * that start false and a player count that starts at 2.
 */
package com.branovio.admin.kastana;

public class RSetting {
    Boolean showquestion=false;
    Boolean ismain=false;
    Boolean language=false;
    int numberofplayers=2;
    /**
     * Boxed Boolean parameters accept null, which is stored as given.
     */
    public RSetting(Boolean showquestion, Boolean ismain, Boolean language,int numberofplayers) {
        this.showquestion = showquestion;
        this.ismain = ismain;
        this.language = language;
        this.numberofplayers=numberofplayers;
    }

    /**
     * Leaves the field defaults in place, so an object built this way has every flag false and two
     * players.
     */
    public RSetting() {
    }

    public Boolean getShowquestion() {
        return showquestion;
    }

    public void setShowquestion(Boolean showquestion) {
        this.showquestion = showquestion;
    }

    public Boolean getIsmain() {
        return ismain;
    }

    public void setIsmain(Boolean ismain) {
        this.ismain = ismain;
    }

    public Boolean getLanguage() {
        return language;
    }

    public void setLanguage(Boolean language) {
        this.language = language;
    }

    public int getNumberofplayers() {
        return numberofplayers;
    }

    public void setNumberofplayers(int numberofplayers) {
        this.numberofplayers = numberofplayers;
    }
}
