/*
 * Plays the game on the emulated phone: a new game into stage 1, walking and fighting, weapon
 * changes, map sections, fight rules and pausing. Keys go in through Phone while state is read or
 * forced by reflection; reflective calls that change the level or player hold the game object's
 * monitor, the lock Phone.scene also takes, and hit and death rules are checked on fresh creatures
 * outside the level.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3, 5 and 8: a new game, playing a stage, pausing; and the rules of the fight. */
public class PlayTest extends Phone {

	private static int mode() {
		return Phone.number(Phone.data(), "getMode");
	}

	/** The living enemies of the level. */
	private static java.util.List<Object> enemies() {
		// Rebuilt on each call from the level's entities array, skipping empty slots and the
		// player, so removals show at once.
		java.util.List<Object> enemies = new java.util.ArrayList<Object>();
		for (Object creature : (Object[]) Phone.get(Phone.level(), "entities")) {
			if (creature != null && creature != Phone.player()) {
				enemies.add(creature);
			}
		}
		return enemies;
	}

	@Test
	public void newGameGoesThroughStoryAndDialogueToStageOne() throws Exception {
		Phone.key(VK_ENTER);
		Phone.key(VK_F1);
		assertEquals(6, Phone.scene());
		Phone.key(VK_ENTER);
		assertEquals(12, Phone.scene());
		// A new game starts at stage 0 with 2 spare lives and score 0.
		assertEquals(0, Phone.number(Phone.data(), "getStage"));
		assertEquals(2, Phone.number(Phone.data(), "getLives"));
		assertEquals(0, Phone.number(Phone.type("GameData"), "getScore"));
		Phone.key(VK_ENTER);
		assertEquals(1, ((Number) Phone.get(Phone.screen(), "selected")).intValue());
		Phone.key(VK_F2);
		assertEquals(14, Phone.scene());
		Phone.awaitScene(7);
		assertEquals(36, Phone.number(Phone.player(), "getX"));
		// The player's own getScore starts at 30; one shot with key 3 in jumpRangedWeaponAndPickUp
		// takes it to 29.
		assertEquals(30, Phone.number(Phone.player(), "getScore"));
		assertFalse(enemies().isEmpty());
		// the level is painted in the frame after the switch; the health bar lies below the 40 rows of the letterbox
		Phone.await(() -> Phone.pixel(40, 40 + 17) == 0xDBDEB1);
	}

	@Test
	public void playerWalksAndHitsAnEnemyForPoints() throws Exception {
		Phone.newGame();
		Phone.hold(VK_DOWN, 200);
		assertTrue(Phone.number(Phone.player(), "getY") > 132);
		Object player = Phone.player();
		// For up to 15 s the player chases the leftmost enemy: it lines up within 4 pixels
		// vertically, walks in 120 ms steps until within 28 pixels, then a zero-length press turns
		// it to face the enemy and key 5 strikes, until any score is made.
		for (long end = System.currentTimeMillis() + 15000; Phone.number(Phone.type("GameData"), "getScore") == 0;) {
			assertTrue("no hit", System.currentTimeMillis() < end);
			Object enemy = enemies().get(0);
			for (Object other : enemies()) {
				if (Phone.number(other, "getX") < Phone.number(enemy, "getX")) {
					enemy = other;
				}
			}
			int dx = Phone.number(enemy, "getX") - Phone.number(player, "getX");
			int dy = Phone.number(enemy, "getY") - Phone.number(player, "getY");
			if (Math.abs(dy) > 4) {
				Phone.hold(dy > 0 ? VK_DOWN : VK_UP, 40);
			} else if (Math.abs(dx) > 28) {
				Phone.hold(dx > 0 ? VK_RIGHT : VK_LEFT, 120);
			} else {
				Phone.hold(dx > 0 ? VK_RIGHT : VK_LEFT, 0);
				Phone.key(VK_5);
			}
		}
		assertEquals(0, Phone.number(Phone.type("GameData"), "getScore") % 5);
	}

