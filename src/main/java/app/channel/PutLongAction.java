package app.channel;

import android.content.SharedPreferences;

import functions.Function1;
import internal.Intrinsics;
import internal.Lambda;
import lang.Unit;

/**
 * Editor action for SharedPrefsStore.edit that writes one long. The caller applies the editor
 * afterwards.
 */
public final class PutLongAction extends Lambda implements Function1 {
    public final String key;
    public final long value;

    public PutLongAction(String key, long value) {
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkParameterNotNull("editor", editor);
        editor.putLong(this.key, this.value);
        return Unit.INSTANCE;
    }
}
