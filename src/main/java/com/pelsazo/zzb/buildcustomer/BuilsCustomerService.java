/*
 * Each method unpacks doBuildCustomer's parmobj and passes it to the matching RemoAPI form post,
 * with the command name as a fixed string. Each returns the server's reply text unchanged.
 */
package com.pelsazo.zzb.buildcustomer;

import com.pelsazo.zzb.remoapi.RemoAPI;

/**
 * The customer-form requests of doBuildCustomer, sent through RemoAPI's form posts. parmobj is
 * doBuildCustomer's: [0] the command, [1] the stamp (or the customer's form fields for sync_u_qcu),
 * [2..4] sid, ssn, ccn, and for sync_u_qcu [5] the picture's path ("" for none).
 */
public class BuilsCustomerService {

    public static String sync_d_rs1(String url, Object[] parmobj) {
        // sid, ssn and ccn go first and the stamp last, which is RemoAPI's argument order rather
        // than parmobj's.
        return new RemoAPI().buildCustomer_sync_d_rs1(url, "sync_d_rs1", (String) parmobj[2],
                (String) parmobj[3], (String) parmobj[4], (String) parmobj[1]);
    }

    public static String sync_d_cu_type(String url, Object[] parmobj) {
        return new RemoAPI().buildCustomer_sync_d_cu_type(url, "sync_d_cu_type", (String) parmobj[2],
                (String) parmobj[3], (String) parmobj[4], (String) parmobj[1]);
    }

    public static String sync_u_qcu(String url, Object[] parmobj) {
        String picPath = (String) parmobj[5];
        // The picture path must not be null. An empty path chooses the RemoAPI overload with no
        // picture argument; any other path is passed on as the last argument.
        if (picPath.length() > 0) {
            return new RemoAPI().buildCustomer_sync_u_qcu(url, "sync_u_qcu", (String) parmobj[2],
                    (String) parmobj[3], (String) parmobj[4], (String) parmobj[1], picPath);
        }
        return new RemoAPI().buildCustomer_sync_u_qcu(url, "sync_u_qcu", (String) parmobj[2],
                (String) parmobj[3], (String) parmobj[4], (String) parmobj[1]);
    }
}
