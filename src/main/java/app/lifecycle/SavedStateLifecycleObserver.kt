package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * A [LifecycleEventObserver] that sets the registry's flag when the lifecycle starts
 * and clears it when the lifecycle stops.
 */
class SavedStateLifecycleObserver(val registry: SavedStateRegistry) :
  LifecycleEventObserver {
  override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
    // Only ON_START and ON_STOP change the value; every other event, ON_DESTROY included, leaves
    // it as it was.
    if (event == Lifecycle.Event.ON_START) {
      registry.f = true
    } else if (event == Lifecycle.Event.ON_STOP) {
      registry.f = false
    }
  }
}
