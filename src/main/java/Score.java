/**
 * Score-tracking information. In general, any field with "Lost" is some kind
 * of measure or count of mistakes.
 */
public final class Score
{

    /** Sound on. */
    public static boolean soundOn = true;
    /** Music in the levels, in place of the sound cues. */
    public static boolean levelMusic = false;
    /** Levels unlocked, one bit each. */
    public static int flags;
    /** Current level, 0 to 14. */
    public static int slot;
    /** Level last started. */
    public static int startedLevel;
    /** Hearts collected in this game. */
    public static int hearts;
    /** Lives left. */
    public static int lives;
    /** Points gained in the current run. */
    public static int score;
    /**
     * Highest run of points ever.
     */
    public static int highScore;
    /** Language, an index into {@link Language#languageFiles}. */
    public static int language;
    /** Number of mistakes, in total. */
    public static int totalLost;
    /** Hearts in this level. */
    public static int levelHeartCount;
    /** Hearts collected in a row <b>in the current round</b>. */
    public static int heartsInRow;
    /** Hearts collected in this level. */
    public static int levelHearts;
    /** Number of misses in this level. */
    public static int damage;
    /** Consecutive hits. */
    public static int comboCount;
    /** Hits required for bonus points. */
    public static int comboTarget;
    /** Bonus points accumulated this far. */
    public static int bonus;
    /** Gel left to throw. */
    public static int gel;
    /** Points accumulated so far. */
    public static int points;
    /** Times the language menu has opened, 0 before the first start. */
    public static int languageMenuVisits;
    /** Extra flag bits merged into {@link #getFlags()}. */
    public static int mask;
    /** Whether the level last started was completed. */
    public static boolean levelCompleted;
    /** Best accuracy per slot. */
    static int[] samples = new int[15];

    /**
     * Returns the combined badge flags.
     */
    public static int getFlags()
    {
        // mask bits are reported but never stored in flags, so allFlagsSet ignores them.
        return mask | flags;
    }

    /** Return if all badges achieved. */
    public static boolean allFlagsSet()
    {
        // True only when exactly bits 0..14 are set. Any bit from 15 up makes the XOR nonzero.
        if ((flags ^ 0x7FFF) == 0)
        {
            return true;
        }
        return false;
    }

    /** Reset score for this level. */
    public static void resetCounters()
    {
        levelHearts = 0;
        points = 0;
        damage = 0;
        bonus = 0;
        comboCount = 0;

        // lives 0 starts a new game. resetRound calls back into this method, but lives is already
        // 3 then, so the recursion stops after one level.
        if (lives == 0)
        {
            gel = 4;
            lives = 3;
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
        // Counts all 15 slots, unplayed ones as 0, with truncating division. Bests of 90 in three
        // slots give 18.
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
        // Only raises the stored best; a worse run leaves it.
        if ((q = getAccuracy()) > getSample(slot))
        {
            setSample(slot, q);
        }
    }

    /** Reset round counters. */
    private static void resetRound()
    {
        hearts = 0;
        totalLost = 0;
        heartsInRow = 0;
        score = 0;
        resetCounters();
    }

    /** Reset accuracy, levels and best sample. */
    public static void resetAll()
    {
        highScore = 0;
        // Bit 0 unlocks the first level. lives is zeroed before resetRound so its resetCounters
        // call restocks gel and lives.
        flags = 1;
        slot = 0;
        lives = 0;

        for (int i = 0; i < 15; i++)
        {
            setSample(i, 0);
        }
        resetRound();
    }

    /** Reset the total counts. */
    public static void resetLevelCounts()
    {
        levelHeartCount = 0;
        comboTarget = 0;
    }

    /** Set a bit in the achievement flags. */
    public static void setFlag(final int f)
    {
        // Java uses only the low 5 bits of the shift count, so f 32 sets bit 0.
        flags = (1 << f) | flags;
    }

    /** Returns the slot after the current one. */
    static int nextSlot()
    {
        // Wraps from slot 14 back to 0.
        return (slot + 1) % 15;
    }

    public static void setSlot(final int n)
    {
        Score.slot = n;
    }

    /** Increments points. */
    public static void addPoints(final int n)
    {
        // points is per level, score per run; highScore follows score upward only.
        points += n;

        // Adjust score.
        score += n;
        if (score > highScore)
        {
            highScore = score;
        }
    }

    /** Update bonus points. */
    private static void addBonus(final int n)
    {
        // Bonus points also count toward points, score and highScore.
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
            // Compared with ==, so the bonus is paid once per streak; later hits pass the target.
            // With comboTarget 0 it never pays, since comboCount is at least 1 here.
            JohnnyBravo.showPoints(1000);
            addBonus(1000);
        }
    }

    /** Returns the hearts collected as a percentage of the level's hearts. */
    static int getAccuracy()
    {
        // max(1, ...) avoids division by zero in a level without hearts. 7 of 9 gives 77.
        return 100 * levelHearts / Math.max(1, levelHeartCount);
    }

    /** Records a heart collected. */
    public static void collectHeart()
    {
        heartsInRow++;
        levelHearts++;
        hearts++;
        // Score
        addPoints(10);

        // All hearts in a level.
        if (levelHearts == levelHeartCount)
        {
            // The all-hearts bonus replaces the 15-in-a-row bonus for the same heart. With
            // levelHeartCount 0, this never fires.
            JohnnyBravo.showPoints(1000);
            addBonus(1000);
        }
        else if (heartsInRow % 15 == 0)
        {
            // 15 hearts in a row.
            JohnnyBravo.showPoints(150);
            addBonus(150);
        }

        // 50 hearts in a row.
        if (heartsInRow == 50)
        {
            // Restarts the streak, so each further life needs another 50. Hearts 15, 30 and 45 of
            // a streak still pay the 150 bonus.
            heartsInRow = 0;
            // An extra life.
            JohnnyBravo.showWarning();
            addLife();
        }
    }

    /** Applies n misses. */
    public static void penalize(final int n)
    {
        // Collected counts are reduced, not cleared, and clamped at 0.
        damage += n;
        totalLost += n;
        levelHearts = Math.max(0, levelHearts - n);
        hearts = Math.max(0, hearts - n);
        heartsInRow = Math.max(0, heartsInRow - n);
    }

    /** Uses one gel. */
    public static void useGel()
    {
        if (gel > 0)
        {
            gel--;
        }
    }

    /** Gets the gel left. */
    public static int getGel()
    {
        return gel;
    }

    /** Adds a gel, up to 99. */
    public static void addGel()
    {
        if (gel < 99)
        {
            gel++;
        }
    }

    /** Adds a life, up to 99. */
    private static void addLife()
    {
        if (lives < 99)
        {
            lives++;
        }
    }

    /** Takes a life. */
    public static void loseLife()
    {
        if (lives > 0)
        {
            lives--;
        }
    }
}
