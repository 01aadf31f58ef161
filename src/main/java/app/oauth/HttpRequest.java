/*
 * Immutable value holding the method, path and body of one incoming HTTP request, with equality
 * over all three fields. readRequest builds it with an upper-cased method.
 */
package app.oauth;

import runtime.Checks;
import runtime.DataClassSupport;

public final class HttpRequest {
    public final String method;
    public final String path;
    public final String body;

    public HttpRequest(String method, String path, String body) {
        // Only path is null-checked here; method and body are stored exactly as given.
        Checks.checkParameter("path", path);
        this.method = method;
        this.path = path;
        this.body = body;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HttpRequest)) {
            return false;
        }
        HttpRequest otherRequest = (HttpRequest) other;
        if (!Checks.areEqual(this.method, otherRequest.method)) {
            return false;
        }
        return Checks.areEqual(this.path, otherRequest.path) && Checks.areEqual(this.body, otherRequest.body);
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on body and method directly, so both must be non-null when the request is
        // hashed.
        return this.body.hashCode() + DataClassSupport.hashStep(this.path, this.method.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HttpRequest(method=");
        sb.append(this.method);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", body=");
        return DataClassSupport.finishToString(sb, this.body, ")");
    }
}
