/*
 * Checks mail text against Android's email pattern, matching the whole string.
 */
package fr.zenberel.modules.common.utils

import android.util.Patterns

object StringUtils {

    @JvmStatic
    fun isValidMail(mail: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches()
    }
}
