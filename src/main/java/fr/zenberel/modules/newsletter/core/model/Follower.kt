/*
 * Holds the form data sent when registering a follower. Jackson writes email and the two checkbox
 * values under the names mail, subscribed and subscribedPartnerInfo.
 */
package fr.zenberel.modules.newsletter.core.model

import com.fasterxml.jackson.annotation.JsonProperty

data class Follower(val firstname: String,
                    var lastname: String,
                    @get:JsonProperty("mail")
                    val email: String,
                    @get:JsonProperty("subscribed")
                    val checkbox1: Boolean,
                    @get:JsonProperty("subscribedPartnerInfo")
                    val checkBox2: Boolean)
