/*
 * Holds a player profile read by Gson from the server: an id, a name, an email, an image, a
 * status, wins and two point totals. Apart from the id these are text, and MainActivity stores
 * each of them in shared preferences.
 */
package com.branovio.admin.kastana;

public class User {
    private Integer id;
    private String username;
    private String email;
    private String image;
    private String status;
    /**
     * Kept as text, so MainActivity stores wins without converting it.
     */
    private String wins;
    private String points1;
    private String points2;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getWins() {
        return wins;
    }

    public String getPoints1() {
        return points1;
    }

    public String getPoints2() {
        return points2;
    }
}
