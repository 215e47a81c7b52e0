package store

import androidx.lifecycle.ViewModel

/**
 * The store screen's view model.
 */
class StoreViewModel : ViewModel()
