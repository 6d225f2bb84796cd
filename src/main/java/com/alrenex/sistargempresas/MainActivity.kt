/*
 * Hosts the main screen after login: it inflates the layout through view binding, uses the bound
 * toolbar as the action bar, and links both the toolbar and the drawer's NavigationView to one
 * NavController. The five listed destinations count as top level, so they show the drawer button
 * instead of Up. The options menu either ends the app or opens registration.
 */
package com.alrenex.sistargempresas

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView
import com.alrenex.sistargempresas.databinding.ActivityMainBinding

import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.appBarMain.toolbar)

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.

        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.otrasOpcionesFragment, R.id.inicioFragment, R.id.nav_gallery, R.id.nav_slideshow
            ), drawerLayout
        ) {
            // Fallback for Up when the NavController cannot handle it; returning false means
            // nothing more happens.
            false
        }
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // At a top-level destination navigateUp opens the drawer; elsewhere it pops the back
        // stack. The activity default is used only when both fail.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                Toast.makeText(baseContext, "Salir de la App", Toast.LENGTH_SHORT).show()
                // finishAffinity closes every activity in the task, and exitProcess then ends the
                // process, so code after it never runs.
                finishAffinity()
                exitProcess(0)
            }
            R.id.action_registrar -> {
                Toast.makeText(baseContext, "Registración en la App", Toast.LENGTH_SHORT).show()
                // Registration opens on top of this activity with no flags, so Back returns here.
                startActivity(Intent(this,RegistrarActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
