/*
 * Compile-time switch; when true, restoreGame seats every player as AI.
 */
package ai

object FeatureFlags {
    val isDebugEnabled: Boolean = false
}
