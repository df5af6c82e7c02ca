package app.action

/**
 * A [Runnable] implementation that delegates to a lambda action.
 */
class ActionRunnable(val action: () -> Unit) : Runnable {
    /**
     * Runs the lambda on the calling thread; anything it throws reaches the caller of run.
     */
    override fun run() = action()
}
