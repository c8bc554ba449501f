/*
 * An activity that shows a floating action menu whose menu button starts hidden and is animated in
 * after a short delay. One shared listener handles the three action buttons: fab2 and fab3 switch
 * fab2's visibility, and fab1 is disabled. Tapping the menu button opens or closes the menu, with
 * a toast of its label when it was open.
 */
package com.example.ehsanullah.backgroundvideorecorder.fragments

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.backgroundrecord.hiddencamera.videorecording.R
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu

class MenusFragment : AppCompatActivity() {

    private val mUiHandler = Handler()
    /**
     * Holds only menuRed, but every menu added before animateTheFloatingButtons runs gets its own
     * staggered reveal.
     */
    private val menus = ArrayList<FloatingActionMenu>()
    private lateinit var menuRed: FloatingActionMenu
    private lateinit var fab1: FloatingActionButton
    private lateinit var fab2: FloatingActionButton
    private lateinit var fab3: FloatingActionButton
    // fab2 hides itself, fab3 brings fab2 back
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when(v.id){
                R.id.fab2 -> {
                    fab2.visibility = View.GONE
                }
                R.id.fab3 -> {
                    fab2.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu)
        menuRed = findViewById(R.id.menu_red)
        fab1 = findViewById(R.id.fab1)
        fab2 = findViewById(R.id.fab2)
        fab3 = findViewById(R.id.fab3)

        fab1.isEnabled = false
        menuRed.setClosedOnTouchOutside(true)
        // Hidden without animation so the later showMenuButton(true) can animate it in, so this
        // must run before animateTheFloatingButtons.
        menuRed.hideMenuButton(false)
        menus.add(menuRed)

        // fab1 matches no branch in the listener, so its clicks do nothing.
        fab1.setOnClickListener(clickListener)
        fab2.setOnClickListener(clickListener)
        fab3.setOnClickListener(clickListener)

        animateTheFloatingButtons()

        menuRed.setOnMenuButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checked before toggle, so the toast appears on the tap that closes the menu.
                if (menuRed.isOpened) {
                    Toast.makeText(this@MenusFragment,
                        menuRed.menuButtonLabelText, Toast.LENGTH_SHORT).show()
                }
                menuRed.toggle(true)
            }
        })
    }
    // Shows each menu button one after another with a growing delay
    private fun animateTheFloatingButtons() {
        // The first menu appears at 400 ms, a second at 656 ms and a third at 912 ms.
        var delay = 400
        for (menu in menus) {
            mUiHandler.postDelayed(object : Runnable {
                override fun run() {
                    menu.showMenuButton(true)
                }
            }, delay.toLong())
            delay += 256
        }
    }
}
