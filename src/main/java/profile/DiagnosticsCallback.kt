package profile

import java.io.Serializable

/** ProfileInstaller.DiagnosticsCallback as MultiModeHandler implements it: a result code with its data, and the one diagnostic. */
interface DiagnosticsCallback {
    fun onResultReceived(code: Int, data: Serializable?)

    fun onDiagnosticReceived()
}
