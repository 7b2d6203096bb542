// Stand-in for the vendor analytics SDK's tracker configuration (outside code, not on this machine).
package analytics;

public class TrackerConfig {
    public boolean enabled;
    public int sessionType;
    public String trackingId;
    public String version;
}
