/*
 * Holds one player's answer as text: the player's id, the chosen answer, a card image and a boost
 * value, with getters only.
 */
package com.branovio.admin.kastana;

public class Answer {
    private String userId;
    private String answer;
    private String cardimg;
    private String boostvalue;

    public String getUserId() {
        return userId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCardimg() {
        return cardimg;
    }

    public String getBoostvalue() {
        return boostvalue;
    }
}
