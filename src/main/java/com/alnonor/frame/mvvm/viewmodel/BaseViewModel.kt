package com.alnonor.frame.mvvm.viewmodel

import android.arch.lifecycle.ViewModel

/**
 * The framework's ViewModel. Screens call clear() when they are destroyed; it runs onCleared(),
 * the hook subclasses override to let go of what they hold.
 */
abstract class BaseViewModel : ViewModel() {

    fun clear() {
        // A ViewModelStore may also call onCleared, so overrides should tolerate running twice.
        onCleared()
    }
}
