/*
 * Stores and reads simple values in the app's default SharedPreferences through one shared
 * instance. Writes go through apply(), so they are queued asynchronously, and blank keys are
 * skipped. Reads fetch the whole preference map and cast the entry to the type the caller asks
 * for.
 */
package com.alnonor.frame.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PreferenceHelper private constructor() {

    companion object {
        @Volatile private var instance: PreferenceHelper? = null

        @Synchronized
        fun getInstance(): PreferenceHelper {
            // Creates the instance lazily; @Synchronized on getInstance stops two threads from
            // creating separate instances.
            PreferenceHelper.instance = PreferenceHelper.instance ?: PreferenceHelper()
            return PreferenceHelper.instance!!
        }
    }

    fun getPreferences(context: Context): SharedPreferences? =
            PreferenceManager.getDefaultSharedPreferences(context)

    fun removePreference(context: Context, key: String) {
        if (key.isBlank()) {
            return
        }
        val preferences = getPreferences(context) ?: return
        preferences.edit().remove(key).apply()
    }

    // Only Int, Float, Long, Boolean and String values are stored; anything else is ignored
    fun putPreference(context: Context, key: String, value: Any) {
        if (key.isBlank()) {
            return
        }
        val preferences = getPreferences(context) ?: return
        // Every branch starts its own edit(), and an unsupported type returns before any editor is
        // applied, so nothing is written.
        val editor: SharedPreferences.Editor = when (value) {
            is Int -> preferences.edit().putInt(key, value)
            is Float -> preferences.edit().putFloat(key, value)
            is Long -> preferences.edit().putLong(key, value)
            is Boolean -> preferences.edit().putBoolean(key, value)
            is String -> preferences.edit().putString(key, value)
            else -> return
        }
        editor.apply()
    }

    /**
     * The value stored under key, or defaultValue when there is none; T must be the type it was
     * put with.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getPreference(context: Context, key: String, defaultValue: T? = null): T? =
            getPreferences(context)?.all?.get(key) as T? ?: defaultValue

}
