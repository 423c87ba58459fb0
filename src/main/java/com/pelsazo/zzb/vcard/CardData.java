/*
 * Public fields only, because UploadCardIntentService fills them through getField from the columns
 * of the same names.
 */
package com.pelsazo.zzb.vcard;

/**
 * A business card's fields (a row of the businesscard table), sent as JSON when the card is
 * added as a customer.
 */
public class CardData {
    public String carduuid;
    public String name;
    public String duty;
    public String mobile1;
    public String mobile2;
    public String email;
    public String tel1;
    public String tel2;
    public String fax;
    public String cname;
    public String address;
    public String website;
    public String logo;
}
