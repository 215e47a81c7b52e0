/*
 * Keeps the form state, as Compose state objects, for a screen that links a player account to an
 * e-mail and password. The mode decides which branch the screen shows. It starts as Update when
 * the session user has an e-mail, and as Default otherwise. Each of link, retrieve, override and
 * update checks the input and blocks a second request while one runs. It then sends the password
 * through PasswordHasher.hash in a LinkRequest carrying its own tag. Finally it sets status and
 * mode from the player-or-error pair the repository returns.
 */
package ui.home.link

import android.util.Patterns
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.summitgames.common.network.model.LinkRequest
import kotlinx.coroutines.launch
import sa.PasswordHasher
import network.PlayerRepository
import app.App

class LinkViewModel : ViewModel() {

    enum class Mode {
        Default, Update, Choice, Result
    }
    /**
     * Assigned by resetState, which init calls, so it holds a value before any public method can
     * read it.
     */
    lateinit var mode: MutableState<Mode>

    enum class LinkStatus {
        SUCCESS, BAD_CREDENTIALS
    }

    /**
     * Plain field, not Compose state, so the UI does not observe it. It is set before each launch
     * and cleared at the end of that coroutine.
     */
    private var inProgress = false

    private val _email: MutableState<String> = mutableStateOf("")
    val email: MutableState<String> = _email

    private val _password: MutableState<String> = mutableStateOf("")
    val password: MutableState<String> = _password

    private val _status: MutableState<LinkStatus?> = mutableStateOf(null)
    val status: MutableState<LinkStatus?> = _status

    private val _loading = mutableStateOf(false)
    val loading: MutableState<Boolean> = _loading

    init {
        resetState()
    }

    // With no player or no e-mail the mode is Default.
    private fun resetState() {
        App.session.current().user.value?.email.orEmpty().let { email ->
            mode = when {
                email.isNotEmpty() && email != "null" -> mutableStateOf(Mode.Update)
                else -> mutableStateOf(Mode.Default)
            }
        }
        email.value = ""
        password.value = ""
    }

    private fun isValidEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
    private fun stripWhitespace(email: String) = email.replace("\\s".toRegex(), "")

    fun signOut() {
        this.resetState()
        // resetState runs before logout, so the mode is computed from the user still in the
        // session.
        App.session.current().logout()
    }

    fun deleteAccount() {
        viewModelScope.launch {
            // Only calls the repository. No status or mode is changed here.
            PlayerRepository.getInstance().deleteAccount()
        }
    }

    fun link() {
        val email = stripWhitespace(this.email.value)
        // Invalid input or a busy request returns silently, leaving status and mode untouched.
        if (inProgress || email.isEmpty() || !isValidEmail(email) || password.value.isEmpty()) return

        inProgress = true
        viewModelScope.launch {
            // The third argument is null for a plain link, whereas the other methods pass
            // "retrieve", "override" or "update".
            val result = PlayerRepository.getInstance().linkAccount(LinkRequest(email, PasswordHasher.hash(password.value), null))
            val player = result.first
            val error = result.second

            // A returned player wins over any error. If both are null, nothing changes except the
            // in-progress flag.
            when {
                player != null -> {
                    _status.value = LinkStatus.SUCCESS
                    mode.value = Mode.Result
                }
                error?.value != null -> {
                    // Internal code 23 shows BAD_CREDENTIALS. Code 21 moves to Choice without
                    // setting a status, and any other code changes nothing.
                    if (error.value.internalCode == 23) {
                        _status.value = LinkStatus.BAD_CREDENTIALS
                        mode.value = Mode.Result
                    } else if (error.value.internalCode == 21) {
                        mode.value = Mode.Choice
                    }
                }
            }

            inProgress = false
        }
    }

    fun retrieve() {
        val email = stripWhitespace(this.email.value)
        if (inProgress || email.isEmpty() || !isValidEmail(email) || password.value.isEmpty()) return

        inProgress = true
        viewModelScope.launch {
            val result = PlayerRepository.getInstance().linkAccount(LinkRequest(email, PasswordHasher.hash(password.value), "retrieve"))
            val player = result.first
            val error = result.second

            when {
                player != null -> {
                    _status.value = LinkStatus.SUCCESS
                    mode.value = Mode.Result
                }
                // Unlike link, any non-null error here is shown as BAD_CREDENTIALS, whatever its
                // code.
                error != null -> {
                    _status.value = LinkStatus.BAD_CREDENTIALS
                    mode.value = Mode.Result
                }
            }

            inProgress = false
        }
    }

    fun override() {
        val email = stripWhitespace(this.email.value)
        if (inProgress || email.isEmpty() || !isValidEmail(email) || password.value.isEmpty()) return

        inProgress = true
        viewModelScope.launch {
            val result = PlayerRepository.getInstance().linkAccount(LinkRequest(email, PasswordHasher.hash(password.value), "override"))
            val player = result.first
            val error = result.second

            when {
                player != null -> {
                    _status.value = LinkStatus.SUCCESS
                    mode.value = Mode.Result
                }
                error != null -> {
                    _status.value = LinkStatus.BAD_CREDENTIALS
                    mode.value = Mode.Result
                }
            }

            inProgress = false
        }
    }

    /**
     * Same flow as retrieve, sent with the "update" tag.
     */
    fun update() {
        val email = stripWhitespace(this.email.value)
        if (inProgress || email.isEmpty() || !isValidEmail(email) || password.value.isEmpty()) return

        inProgress = true
        viewModelScope.launch {
            val result = PlayerRepository.getInstance().linkAccount(LinkRequest(email, PasswordHasher.hash(password.value), "update"))
            val player = result.first
            val error = result.second

            when {
                player != null -> {
                    _status.value = LinkStatus.SUCCESS
                    mode.value = Mode.Result
                }
                error != null -> {
                    _status.value = LinkStatus.BAD_CREDENTIALS
                    mode.value = Mode.Result
                }
            }

            inProgress = false
        }
    }

}
