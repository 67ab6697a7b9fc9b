/*
 * Holds one server history record as strings: Gson writes the private fields by reflection and the
 * getters only read them back.
 */
package com.alsavex.lululun.vo;

/**
 * One entry of the server's history.asp list, filled by Gson.
 */
public class History {
    /**
     * Gson matches JSON keys to these field names exactly, so renaming a field stops its key from
     * being filled, and a key missing from the response leaves the field null.
     */
    private String wmpotion;
    private String condition;
    private String data;
    private String address_a;
    private String scancnt;
    private String customer;
    private String iqrindex;
    private String category;
    private String office;
    private String fax;
    private String tel;
    private String url;
    private String email;
    private String address;
    private String name;
    private String note;
    private String mobile;
    private String lat;
    private String lon;
    private String content;
    /**
     * Gson reads a JSON number or boolean into a String field as its text, so a numeric time
     * arrives here as digits.
     */
    private String time;

    /**
     * No getter checks for null, so each one returns null for a key the response lacked.
     */
    public String getwmpotion() {
        return wmpotion;
    }

    public String getcondition() {
        return condition;
    }

    public String getdata() {
        return data;
    }

    public String getaddress_a() {
        return address_a;
    }

    public String getscancnt() {
        return scancnt;
    }

    public String getcustomer() {
        return customer;
    }

    public String getIqrindex() {
        return iqrindex;
    }

    public String getcategory() {
        return category;
    }

    public String getoffice() {
        return office;
    }

    public String getfax() {
        return fax;
    }

    public String gettel() {
        return tel;
    }

    public String geturl() {
        return url;
    }

    public String getemail() {
        return email;
    }

    public String getaddress() {
        return address;
    }

    public String getname() {
        return name;
    }

    public String getnote() {
        return note;
    }

    public String getmobile() {
        return mobile;
    }

    public String getlat() {
        return lat;
    }

    public String getlon() {
        return lon;
    }

    public String getcontent() {
        return content;
    }

    /**
     * Epoch milliseconds as text, the save time of the matching local history row.
     */
    public String gettime() {
        return time;
    }
}
