/*
 * Drives the splash, main menu, settings, text pages, sound and exit with emulated key presses
 * through Phone, checking the scene index and screen fields read by reflection. Each test begins
 * on a fresh game with empty record stores; Phone.start(false) restarts the MIDlet but keeps the
 * stores, so anything checked afterwards must have been read back from storage.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2 and 10 to 13: the start, the main menu, settings, text pages, sound and vibration, exit. */
public class MenuTest extends Phone {

	/**
	 * The entry of the current screen's items array at its selected index.
	 */
	private static String item() {
		return ((String[]) Phone.get(Phone.screen(), "items"))[((Number) Phone.get(Phone.screen(), "selected")).intValue()];
	}

	/**
	 * A static no-argument SoundManager method, found through the MIDlet class loader; unboxing
	 * fails if it returns null.
	 */
	private static boolean soundManager(String method) throws Exception {
		return (Boolean) Phone.call(Phone.type("SoundManager"), method);
	}

	@Test
	public void splashGivesWayToTheMenuByItselfOrOnAnyKey() throws Exception {
		// Thirty 40 ms frames is 1.2 s, still on the splash, which must then reach the menu with
		// no key pressed.
		Phone.frames(30);
		assertEquals(0, Phone.scene());
		Phone.awaitScene(1);
		Phone.start(false);
		Phone.key(VK_5);
		assertEquals(1, Phone.scene());
	}

	@Test
	public void menuCyclesOpensAnItemAndQuitsOnTheRightSoftKey() {
		Phone.key(VK_ENTER);
		assertEquals("new game", item());
		// RIGHT and key 6 each step one item forward, so two steps reach "settings".
		Phone.key(VK_RIGHT);
		Phone.key(VK_6);
		assertEquals("settings", item());
		// Three steps back from "settings" wrap past the first item to the last.
		Phone.key(VK_4);
		Phone.key(VK_LEFT);
		Phone.key(VK_LEFT);
		assertEquals("exit game", item());
		Phone.key(VK_LEFT);
		Phone.key(VK_5);
		assertEquals(5, Phone.scene());
		// F2 returns from the page to the menu; F2 on the menu quits, seen as a different current
		// MIDlet.
		Phone.key(VK_F2);
		Phone.awaitScene(1);
		Object midlet = Phone.midlet();
		Phone.key(VK_F2);
		Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	@Test
	public void settingsAreKeptAcrossRestarts() throws Exception {
		Phone.key(VK_ENTER);
		Phone.key(VK_RIGHT);
		Phone.key(VK_RIGHT);
		Phone.key(VK_ENTER);
		assertEquals(3, Phone.scene());
		// ENTER on the first row, then DOWN and ENTER on the second, leaves sound and vibration
		// both off.
		Phone.key(VK_ENTER);
		Phone.key(VK_DOWN);
		Phone.key(VK_ENTER);
		assertFalse(soundManager("getSoundEnabled"));
		assertFalse(soundManager("getVibrationEnabled"));
		Phone.key(VK_F2);
		Phone.awaitScene(1);
		Phone.start(false);
		assertFalse(soundManager("getSoundEnabled"));
		assertFalse(soundManager("getVibrationEnabled"));
	}

	@Test
	public void instructionsScrollAndAboutReturnsToTheMenu() {
		Phone.key(VK_ENTER);
		for (int i = 0; i < 4; i++) {
			Phone.key(VK_RIGHT);
		}
		Phone.key(VK_ENTER);
		assertEquals(4, Phone.scene());
		assertTrue(((String[]) Phone.get(Phone.screen(), "items")).length > 12);
		Phone.key(VK_DOWN);
		Phone.key(VK_DOWN);
		Phone.key(VK_UP);
		assertEquals(1, ((Number) Phone.get(Phone.screen(), "selected")).intValue());
		assertArrayEquals("a glyph wider than the line takes a line of its own", new String[] { "W", "i" },
				(String[]) Phone.call(Phone.get(Phone.screen(), "bodyFont"), "wrapLines", "Wi".toCharArray(), 4));
		Phone.key(VK_F2);
		Phone.awaitScene(1);
		// LEFT twice and F1 open scene 5, the page key 5 opened in the previous test; DOWN there
		// keeps selected at 0.
		Phone.key(VK_LEFT);
		Phone.key(VK_LEFT);
		Phone.key(VK_F1);
		assertEquals(5, Phone.scene());
		Phone.key(VK_DOWN);
		assertEquals(0, ((Number) Phone.get(Phone.screen(), "selected")).intValue());
		Phone.key(VK_F2);
		Phone.awaitScene(1);
	}

	@Test
	public void musicPlaysThroughAMidiPlayerAndVibrationThroughTheDisplay() throws Exception {
		Phone.key(VK_ENTER);
		Phone.await(() -> {
			try {
				return Phone.get(Phone.type("SoundManager"), "midiPlayer") != null;
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		Object player = Phone.get(Phone.type("SoundManager"), "midiPlayer");
		assertEquals("audio/midi", Phone.call(player, "getContentType"));
		assertNotNull("the sequence read from /0.mid", Phone.get(player, "sequence"));
		// two sounds asked for at once, while the music is slow to stop: each plays its own slot
		Class<?> sounds = Phone.type("SoundManager");
		// This proxy Player blocks in stop until the latch opens, reports state 400
		// (Player.STARTED) and returns 0 from setMediaTime, so both play calls are made while the
		// music is still stopping.
		java.util.concurrent.CountDownLatch stopping = new java.util.concurrent.CountDownLatch(1);
		Phone.set(sounds, "midiPlayer", java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { javax.microedition.media.Player.class }, (proxy, method, args) -> {
					if (method.getName().equals("stop")) {
						stopping.await();
					}
					return method.getName().equals("getState") ? 400 : method.getName().equals("setMediaTime") ? (Object) 0L : null;
				}));
		Phone.call(sounds, "play", 1, false);
		Phone.call(sounds, "play", 4, false);
		stopping.countDown();
		Phone.await(() -> ((Object[]) Phone.get(sounds, "players"))[4] == Phone.get(sounds, "midiPlayer"));
		assertNotNull("slot 1 played", ((Object[]) Phone.get(sounds, "players"))[1]);
		// On the vibration row the first ENTER turns vibration off without vibrating; the second
		// turns it on and vibrates once.
		Phone.key(VK_RIGHT);
		Phone.key(VK_RIGHT);
		Phone.key(VK_ENTER);
		Phone.key(VK_DOWN);
		int vibrations = Phone.VibratingPhone.vibrations;
		Phone.key(VK_ENTER);
		assertEquals(vibrations, Phone.VibratingPhone.vibrations);
		Phone.key(VK_ENTER);
		assertEquals(vibrations + 1, Phone.VibratingPhone.vibrations);
	}

	@Test
	public void exitGameEndsTheLoopReleasesThePlayersAndDestroysTheMidlet() throws Exception {
		Phone.key(VK_ENTER);
		Phone.key(VK_LEFT);
		Object game = Phone.game();
		// The array is taken before exiting, so the nulls checked afterwards show its slots
		// cleared in place; the LEFT above wraps to "exit game".
		Object[] players = (Object[]) Phone.get(Phone.type("SoundManager"), "players");
		Object midlet = Phone.midlet();
		Phone.key(VK_ENTER);
		Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(true, Phone.get(game, "stopped"));
		for (Object player : players) {
			assertNull(player);
		}
	}
}
