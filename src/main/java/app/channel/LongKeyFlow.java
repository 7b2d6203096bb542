/*
 * SharedPrefsStore.getLong builds this flow over its DataStore data flow. Each collect wraps the
 * downstream collector in a new LongPrefMapper holding the key and the default, so separate
 * collections share no mapper.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class LongKeyFlow implements Flow {
    public final Flow upstream;
    public final String key;
    public final long defaultValue;

    public LongKeyFlow(Flow upstream, String key, long defaultValue) {
        this.upstream = upstream;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        LongPrefMapper longPrefMapper = new LongPrefMapper(collector, this.key, this.defaultValue);
        Object result = this.upstream.collect(longPrefMapper, continuation);
        // Passes COROUTINE_SUSPENDED up so the caller suspends; otherwise it completes with Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
