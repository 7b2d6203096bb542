// Stand-in for the vendor analytics SDK's configuration (outside code, not on this machine): the
// tracking id and app version that the tracker is set up with.
package com.samsung.a.a.a;

public class b {
    String trackingId;
    String version;

    public b a(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public b c(String version) {
        this.version = version;
        return this;
    }

    /** The finished configuration. */
    public b c() {
        return this;
    }
}
