package animation;

/** The RecyclerView side of the child tracker and of the animator (RecyclerView's private callbacks). */
public final class RecyclerViewCallback {
    public final RecyclerView recyclerView;

    public RecyclerViewCallback(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void removeViewAt(int index) {
        recyclerView.removeViewAt(index);
    }
}
