package common.privacy.data.local.prefs

import common.core.util.tools.SpHelper

/** Whether the user agreed to the privacy terms, kept in the settings store. */
object PrivacyManager {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = SpHelper.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) = SpHelper.put(KEY, agreed)
}
