/*
 * Holds the player-panel state that Compose observes: scores, a countdown bar and a short-lived
 * reaction. startProgress resets the bar to 1.0 and, when the turn is timed, starts a Timer whose
 * ProgressTask lowers progress every 50 ms until it reaches zero. Only one timer task is kept, in
 * timerTask, and each restart or stop cancels it first. showReaction works the same way with a
 * coroutine Job, so only the newest reaction is cleared after three seconds.
 */
package hearts.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import game.AppState
import game.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

class GamePlayerViewModel : ViewModel() {

  // MutableState: triggers recomposition on assignment
  val shown: MutableState<Boolean>      = mutableStateOf(false)
  val gameScore: MutableState<Int>      = mutableStateOf(0)
  val roundScore: MutableState<Int>     = mutableStateOf(0)
  val timerRunning: MutableState<Boolean> = mutableStateOf(false)
  val progress: MutableState<Double>    = mutableStateOf(1.0)
  val reaction: MutableState<String?>   = mutableStateOf(null)

  // HeartsGame's names for the two score states
  val roundScoreData = ScoreData(roundScore)
  val gameScoreData = ScoreData(gameScore)

  // Plain field: not observed by Compose
  var startTime: Double = Clock.now()
    private set

  var timerTask: TimerTask? = null
  private var reactionJob: Job? = null

  /**
   * Does nothing while the timer setting is off. Passing running = true with timed = 0 marks the
   * timer as running and resets the bar, but starts no task, so the bar stays full.
   */
  fun startProgress(running: Boolean, timed: Int, time: Double = Clock.now()) {
    if (!AppState.instance.settings.isTimerEnabled) return
    if (running) {
      timerTask?.cancel()
      timerTask = null
      progress.value = 1.0
      startTime = time
      if (timed != 0) {
        // The second argument makes this a non-daemon thread. It ends only when the Timer is
        // cancelled, which ProgressTask.cancel does.
        val t = Timer("PROGRESS_TIMER", false)
        val task = ProgressTask(time, this, t)
        t.schedule(task, 50L, 50L)
        timerTask = task
      }
      timerRunning.value = true
    } else {
      timerTask?.cancel()
      timerTask = null
      timerRunning.value = false
    }
  }

  /** A full bar stands for the seconds a turn lasts. */
  fun getMaxProgress() = AppState.instance.deal.turnDelay()

  /**
   * The previous job is cancelled first so that its pending delay cannot clear a reaction shown
   * after it.
   */
  fun showReaction(s: String) {
    reactionJob?.cancel()
    reactionJob = null
    reaction.value = s
    reactionJob = viewModelScope.launch {
      delay(3000)
      reaction.value = null
    }
  }

  /**
   * Lets callers set a score through setValue without holding the MutableState.
   */
  class ScoreData(private val state: MutableState<Int>) {
    fun setValue(value: Int) {
      state.value = value
    }
  }

  class ProgressTask(
    private val startValue: Double,
    private val owner: GamePlayerViewModel,
    private val timer: Timer
  ) : TimerTask() {
    // Cancelling the task ends its timer's thread too.
    override fun cancel() = super.cancel().also { timer.cancel() }

    /**
     * The step grows with the time elapsed since startValue. On the first tick, when now equals
     * the start, the step is 0.0025, so a full bar needs at most 400 ticks, about 20 seconds. With
     * start = 100 and now = 200, the step is 0.0025 + 100 × 0.0025 / 200 = 0.00375.
     */
    override fun run() {
      // progress = max(progress - decrementStep, 0)
      val decrementStep = 0.0025f + (Clock.now() - startValue) * 0.0025f / Clock.now()
      owner.progress.value = max(owner.progress.value - decrementStep, 0.0)
      // At zero the owner's current task is cancelled, which also stops this timer's thread, and
      // the owner's field is cleared.
      if (owner.progress.value <= 0.0) {
        owner.timerTask?.cancel()
        owner.timerTask = null
      }
    }
  }
}
