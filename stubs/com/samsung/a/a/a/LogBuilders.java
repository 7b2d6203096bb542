// Stand-in for the vendor analytics SDK's log builders (outside code, not on this machine): an
// event log is a map of its fields.
package com.samsung.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class LogBuilders {
    public static class EventBuilder {
        private final Map<String, String> mLog = new HashMap<>();

        public EventBuilder setEventId(String eventId) {
            mLog.put("en", eventId);
            return this;
        }

        public EventBuilder setEventDetail(String eventDetail) {
            mLog.put("ed", eventDetail);
            return this;
        }

        public EventBuilder setScreenView(String screenView) {
            mLog.put("pn", screenView);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            mLog.put("ev", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            mLog.put("t", "ev");
            mLog.put("ts", String.valueOf(System.currentTimeMillis()));
            return new HashMap<>(mLog);
        }
    }
}
