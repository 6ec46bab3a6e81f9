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
        assertEquals(3, Score.level);
        assertEquals(4, Score.stock);
        Score.downgradeLevel();
        Score.resetCounters(); // a new level keeps the lives left
        assertEquals(2, Score.level);
        Score.downgradeLevel();
        Score.downgradeLevel();
        Score.downgradeLevel();
        assertEquals(0, Score.level);
    }

    @Test
    public void heartsScoreTenWithABonusForFifteenInARowAndForAllOfThem() {
        Score.targetTotal = 20;
        for (int i = 0; i < 14; i++) {
            Score.onMiss();
        }
        assertEquals(140, Score.points);
        assertEquals(0, Score.bonus);
        Score.onMiss();
        assertEquals(150, Score.bonus);
        assertEquals(150 + 150, Score.points);
        for (int i = 0; i < 5; i++) {
            Score.onMiss();
        }
        assertEquals(20, Score.hits);
        assertEquals(150 + 1000, Score.bonus);
        assertEquals(200 + 150 + 1000, Score.combo);
        assertEquals(Score.combo, Score.highScore);
        assertEquals(100, Score.getAccuracy());
    }

    @Test
    public void fiftyHeartsInARowGiveALife() {
        Score.targetTotal = 100;
        for (int i = 0; i < 49; i++) {
            Score.onMiss();
        }
        assertEquals(3, Score.level);
        Score.onMiss();
        assertEquals(4, Score.level);
        assertEquals(0, Score.hitsInRow);
    }

    @Test
    public void aPenaltyTakesHeartsAndShortensTheRunButNotBelowNothing() {
        Score.targetTotal = 100;
        for (int i = 0; i < 6; i++) {
            Score.onMiss();
        }
        Score.penalize(4);
        assertEquals(2, Score.hits);
        assertEquals(2, Score.streak);
        assertEquals(2, Score.hitsInRow);
        assertEquals(4, Score.damage);
        Score.penalize(4);
        assertEquals(0, Score.hits);
        assertEquals(0, Score.hitsInRow);
        assertEquals(8, Score.totalLost);
        Score.resetCounters();
        assertEquals(0, Score.damage);
        assertEquals(8, Score.totalLost);
    }

    @Test
    public void enemiesScoreAHundredWithABonusWhenAllAreDownInOneLife() {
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
        Score.targetTotal = 10;
        Score.hits = 9;
        Score.recordBest();
        Score.hits = 5;
        Score.recordBest();
        assertEquals(90, Score.getSample(4));
        assertEquals(6, Score.averageSample());
    }
}
