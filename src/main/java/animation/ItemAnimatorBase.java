/*
 * Provides the shared base for item animators. Subclasses implement the four abstract hooks, and
 * endAnimation does the common teardown once an item's animation finishes. That teardown resets
 * the holder, takes its view out of the parent's hidden children and hands it to the recycler. The
 * host callback links the animator to its RecyclerView, and while it is null endAnimation does
 * nothing. The durations and the pending-additions list are declared here but not read in this
 * class.
 */
package animation;

import android.view.View;

import java.util.ArrayList;

public abstract class ItemAnimatorBase {
    public RecyclerViewCallback host;
    public long addDuration;
    public long removeDuration;
    public long moveDuration;
    public long changeDuration;
    public ArrayList mPendingAdditions;

    /**
     * Ignored holders are skipped. Otherwise, when bit value 4 of flags is clear and the holder
     * has an owner, the holder is forwarded to that RecyclerView's dispatchViewRecycled.
     */
    public static void dispatchRecycledIfUnused(ItemHolder vh) {
        if (vh.shouldIgnore()) {
            return;
        }
        if ((vh.flags & 4) == 0) {
            RecyclerView rv = vh.ownerRecyclerView;
            if (rv != null) {
                rv.dispatchViewRecycled(vh);
            }
        }
    }

    public abstract boolean animateChange(ItemHolder oldHolder, ItemHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

    public abstract void animateRemove(ItemHolder holder);

    public abstract boolean isRunning();

    public abstract void runPendingAnimations();

    public final void endAnimation(ItemHolder item) {
        RecyclerViewCallback callback = this.host;
        if (callback != null) {
            View view = item.itemView;
            item.setRecyclable(true);
            // A holder that shadows another but is not itself shadowed drops its link, and the
            // shadowing link is cleared in every case.
            if (item.shadowedHolder != null && item.shadowingHolder == null) {
                item.shadowedHolder = null;
            }
            item.shadowingHolder = null;
            // With bit value 16 set in flags, teardown stops once the holder is reset, and the
            // view stays where it is.
            if ((item.flags & 16) != 0) {
                return;
            }
            // Drop the view if it was only kept around as a hidden child for the animation
            RecyclerView rv = callback.recyclerView;
            // start/stopInterceptRequestLayout always run as a pair; stop receives true when nothing
            // was removed.
            rv.startInterceptRequestLayout();
            children.ChildTracker tracker = rv.childHelper;
            RecyclerViewCallback childCallback = tracker.callback;
            int indexOfChild = childCallback.recyclerView.indexOfChild(view);
            boolean removed = true;
            // There are three cases. A view not found among the children (-1) is only unhidden but
            // still counts as removed. A visible child is left in place. A hidden child has its
            // bit cleared, is unhidden and is removed from the parent.
            if (indexOfChild == -1) {
                tracker.unhideView(view);
            } else if (!tracker.hiddenBits.isSet(indexOfChild)) {
                removed = false;
            } else {
                tracker.hiddenBits.remove(indexOfChild);
                tracker.unhideView(view);
                childCallback.removeViewAt(indexOfChild);
            }
            if (removed) {
                // A removed view's holder leaves the scrap list before it is recycled.
                ItemHolder holder = RecyclerView.getChildViewHolderInt(view);
                recycling.HolderRecycler recycler = rv.recycler;
                recycler.detachScrap(holder);
                recycler.recycleHolder(holder);
            }
            rv.stopInterceptRequestLayout(!removed);
            // Only a view that stayed in the parent while its holder is marked detached goes on to
            // removeDetachedView.
            if (removed || !item.isDetached()) {
                return;
            }
            rv.removeDetachedView(view, false);
        }
    }
}
