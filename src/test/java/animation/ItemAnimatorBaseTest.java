package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAnimatorBaseTest {
    private static final class Animator extends ItemAnimatorBase {
        public boolean animateChange(ItemHolder o, ItemHolder n, RecyclerView.ItemAnimator.ItemHolderInfo p, RecyclerView.ItemAnimator.ItemHolderInfo q) { return false; }
        public void animateRemove(ItemHolder holder) { }
        public boolean isRunning() { return false; }
        public void runPendingAnimations() { }
    }

    @Test
    public void endAnimationRemovesOnlyHiddenViews() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        View shown = new View(context), hidden = new View(context), after = new View(context);
        rv.addView(shown);
        rv.addView(hidden);
        rv.addView(after);
        rv.childHelper.hiddenBits.set(1);
        rv.childHelper.hiddenBits.set(2);
        rv.childHelper.hiddenViews.add(hidden);
        ItemHolder hiddenHolder = new ItemHolder(hidden), shownHolder = new ItemHolder(shown);
        hiddenHolder.setRecyclable(false);
        shownHolder.shadowingHolder = hiddenHolder;
        Animator animator = new Animator();
        animator.host = new RecyclerViewCallback(rv);

        animator.endAnimation(hiddenHolder);
        assertEquals(2, rv.getChildCount());
        assertSame(after, rv.getChildAt(1));
        assertTrue(rv.childHelper.hiddenViews.isEmpty());
        assertTrue(rv.childHelper.hiddenBits.isSet(1)); // after's bit moved down with it
        assertFalse(rv.childHelper.hiddenBits.isSet(2));
        assertEquals(0, hiddenHolder.flags & 16);
        assertEquals(1, rv.recycler.recycled.size());

        animator.endAnimation(shownHolder);
        assertEquals(2, rv.getChildCount());
        assertEquals(1, rv.recycler.recycled.size());
        assertNull(shownHolder.shadowingHolder);
    }

    @Test
    public void observerSetReportsObservers() {
        ObserverSet set = new ObserverSet();
        assertFalse(set.hasObservers());
        set.registerObserver(new Object());
        assertTrue(set.hasObservers());
    }
}
