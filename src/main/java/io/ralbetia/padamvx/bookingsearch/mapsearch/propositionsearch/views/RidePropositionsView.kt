/*
 * Shows propositions as a horizontal, snapping carousel with one row selected at a time, reporting
 * the selection and any book click to the slider delegate. It is the adapter's item delegate, so
 * row taps come back here, while a scroll listener selects whichever row snaps into place when
 * scrolling stops and a one-shot layout listener selects the first row. Every selection path goes
 * through selectItem, which also retries a pending selectProposition request that scrolls toward
 * rows whose holders do not exist yet.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.managers.analytics.PAnalyticsManager
import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.utils.stringTag

/**
 * RidePropositionsView
 * It provides :
 * => An horizontal slider through a recycler View
 * => It sends an event through PropositionsSliderDelegate when :
 *      - a proposition is selected (propositionSelected)
 *      - the book button of a proposition is clicked (propositionValidated)
 **/

class RidePropositionsView(
    private val context: Context,
    private val sliderListener: PropositionsSliderDelegate,
    parent:ViewGroup,
    private val propositions: List<PProposition>,
    requestedSeats: Int,
    isSelectMode:Boolean = false) : PropositionItemDelegate {

    /**
     * Properties
     */

    private val TAG = RidePropositionsView::class.java.simpleName
    private val mView: View
    /**
     * Pending target for selectProposition while its holder does not exist yet; null when nothing
     * is waiting.
     */
    private var mPropositionToSelect: PProposition? = null
    internal val mPropositionsAdapter: PropositionsAdapter
    val SCREEN_NAME = PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue()

    /**
     * Life cycle
     */

    init {
        // Inflated without attaching, and must be assigned before initView, which looks up the
        // RecyclerView inside it.
        mView = LayoutInflater.from(context)
            .inflate(R.layout.view_ride_propositions, parent, false)
        mPropositionsAdapter = PropositionsAdapter(context, this, propositions, requestedSeats, isSelectMode)
        initView()
        // Replaces whatever the parent held, so the parent shows only this carousel.
        parent.removeAllViews()
        parent.addView(mView)
    }

    override fun propositionItemSelected(selectedItem: RidePropositionVH) {
        // Only row taps are tracked as SELECT events; snap and programmatic selections are not.
        trackOnCurrentItemChanged(selectedItem)
        selectItem(selectedItem)
    }

    override fun propositionItemValidated(proposition: PProposition) {
        sliderListener.propositionValidated(proposition)
    }

    /**
     * Init
     */

    private fun initView() {
        Ralbetia.analyticsManager?.track(SCREEN_NAME, PAnalyticsManager.EventType.APPEAR)
        initPropositionsView()
    }

    private fun initPropositionsView() {
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items)
            .layoutManager = manager

        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items)
            .adapter = mPropositionsAdapter

        val helper = LinearSnapHelper()
        helper.attachToRecyclerView(mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items))
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items).onFlingListener = helper
        // Detect scroll stop
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        // Fires after any scroll settles, including the smooth scrolls that
                        // selectItem starts, and shows the tutorial each time.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            // ItemSnapped for initial & idling mode
                            helper.findSnapView(manager)?.let { snapView ->
                                val position = manager.getPosition(snapView)
                                selectItem(mPropositionsAdapter.getVH(position))
                            }
                            initPropositionsTutorial()
                        }
                    }
                }
            })
        // Select first item
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items)
            .viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Runs once: the listener removes itself so later layouts do not reset the
                    // selection. getFirstItem throws if no holder exists yet.
                    selectItem(mPropositionsAdapter.getFirstItem())
                    mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items)
                        .viewTreeObserver
                        .removeOnGlobalLayoutListener(this)
                }
            })
    }

    /**
     * Select item
     */

    internal fun selectItem(item: RidePropositionVH){
        // Deselects by adapter position, so only the row at item's position keeps its selected
        // state.
        mPropositionsAdapter.deselectAll(item.bindingAdapterPosition)
        scrollToItem(item.bindingAdapterPosition)
        item.setSelected()
        sliderListener.propositionSelected(item.getProposition())
        // Called last so a pending target is retried after each selection; selectProposition
        // clears the pending value before calling back here, which ends the loop.
        findPropositionToSelectIfNeeded()
    }

    private fun scrollToItem(position: Int){
        mView.findViewById<RecyclerView>(R.id.recycler_horizontal_items).smoothScrollToPosition(position)
    }

    /**
     * Proposition
     */

    private fun loadMorePropositions(positionToScroll: Int){
        // Only scrolls: bringing further positions on screen makes the adapter create their
        // holders.
        scrollToItem(positionToScroll)
    }

    private fun findPropositionToSelectIfNeeded(){
        if(mPropositionToSelect != null){
            selectProposition(mPropositionToSelect!!)
        }
    }

    /**
     * Analytics
     */

    private fun trackOnCurrentItemChanged(vh: RidePropositionVH) {
        val map = HashMap<String, Any>()
        map.put(PAnalyticsManager.DataType.ITEM.content, stringTag(vh.getView()))
        map.put(PAnalyticsManager.DataType.INDEX.content, vh.bindingAdapterPosition)
        Ralbetia.analyticsManager?.track(SCREEN_NAME,PAnalyticsManager.EventType.SELECT, data = map)
    }

    /**
     * Tutorials
     */

    internal fun initPropositionsTutorial(){
        // context must be an Activity here, otherwise the cast throws; a null tutorial is simply
        // not shown.
        val tutorial = Ralbetia.tutorialManager.explainRideProposition(context as Activity, mView, context.getString(R.string.FLOW_HELPER_TUTO1))
        tutorial?.show()
    }

    /**
     * API
     */

    fun selectProposition(proposition: PProposition) {
        // Check whether the max adapter position is within the list size
        val maxAdapterPosition = mPropositionsAdapter.getMaxAdapterPosition()
        mPropositionToSelect = proposition
        // Example: 5 propositions and three recorded holders give maxAdapterPosition 2, below 5;
        // if the target has no holder the carousel scrolls to position 2, and once a row snaps and
        // is selected, selectItem retries with the pending target.
        if(maxAdapterPosition < propositions.size){
            val vh = mPropositionsAdapter.getVH(proposition)
            if(vh != null){
                mPropositionToSelect = null
                selectItem(vh)
            }else{
                // Load more propositions
                loadMorePropositions(maxAdapterPosition)
            }
        }else{
            // When the recorded holders reach the list size, the pending target is dropped and the
            // first row is selected instead.
            mPropositionToSelect = null
            selectItem(mPropositionsAdapter.getFirstItem())
        }
    }

    fun getView() = mView

}
