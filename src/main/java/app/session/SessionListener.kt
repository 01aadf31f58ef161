package app.session

/** A session a SessionListener is told about; callers use nothing on it. */
interface Session

/** Told when a session changes, and asked whether it holds a given session. */
interface SessionListener {
    fun onSessionChanged(session: Session?, flag: Boolean)

    fun hasSession(session: Session?): Boolean
}