	@Test
	public void jumpRangedWeaponAndPickUp() throws Exception {
		Phone.newGame();
		Object player = Phone.player();
		// Key 1 gives state 5, which ends back at 0.
		Phone.key(VK_1);
		assertEquals(5, Phone.number(player, "getState"));
		Phone.await(() -> Phone.number(player, "getState") == 0);
		Phone.key(VK_3);
		Phone.await(() -> Phone.number(player, "getScore") == 29);
		Phone.await(() -> Phone.number(player, "getState") == 0);
		// Placed at (4, 6) with health 40, the first 5 raises health to 100; the second gives
		// state 2.
		synchronized (Phone.game()) {
			Phone.call(player, "setPosition", 4, 6);
			Phone.call(player, "setHealth", 40);
		}
		Phone.key(VK_5);
		assertEquals(100, Phone.number(player, "getHealth"));
		Phone.key(VK_5);
		assertEquals(2, Phone.number(player, "getState"));
	}

	@Test
	public void greatSwordFromStageFiveDashesAndChanges() throws Exception {
		Phone.newGame();
		// On stage 1, keys 0 and 7 leave weapon type 0 and state 0.
		Phone.key(VK_0);
		Phone.key(VK_7);
		assertEquals(0, ((Number) Phone.get(Phone.player(), "weaponType")).intValue());
		assertEquals(0, Phone.number(Phone.player(), "getState"));
		Phone.key(VK_F1);
		// Stages count from 0, so stage 4 is the fifth; there the player starts with weapon type
		// 2, key 9 gives state 4, and key 0 returns to type 0.
		Phone.call(Phone.data(), "setStage", (byte) 4);
		Phone.key(VK_RIGHT);
		Phone.key(VK_RIGHT);
		Phone.key(VK_ENTER);
		Phone.key(VK_F2);
		Phone.awaitScene(7);
		Object player = Phone.player();
		assertEquals(2, ((Number) Phone.get(player, "weaponType")).intValue());
		Phone.key(VK_9);
		assertEquals(4, Phone.number(player, "getState"));
		Phone.await(() -> Phone.number(player, "getState") == 0);
		Phone.key(VK_0);
		assertEquals(0, ((Number) Phone.get(player, "weaponType")).intValue());
	}

	@Test
	public void nextSectionOpensAsTheSectionsEnemiesFall() throws Exception {
		Phone.newGame();
		Object map = Phone.get(Phone.level(), "map");
		// Progress 12 and a blocked point (312, 132) at the start; removing the section-0 enemies
		// must move to section 1, raise progress to 24 and open that point.
		assertEquals(12, Phone.number(map, "getProgress"));
		assertFalse((Boolean) Phone.call(map, "isPassable", 13 * 24, 132));
		synchronized (Phone.game()) {
			for (Object enemy : enemies()) {
				if (Phone.number(enemy, "getSection") == 0) {
					Phone.call(Phone.level(), "removeEntity", enemy);
				}
			}
		}
		Phone.await(() -> Phone.number(map, "getSection") == 1 && Phone.number(map, "getProgress") == 24);
		assertTrue((Boolean) Phone.call(map, "isPassable", 13 * 24, 132));
	}

	@Test
	public void everyStageMapHasEnemiesInEachSectionAndSomethingToPickUp() throws Exception {
		Phone.newGame();
		java.util.Set<String> enemyKinds = new java.util.HashSet<String>();
		java.util.Set<Integer> objectKinds = new java.util.HashSet<Integer>();
		// A new GameMap loads each of maps 1 to 10 into the running level; each must spread its
		// enemies over exactly 3 sections and hold an effect of kind 6, 7 or 10.
		synchronized (Phone.game()) {
			for (int stage = 1; stage <= 10; stage++) {
				Phone.call(Phone.type("GameMap").newInstance(), "loadMap", (byte) stage, Phone.level());
				java.util.Set<Integer> sections = new java.util.HashSet<Integer>();
				for (Object enemy : enemies()) {
					sections.add(Phone.number(enemy, "getSection"));
					enemyKinds.add(enemy.getClass().getName() + Phone.get(enemy, "weaponType") + Phone.get(enemy, "state"));
				}
				java.util.Set<Integer> pickUps = new java.util.HashSet<Integer>();
				for (Object object : (Object[]) Phone.call(Phone.level(), "getEffects")) {
					if (object != null) {
						objectKinds.add(((Number) Phone.get(object, "kind")).intValue());
						pickUps.add(((Number) Phone.get(object, "kind")).intValue());
					}
				}
				assertEquals("sections of map" + stage, 3, sections.size());
				pickUps.retainAll(java.util.Arrays.asList(6, 7, 10));
				assertFalse("pick-up on map" + stage, pickUps.isEmpty());
			}
		}
		assertEquals(19, enemyKinds.size());
		assertEquals(12, objectKinds.size());
	}

