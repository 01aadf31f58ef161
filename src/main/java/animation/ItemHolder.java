package animation;

import android.view.View;

/**
 * A view holder as ItemAnimatorBase sees it. Stands in for RecyclerView.ViewHolder, whose flags,
 * shadow links and owner are package-private; the flag bits are ViewHolder's.
 */
public class ItemHolder {
    public final View itemView;
    public int flags;
    public ItemHolder shadowedHolder;
    public ItemHolder shadowingHolder;
    public RecyclerView ownerRecyclerView;
    private int notRecyclableCount;

    public ItemHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    /** FLAG_IGNORE. */
    public boolean shouldIgnore() {
        return (flags & 128) != 0;
    }

    /** FLAG_TMP_DETACHED. */
    public boolean isDetached() {
        return (flags & 256) != 0;
    }

    /** Calls nest: FLAG_NOT_RECYCLABLE (16) stays until each setRecyclable(false) is matched. */
    public void setRecyclable(boolean recyclable) {
        notRecyclableCount = Math.max(0, notRecyclableCount + (recyclable ? -1 : 1));
        if (notRecyclableCount == 0) flags &= ~16;
        else flags |= 16;
    }
}
