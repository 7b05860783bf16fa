/*
 * Lazily builds one shared T per factory through the subclass's create, with double-checked
 * locking; args reach create only on the call that actually builds it.
 */
package com.qualaro.robin.kotlin.factory

abstract class InstanceFactory<T> {

    @Volatile
    private var instance: T? = null

    // Checked before the shared instance; never assigned here
    private var presetInstance: T? = null

    fun getInstance(vararg args: Any?): T {
        presetInstance?.let { return it }

        return instance ?: synchronized(this) {
            // If create throws, instance stays null, so a later call tries again.
            return instance ?: create(args).apply { instance = this }
        }
    }

    abstract fun create(args: Array<out Any?>): T
}
