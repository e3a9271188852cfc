package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.web.WebContentFragment

/**
 * The fan journey's web page (a web content page), with a footer button under it that asks for
 * fine location while the journey cannot follow the fan.
 */
class FanJourneyWebFragment : WebContentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflate(inflater, R.layout.fan_journey_web, container)
        view.findViewById<FrameLayout>(R.id.web_content).addView(super.onCreateView(inflater, container, savedInstanceState))
        val button = view.findViewById<Button>(R.id.web_view_button)
        button.setText(R.string.fan_journey_location)
        button.setOnClickListener(FanJourneyLocationFooterClickListener(button, this))
        if (ContextCompat.checkSelfPermission(inflater.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            button.visibility = View.GONE
        }
        return view
    }
}
