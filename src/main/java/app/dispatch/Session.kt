package app.dispatch

import session.PendingState

class SessionHolder(val c: Session)

class Session(val d: PendingState, val g: EnvironmentImpl)

// The environment's state is its current position in the result list.
class EnvironmentImpl(var position: Int) {
    fun T() = position
}
