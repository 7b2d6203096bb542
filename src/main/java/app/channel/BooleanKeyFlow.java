/*
 * SharedPrefsStore.getBoolean builds this flow over its DataStore data flow. Each collect wraps
 * the downstream collector in a new BooleanPrefMapper that holds the key and the default, so
 * separate collections share no mapper.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class BooleanKeyFlow implements Flow {
    public final Flow upstream;
    public final String key;
    public final boolean defaultValue;

    public BooleanKeyFlow(Flow upstream, String key, boolean defaultValue) {
        this.upstream = upstream;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        BooleanPrefMapper booleanPrefMapper = new BooleanPrefMapper(collector, this.key, this.defaultValue);
        Object result = this.upstream.collect(booleanPrefMapper, continuation);
        // Passes COROUTINE_SUSPENDED up so the caller suspends; any other completion is reported
        // as Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
