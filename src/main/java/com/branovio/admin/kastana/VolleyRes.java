/*
 * Holds a server reply's success value and its data, both as text, with getters only.
 */
package com.branovio.admin.kastana;

public class VolleyRes {
    private String success;
    private String data;

    public String getSuccess() {
        return success;
    }

    public String getdata() {
        return data;
    }
}
