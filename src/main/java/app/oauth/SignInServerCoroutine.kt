/*
 * Runs a one-shot HTTP listener on loopback port 4794 and opens the sign-in page on the main
 * dispatcher. It then polls accept() until a request to /signin/callback yields an account, or
 * until the handler's cancel flag is set, the coroutine is cancelled, or five minutes pass. Each
 * request is parsed with readRequest, and resolveAccount turns its path and body into the result.
 * Every request gets an HTML answer through writeResponse. While listening, the socket is stored
 * in handler.serverSocket. It is cleared and closed on both the success and the failure path.
 */
package app.oauth

import app.device.SamsungAuth
import app.oauth.OAuthCallbackServer.readRequest
import app.oauth.OAuthCallbackServer.resolveAccount
import app.oauth.OAuthCallbackServer.writeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.net.SocketTimeoutException

private suspend fun CoroutineScope.signInServer(handler: OAuthCallbackServer): SamsungAuth {
    // The cancel flag is cleared first, and the loop throws once it is set.
    handler.cancelled = false
    val serverSocket = ServerSocket(
        4794,
        8,
        InetAddress.getByName("127.0.0.1")
    )
    handler.serverSocket = serverSocket
    // The one-second accept timeout makes the loop come back about once a second to check for
    // cancellation, the flag and the deadline.
    serverSocket.soTimeout = 1000

    val result = try {
        withContext(Dispatchers.Main) {
            openSignInPage(handler)
        }

        // 300000 ms is a five-minute window, counted from after the sign-in page has been opened.
        val deadline = System.currentTimeMillis() + 300000
        var signedIn: SamsungAuth? = null

        while (System.currentTimeMillis() < deadline) {
            ensureActive()

            if (handler.cancelled) {
                throw IllegalStateException("Вход в Samsung Account отменён.")
            }

            val socket = try {
                serverSocket.accept()
            } catch (_: SocketTimeoutException) {
                continue
            } catch (e: SocketException) {
                // A cancel closes the socket; the flag check above then ends the wait.
                if (handler.cancelled) continue else throw e
            }

            // use closes each connection. A null result goes to continue and keeps waiting, while
            // an account falls through to break.
            signedIn = socket.use {
                val request = readRequest(handler, it)

                // The query string is stripped first, so a path like /signin/callback?code=x still
                // matches. Any other path gets a 404 and the wait goes on.
                if (!request.path.substringBefore('?').equals("/signin/callback")) {
                    writeResponse(handler, it, 404, "Не найдено", "Некорректный адрес Samsung OAuth.")
                    return@use null
                }

                val auth = resolveAccount(handler, request.path, request.body)

                // A GET with no account data gets a 200 progress page, and any other method gets a
                // 400. Either way the listener keeps waiting.
                if (auth == null) {
                    if (request.method.equals("GET")) {
                        writeResponse(
                            handler,
                            it,
                            200,
                            "Вход выполняется",
                            "Вернитесь в OblaLor Installer после завершения входа.",
                        )
                    } else {
                        writeResponse(
                            handler,
                            it,
                            400,
                            "Не удалось завершить вход",
                            "Samsung Account не вернул данные для сертификата.",
                        )
                    }
                    return@use null
                }

                writeResponse(
                    handler,
                    it,
                    200,
                    "Вход выполнен",
                    "Можно закрыть эту вкладку и вернуться в OblaLor Installer.",
                )

                auth
            } ?: continue

            break
        }

        signedIn ?: throw IllegalStateException("Время входа в Samsung Account истекло.")
    } catch (e: Throwable) {
        handler.serverSocket = null
        runCatching {
            serverSocket.close()
        }
        throw e
    }

    handler.serverSocket = null
    serverSocket.close()
    return result
}

/** Opens the Samsung Account sign-in page and waits for its callback; [OAuthCallbackServer.cancelled] cancels. */
suspend fun OAuthCallbackServer.awaitSignIn(): SamsungAuth = coroutineScope { signInServer(this@awaitSignIn) }

fun openSignInPage(handler: OAuthCallbackServer) {
    SamsungSignInLauncher(handler, null).invokeSuspend(Unit)
}
