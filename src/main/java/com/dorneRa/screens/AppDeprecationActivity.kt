/*
 * Shows the update-required screen in one of two modes, chosen by
 * RemoteConfigManager.isShowCloseButton. The dismissible mode has a close button and soft text.
 * The blocking mode hides the close button, shows hard text, dims the logo, adjusts the image
 * padding and ignores back presses. In both modes, the download button opens the companion app's
 * store listing.
 */
package com.dorneRa.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.dorneRa.R
import com.dorneRa.remoteconfig.RemoteConfigManager
import kotlin.math.roundToInt

class AppDeprecationActivity : AppCompatActivity() {

    companion object {
        private const val DS_URL = "https://play.google.com/store/apps/details?id=com.example.companion"
        private const val DS_MARKET_URL = "market://details?id=com.example.companion"
        private const val DS_APP_ID = "com.example.companion"
        private const val ALPHA_IMAGE_HARD = 0.4f
        private const val ALPHA_IMAGE_SOFT = 1f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_deprecation)
        findViewById<View>(R.id.buttonDownload)?.let { btn ->
            btn.setOnClickListener { downloadDriveSmarter() }
        }
        val showClose = RemoteConfigManager.isShowCloseButton()
        findViewById<View>(R.id.buttonClose)?.let {btn ->
            btn.visibility = if (showClose) View.VISIBLE else View.GONE
            // Finishing only dismisses this screen; the time throttle in RemoteConfigManager
            // decides when it appears again.
            btn.setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tvDeprecationText).setText(
            if (showClose) R.string.deprecation_text_soft else R.string.deprecation_text_hard)
        // In blocking mode the logo is drawn at 0.4 opacity; in soft mode it is fully opaque.
        findViewById<View>(R.id.ivAppLogo).alpha = if (showClose) ALPHA_IMAGE_SOFT else ALPHA_IMAGE_HARD
        // Need to set internal images padding differently if we are not showing close button
        if (!showClose) {
            val scale = resources.displayMetrics.density
            // Converts dp to pixels, so at density 2.0 this gives 100 px of top padding and 72 px
            // of bottom padding.
            val emptyPadding = (50 * scale).roundToInt()
            val bottomPadding = (36 * scale).roundToInt()
            findViewById<View>(R.id.layoutImages)?.setPadding(0, emptyPadding, 0, bottomPadding)
        }
        // disable back button when close button hidden
        if (!showClose) {
            // An enabled callback consumes every back press, so in blocking mode back cannot close
            // the screen.
            onBackPressedDispatcher.addCallback(
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Do nothing - this prevents the back button from working completely
                    }
                }
            )
        }
    }

    /**
     * Tries the store app's market link first, then falls back to the web listing when no app
     * handles that scheme.
     */
    private fun downloadDriveSmarter() {
        try {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(DS_MARKET_URL))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse(DS_URL))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }
}
