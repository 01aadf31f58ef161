/*
 * Immutable holder for an access token, user id and email, each rejected if null at construction;
 * equality, hashing and the text form cover the three fields in that order.
 */
package app.device;

import runtime.Checks;
import runtime.DataClassSupport;

public final class SamsungAuth {
    public final String accessToken;
    public final String email;
    public final String userId;

    /**
     * Parameter order is accessToken, userId, email, unlike the field declaration order, so
     * positional callers must follow this signature.
     */
    public SamsungAuth(String accessToken, String userId, String email) {
        Checks.checkNotNull("accessToken", accessToken);
        Checks.checkNotNull("userId", userId);
        Checks.checkNotNull("email", email);
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SamsungAuth)) {
            return false;
        }
        SamsungAuth samsungAuth = (SamsungAuth) obj;
        return Checks.equal(this.accessToken, samsungAuth.accessToken) && Checks.equal(this.userId, samsungAuth.userId) && Checks.equal(this.email, samsungAuth.email);
    }

    public final int hashCode() {
        // The constructor's null checks let email and accessToken be dereferenced directly;
        // accessToken*31 seeds the chain and email is added last, unmultiplied.
        return this.email.hashCode() + DataClassSupport.hashStep(this.userId, this.accessToken.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("SamsungAuth(accessToken=");
        sb.append(this.accessToken);
        sb.append(", userId=");
        sb.append(this.userId);
        sb.append(", email=");
        return DataClassSupport.finishToString(sb, this.email, ")");
    }
}
