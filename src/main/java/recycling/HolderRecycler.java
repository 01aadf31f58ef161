package recycling;

import java.util.ArrayList;
import java.util.List;

import animation.ItemHolder;

/**
 * Scrap and recycled holders. Stands in for RecyclerView.Recycler, whose unscrapView and
 * recycleViewHolderInternal are package-private and take real ViewHolders.
 */
public final class HolderRecycler {
    public final List<ItemHolder> scrap = new ArrayList<>();
    public final List<ItemHolder> recycled = new ArrayList<>();

    public void detachScrap(ItemHolder holder) {
        scrap.remove(holder);
    }

    public void recycleHolder(ItemHolder holder) {
        recycled.add(holder);
    }
}
