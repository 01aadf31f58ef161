package animation;

import android.content.Context;
import android.view.View;

/**
 * The RecyclerView that ItemAnimatorBase drives. Its members mirror ones package-private in
 * androidx's RecyclerView (mChildHelper, mRecycler, start/stopInterceptRequestLayout,
 * getChildViewHolderInt), so they are kept here over the local holder types.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    /** The children and which of them are hidden (mChildHelper). */
    public final children.ChildTracker childHelper = new children.ChildTracker(new RecyclerViewCallback(this));
    /** Scrap and recycled holders (mRecycler). */
    public final recycling.HolderRecycler recycler = new recycling.HolderRecycler();
    private int interceptDepth;
    private boolean layoutDeferred;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The holder of a child view; ItemHolder keeps itself in its view's tag. */
    public static ItemHolder getChildViewHolderInt(View view) {
        return (ItemHolder) view.getTag();
    }

    /** Hands a holder to the recycler. */
    public void dispatchViewRecycled(ItemHolder holder) {
        recycler.recycleHolder(holder);
    }

    /** Layout requests wait until the matching stopInterceptRequestLayout. */
    public void startInterceptRequestLayout() {
        interceptDepth++;
    }

    /** At the outermost call, lays out if asked and a request waited. */
    public void stopInterceptRequestLayout(boolean performLayout) {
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
