/*
 * Holds one match as flat values: team names and flags, dateBdt, timeBdt and dateDisplay strings,
 * and a Long timestamp.
 */
package com.ralvenor.tv.data.models

data class ProcessedMatch(
    val id: Int,
    val homeTeam: String,
    val homeFlag: String,
    val awayTeam: String,
    val awayFlag: String,
    val dateBdt: String,
    val timeBdt: String,
    val dateDisplay: String,
    val timestamp: Long
)
