/*
 * Loads match data from a bundled JSON asset once and turns each raw entry into a ProcessedMatch
 * with an absolute kickoff timestamp and a flag image URL. It then sorts matches into live and
 * upcoming fixtures relative to the current clock. loadMatches must run first; a non-empty result
 * is cached in allMatches and returned on later calls. getFixtures does not read that cache but
 * classifies whatever list it is given. processMatch reads date and time as Asia/Dhaka local time,
 * and formatTimeLeft builds the countdown text for upcoming entries.
 */
package com.ralvenor.tv.data

import android.content.Context
import com.google.gson.Gson
import com.ralvenor.tv.data.models.Fixture
import com.ralvenor.tv.data.models.FixtureCategory
import com.ralvenor.tv.data.models.ProcessedMatch
import com.ralvenor.tv.data.models.RawMatch
import com.ralvenor.tv.data.models.RawMatchData
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MatchRepository(private val context: Context) {
    private val gson = Gson()
    /**
     * Stays empty if parsing failed or produced no matches, so loadMatches reads the asset again
     * on its next call.
     */
    private var allMatches: List<ProcessedMatch> = emptyList()

    /**
     * Runs on the IO dispatcher because it reads and parses the asset. Any exception is printed
     * and yields an empty list instead of propagating.
     */
    suspend fun loadMatches(): List<ProcessedMatch> = withContext(Dispatchers.IO) {
        if (allMatches.isNotEmpty()) return@withContext allMatches
        try {
            val jsonString = context.assets.open("wc2026_full.json").bufferedReader().use { it.readText() }
            val rawData = gson.fromJson(jsonString, RawMatchData::class.java)
            // A flat matches array takes precedence; otherwise all stage lists in matches_by_stage
            // are concatenated in the map's iteration order.
            val rawList = rawData.matches ?: rawData.matches_by_stage?.values?.flatten() ?: emptyList()
            allMatches = rawList.map { processMatch(it) }
            allMatches
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getFixtures(matches: List<ProcessedMatch>): Pair<List<Fixture>, List<Fixture>> {
        val nowMillis = System.currentTimeMillis()
        
        val liveList = mutableListOf<Fixture>()
        val upcomingList = mutableListOf<Fixture>()

        // Matches more than two hours in the past or more than 48 hours ahead go into neither
        // list. Example: a kickoff 30 minutes ago gives diff -1,800,000 and progress 1,800,000 /
        // 7,200,000 * 100 = 25.
        matches.forEach { match ->
            val diffMillis = match.timestamp - nowMillis
            
            // Live window: from 2 hours ago up to now
            if (diffMillis in -7200000..0) {
                val elapsedMillis = -diffMillis
                val totalMillis = 2 * 60 * 60 * 1000L // 2 hours
                val progress = (elapsedMillis.toFloat() / totalMillis * 100f).coerceIn(0f, 100f)
                liveList.add(
                    Fixture(
                        match = match,
                        category = FixtureCategory.LIVE,
                        status = "LIVE",
                        timeLeft = "Live Now",
                        progress = progress
                    )
                )
            } 
            // Upcoming window: between now and 48 hours from now
            else if (diffMillis > 0 && diffMillis <= 48 * 60 * 60 * 1000L) {
                upcomingList.add(
                    Fixture(
                        match = match,
                        category = FixtureCategory.UPCOMING,
                        status = "UPCOMING",
                        timeLeft = formatTimeLeft(diffMillis)
                    )
                )
            }
        }
        return Pair(liveList, upcomingList)
    }

    /**
     * Expects the date as day/month/year and the time as hour:minute followed by AM or PM.
     * Unparseable parts fall back to hour 0, minute 0, day 1, month 1, year 2026 and AM instead of
     * throwing.
     */
    private fun processMatch(raw: RawMatch): ProcessedMatch {
        val dateStr = raw.kickoff.date_bdt // "11/06/2026"
        val timeStr = raw.kickoff.time_bdt // "1:00 AM"
        
        // Parsing time
        val timeParts = timeStr.split(" ")
        val timeValues = timeParts[0].split(":")
        var hours = timeValues[0].toIntOrNull() ?: 0
        val minutes = timeValues.getOrNull(1)?.toIntOrNull() ?: 0
        val amPm = timeParts.getOrNull(1) ?: "AM"
        
        // Convert to 24-hour format
        if (amPm.equals("PM", ignoreCase = true) && hours != 12) {
            hours += 12
        }
        if (amPm.equals("AM", ignoreCase = true) && hours == 12) {
            hours = 0
        }
        
        // Parsing date: "11/06/2026"
        val dateParts = dateStr.split("/")
        val day = dateParts.getOrNull(0)?.toIntOrNull() ?: 1
        val month = dateParts.getOrNull(1)?.toIntOrNull() ?: 1
        val year = dateParts.getOrNull(2)?.toIntOrNull() ?: 2026
        
        // Set up calendar for Dhaka (Asia/Dhaka) timezone
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"))
        // Calendar months are zero-based, hence month - 1. Seconds are set here and milliseconds
        // on the next line, so the timestamp keeps nothing from the moment the calendar instance
        // was created.
        calendar.set(year, month - 1, day, hours, minutes, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val timestamp = calendar.timeInMillis

        return ProcessedMatch(
            id = raw.match_no,
            homeTeam = raw.home_team.name,
            homeFlag = emojiToFlagUrl(raw.home_team.flag),
            awayTeam = raw.away_team.name,
            awayFlag = emojiToFlagUrl(raw.away_team.flag),
            dateBdt = dateStr,
            timeBdt = timeStr,
            dateDisplay = "$dateStr • $timeStr (BD)",
            timestamp = timestamp
        )
    }

    /**
     * Walks the string by code point, since each regional indicator symbol takes two UTF-16 chars,
     * and keeps only the indicators. Exactly two are mapped to a lowercase two-letter code; for
     * example, offsets 1 and 3 from 0x1F1E6 give "bd". Any other count, blank input or exception
     * yields the un.png URL.
     */
    private fun emojiToFlagUrl(emoji: String?): String {
        if (emoji.isNullOrBlank()) return "https://flagcdn.com/w80/un.png"
        return try {
            // Unicode extraction
            val codePoints = mutableListOf<Int>()
            var i = 0
            while (i < emoji.length) {
                val cp = emoji.codePointAt(i)
                codePoints.add(cp)
                i += Character.charCount(cp)
            }

            // Flag emojis use Regional Indicator Symbols (0x1F1E6 to 0x1F1FF)
            val alphaList = codePoints.filter { it in 0x1F1E6..0x1F1FF }
            if (alphaList.size == 2) {
                val countryCode = alphaList.map { (it - 0x1F1E6 + 'A'.code).toChar() }.joinToString("").lowercase()
                if (countryCode.matches(Regex("[a-z]{2}"))) {
                    return "https://flagcdn.com/w80/$countryCode.png"
                }
            }
            "https://flagcdn.com/w80/un.png"
        } catch (e: Exception) {
            "https://flagcdn.com/w80/un.png"
        }
    }

    private fun formatTimeLeft(diffMillis: Long): String {
        if (diffMillis <= 0) return "Started"
        // Computes whole days, then hours within the day, then minutes within the hour. Example:
        // 90,000,000 ms gives 1 day, 1 hour and 0 minutes, shown as "Left 1d 1h". Under one hour,
        // only minutes are shown.
        val days = diffMillis / (24 * 60 * 60 * 1000L)
        val hours = (diffMillis % (24 * 60 * 60 * 1000L)) / (60 * 60 * 1000L)
        val minutes = (diffMillis % (60 * 60 * 1000L)) / (60 * 1000L)
        
        return if (days > 0) {
            "Left ${days}d ${hours}h"
        } else if (hours > 0) {
            "Left ${hours}h ${minutes}m"
        } else {
            "Left ${minutes}m"
        }
    }
}
