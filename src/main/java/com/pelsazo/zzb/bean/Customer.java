/*
 * Plain holder for a customer's id, name and type, with a toString that lists the three fields.
 */
package com.pelsazo.zzb.bean;

/**
 * A customer of the CTI data, shown on the incoming-call card.
 */
public class Customer {
    public String cu_id;
    public String cu_name;
    public String type;

    @Override
    public String toString() {
        return "Customer{cu_id=" + cu_id + ", cu_name=" + cu_name + ", type=" + type + "}";
    }
}
