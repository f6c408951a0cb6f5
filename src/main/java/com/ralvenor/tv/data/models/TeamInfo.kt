/*
 * Pairs a team name with a flag string that defaults to empty.
 */
package com.ralvenor.tv.data.models

data class TeamInfo(val name: String, val flag: String = "")
