/*
 * Robolectric tests drive GrowaveRewardsActivity against the local backend with a logged-in
 * session that is set before each test; afterwards the static translations are cleared and the
 * backend is stopped. page() builds the activity and runs the looper for a second so balances and
 * reward lists load, and row() reads a laid-out row by adapter position. The tests redeem a reward
 * and check the balance and code, a refusal above the balance, translated labels, a refused redeem
 * on an outdated page, and the earn tab's birthday and referral rows.
 */
package com.qualaro.robin.kotlin.rewards

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.product.model.AppConfig
import app.product.model.UserSession
import com.qualaro.robin.kotlin.model.GrowaveRedeemResponse
import com.qualaro.robin.kotlin.ui.growaverewards.activity.GrowaveRewardsActivity
import com.qualaro.robin.kotlin.viewmodel.GrowaveRewardsViewModelFactory
import com.qualaro.robin.kotlin.viewmodel2.CustomerViewModel
import com.spoonstream.botella.R
import com.spoonstream.botella.backend.Backend
import com.spoonstream.botella.runMainFor
import com.spoonstream.botella.startBackendForApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GrowaveRewardsTest {
    @Before
    fun start() {
        startBackendForApp()
        UserSession.setCurrentUser(UserSession().apply { id = "u1"; email = "ana@example.com"; name = "Ana Silva" })
    }

    @After
    fun stop() {
        // AppConfig.translations is static, so this stops one test's translated labels from
        // reaching the next.
        AppConfig.translations = JSONObject()
        Backend.stop()
    }

    private fun run(ms: Long = 1000) = runMainFor(ms)

    private fun page(): Activity = Robolectric.buildActivity(GrowaveRewardsActivity::class.java).setup().get().also { run() }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !! turns
     * that into a failure.
     */
    private fun row(page: Activity, list: Int, position: Int) = page.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun redeemingLowersTheBalanceAndShowsTheCodeAndARewardAboveTheBalanceIsRefused() {
        val page = page()
        val balance = page.findViewById<TextView>(R.id.tvRewardsBalance)
        assertEquals("Your balance: 120 points", balance.text.toString())
        val reward = row(page, R.id.rvGetRewards, 0)
        reward.findViewById<View>(R.id.btnReward).performClick()
        // The first tap only asks for confirmation in the row; the approve button sends the
        // redeem.
        assertEquals("Get 5 off for 100 points?", reward.findViewById<TextView>(R.id.tvRedeemMsg).text.toString())
        reward.findViewById<View>(R.id.imgApproveButton).performClick()
        run()
        // Redeeming the 100 point reward takes the balance from 120 to 20.
        assertEquals("Your balance: 20 points", balance.text.toString())
        // The row is looked up again because it can be rebound after the redeem; it now shows the
        // code.
        assertTrue(row(page, R.id.rvGetRewards, 0).findViewById<TextView>(R.id.tvRewardDiscountCode).text.startsWith("GW1-"))

        // 200 points: the row only offers to earn more, which turns to the earn tab, and the shop refuses it
        val dearer = row(page, R.id.rvGetRewards, 1).findViewById<TextView>(R.id.btnReward)
        assertEquals("Earn", dearer.text.toString())
        dearer.performClick()
        assertEquals(1, page.findViewById<ViewPager2>(R.id.vpRewards).currentItem)
        var refused: GrowaveRedeemResponse? = null
        // Reward 2 is redeemed straight through the view model, past the Earn button, so the
        // server's own refusal can be checked; the second callback is left empty.
        GrowaveRewardsViewModelFactory(page).create(CustomerViewModel::class.java).redeemReward(2, "ana@example.com", { refused = it }, {})
        run()
        assertEquals("failure", refused!!.status)
        // A refusal has a "failure" status and no data, and the balance shown stays at 20.
        assertNull(refused!!.data)
        assertEquals("Your balance: 20 points", balance.text.toString())
    }

    @Test
    fun translatedLabelsStillRedeemAndFreeShippingWithoutAnAmountAsksFirst() {
        // The translation is set before the page is built, so the button label uses it while the
        // confirm message keeps its default text.
        AppConfig.translations = JSONObject().put("growave_rewards_page_button_redeem", "Échanger")
        val page = page()
        val reward = row(page, R.id.rvGetRewards, 0)
        assertEquals("Échanger", reward.findViewById<TextView>(R.id.btnReward).text.toString())
        reward.findViewById<View>(R.id.btnReward).performClick()
        assertEquals("Get 5 off for 100 points?", reward.findViewById<TextView>(R.id.tvRedeemMsg).text.toString())
        val shipping = row(page, R.id.rvGetRewards, 2)
        shipping.findViewById<View>(R.id.btnReward).performClick()
        // A free shipping reward with no amount still asks first, with a message that names no
        // number.
        assertEquals("Get free shipping for your points?", shipping.findViewById<TextView>(R.id.tvRedeemMsg).text.toString())
    }

    @Test
    fun aRedeemRefusedOnAnOutdatedPageGivesItsRowTheConfirmButtonsBack() {
        val outdated = page()
        // Two pages of the same account are built; the current one redeems first, so the outdated
        // one still shows the old balance and offers the reward.
        val current = page()
        row(current, R.id.rvGetRewards, 0).findViewById<View>(R.id.btnReward).performClick()
        row(current, R.id.rvGetRewards, 0).findViewById<View>(R.id.imgApproveButton).performClick()
        run()
        row(outdated, R.id.rvGetRewards, 0).findViewById<View>(R.id.btnReward).performClick()
        row(outdated, R.id.rvGetRewards, 0).findViewById<View>(R.id.imgApproveButton).performClick()
        run()
        assertEquals("This reward could not be redeemed", ShadowToast.getTextOfLatestToast())
        val reward = row(outdated, R.id.rvGetRewards, 0)
        // After the refusal the loader is hidden, and approve and reject are shown again so the
        // row can be retried or dismissed.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.redeemLoader, R.id.imgApproveButton, R.id.imgRejectButton).map { reward.findViewById<View>(it).visibility })
    }

    @Test
    fun theEarnTabsBirthdayPanelSavesADateAndItsReferralRowShowsTheLink() {
        val page = page()
        // This switches to the earn tab without animation; the run lets its list bind before row 0
        // is tapped.
        page.findViewById<ViewPager2>(R.id.vpRewards).setCurrentItem(1, false)
        run()
        row(page, R.id.rvEarnRewards, 0).performClick()
        val panel = page.findViewById<View>(R.id.llBirthdayPanel)
        assertEquals(View.VISIBLE, panel.visibility)
        page.findViewById<EditText>(R.id.etBirthday).setText("1990-04-12")
        page.findViewById<View>(R.id.btnSaveBirthday).performClick()
        run()
        assertEquals("Birthday saved", ShadowToast.getTextOfLatestToast())
        // Saving a date shows a toast and hides the panel again.
        assertEquals(View.GONE, panel.visibility)

        // the store's referral rule, under its own title
        row(page, R.id.rvEarnRewards, 1).performClick()
        val referral = page.findViewById<TextView>(R.id.tvReferDetails)
        assertEquals(View.VISIBLE, referral.visibility)
        // The referral text starts with the store's rule title, and the link holds the user's id,
        // u1.
        assertTrue(referral.text.startsWith("Invite a friend") && referral.text.contains("/r/u1"))
    }
}
