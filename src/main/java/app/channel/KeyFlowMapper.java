/*
 * For each collection, this flow routes every upstream emission through a new PreferenceKeyMapper.
 * The mapper is built with the downstream collector, the key, and a variant number taken from
 * mode. SharedPrefsStore.contains builds it over the DataStore data flow with mode 0.
 */
package app.channel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class KeyFlowMapper implements Flow {
    // selects the PreferenceKeyMapper variant used for each collection
    public final int mode;
    public final Flow upstream;
    public final String key;

    public KeyFlowMapper(Flow upstream, String key, int mode) {
        this.mode = mode;
        this.upstream = upstream;
        this.key = key;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (this.mode) {
            case 0:
                PreferenceKeyMapper preferenceKeyMapper = new PreferenceKeyMapper(collector, this.key, 0);
                Object result = this.upstream.collect(preferenceKeyMapper, continuation);
                // Forwards the suspension marker; any other result becomes Unit.
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            // Any mode other than 0, negative values included, selects variant 1, so only variants
            // 0 and 1 can be reached.
            default:
                PreferenceKeyMapper preferenceKeyMapper2 = new PreferenceKeyMapper(collector, this.key, 1);
                Object result2 = this.upstream.collect(preferenceKeyMapper2, continuation);
                return result2 == CoroutineSingletons.COROUTINE_SUSPENDED ? result2 : Unit.INSTANCE;
        }
    }
}
