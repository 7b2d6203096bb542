/*
 * SharedPrefsStore.getInt builds this flow over its DataStore data flow. Each collect wraps the
 * downstream collector in a new IntPrefMapper holding the key and the default, so separate
 * collections share no mapper.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class IntKeyFlow implements Flow {
    public final Flow upstream;
    public final String key;
    public final int defaultValue;

    public IntKeyFlow(Flow upstream, String key, int defaultValue) {
        this.upstream = upstream;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        IntPrefMapper intPrefMapper = new IntPrefMapper(collector, this.key, this.defaultValue);
        Object result = this.upstream.collect(intPrefMapper, continuation);
        // Passes COROUTINE_SUSPENDED up so the caller suspends; otherwise it returns Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
