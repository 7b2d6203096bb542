/*
 * SharedPrefsStore.setFloat passes this editor action to edit in SharedPreferences mode. Edit
 * invokes it with a fresh editor, the action stages the float under the key, and edit then applies
 * it.
 */
package app.channel;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class PutFloatAction extends Lambda implements Function1 {
    public final String key;
    public final float value;

    public PutFloatAction(String key, float value) {
        super(1);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
        Intrinsics.checkNotNullParameter(editor, "editor");
        editor.putFloat(this.key, this.value);
        return Unit.INSTANCE;
    }
}
