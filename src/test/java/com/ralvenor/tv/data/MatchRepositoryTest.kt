package com.ralvenor.tv.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvenor.tv.data.models.FixtureCategory
import com.ralvenor.tv.data.models.KickoffTime
import com.ralvenor.tv.data.models.ProcessedMatch
import com.ralvenor.tv.data.models.RawMatch
import com.ralvenor.tv.data.models.TeamInfo
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MatchRepositoryTest {
    private val repository = MatchRepository(ApplicationProvider.getApplicationContext())

    private fun process(date: String, time: String, flag: String = "🇧🇩"): ProcessedMatch {
        val method = MatchRepository::class.java.getDeclaredMethod("processMatch", RawMatch::class.java)
        method.isAccessible = true
        val raw = RawMatch(7, home_team = TeamInfo("Home", flag), away_team = TeamInfo("Away"), kickoff = KickoffTime(date, time))
        return method.invoke(repository, raw) as ProcessedMatch
    }

    private fun dhaka(year: Int, month: Int, day: Int, hour: Int, minute: Int) =
        Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka")).apply {
            set(year, month - 1, day, hour, minute, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    @Test
    fun bundledFixturesLoad() = runBlocking {
        val matches = repository.loadMatches()
        assertTrue(matches.isNotEmpty())
        assertEquals("https://flagcdn.com/w80/mx.png", matches.first().homeFlag)
    }

    @Test
    fun processMatchReadsDhakaTimeAndFlags() {
        assertEquals(dhaka(2026, 6, 11, 0, 30), process("11/06/2026", "12:30 AM").timestamp)
        assertEquals(dhaka(2026, 6, 11, 12, 30), process("11/06/2026", "12:30 PM").timestamp)
        assertEquals(dhaka(2026, 6, 11, 21, 5), process("11/06/2026", "9:05 PM").timestamp)
        // missing date parts fall back to the 1st, January and 2026
        assertEquals(dhaka(2026, 1, 5, 7, 0), process("5", "7:00 AM").timestamp)
        val match = process("11/06/2026", "1:00 AM")
        assertEquals("https://flagcdn.com/w80/bd.png", match.homeFlag)
        assertEquals("https://flagcdn.com/w80/un.png", match.awayFlag)
        assertEquals("11/06/2026 • 1:00 AM (BD)", match.dateDisplay)
        assertEquals("https://flagcdn.com/w80/un.png", process("11/06/2026", "1:00 AM", "⚽").homeFlag)
    }

    @Test
    fun getFixturesSortsIntoLiveAndUpcomingWindows() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        fun at(offset: Long) = process("11/06/2026", "1:00 AM").copy(timestamp = now + offset)
        val (live, upcoming) = repository.getFixtures(
            listOf(
                at(-30 * minute),            // live, 25% through the two hours
                at(-130 * minute),           // over: dropped
                at(90 * minute + 30_000),    // upcoming in 1h 30m
                at(25 * 60 * minute + 30_000), // upcoming in 1d 1h
                at(10 * minute + 30_000),    // upcoming in 10m
                at(49 * 60 * minute)         // too far ahead: dropped
            )
        )
        assertEquals(1, live.size)
        assertEquals(FixtureCategory.LIVE, live[0].category)
        assertEquals("LIVE", live[0].status)
        assertEquals(25f, live[0].progress, 0.5f)
        assertEquals(listOf("Left 1h 30m", "Left 1d 1h", "Left 10m"), upcoming.map { it.timeLeft })
        assertTrue(upcoming.all { it.category == FixtureCategory.UPCOMING })
    }
}
