package keys

import com.google.firebase.messaging.App

object KeyProvider {
    // The subtype under which the app's token is kept.
    fun b(app: App) = app.senderId
}
