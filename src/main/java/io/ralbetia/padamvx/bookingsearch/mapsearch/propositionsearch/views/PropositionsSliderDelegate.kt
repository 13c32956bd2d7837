package io.ralbetia.padamvx.bookingsearch.mapsearch.propositionsearch.views

import io.ralbetia.models.backend.PProposition

/**
 * Events of RidePropositionsView, handed in by whoever hosts it.
 */
interface PropositionsSliderDelegate {
    fun propositionSelected(proposition: PProposition)
    fun propositionValidated(proposition: PProposition)
}
