/*
 * Plain holder for one contact's id, name, department, post and form of address. The fields are
 * public and start as null, and toString lists them all.
 */
package com.pelsazo.zzb.bean;

/**
 * A contact person of the CTI data, shown on the incoming-call card.
 */
public class Contact {
    public String con_id;
    public String name;
    public String department;
    public String headship;
    public String appellation;

    @Override
    public String toString() {
        return "Contact{con_id=" + con_id + ", name=" + name + ", department=" + department
                + ", headship=" + headship + ", appellation=" + appellation + "}";
    }
}
