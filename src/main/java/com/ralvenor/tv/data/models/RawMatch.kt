/*
 * Holds one match with snake_case fields; stage and venue default to empty, while group and result
 * may be null.
 */
package com.ralvenor.tv.data.models

data class RawMatch(
    val match_no: Int,
    val stage: String = "",
    val group: String? = null,
    val home_team: TeamInfo,
    val away_team: TeamInfo,
    val kickoff: KickoffTime,
    val venue: String = "",
    val result: String? = null
)
