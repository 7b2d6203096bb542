package app.channel;

import l7.n_2;
import o7.d_2;
import p7.a_2;
import app.coroutine.g_2;
import x7.c_2;

/**
 * Stores a long preference under the given name.
 */
public final class LongEmitter extends g_2 implements c_2 {
    public Object scope;

    public final String name;

    public final long value;

    public LongEmitter(String name, long value, d_2 continuation) {
        super(2, continuation);
        this.name = name;
        this.value = value;
    }

    @Override
    public final d_2 create(Object value, d_2 continuation) {
        LongEmitter attribute = new LongEmitter(this.name, this.value, continuation);
        attribute.scope = value;
        return attribute;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((LongEmitter) create((j0.b_2) p1, (d_2) p2)).invokeSuspend(n_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.f_2.O(result);
        ((j0.b_2) this.scope).c(new j0.f_2(this.name), new Long(this.value));
        return n_2.a;
    }
}
