package com.dalreza.util;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks multiple past positions of an entity for interpolation.
 *
 * Recent positions are stored with timestamps and interpolated between
 * at a requested render time.
 */
public class PositionTracker
{
    /**
     * How long to keep position history (ms).
     */
    private static final long HISTORY_DURATION_MS = 2000;

    /** Maximum position entries per entity (safety limit) */
    private static final int MAX_ENTRIES_PER_ENTITY = 40;

    /**
     * Minimum time gap between stored entries to avoid near-duplicates.
     * A new entry recorded within this gap of the previous one replaces it
     * instead of being appended.
     */
    private static final long MIN_ENTRY_GAP_MS = 5;

    /** entityId → ordered list of position entries (oldest first, newest last) */
    private static final Map<Integer, LinkedList<PositionEntry>> positions = new ConcurrentHashMap<>();

    /**
     * A single position snapshot with wall-clock timestamp.
     */
    public static class PositionEntry
    {
        public final long timestamp;
        public final double x, y, z;

        public PositionEntry(long timestamp, double x, double y, double z)
        {
            this.timestamp = timestamp;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Interpolation result with the interpolated position and whether interpolation was used.
     */
    public static class InterpolationResult
    {
        public final double x, y, z;
        public final boolean interpolated;

        public InterpolationResult(double x, double y, double z, boolean interpolated)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            this.interpolated = interpolated;
        }
    }

    /**
     * Record a new position for an entity.
     * An entry recorded within {@link #MIN_ENTRY_GAP_MS} of the previous one
     * replaces that previous entry.
     */
    public static void recordPosition(int entityId, double x, double y, double z)
    {
        long now = System.currentTimeMillis();

        LinkedList<PositionEntry> list = positions.computeIfAbsent(entityId, k -> new LinkedList<>());

        // If this new entry is very close (in time) to the previous one,
        // replace it instead of appending.
        if (!list.isEmpty() && (now - list.getLast().timestamp) < MIN_ENTRY_GAP_MS)
        {
            // Repeated records less than 5 ms apart keep replacing the newest entry. For example,
            // calls at 1000, 1003 and 1006 leave only the 1006 entry, so frequent calls can shrink
            // the history to a single entry.
            list.removeLast();
        }

        // Add the new entry (at the end = newest)
        list.addLast(new PositionEntry(now, x, y, z));

        // Prune old entries: time-based and count-based
        while (list.size() > MAX_ENTRIES_PER_ENTITY ||
                (!list.isEmpty() && (now - list.getFirst().timestamp) > HISTORY_DURATION_MS))
        {
            // Entries are removed from the front only, so the list stays oldest-first. The entry
            // just added has age 0 and is never removed here, so the list is never empty
            // afterwards.
            list.removeFirst();
        }
    }

    /**
     * Record a position only if it differs from the last recorded one.
     */
    public static void recordPositionIfNew(int entityId, double x, double y, double z)
    {
        // This uses get rather than computeIfAbsent, so a skipped call creates no map entry. The
        // comparison is exact, so any change in a coordinate is recorded.
        LinkedList<PositionEntry> list = positions.get(entityId);
        if (list != null && !list.isEmpty())
        {
            PositionEntry last = list.getLast();
            if (last.x == x && last.y == y && last.z == z)
            {
                return; // Same position, skip
            }
        }
        recordPosition(entityId, x, y, z);
    }

    /**
     * Get an interpolated position for an entity at the given timestamp.
     * The interpolation factor is clamped, so times outside the stored history
     * yield the oldest or newest position.
     *
     * @param targetTime The render timestamp to interpolate at
     * @return Interpolated position, or null if no history exists
     */
    public static InterpolationResult interpolate(int entityId, long targetTime)
    {
        LinkedList<PositionEntry> list = positions.get(entityId);

        if (list == null || list.isEmpty())
        {
            return null;
        }

        // Fast path: single entry
        if (list.size() == 1)
        {
            PositionEntry e = list.getFirst();
            // With one entry, targetTime is ignored.
            return new InterpolationResult(e.x, e.y, e.z, false);
        }

        // Find before and after entries bracketing the target time
        PositionEntry before = null;
        PositionEntry after = null;

        // This relies on oldest-first order. An entry with a timestamp equal to targetTime counts
        // as "before", and the loop stops at the first later entry.
        for (PositionEntry entry : list)
        {
            if (entry.timestamp <= targetTime)
            {
                before = entry;
            }
            else if (after == null)
            {
                // First entry after targetTime
                after = entry;
                break;
            }
        }

        // If all entries are after targetTime, fall back to the oldest entry
        if (before == null)
        {
            before = list.getFirst();
        }

        // If no entry after target, fall back to the newest entry
        if (after == null)
        {
            after = list.getLast();
        }

        // Fast path: no useful interpolation possible
        if (before == after)
        {
            return new InterpolationResult(before.x, before.y, before.z, false);
        }

        // Zero time gap between entries
        long totalGap = after.timestamp - before.timestamp;
        // Guards the division below against a zero denominator.
        if (totalGap == 0)
        {
            return new InterpolationResult(before.x, before.y, before.z, false);
        }

        // Compute interpolation factor
        double alpha = (targetTime - before.timestamp) / (double) totalGap;
        // For example, with before at 1000 (x=0), after at 1100 (x=10) and target 1050, alpha is
        // 0.5 and x is 5.
        alpha = Math.max(0.0, Math.min(1.0, alpha));

        // Linear interpolation
        double x = before.x + (after.x - before.x) * alpha;
        double y = before.y + (after.y - before.y) * alpha;
        double z = before.z + (after.z - before.z) * alpha;
        return new InterpolationResult(x, y, z, true);
    }

    /**
     * Get the most recent position for an entity.
     */
    public static PositionEntry getLatest(int entityId)
    {
        LinkedList<PositionEntry> list = positions.get(entityId);
        return (list != null && !list.isEmpty()) ? list.getLast() : null;
    }

    /**
     * Get the number of stored position entries for an entity.
     */
    public static int getHistorySize(int entityId)
    {
        LinkedList<PositionEntry> list = positions.get(entityId);
        return list != null ? list.size() : 0;
    }

    /**
     * Get the time span of the position history for an entity (in ms).
     */
    public static long getHistorySpanMs(int entityId)
    {
        LinkedList<PositionEntry> list = positions.get(entityId);
        // With fewer than two entries, the span is 0.
        if (list == null || list.size() < 2)
        {
            return 0;
        }
        return list.getLast().timestamp - list.getFirst().timestamp;
    }

    /**
     * Remove entries older than the history duration and drop entities left without entries.
     */
    public static void cleanup()
    {
        long now = System.currentTimeMillis();
        // Removing through the values view also drops the map entry once its list is empty.
        positions.values().removeIf(list ->
        {
            list.removeIf(e -> (now - e.timestamp) > HISTORY_DURATION_MS);
            return list.isEmpty();
        });
    }
}
