/*
 * Starts PropositionSearchActivity through Robolectric with extras aimed at a local
 * BackendStandIn, then checks what the propositions slider shows and does. launch waits until the
 * answer has built propositionsView. settle then idles the main looper for three seconds of
 * virtual time, so layouts, smooth scrolls and posted answers finish. Rows are read through the
 * RecyclerView's view holders, which exist only for laid-out positions. Analytics events are read
 * back from the Android log, where PAnalyticsManager writes them under its TAG.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.ralbetia.api.PAPIManagerTest.Companion.date
import io.ralbetia.api.PAPIManagerTest.Companion.until
import io.ralbetia.backend.BackendStandIn
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views.RidePropositionVH
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The start against the backend stand-in: the slider's jobs as a person meets them.
 */
@RunWith(RobolectricTestRunner::class)
class PropositionSearchActivityTest {
    private val backend = BackendStandIn().start()
    private lateinit var activity: PropositionSearchActivity

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun showsOneRowPerPropositionWithTheFirstSelected() {
        launch()
        val rows = listOf(row(0), row(1))
        // Pickup is the requested time; dropoff, checked two lines down, is 20 minutes later.
        assertEquals(time("2026-12-18T09:30+01:00"), text(rows[0], R.id.block_pickup_place, R.id.tv_place_time))
        assertEquals("Gare", text(rows[0], R.id.block_pickup_place, R.id.tv_place_name))
        assertEquals(time("2026-12-18T09:50+01:00"), text(rows[0], R.id.block_dropoff_place, R.id.tv_place_time))
        assertEquals("Mairie", text(rows[0], R.id.block_dropoff_place, R.id.tv_place_name))
        // Two seats at 2.5 per seat give 5.0, shown as 5.00.
        assertEquals(listOf("2", "5.00"), listOf(text(rows[0], R.id.tv_tag_passengers), text(rows[0], R.id.tv_tag_price)))
        // Only the second, discounted row shows its discount block; the first row's block is
        // hidden but keeps its space.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.block_ride_proposition_discount).visibility })
        val discount = rows[1].findViewById<TextView>(R.id.tv_ride_proposition_discount)
        assertEquals("20% off" to Color.BLACK, discount.text.toString() to discount.currentTextColor)
        assertEquals(listOf(true, false), rows.map { it.isSelected })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.btn_ride_proposition_book).visibility })
        assertEquals("Book", text(rows[0], R.id.btn_ride_proposition_book))
        // An APPEAR event with no data, which track logs as {}.
        assertTrue(tracked().contains("propositions APPEAR {}"))
    }

    @Test
    fun aReboundRowIsUnselectedLikeItsButton() {
        launch()
        // Rebinds every visible row, after which row 0 is expected to be unselected and without
        // its button.
        recycler().adapter!!.notifyDataSetChanged()
        settle()
        assertEquals(false to View.GONE, row(0).isSelected to row(0).findViewById<View>(R.id.btn_ride_proposition_book).visibility)
    }

    @Test
    fun tappingARowSelectsItAloneAndTracksIt() {
        launch()
        row(1).performClick()
        settle()
        assertEquals(listOf(false, true), listOf(row(0).isSelected, row(1).isSelected))
        // The title shows the second proposition's pickup time, 15 minutes after the first, and
        // its place.
        assertEquals("${time("2026-12-18T09:45+01:00")} Gare", activity.title)
        assertTrue(tracked().any { it.startsWith("propositions SELECT") && "item=ride_proposition" in it && "index=1" in it })
    }

    @Test
    fun bookButtonBooksTheSelectedProposition() {
        launch()
        row(0).findViewById<View>(R.id.btn_ride_proposition_book).performClick()
        // The booking answer arrives from another thread, so the test waits for its toast.
        until { ShadowToast.getTextOfLatestToast().startsWith("Booked") }
        assertEquals("Booked: pickup at 09:30, Gare", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectPropositionSelectsARowThatIsNotMadeYet() {
        launch()
        // The stand-in numbers its propositions from 1: the third row's is 3.
        activity.propositionsView!!.selectProposition(PProposition(id = 3))
        settle()
        // Row 2 was not laid out at launch. After settle it is expected to be selected, and row 1
        // not.
        assertEquals(listOf(false, true), listOf(row(1).isSelected, row(2).isSelected))
    }

    @Test
    fun scrollStopSelectsTheSnappedRowAndOffersTheTutorialOnce() {
        launch()
        recycler().smoothScrollToPosition(2)
        settle()
        assertTrue(row(2).isSelected)
        recycler().smoothScrollToPosition(0)
        settle()
        assertTrue(row(0).isSelected)
        // Two scroll stops but one dialog: the tutorial flag was saved at the first stop, and each
        // Robolectric test starts with empty preferences.
        val tutorials = ShadowDialog.getShownDialogs().map { shadowOf(it as android.app.AlertDialog).message.toString() }
        assertEquals(listOf(activity.getString(R.string.FLOW_HELPER_TUTO1)), tutorials)
    }

    @Test
    fun refusedSearchShowsTheError() {
        launch(pickup = "")
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("A pickup place, a dropoff place and at least one seat are needed", ShadowToast.getTextOfLatestToast())
    }

    private fun launch(pickup: String = "Gare") {
        val intent = Intent(RuntimeEnvironment.getApplication(), PropositionSearchActivity::class.java)
            .putExtra(PropositionSearchActivity.EXTRA_PICKUP, pickup)
            .putExtra(PropositionSearchActivity.EXTRA_DROPOFF, "Mairie")
            .putExtra(PropositionSearchActivity.EXTRA_DATETIME, "2026-12-18T09:30+01:00")
            .putExtra(PropositionSearchActivity.EXTRA_SEATS, 2)
            .putExtra(PropositionSearchActivity.EXTRA_BASE_URL, backend.url)
        // setup runs onCreate through onResume, and the rides request is then in flight on its own
        // thread.
        activity = Robolectric.buildActivity(PropositionSearchActivity::class.java, intent).setup().get()
        if (pickup.isNotEmpty()) {
            until { activity.propositionsView != null }
            settle()
        }
    }

    private fun recycler() = activity.findViewById<RecyclerView>(R.id.recycler_horizontal_items)

    /**
     * The view holder lookup gives null for a position that is not laid out, and the cast then
     * throws.
     */
    private fun row(position: Int) = (recycler().findViewHolderForAdapterPosition(position) as RidePropositionVH).getView()

    /**
     * Each id is looked up inside the view found by the previous one, e.g. a place block and then
     * its time.
     */
    private fun text(row: View, vararg ids: Int) = ids.fold(row) { view, id -> view.findViewById(id) }.let { (it as TextView).text.toString() }

    /**
     * Uses the same device time format as the app, so the test holds under either a 12- or 24-hour
     * setting.
     */
    private fun time(iso: String) = DateFormat.getTimeFormat(activity).format(date(iso))

    private fun tracked() = ShadowLog.getLogsForTag(PAnalyticsManager.TAG).map { it.msg }

    /** Lets the answers, layouts and scrolls run to their end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
}
