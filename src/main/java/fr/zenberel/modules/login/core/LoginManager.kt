package fr.zenberel.modules.login.core

import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.login.core.model.Profile

class LoginManager {

    companion object {

        const val KEY_PROFILE = "KEY_PROFILE"
    }

    /**
     * The logged-in user's stored profile, or null when nobody is logged in.
     */
    fun loadProfile(): Profile? {
        return Hawk.get(KEY_PROFILE)
    }
}
