package animation;

import android.content.Context;
import android.view.View;

/**
 * The RecyclerView that ItemAnimatorBase drives. Its one-letter members are package-private in
 * androidx's RecyclerView (mChildHelper, mRecycler, start/stopInterceptRequestLayout,
 * getChildViewHolderInt), so they are kept here over the local holder types.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    /** The children and which of them are hidden (mChildHelper). */
    public final children.ChildTracker y = new children.ChildTracker(new RecyclerViewCallback(this));
    /** Scrap and recycled holders (mRecycler). */
    public final recycling.HolderRecycler d = new recycling.HolderRecycler();
    private int interceptDepth;
    private boolean layoutDeferred;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The holder of a child view; ItemHolder keeps itself in its view's tag. */
    public static ItemHolder I(View view) {
        return (ItemHolder) view.getTag();
    }

    /** Hands a holder to the recycler. */
    public void F(ItemHolder holder) {
        d.recycleHolder(holder);
    }

    /** startInterceptRequestLayout: layout requests wait until the matching b0. */
    public void a0() {
        interceptDepth++;
    }

    /** stopInterceptRequestLayout: at the outermost call, lays out if asked and a request waited. */
    public void b0(boolean performLayout) {
        if (--interceptDepth == 0) {
            if (performLayout && layoutDeferred) super.requestLayout();
            layoutDeferred = false;
        }
    }

    @Override
    public void requestLayout() {
        if (interceptDepth > 0) layoutDeferred = true;
        else super.requestLayout();
    }

    @Override
    public void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }
}
