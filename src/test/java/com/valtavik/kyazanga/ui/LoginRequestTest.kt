/*
 * Sends LoginRequest through a real Volley queue, with the StandIns rule applied, and checks the
 * reply for a right and a wrong password. login() blocks in StandIns.waitFor until the success
 * listener has stored the reply, so each call returns a finished JSONObject.
 */
package com.valtavik.kyazanga.ui

import com.android.volley.toolbox.Volley
import com.valtavik.kyazanga.support.StandIns
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginRequestTest {
    @get:Rule
    val standIns = StandIns()

    private fun login(password: String): JSONObject {
        var reply: JSONObject? = null
        val body = JSONObject().put("username", "agent1").put("password", password)
        Volley.newRequestQueue(RuntimeEnvironment.getApplication())
            .add(LoginRequest(body, { reply = it }, { throw AssertionError(it) }))
        // A wrong password still reaches the success listener with status ERROR, so only a
        // transport-level failure ends up in the throwing error listener.
        StandIns.waitFor { reply != null }
        return reply!!
    }

    @Test
    fun loginGivesATokenForTheRightPasswordAndAnErrorForAWrongOne() {
        val ok = login("kyazanga123")
        assertEquals("OK", ok.getString("status"))
        assertTrue(ok.getString("token").isNotEmpty())
        assertEquals("ERROR", login("wrong").getString("status"))
    }
}
