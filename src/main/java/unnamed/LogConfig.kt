package unnamed

/** Logging settings: at LEVEL 4 (the default) reports leave out request and response bodies. */
object LogConfig {
    @JvmField
    var LEVEL = 4
}
