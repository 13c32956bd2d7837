/*
 * Callbacks through which a proposition row reports being tapped or validated.
 */
package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import io.ralbetia.models.backend.PProposition

interface PropositionItemDelegate {
    fun propositionItemSelected(selectedItem: RidePropositionVH)
    fun propositionItemValidated(proposition: PProposition)
}
