// Stand-in for the Pomelo Android client library (io.socket): reply callback of PomeloClient.request.
package io.socket;

import org.json.JSONObject;

public interface DataCallBack {
    void responseData(JSONObject message);
}
