// Stand-in for the TA downloader SDK's update listener (outside code, not on this machine): the
// result code of an update request, with the downloader's additional data as JSON.
package tadlistener;

public interface TadUpdateListener {
    void onResult(int errorCode, String additionalData);
}
