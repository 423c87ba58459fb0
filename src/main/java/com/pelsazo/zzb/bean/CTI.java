/*
 * Plain holder tying one phone number to a customer id and a contact id, with a toString that
 * lists all three.
 */
package com.pelsazo.zzb.bean;

/**
 * One phone number of the CTI data: the customer and the contact it belongs to.
 */
public class CTI {
    public String tel;
    public String cu_id;
    public String con_id;

    @Override
    public String toString() {
        return "CTI{tel=" + tel + ", cu_id=" + cu_id + ", con_id=" + con_id + "}";
    }
}
