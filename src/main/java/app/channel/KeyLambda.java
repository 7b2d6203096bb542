package app.channel;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Editor action for SharedPrefsStore.edit that removes one key. The id only names the action at its call
 * site. The caller applies the editor afterwards.
 */
public final class KeyLambda extends Lambda implements Function1 {
    public final String key;

    public KeyLambda(String key, int id) {
        super(1);
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkNotNullParameter(editor, "editor");
        editor.remove(this.key);
        return Unit.INSTANCE;
    }
}
