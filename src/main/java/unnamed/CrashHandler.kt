package unnamed

/** Records an uncaught exception as a "crash" report, then hands it on to the previous handler. */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            ReportManager.report("crash", error)
        } catch (ignored: Throwable) {
        }
        previous?.uncaughtException(thread, error)
    }
}
