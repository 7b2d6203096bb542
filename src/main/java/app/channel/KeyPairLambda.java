package app.channel;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Editor action for SharedPrefsStore.edit that writes one string. The id only names the action at its call
 * site. The caller applies the editor afterwards.
 */
public final class KeyPairLambda extends Lambda implements Function1 {
    public final String key;
    public final String value;

    public KeyPairLambda(int id, String key, String value) {
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkNotNullParameter(editor, "editor");
        editor.putString(this.key, this.value);
        return Unit.INSTANCE;
    }
}
