/*
 * Coroutine body that opens the Samsung Account sign-in page in a browser, passing a local
 * callback address as redirect_uri. create builds a fresh instance bound to the same server, and
 * invoke runs it straight through. invokeSuspend has no suspension point: it either starts the
 * activity and returns Unit or throws.
 */
package app.oauth;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import functions.Function2;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import results.ResultKt;

import runtime.Checks;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SamsungSignInLauncher extends SuspendLambda implements Function2 {
    public final OAuthCallbackServer server;

    public SamsungSignInLauncher(OAuthCallbackServer oAuthCallbackServer, Continuation completion) {
        super(2, completion);
        this.server = oAuthCallbackServer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((SamsungSignInLauncher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        // The coroutine's own result is discarded and Unit is always returned, while any exception
        // from invokeSuspend propagates to the caller.
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new SamsungSignInLauncher(this.server, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before any work starts.
        ResultKt.throwOnFailure(result);
        try {
            // The redirect URI is percent-encoded so its : and / characters travel as one query
            // value.
            String encodedRedirectUri = URLEncoder.encode("http://localhost:4794/signin/callback", StandardCharsets.UTF_8.name());
            String signInUrl = "https://account.samsung.com/mobile/account/check.do?serviceID=YOUR_SERVICE_ID&actionID=StartOAuth2&accessToken=Y&redirect_uri=" + encodedRedirectUri;
            // FLAG_ACTIVITY_NEW_TASK is needed because the Context may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(signInUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Checks.checkExpression("addFlags(...)", intent);
            try {
                this.server.context.startActivity(intent);
                return Unit.INSTANCE;
            } catch (ActivityNotFoundException e) {
                // A device with no browser gets an IllegalStateException whose message can be
                // shown to the user.
                throw new IllegalStateException("На устройстве не найден браузер для входа в Samsung Account.");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return type lets callers write throw rethrow(...), so the
        // compiler sees the branch end there.
        throw (T) thrown;
    }
}
