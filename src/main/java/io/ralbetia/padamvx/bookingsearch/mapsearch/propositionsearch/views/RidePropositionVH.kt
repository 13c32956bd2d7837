/*
 * Drives one proposition row: bindView stores the proposition, fills the pickup, dropoff, tag and
 * discount blocks, resets the row to unselected and wires its tap to the delegate. Selection is
 * toggled from outside through setSelected and setUnselected, which show or remove the book button
 * and flip the view's selected state. The book button's text and click listener are set only when
 * the row is selected; clicking it logs an analytics click and hands the stored proposition to the
 * delegate as validated.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.core.Ralbetia
import io.ralbetia.models.backend.PProposition
import io.ralbetia.ralbetia_android_design_system_module.pui2.puibutton.PUIButtonSecondary
import io.ralbetia.ralbetia_android_design_system_module.puiutils.PUIKitToolbox
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.managers.PVXAnalyticsManager
import io.ralbetia.padamvx.rideinfo.bottomridedetails.views.tagviews.BookingInfoTagsView
import io.ralbetia.padamvx.utils.views.bookinginfo.PlaceView
import io.ralbetia.utils.hide
import io.ralbetia.utils.remove
import io.ralbetia.utils.show
import io.ralbetia.utils.stringPercentage

class RidePropositionVH(
    private val container: View,
    private val listener: PropositionItemDelegate,
    private val isSelectMode:Boolean) : RecyclerView.ViewHolder(container) {

    /**
     * Properties
     */

    private var mProposition = PProposition()
    lateinit private var mBookingInfoTagView: BookingInfoTagsView

    /**
     * Getters / Setters
     */

    fun getProposition() = mProposition

    fun getView() = container

    /**
     * Life cycle
     */

    fun bindView(proposition:PProposition, passengerNumber: Int) {
        // Must be stored first, because every init step below and both click handlers read
        // mProposition.
        mProposition = proposition
        initPickupPlaceView()
        initDropoffPlaceView()
        initPropositionTagInfoView(passengerNumber)
        initDiscountInfoViewIfNeeded()
        // Every bind starts unselected, so a rebound holder never keeps a book button from an
        // earlier selection.
        setUnselected()
        manageOnClickItem()
    }

    /**
     * Init views
     */

    private fun initPickupPlaceView() {
        PlaceView(container.context,
            container.findViewById(R.id.block_pickup_place),
            mProposition.pickupNode.name,
            mProposition.pickupTime)
    }

    private fun initDropoffPlaceView() {
        PlaceView(container.context,
            container.findViewById(R.id.block_dropoff_place),
            mProposition.dropoffNode.name,
            mProposition.dropoffTime)
    }

    private fun initPropositionTagInfoView(passengerNumber: Int) {
        mBookingInfoTagView = BookingInfoTagsView(
            container.context,
            container.findViewById(R.id.block_proposition_tag_info),
            proposition = mProposition,
            passengerNumber = passengerNumber)
    }

    private fun initDiscountInfoViewIfNeeded() {
        // Only a strictly positive percentage shows the discount block; zero or a negative value
        // hides both the block and its content.
        if(mProposition.discountPercent > 0){
            showDiscountInfoView()
            initDiscountInfoText()
        }else{
            hideDiscountInfoView()
        }
    }

    private fun showDiscountInfoView() {
        show(container.findViewById(R.id.block_ride_proposition_discount))
        show(container.findViewById(R.id.content_discount))
    }

    private fun hideDiscountInfoView() {
        hide(container.findViewById(R.id.block_ride_proposition_discount))
        hide(container.findViewById(R.id.content_discount))
    }

    private fun initDiscountInfoText() {
        // The text colour is picked to contrast with colorPrimary rather than taken from a fixed
        // resource.
        val textColor = PUIKitToolbox.determineContrastedColor(container.context.getColor(R.color.colorPrimary))
        container.findViewById<TextView>(R.id.tv_ride_proposition_discount).text = container.context.getString(R.string.LABEL_DISCOUNT_RIDE).format(mProposition.discountPercent.stringPercentage())
        container.findViewById<TextView>(R.id.tv_ride_proposition_discount).setTextColor(textColor)
    }

    private fun initBookButton() {
        show(container.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book))
        container.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).text =
            if(isSelectMode) container.context.getString(R.string.ACTION_SELECT) else container.context.getString(R.string.ACTION_BOOK)
        manageOnClickBookButton()
    }

    private fun manageOnClickBookButton() {
        // The label is read once when the listener is installed and reused for every click.
        val LABEL = container.context.getString(R.string.BOOK)
        container.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book).setOnClickListener {
            // Tracking is skipped when no analytics manager is set, but the delegate is still
            // called.
            Ralbetia.analyticsManager?.trackClic(PVXAnalyticsManager.Screen.PROPOSITIONS.rawValue(), LABEL)
            listener.propositionItemValidated(mProposition)
        }
    }

    private fun manageOnClickItem() {
        container.setOnClickListener {
            // Passes the holder itself so the receiver can read its adapter position and
            // proposition.
            listener.propositionItemSelected(this)
        }
    }

    /**
     * API
     */

    private fun showBookButton(){
        show(container.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book))
        initBookButton()
    }

    private fun hideBookButton(){
        remove(container.findViewById<PUIButtonSecondary>(R.id.btn_ride_proposition_book))
    }

    fun setUnselected(){
        hideBookButton()
        container.isSelected = false
    }

    fun setSelected(){
        // Rebuilds the button text and click listener on each selection, so isSelectMode and the
        // current mProposition are applied afresh.
        showBookButton()
        container.isSelected = true
    }
}
