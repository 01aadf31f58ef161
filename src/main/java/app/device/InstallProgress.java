/*
 * Immutable snapshot of an install step: a stage label, an integer percent and a message, compared
 * and hashed by value over all three fields.
 */
package app.device;

import runtime.DataClassSupport;

public final class InstallProgress {
    public final int percent;
    public final String message;
    public final String stage;

    public InstallProgress(String stage, int percent, String message) {
        this.stage = stage;
        this.percent = percent;
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InstallProgress)) {
            return false;
        }
        InstallProgress installProgress = (InstallProgress) obj;
        // stage and message are dereferenced without a null check, so both must be non-null here;
        // percent is compared as a primitive.
        return this.stage.equals(installProgress.stage) && this.percent == installProgress.percent && this.message.equals(installProgress.message);
    }

    public final int hashCode() {
        // Folds stage, percent, message with multiplier 31; e.g. stage "a" (97), percent 50 and
        // message "b" (98) give (97*31+50)*31+98 = 94865.
        return this.message.hashCode() + ((Integer.hashCode(this.percent) + (this.stage.hashCode() * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("InstallProgress(stage=");
        sb.append(this.stage);
        sb.append(", percent=");
        sb.append(this.percent);
        sb.append(", message=");
        return DataClassSupport.finishToString(sb, this.message, ")");
    }
}
