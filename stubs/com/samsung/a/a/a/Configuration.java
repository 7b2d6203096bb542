// Stand-in for the vendor analytics SDK's configuration (outside code, not on this machine): the
// tracking id and app version that the tracker is set up with.
package com.samsung.a.a.a;

public class Configuration {
    String trackingId;
    String version;

    public Configuration setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        this.version = version;
        return this;
    }

    /** The finished configuration. */
    public Configuration c() {
        return this;
    }
}
