/*
 * SharedPrefsStore.getFloat builds this flow over its DataStore data flow. Each collect wraps the
 * downstream collector in a new FloatPrefMapper holding the key and the default, so separate
 * collections share no mapper.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class FloatKeyFlow implements Flow {
    public final Flow upstream;
    public final String key;
    public final float defaultValue;

    public FloatKeyFlow(Flow upstream, String key, float defaultValue) {
        this.upstream = upstream;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        FloatPrefMapper floatPrefMapper = new FloatPrefMapper(collector, this.key, this.defaultValue);
        Object result = this.upstream.collect(floatPrefMapper, continuation);
        // Passes COROUTINE_SUSPENDED up so the caller suspends; otherwise it completes with Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
