package fr.zenberel.modules.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * A module screen shown in the host activity, whose top bar and back stack it uses.
 */
abstract class AbstractModuleFragment : Fragment() {

    val topBarConfig = TopBarConfig()

    fun inflateViewWithTheme(inflater: LayoutInflater, container: ViewGroup?, layoutRes: Int): View {
        return inflater.inflate(layoutRes, container, false)
    }

    fun requestNavigationBarsUpdate() {
        activity?.title = topBarConfig.title
    }

    fun enableResizeOnInput() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Returns true when the back press is consumed; false lets the host go back as usual.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    fun removeFragment(count: Int) {
        repeat(count) { requireFragmentManager().popBackStack() }
    }

    class TopBarConfig {
        var title: String? = null
    }
}
