/*
 * Hosts GrowaveRewardsFragment across the whole content area, adding it only on first creation
 * because after recreation the fragment manager restores the one already there.
 */
package com.qualaro.robin.kotlin.ui.growaverewards.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.robin.kotlin.ui.growaverewards.fragment.GrowaveRewardsFragment

/** Hosts the rewards page. */
class GrowaveRewardsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, GrowaveRewardsFragment()).commit()
    }
}
