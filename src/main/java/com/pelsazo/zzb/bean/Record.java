/*
 * Plain holder for one number's last call time and call count, all kept as strings.
 */
package com.pelsazo.zzb.bean;

/**
 * One logged incoming number: when it last called and how many times.
 */
public class Record {
    public String number;
    public String time;
    public String count;
}
