package leaderboard

import androidx.lifecycle.ViewModel

/**
 * The leaderboard's view model.
 */
class LeaderboardViewModel : ViewModel()
