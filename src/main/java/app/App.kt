/*
 * Holds the app-wide Compose state that screens read through App.instance: the context and
 * activity MainActivity sets, the accent colour, the signed-in player, the overlay flags AppView
 * watches, and the navigation controller AppView hands over. The lateinit fields throw if they are
 * read before MainActivity's onCreate sets them. navigate and back do nothing while navController
 * is still null.
 */
package app

import android.content.Context
import android.content.res.Resources
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import com.summitgames.common.network.model.Player

/**
 * The app's view model: context, resources, accent colour, overlays, current player and session.
 */
class App : ViewModel() {
    /** The application context; set by MainActivity. */
    lateinit var context: Context
    fun context(): Context = context
    /**
     * This and resources both read context, so they throw until MainActivity sets it.
     */
    fun getResources(): Resources = context.resources
    val resources: Resources @JvmName("resources") get() = context.resources

    /** The running activity; set by MainActivity on each start. */
    lateinit var activity: ComponentActivity
    fun activity(): ComponentActivity = activity

    /**
     * AnimatedCard uses this as the colour of every face-down card. Because it is state, a change
     * redraws those cards.
     */
    val accentColor = mutableStateOf(Color(0xFF2E7D32))

    /** The signed-in player, null until the server stand-in gives one. */
    val currentUser: MutableState<Player?> = mutableStateOf(null)
    val user get() = currentUser
    fun currentPlayer() = currentUser
    fun current() = this
    /**
     * Clearing the state redraws everything that reads currentUser or its aliases.
     */
    fun logout() { currentUser.value = null }

    /** Navigation between the destinations of AppView; set by AppView. */
    var navController: NavHostController? = null
    /** Shows route, popping it and what lies above it: a game left for the menu ends with its screen. */
    fun navigate(route: String) { navController?.navigate(route) { popUpTo(route) { inclusive = true } } }
    /**
     * Pops one destination: with a back stack of start, menu and game, it returns to menu.
     */
    fun back() { navController?.popBackStack() }

    // Overlays drawn above the destinations
    val showLoading = mutableStateOf(false)
    val showSettings = mutableStateOf(false)
    val showLeaderboard = mutableStateOf(false)
    val showStore = mutableStateOf(false)
    /** The store message, shown while showMessage is true. */
    val overlayMessage: MutableState<String?> = mutableStateOf(null)
    val showMessage = mutableStateOf(false)
    val showAdBackground = mutableStateOf(false)
    val adBackgroundEnabled = mutableStateOf(false)

    companion object {
        /** The one App, created by MainActivity. */
        lateinit var instance: App
        // Like instance itself, these throw until MainActivity has set it.
        fun instance() = instance
        fun get() = instance
        /** App.session.current() is the app holding the signed-in user. */
        val session get() = instance
    }
}
