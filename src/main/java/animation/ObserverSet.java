/*
 * Observable whose hasObservers reports whether any observer is registered.
 */
package animation;

import android.database.Observable;

public final class ObserverSet extends Observable {
    public final boolean hasObservers() {
        return !mObservers.isEmpty();
    }
}
