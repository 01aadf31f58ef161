/*
 * Keeps references to the five views of one app-list row so later code can fill or wire that row
 * without finding each view again.
 */
package holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** The views of one row of a TV's app list. */
public final class InstalledAppHolder {
    public final LinearLayout root;
    public final TextView kind;
    public final TextView name;
    public final MaterialButton launch;
    public final MaterialButton delete;

    /**
     * Each view is stored exactly as passed, with no null check and no lookup here.
     */
    public InstalledAppHolder(LinearLayout root, TextView kind, TextView name, MaterialButton launch, MaterialButton delete) {
        this.root = root;
        this.kind = kind;
        this.name = name;
        this.launch = launch;
        this.delete = delete;
    }
}
