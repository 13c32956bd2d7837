/*
 * Feeds a list of propositions into RecyclerView rows, inflating one row layout per holder and
 * keeping every created holder so callers can find, select or deselect rows later. Selection state
 * itself lives in each holder; this class only fans calls out across the recorded holders.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.ralbetia.models.backend.PProposition
import io.ralbetia.padamvx.R

class PropositionsAdapter(
    private val context: Context,
    private val listener: PropositionItemDelegate,
    private val propositions: List<PProposition>,
    private val requestedSeats: Int,
    private val isSelectMode:Boolean = false) : RecyclerView.Adapter<RidePropositionVH>() {

    /**
     * Holders in creation order; getVH(position) and getMaxAdapterPosition index this list
     * directly, not the RecyclerView's current children.
     */
    private val viewHolders = mutableListOf<RidePropositionVH>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RidePropositionVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_proposition, parent, false)
        return RidePropositionVH(
            view,
            listener,
            isSelectMode
        ).also { viewHolders.add(it) }
    }

    override fun getItemCount() = propositions.size

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each position gets its own view type, so a recycled holder can only be rebound to the
     * position it was made for.
     */
    override fun getItemViewType(position: Int) = position

    override fun onBindViewHolder(holder: RidePropositionVH, position: Int) {
        if(propositions.isNotEmpty()){
            holder.bindView(propositions[position], requestedSeats)
        }
    }

    // Views
    fun getMaxAdapterPosition() = viewHolders.lastIndex
    fun getVH(position: Int) = viewHolders[position]
    fun getVH(proposition: PProposition) = viewHolders.find { it.getProposition().id == proposition.id }
    fun getFirstItem() = viewHolders.first()

    // API
    fun deselectAll(exceptIndex: Int){
        viewHolders.forEach {viewHolder ->
            if(viewHolder.bindingAdapterPosition != exceptIndex){
                viewHolder.setUnselected()
            }
        }
    }
}
