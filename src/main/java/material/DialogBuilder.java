package material;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dialogs.DialogParams;

/** Builds a Material alert dialog from the DialogParams that the caller filled. */
public final class DialogBuilder {
    public final Object params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AlertDialog create() {
        DialogParams p = (DialogParams) params;
        return new MaterialAlertDialogBuilder(p.context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setNegativeButton(p.negativeText, p.negativeListener)
                .create();
    }
}
