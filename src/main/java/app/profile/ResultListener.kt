package app.profile

import java.io.Serializable

/** ProfileInstaller.DiagnosticsCallback as SecurityProvider implements it: a result code with its data, and the one diagnostic. */
interface ResultListener {
    fun onProfileResult(code: Int, serializable: Serializable?)

    fun logDiagnostic()
}
