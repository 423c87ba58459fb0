/*
 * Plain data object for one quick note: an id, a title, a template category, the filled-in data, a
 * company name, a sync status and a tab id, each read and written through a getter and a setter.
 */
package com.pelsazo.zzb.bean;

/**
 * A quick note (速记): its template category, the filled-in template data and its sync state.
 */
public class Quick {
    /**
     * Nothing is checked here. Strings start as null and numbers as 0 until they are set, so
     * callers must handle both.
     */
    private int id;
    private String title;
    private String data;
    private String category;
    private String comName;
    private int sync_status;
    private int tabId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
