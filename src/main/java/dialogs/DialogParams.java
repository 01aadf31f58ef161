/*
 * Carries a dialog's context, texts and button listeners as plain mutable fields; only the context
 * is fixed at construction, and any field left unset stays null.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

/** What a DialogBuilder's dialog shows; the callers fill the fields. */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
