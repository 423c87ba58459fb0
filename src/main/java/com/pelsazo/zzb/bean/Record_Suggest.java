/*
 * Plain data object for one template row, read and written through getters and setters: an int did
 * plus category, template data, create and modify times, owner, company and dtname.
 */
package com.pelsazo.zzb.bean;

/**
 * A note template (record_suggest row) synced from the server.
 */
public class Record_Suggest {
    /**
     * did is the only number. Every other field is kept as unparsed text and starts as null.
     */
    private int did;
    private String category;
    private String data;
    /**
     * The dates are stored exactly as given, so any ordering or comparison must parse them first.
     */
    private String create_date;
    private String last_modify;
    private String owner;
    private String com;
    private String dtname;

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getLast_modify() {
        return last_modify;
    }

    public void setLast_modify(String last_modify) {
        this.last_modify = last_modify;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public String getDtname() {
        return dtname;
    }

    public void setDtname(String dtname) {
        this.dtname = dtname;
    }
}
