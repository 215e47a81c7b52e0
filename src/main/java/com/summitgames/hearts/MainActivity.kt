/*
 * Gets the App view model, fills in its context, activity and App.instance, then shows AppView.
 */
package com.summitgames.hearts

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import app.App

/**
 * The activity Android launches: creates the App and shows the app view.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same App after a rotation. onCreate runs again, so
        // activity then points at the new activity.
        val app = ViewModelProvider(this)[App::class.java]
        app.context = applicationContext
        app.activity = this
        App.instance = app
        setContent {
            AppView(app)
        }
    }
}
