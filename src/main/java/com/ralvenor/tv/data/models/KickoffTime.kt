/*
 * Holds the kickoff date and time in BDT, with an optional ET date and time.
 */
package com.ralvenor.tv.data.models

data class KickoffTime(
    val date_bdt: String,
    val time_bdt: String,
    val date_et: String? = null,
    val time_et: String? = null
)
