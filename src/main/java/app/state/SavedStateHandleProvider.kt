package app.state

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.savedstate.SavedStateRegistry

/**
 * Saves the state of a [SavedStateHandle] into a [Bundle], including the state of the
 * providers registered on the handle.
 */
class SavedStateHandleProvider(val handle: SavedStateHandle) :
  SavedStateRegistry.SavedStateProvider {
  /**
   * Stores each registered provider's state in the handle, then writes the handle's keys
   * and values as two parallel lists.
   *
   * @return Bundle.
   */
  override fun saveState(): Bundle {
    // toMap() copies the entries, so the loop iterates the copy while handle[key] writes. A value
    // that is not a SavedStateProvider throws ClassCastException.
    handle.b.toMap().forEach { (key, value) ->
      handle[key] = (value as SavedStateRegistry.SavedStateProvider).saveState()
    }

    val keySet = handle.a.keys
    val keys = ArrayList<String>(keySet.size)
    val values = ArrayList<Any?>(keys.size)
    for (key in keySet) {
      keys.add(key)
      // A null value is still added, so index i of values always matches index i of keys.
      values.add(handle.a[key])
    }
    return bundleOf("keys" to keys, "values" to values)
  }
}
