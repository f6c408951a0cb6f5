/*
 * Wraps the match lists; matches and matches_by_stage are both nullable, so either may be absent.
 */
package com.ralvenor.tv.data.models

data class RawMatchData(
    val total_matches: Int = 0,
    val total_teams: Int = 0,
    val matches: List<RawMatch>? = null,
    val matches_by_stage: Map<String, List<RawMatch>>? = null
)
