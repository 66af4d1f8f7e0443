/*
 * A user's names and email, which LoginManager reads back from Hawk.
 */
package fr.zenberel.modules.login.core.model

data class Profile(val firstname: String, val lastname: String, val email: String)
