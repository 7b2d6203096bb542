package app.channel;

import android.content.SharedPreferences;

import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Editor action for SharedPrefsStore.edit that writes one byte array as a
 * Base64Url string. The id only names the action at its call
 * site. The caller applies the editor afterwards.
 */
public final class KeyBytesLambda extends Lambda implements Function1 {
    public final String key;
    public final byte[] value;

    public KeyBytesLambda(String key, int id, byte[] value) {
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkNotNullParameter(editor, "editor");
        editor.putString(this.key, Base64Kt.encodeBase64Url(this.value));
        return Unit.INSTANCE;
    }
}
