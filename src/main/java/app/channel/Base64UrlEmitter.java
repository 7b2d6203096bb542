package app.channel;

import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt;

import analytics.util.CommonUtils;
import l7.n_2;
import o7.d_2;
import p7.a_2;
import app.coroutine.g_2;
import x7.c_2;

/**
 * Stores a byte array as a Base64Url string preference under the given key.
 */
public final class Base64UrlEmitter extends g_2 implements c_2 {
    public Object scope;

    public final String key;

    public final byte[] data;

    public Base64UrlEmitter(String key, byte[] data, d_2 continuation) {
        super(2, continuation);
        this.key = key;
        this.data = data;
    }

    @Override
    public final d_2 create(Object value, d_2 continuation) {
        Base64UrlEmitter attribute = new Base64UrlEmitter(this.key, this.data, continuation);
        attribute.scope = value;
        return attribute;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((Base64UrlEmitter) create((j0.b_2) p1, (d_2) p2)).invokeSuspend(n_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.f_2.O(result);
        ((j0.b_2) this.scope).c(CommonUtils.stringKey(this.key), Base64Kt.encodeBase64Url(this.data));
        return n_2.a;
    }
}
