/*
 * Maps a grant flag to a status string: granted gives "0", otherwise "1".
 */
package com.example.xs_flutter_lib

object PermissionCaseResult {
    @JvmStatic
    fun translate(granted: Boolean): String {
        return if (granted) "0" else "1"
    }
}
