// Stand-in for the Pomelo Android client library (io.socket): listener of server pushes on a route.
package io.socket;

public interface DataListener {
    void receiveData(DataEvent event);
}
