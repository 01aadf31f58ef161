/*
 * Exposes SecurityManager's protected call-stack class array through a public method.
 */
package app.logging;

public final class CallerResolver extends SecurityManager {
    public final Class[] getClassContext() {
        return super.getClassContext();
    }
}
