// Stand-in for the vendor analytics SDK's log builders (outside code, not on this machine): an
// event log is a map of its fields.
package com.samsung.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class c {
    public static class a {
        private final Map<String, String> mLog = new HashMap<>();

        public a a(String eventId) {
            mLog.put("en", eventId);
            return this;
        }

        public a b(String eventDetail) {
            mLog.put("ed", eventDetail);
            return this;
        }

        public a c(String screenView) {
            mLog.put("pn", screenView);
            return this;
        }

        public a a(long value) {
            mLog.put("ev", String.valueOf(value));
            return this;
        }

        public Map<String, String> b() {
            mLog.put("t", "ev");
            mLog.put("ts", String.valueOf(System.currentTimeMillis()));
            return new HashMap<>(mLog);
        }
    }
}
