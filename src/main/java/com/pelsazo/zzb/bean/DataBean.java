/*
 * Plain data object for one list entry, filled through its getters and setters, that can also open
 * the task screen for itself. gotoTask builds the intent from bc and starts it on the given
 * context.
 */
package com.pelsazo.zzb.bean;

import android.content.Context;

import com.belnetia.teamin.actvity.TaskInfoActivityKt;

/**
 * One entry of the home activity list (deskdata / daydata rows).
 */
public class DataBean {
    /**
     * gotoTask reads this as the task id, widened to long.
     */
    private int bc;
    private String own;
    private String bt;
    private String nr;
    private String xm;
    private String lx;
    /** Entry kind of the calendar: 4 is a task. */
    public int cale;
    private String tm;
    private String bz;
    private String je;
    private int jc;
    private int ty;
    private String url;
    /**
     * Starts as "" rather than null, unlike the other strings, so getDay returns null only after
     * setDay(null).
     */
    private String day = "";

    /** Opens the task this entry stands for (its bc is the task id). */
    public void gotoTask(Context context) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the
        // intent, so pass an Activity unless the built intent carries that flag.
        context.startActivity(TaskInfoActivityKt._TaskInfoActivity(context, (long) bc));
    }

    public int getBc() { return bc; }
    public void setBc(int bc) { this.bc = bc; }
    public String getOwn() { return own; }
    public void setOwn(String own) { this.own = own; }
    public String getBt() { return bt; }
    public void setBt(String bt) { this.bt = bt; }
    public String getNr() { return nr; }
    public void setNr(String nr) { this.nr = nr; }
    public String getXm() { return xm; }
    public void setXm(String xm) { this.xm = xm; }
    public String getLx() { return lx; }
    public void setLx(String lx) { this.lx = lx; }
    public String getTm() { return tm; }
    public void setTm(String tm) { this.tm = tm; }
    public String getBz() { return bz; }
    public void setBz(String bz) { this.bz = bz; }
    public String getJe() { return je; }
    public void setJe(String je) { this.je = je; }
    public int getJc() { return jc; }
    public void setJc(int jc) { this.jc = jc; }
    public int getTy() { return ty; }
    public void setTy(int ty) { this.ty = ty; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
}
