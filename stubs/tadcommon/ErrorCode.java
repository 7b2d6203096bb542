// Stand-in for the TA downloader SDK's result codes (outside code, not on this machine): the codes
// that TaUpdateManager tells apart, in its order (completed, still updating), then failure.
package tadcommon;

import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {
    COMPLETED(0),
    UPDATING(1),
    FAILED(-1);

    public static final Map<Integer, ErrorCode> codeMap = new HashMap<>();

    static {
        for (ErrorCode code : values()) {
            codeMap.put(code.code, code);
        }
    }

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
