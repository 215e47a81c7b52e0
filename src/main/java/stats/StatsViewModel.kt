package stats

import androidx.lifecycle.ViewModel

/**
 * The statistics screen's view model.
 */
class StatsViewModel : ViewModel()
