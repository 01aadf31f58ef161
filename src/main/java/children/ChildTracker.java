package children;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import animation.IndexBits;
import animation.RecyclerViewCallback;

/** A RecyclerView's children and which are hidden. Stands in for ChildHelper, which is package-private. */
public final class ChildTracker {
    public final RecyclerViewCallback callback;
    public final IndexBits hiddenBits = new IndexBits();
    public final List<View> hiddenViews = new ArrayList<>();

    public ChildTracker(RecyclerViewCallback callback) {
        this.callback = callback;
    }

    public void unhideView(View view) {
        hiddenViews.remove(view);
    }
}
