/*
 * Checks Score's static rules directly, with no phone; before each test the three resets give a
 * new game's counters.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Score's rules: points, bonuses, the extra life, penalties and lives. */
public class ScoreTest {

    @Before
    public void newGame() {
        Score.resetAll();
        Score.resetCounters();
        Score.resetLevelCounts();
    }

    @Test
    public void aNewGameHasThreeLivesAndFourGelAndEndsAtNoLives() {
        assertEquals(3, Score.lives);
        assertEquals(4, Score.gel);
        Score.loseLife();
        Score.resetCounters(); // a new level keeps the lives left
        assertEquals(2, Score.lives);
        Score.loseLife();
        Score.loseLife();
        Score.loseLife();
        assertEquals(0, Score.lives);
    }

    @Test
    public void heartsScoreTenWithABonusForFifteenInARowAndForAllOfThem() {
        // Ten points a heart: 14 hearts make 140; the 15th adds 10 and a 150 bonus, for 300;
        // taking all 20 adds a 1000 bonus, so score ends at 200 + 150 + 1000 = 1350.
        Score.levelHeartCount = 20;
        for (int i = 0; i < 14; i++) {
            Score.collectHeart();
        }
        assertEquals(140, Score.points);
        assertEquals(0, Score.bonus);
        Score.collectHeart();
        assertEquals(150, Score.bonus);
        assertEquals(150 + 150, Score.points);
        for (int i = 0; i < 5; i++) {
            Score.collectHeart();
        }
        assertEquals(20, Score.levelHearts);
        assertEquals(150 + 1000, Score.bonus);
        assertEquals(200 + 150 + 1000, Score.score);
        assertEquals(Score.score, Score.highScore);
        assertEquals(100, Score.getAccuracy());
    }

    @Test
    public void fiftyHeartsInARowGiveALife() {
        // The 50th heart in a row adds a fourth life and restarts the run at 0.
        Score.levelHeartCount = 100;
        for (int i = 0; i < 49; i++) {
            Score.collectHeart();
        }
        assertEquals(3, Score.lives);
        Score.collectHeart();
        assertEquals(4, Score.lives);
        assertEquals(0, Score.heartsInRow);
    }

    @Test
    public void aPenaltyTakesHeartsAndShortensTheRunButNotBelowNothing() {
        Score.levelHeartCount = 100;
        for (int i = 0; i < 6; i++) {
            Score.collectHeart();
        }
        // Six hearts less 4 leave 2; a second penalty of 4 stops at 0. totalLost still counts all
        // 8 and, unlike damage, survives resetCounters.
        Score.penalize(4);
        assertEquals(2, Score.levelHearts);
        assertEquals(2, Score.hearts);
        assertEquals(2, Score.heartsInRow);
        assertEquals(4, Score.damage);
        Score.penalize(4);
        assertEquals(0, Score.levelHearts);
        assertEquals(0, Score.heartsInRow);
        assertEquals(8, Score.totalLost);
        Score.resetCounters();
        assertEquals(0, Score.damage);
        assertEquals(8, Score.totalLost);
    }

    @Test
    public void enemiesScoreAHundredWithABonusWhenAllAreDownInOneLife() {
        // Two hits, a reset, then three hits: only the three in one life reach comboTarget, so
        // five hits give 500 points plus a 1000 bonus.
        Score.comboTarget = 3;
        Score.onHit();
        Score.onHit();
        Score.resetCombo(); // a lost life: the enemies are back
        Score.onHit();
        Score.onHit();
        assertEquals(0, Score.bonus);
        Score.onHit();
        assertEquals(1000, Score.bonus);
        assertEquals(500 + 1000, Score.points);
    }

    @Test
    public void theBestAccuracyOfALevelIsKept() {
        Score.setSlot(4);
        Score.levelHeartCount = 10;
        Score.levelHearts = 9;
        // The 9 of 10 hearts, 90, stays the best for slot 4 when a later 5 of 10 is recorded.
        Score.recordBest();
        Score.levelHearts = 5;
        Score.recordBest();
        assertEquals(90, Score.getSample(4));
        assertEquals(6, Score.averageSample());
    }
}
