/*
 * Shows a message in an alert whose OK button only dismisses it; a null context shows nothing.
 */
package fr.zenberel.modules.common.utils

import android.app.AlertDialog
import android.content.Context

object DialogUtils {

    @JvmStatic
    fun showErrorDialog(context: Context?, message: String) {
        context ?: return
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
