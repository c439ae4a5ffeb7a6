package com.example.host

import android.app.Application
import com.syvinor.shake.Shake

/**
 * The example host app: it starts the SDK with its key, as any app does. The backend the SDK talks to
 * is set by the JVM properties shake.api.url and shake.chat.url (the runner points them at the stand-in).
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // ExampleRun waits for this same key among the apps StandIn received.
        Shake.start(this, "example-api-key")
    }
}
