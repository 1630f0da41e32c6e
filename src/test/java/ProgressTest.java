/*
 * Covers stage clear, the saved stage, lives, game over and the high score table that GameData
 * keeps in its "GameData" record store. Progress is forced by reflection inside the game object's
 * monitor, and Phone.start(false) restarts the MIDlet with the in-memory stores kept, so values
 * read after a restart came from storage.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 4, 6, 7 and 9: stage clear, saved progress, lives and game over, high scores. */
public class ProgressTest extends Phone {

	private static int score() throws Exception {
		return Phone.number(Phone.type("GameData"), "getScore");
	}

	/** Every enemy of the stage falls, as their death animations end. */
	private static void defeatEnemies() {
		synchronized (Phone.game()) {
			for (Object creature : (Object[]) Phone.get(Phone.level(), "entities")) {
				if (creature != null && creature != Phone.player()) {
					Phone.call(Phone.level(), "removeEntity", creature);
				}
			}
		}
	}

	/** A blow of 10 strikes the player, who has 10 health left, down. */
	private static void strikeDown() {
		synchronized (Phone.game()) {
			Phone.call(Phone.player(), "setHealth", 10);
			Phone.call(Phone.player(), "hitByEffect", (byte) 13);
		}
	}

	/** The player, with no spare life left, is struck down. */
	private static void loseLastLife() {
		Phone.call(Phone.data(), "setLives", (byte) 0);
		strikeDown();
		Phone.awaitScene(8);
	}

	@Test
	public void clearedStageScoresSavesAndLeadsToTheNextStage() throws Exception {
		Phone.newGame();
		defeatEnemies();
		// Level state 2 leads to scene 12, which shows the next stage's title; the clear is worth
		// 100 points and the stage becomes 1.
		Phone.await(() -> ((Number) Phone.get(Phone.level(), "levelState")).intValue() == 2);
		Phone.awaitScene(12);
		assertEquals(100, score());
		assertEquals(1, Phone.number(Phone.data(), "getStage"));
		assertEquals("cold corridor", Phone.get(Phone.screen(), "title"));
	}

	@Test
	public void continueStartsTheSavedStageAfterARestart() throws Exception {
		Phone.newGame();
		defeatEnemies();
		Phone.awaitScene(12);
		// The restart keeps the stage saved at the clear; the second menu item continues there
		// with 2 lives and score 0.
		Phone.start(false);
		Phone.key(VK_ENTER);
		Phone.key(VK_RIGHT);
		Phone.key(VK_ENTER);
		assertEquals(12, Phone.scene());
		assertEquals(1, Phone.number(Phone.data(), "getStage"));
		assertEquals(2, Phone.number(Phone.data(), "getLives"));
		assertEquals(0, score());
		Phone.key(VK_F2);
		Phone.awaitScene(7);
		assertEquals(1, Phone.number(Phone.level(), "getStage"));
	}

	@Test
	public void lastStageClearedLeadsToCongratulationAndNameEntry() throws Exception {
		Phone.key(VK_ENTER);
		// Stage 9 is set on the live GameData before continuing; clearing it leads to scene 10 and
		// resets the stage to 0.
		Phone.call(Phone.data(), "setStage", (byte) 9);
		Phone.key(VK_RIGHT);
		Phone.key(VK_ENTER);
		Phone.key(VK_F2);
		Phone.awaitScene(7);
		defeatEnemies();
		Phone.awaitScene(10);
		assertEquals(0, Phone.number(Phone.data(), "getStage"));
		// Score 100 beats the fresh table's zeros, so name entry, scene 13, follows, then the
		// table, scene 2, then the menu.
		Phone.key(VK_ENTER);
		assertEquals(13, Phone.scene());
		Phone.key(VK_ENTER);
		assertEquals(2, Phone.scene());
		Phone.key(VK_F2);
		assertEquals(1, Phone.scene());
	}

	@Test
	public void losingLivesLeadsThroughGameOverAndNameEntryToContinue() throws Exception {
		Phone.newGame();
		Object player = Phone.player();
		strikeDown();
		// A blow with a spare life left costs that life and restores health to 100.
		Phone.await(() -> Phone.number(Phone.data(), "getLives") == 1);
		assertEquals(100, Phone.number(player, "getHealth"));
		Phone.call(Phone.type("GameData"), "setScore", 50);
		loseLastLife();
		// Score 50 beats 0, so name entry follows; after the table, scene 9 continues with 2 lives
		// and score 0.
		Phone.key(VK_ENTER);
		assertEquals(13, Phone.scene());
		Phone.key(VK_ENTER);
		assertEquals(2, Phone.scene());
		Phone.key(VK_F2);
		assertEquals(9, Phone.scene());
		Phone.key(VK_ENTER);
		assertEquals(12, Phone.scene());
		assertEquals(2, Phone.number(Phone.data(), "getLives"));
		assertEquals(0, score());
		Phone.key(VK_F2);
		Phone.awaitScene(7);
		// Now score 0 is not above the last entry 0, so hasNewScore is false and scene 9 comes
		// with no key pressed.
		loseLastLife();
		Phone.awaitScene(9);
		Phone.key(VK_DOWN);
		Phone.key(VK_ENTER);
		assertEquals(1, Phone.scene());
	}

	@Test
	public void nameEntryKeepsTheHighScoreAcrossRestarts() throws Exception {
		Phone.newGame();
		Phone.call(Phone.type("GameData"), "setScore", 70);
		loseLastLife();
		Phone.awaitScene(13);
		// These keys spell "zbaac" and F1 keeps it; after a restart the fourth menu item shows it
		// first with 70.
		Phone.key(VK_UP);
		Phone.key(VK_RIGHT);
		Phone.key(VK_DOWN);
		Phone.key(VK_LEFT);
		Phone.key(VK_LEFT);
		Phone.key(VK_8);
		Phone.key(VK_8);
		Phone.key(VK_F1);
		assertEquals(2, Phone.scene());
		Phone.start(false);
		Phone.key(VK_ENTER);
		for (int i = 0; i < 3; i++) {
			Phone.key(VK_RIGHT);
		}
		Phone.key(VK_ENTER);
		assertEquals(2, Phone.scene());
		assertEquals("zbaac", ((String[]) Phone.call(Phone.data(), "getNames"))[0]);
		assertEquals(70, ((short[]) Phone.call(Phone.data(), "getScores"))[0]);
	}

	@Test
	public void highScoresStayInOrderAndOnlyBetterScoresEnter() throws Exception {
		Object data = Phone.data();
		Class<?> gameData = Phone.type("GameData");
		assertFalse((Boolean) Phone.call(data, "hasNewScore"));
		// After 30, 50, 40, 10 and 20 the table reads 50, 40, 30, 20, 10; 60 beats 10, so saveName
		// shifts rows down from the top and 10 drops out.
		for (int score : new int[] { 30, 50, 40, 10, 20, 60 }) {
			Phone.call(gameData, "setScore", score);
			assertTrue((Boolean) Phone.call(data, "hasNewScore"));
			Phone.call(data, "saveName", "n" + score);
		}
		assertArrayEquals(new String[] { "n60", "n50", "n40", "n30", "n20" }, (String[]) Phone.call(data, "getNames"));
		assertArrayEquals(new short[] { 60, 50, 40, 30, 20 }, (short[]) Phone.call(data, "getScores"));
		// A tie with the last entry, 20, does not enter.
		Phone.call(gameData, "setScore", 20);
		assertFalse((Boolean) Phone.call(data, "hasNewScore"));
	}
}
