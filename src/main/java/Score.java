/**
 * Score-tracking information. In general, any field with "Lost" is some kind
 * of measure or count of mistakes.
 */
public final class Score
{

    /** Score tracking enabled flag. */
    public static boolean enabled = true;
    /** Paused flag. */
    public static boolean paused = false;
    /** Badges achieved. */
    public static int flags;
    /** Currently selected slot. */
    public static int slot;
    /** Unused. */
    public static int best;
    /** Current number of consecutive hits. */
    public static int streak;
    /** Current level. */
    public static int level;
    /** Points gained in the current run. */
    public static int combo;
    /**
     * Highest run of points ever.
     */
    public static int highScore;
    /** Unused. */
    public static int roundLost;
    /** Number of mistakes, in total. */
    public static int totalLost;
    /** Hits that count as full accuracy. */
    public static int targetTotal;
    /** Number of hits in a row <b>in the current round</b>. */
    public static int hitsInRow;
    /** Number of hits so far. */
    public static int hits;
    /** Number of misses in this level. */
    public static int damage;
    /** Consecutive hits. */
    public static int comboCount;
    /** Hits required for bonus points. */
    public static int comboTarget;
    /** Bonus points accumulated this far. */
    public static int bonus;
    /** Number of lives left. */
    public static int stock;
    /** Points accumulated so far. */
    public static int points;
    /** Unused fields. */
    public static int unusedA;
    /** Extra flag bits merged into {@link #getFlags()}. */
    public static int mask;
    /** Unused. */
    public static boolean unusedFlag;
    /** Best accuracy per slot. */
    static int[] samples = new int[15];

    /**
     * Returns the combined badge flags.
     */
    public static int getFlags()
    {
        return mask | flags;
    }

    /** Return if all badges achieved. */
    public static boolean allFlagsSet()
    {
        if ((flags ^ 0x7FFF) == 0)
        {
            return true;
        }
        return false;
    }

    /** Reset score for this level. */
    public static void resetCounters()
    {
        hits = 0;
        points = 0;
        damage = 0;
        bonus = 0;
        comboCount = 0;

        if (level == 0)
        {
            stock = 4;
            level = 3;
            resetRound();
        }
    }

    /** Computes average of current best samples. */
    public static int averageSample()
    {
        int n = 0;

        for (int i = 0; i < 15; i++)
        {
            n += getSample(i);
        }
        return n / 15;
    }

    /** Gets sample, or previous best score. */
    public static int getSample(final int i)
    {
        return samples[i];
    }

    /** Updates sample, a previously set best score. */
    public static void setSample(final int i, final int j)
    {
        samples[i] = j;
    }

    /** Updates the best accuracy of the current slot. */
    static void recordBest()
    {
        // Best achieved?
        final int q;
        if ((q = getAccuracy()) > getSample(slot))
        {
            setSample(slot, q);
        }
    }

    /** Reset round counters. */
    private static void resetRound()
    {
        streak = 0;
        totalLost = 0;
        hitsInRow = 0;
        combo = 0;
        resetCounters();
    }

    /** Reset accuracy, levels and best sample. */
    public static void resetAll()
    {
        highScore = 0;
        flags = 1;
        slot = 0;
        level = 0;

        for (int i = 0; i < 15; i++)
        {
            setSample(i, 0);
        }
        resetRound();
    }

    /** Reset the total counts. */
    public static void resetLevelCounts()
    {
        targetTotal = 0;
        comboTarget = 0;
    }

    /** Set a bit in the achievement flags. */
    public static void setFlag(final int f)
    {
        flags = (1 << f) | flags;
    }

    /** Returns the slot after the current one. */
    static int nextSlot()
    {
        return (slot + 1) % 15;
    }

    public static void setSlot(final int n)
    {
        Score.slot = n;
    }

    /** Increments points. */
    public static void addPoints(final int n)
    {
        points += n;

        // Adjust score.
        combo += n;
        if (combo > highScore)
        {
            highScore = combo;
        }
    }

    /** Update bonus points. */
    private static void addBonus(final int n)
    {
        bonus += n;
        addPoints(n);
    }

    /** Hit fail. */
    public static void resetCombo()
    {
        comboCount = 0;
    }

    /** Action hit. */
    public static void onHit()
    {
        comboCount++;
        addPoints(100);

        // Bonus when the combo target is reached.
        if (comboCount == comboTarget)
        {
            JohnnyBravo.showPoints(1000);
            addBonus(1000);
        }
    }

    /** Returns hits as a percentage of the target total. */
    static int getAccuracy()
    {
        return 100 * hits / Math.max(1, targetTotal);
    }

    /** Records a hit. */
    public static void onMiss()
    {
        hitsInRow++;
        hits++;
        streak++;
        // Score
        addPoints(10);

        // All hits in a level.
        if (hits == targetTotal)
        {
            JohnnyBravo.showPoints(1000);
            addBonus(1000);
        }
        else if (hitsInRow % 15 == 0)
        {
            // 15 hits in a row.
            JohnnyBravo.showPoints(150);
            addBonus(150);
        }

        // 50 hits in a row.
        if (hitsInRow == 50)
        {
            hitsInRow = 0;
            // Move to next level.
            JohnnyBravo.showWarning();
            upgradeLevel();
        }
    }

    /** Applies n misses. */
    public static void penalize(final int n)
    {
        damage += n;
        totalLost += n;
        hits = Math.max(0, hits - n);
        streak = Math.max(0, streak - n);
        hitsInRow = Math.max(0, hitsInRow - n);
    }

    /** Death. */
    public static void decrementStock()
    {
        if (stock > 0)
        {
            stock--;
        }
    }

    /** Gets available lives. */
    public static int getStock()
    {
        return stock;
    }

    /** Adds a life, up to 99. */
    public static void incrementStock()
    {
        if (stock < 99)
        {
            stock++;
        }
    }

    /** Increment the level, up to 99. */
    private static void upgradeLevel()
    {
        if (level < 99)
        {
            level++;
        }
    }

    /** Decrement the level. */
    public static void downgradeLevel()
    {
        if (level > 0)
        {
            level--;
        }
    }
}