	@Test
	public void thirdHitInARowKnocksDownAndWeaponsHitHarder() throws Exception {
		Phone.newGame();
		// Resetting the soldier's state to 0 after each hit starts every recorded hit from the
		// same state.
		Object hero = Phone.type("HeroSprite").newInstance();
		Object soldier = Phone.type("Gunner").getConstructor(byte.class).newInstance((byte) 1);
		Phone.set(hero, "state", (byte) 2);
		int[] states = new int[3];
		for (int hit = 0; hit < 3; hit++) {
			Phone.call(hero, "handleHit", hero, soldier);
			states[hit] = Phone.number(soldier, "getState");
			Phone.set(soldier, "state", (byte) 0);
		}
		// Hits one and two give state 6, the third 7; together they cost 15 health and earn 30
		// points, 10 each.
		assertArrayEquals(new int[] { 6, 6, 7 }, states);
		assertEquals(85, Phone.number(soldier, "getHealth"));
		assertEquals(30, Phone.number(Phone.type("GameData"), "getScore"));
		// After onEvent(1), one hit costs 10 health, 85 to 75.
		Phone.call(hero, "onEvent", (byte) 1);
		Phone.call(hero, "handleHit", hero, soldier);
		assertEquals(75, Phone.number(soldier, "getHealth"));
	}

	@Test
	public void generalsFleeBeforeTheLastStageAndDieInIt() throws Exception {
		Phone.newGame();
		int[] fates = new int[4];
		// Stage is 0, then 9; each creature starts in state 7 with 0 health and frameTick 100, and
		// one updateAnimation sets its next state.
		for (int stage = 0, i = 0; stage <= 9; stage += 9) {
			Phone.call(Phone.data(), "setStage", (byte) stage);
			for (String general : new String[] { "PlayerFighter", "Hero" }) {
				Object creature = Phone.type(general).getConstructor(byte.class).newInstance((byte) 0);
				Phone.set(creature, "state", (byte) 7);
				Phone.set(creature, "health", 0);
				Phone.set(creature, "frameTick", 100);
				Phone.call(creature, "updateAnimation", null, Phone.player(), null, Phone.level());
				fates[i++] = Phone.number(creature, "getState");
			}
		}
		// At stage 0, PlayerFighter goes to 10 and Hero to 9; at stage 9 both go to 9.
		assertArrayEquals(new int[] { 10, 9, 9, 9 }, fates);
	}

	@Test
	public void pauseResumesTheSameStageAndSettingsReturnToIt() throws Exception {
		Phone.newGame();
		Object level = Phone.level();
		// F2 pauses into scene 11; ENTER resumes with mode 1 and the same level object.
		Phone.key(VK_F2);
		assertEquals(11, Phone.scene());
		Phone.key(VK_ENTER);
		assertEquals(7, Phone.scene());
		assertEquals(1, mode());
		assertSame(level, Phone.level());
		Phone.key(VK_F2);
		Phone.key(VK_DOWN);
		Phone.key(VK_ENTER);
		assertEquals(3, Phone.scene());
		Phone.key(VK_F2);
		Phone.awaitScene(11);
		assertSame(level, Phone.level());
		// The third pause item leads to the menu, where "resume" comes first and continues the
		// same level; F1 during play leads there too.
		Phone.key(VK_DOWN);
		Phone.key(VK_DOWN);
		Phone.key(VK_ENTER);
		assertEquals(1, Phone.scene());
		assertEquals("resume", ((String[]) Phone.get(Phone.screen(), "items"))[0]);
		Phone.key(VK_ENTER);
		assertEquals(7, Phone.scene());
		assertSame(level, Phone.level());
		Phone.key(VK_F1);
		assertEquals(1, Phone.scene());
		assertEquals("resume", ((String[]) Phone.get(Phone.screen(), "items"))[0]);
		Phone.key(VK_ENTER);
		Object canvas = Phone.call(Phone.game(), "getCanvas");
		javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(
				(javax.microedition.midlet.MIDlet) Phone.midlet());
		// Showing another Displayable hides the canvas and sets mode 2; showing the canvas again
		// leads to the pause scene, still on the same level.
		display.setCurrent(new javax.microedition.lcdui.Form("call"));
		Phone.await(() -> mode() == 2);
		display.setCurrent((javax.microedition.lcdui.Displayable) canvas);
		Phone.awaitScene(11);
		assertSame(level, Phone.level());
	}
}
