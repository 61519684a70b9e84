/*
 * Holds one game room as Gson reads it from the server's room replies: an id, a join code, the
 * admin's id and the room settings, mostly as text. Setters exist only for the admin id, the three
 * settings and the status. The id, code and player count stay as parsed.
 */
package com.branovio.admin.kastana;

public class Room {
    /**
     * A primitive, so a reply without an id gives 0, while the boxed adminId below gives null.
     */
    private int id;
    private String code;
    private Integer adminId;
    private String shareQuestion;
    private String onlyMain;
    private String language;
    /**
     * The player count is kept as text even though the server sends a number for it.
     */
    private String numOfPlayers;
    private String status;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Integer getAdminId() {
        return adminId;
    }

    public void setAdminId(Integer adminId) {
        this.adminId = adminId;
    }

    public String getShareQuestion() {
        return shareQuestion;
    }

    public void setShareQuestion(String shareQuestion) {
        this.shareQuestion = shareQuestion;
    }

    public String getOnlyMain() {
        return onlyMain;
    }

    public void setOnlyMain(String onlyMain) {
        this.onlyMain = onlyMain;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getNumOfPlayers() {
        return numOfPlayers;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
