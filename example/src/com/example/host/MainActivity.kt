package com.example.host

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.syvinor.shake.Shake
import com.syvinor.shake.ShakeScreen

/** The host's one screen: a button that opens the SDK's home screen. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = "Report a bug"
            // No activity is passed; ExampleRun checks that the click starts ShakeActivity.
            setOnClickListener { Shake.show(ShakeScreen.HOME) }
        })
    }
}
