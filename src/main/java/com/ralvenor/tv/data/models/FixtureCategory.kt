/*
 * Fixtures fall into one of two categories: live or upcoming.
 */
package com.ralvenor.tv.data.models

enum class FixtureCategory { LIVE, UPCOMING }
