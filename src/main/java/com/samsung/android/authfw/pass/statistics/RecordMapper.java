/*
 * Maps a Record to whatever HistorySender.toAuthHistory builds from it, for use as a stream
 * mapping function.
 */
package com.samsung.android.authfw.pass.statistics;

import java.util.function.Function;

public final class RecordMapper implements Function {
    @Override
    public final Object apply(Object obj) {
        return HistorySender.toAuthHistory((Record) obj);
    }
}
