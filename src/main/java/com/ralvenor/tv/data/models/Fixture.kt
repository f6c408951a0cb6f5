/*
 * Pairs a processed match with its live or upcoming category, status text, time left and progress.
 */
package com.ralvenor.tv.data.models

data class Fixture(
    val match: ProcessedMatch,
    val category: FixtureCategory,
    val status: String,
    val timeLeft: String,
    val progress: Float = 0f
)
