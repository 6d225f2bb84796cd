/*
 * Starts LoginActivity under different stored states and permission grants and checks where it
 * routes. It goes to the terms without accepted terms, to RegistrarActivity without a registration
 * or confirmed key, and to MainActivity through Ingresar. A registered start must store the
 * messaging token, subscribe to the topic and send the token to the server. CondicionesActivity
 * must record S or N.
 */
package com.alrenex.sistargempresas

import android.Manifest
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.phone.ShadowFirebaseMessaging

/** Start and routing (LoginActivity), and the terms (CondicionesActivity). */
class StartTest : AppTest() {

    @Test
    fun freshInstallOpensTheTerms() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val login = start(LoginActivity::class.java)
        // A fresh install with location granted has no accepted terms, so login hands off to
        // CondicionesActivity and finishes.
        assertEquals(CondicionesActivity::class.java.name, next(login)!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun withoutLocationPermissionOnlyAsksForIt() {
        val login = start(LoginActivity::class.java)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            org.robolectric.Shadows.shadowOf(login).lastRequestedPermission.requestedPermissions.single())
        // Without location the only intent is the system permission request; the second next is
        // null, so no screen was opened, and the developer text stays empty.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(login)!!.action)
        assertNull(next(login))
        assertEquals("", login.findViewById<TextView>(R.id.tvDesarrollador).text.toString())
    }

    @Test
    fun grantingLocationInTheDialogGoesOn() {
        registered()
        val login = startThenGrantLocation(LoginActivity::class.java)
        assertEquals("Desarrollado por Carlos", login.findViewById<TextView>(R.id.tvDesarrollador).text.toString())
        login.findViewById<Button>(R.id.btnIngresar).performClick()
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
    }

    @Test
    fun termsRefusedOrNoDniRouteAway() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        store("PremierCondiciones" to "N")
        // Terms stored as N send login back to the terms; S without a registration sends it to
        // registration.
        assertEquals(CondicionesActivity::class.java.name, next(start(LoginActivity::class.java))!!.component!!.className)
        store("PremierCondiciones" to "S")
        assertEquals(RegistrarActivity::class.java.name, next(start(LoginActivity::class.java))!!.component!!.className)
    }

    @Test
    fun registeredUserGetsTokenTopicAndMenu() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fix given here is the latitude login holds once Ingresar has been pressed.
        gpsFix(-34.6, -58.4)
        registered()
        val login = start(LoginActivity::class.java)
        idle()
        assertEquals(ShadowFirebaseMessaging.token, prefs().getString("token", ""))
        assertTrue("ALRENEX_EMPRESAS" in ShadowFirebaseMessaging.topics)
        assertEquals("Desarrollado por Carlos", login.findViewById<TextView>(R.id.tvDesarrollador).text.toString())
        idleUntil { toast() == "Se registro exitosamente" }
        // Reads back the server's empresas_tokens row for the stored id and company to confirm the
        // token was sent there.
        val stored = ask("https://servicios.example/webservices/tablajsonencodeempresas.php",
            "tabla" to "empresas_tokens", "filtrocampo" to "dni", "filtrovalor" to "20111222", "empresa" to "ALRENEX")
        assertEquals(ShadowFirebaseMessaging.token, stored.getJSONObject(0).getString("Token"))

        login.findViewById<Button>(R.id.btnIngresar).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, next(login)!!.component!!.className)
        assertEquals("-34.6", login.vlatitud)
    }

    @Test
    fun ingresarWithoutConfirmedKeyGoesToRegistration() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        registered()
        store("PremierOk" to "NO")
        val login = start(LoginActivity::class.java)
        idle()
        // Discards whatever start launched, so the next read is the intent Ingresar started.
        next(login)
        login.findViewById<Button>(R.id.btnIngresar).performClick()
        assertEquals(RegistrarActivity::class.java.name, next(login)!!.component!!.className)
    }

    @Test
    fun termsPageAcceptCancelAndBack() {
        val terms = start(CondicionesActivity::class.java)
        assertEquals("https://terms.example/condiciones/clientes.php", loaded(terms.findViewById(R.id.wevViewCondiciones)))
        terms.findViewById<Button>(R.id.btnAceptarCondiciones).performClick()
        assertEquals("S", prefs().getString("PremierCondiciones", ""))
        assertEquals(LoginActivity::class.java.name, next(terms)!!.component!!.className)
        assertTrue(terms.isFinishing)

        val cancelled = start(CondicionesActivity::class.java)
        cancelled.findViewById<Button>(R.id.btnCancelarCondiciones).performClick()
        assertEquals("N", prefs().getString("PremierCondiciones", ""))
        // Cancel stores N and closes the terms without opening another screen, while back opens
        // login.
        assertNull(next(cancelled))
        assertTrue(cancelled.isFinishing)

        val back = start(CondicionesActivity::class.java)
        @Suppress("DEPRECATION") back.onBackPressed()
        assertEquals(LoginActivity::class.java.name, next(back)!!.component!!.className)
    }
}
