package coordinator;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

/**
 * CoordinatorLayout keeps its last insets and whether it draws the status bar background private,
 * with no setters; this layout holds them as public fields for an insets listener to keep.
 */
public class InsetsCoordinatorLayout extends CoordinatorLayout {
    public WindowInsetsCompat mLastInsets;
    public boolean mDrawStatusBarBackground;

    public InsetsCoordinatorLayout(Context context) {
        super(context);
    }
}
