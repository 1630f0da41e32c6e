import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: the game on MicroEmulator's headless phone, loaded through its
 * MIDlet class loader as the start command loads it, with the phone profile
 * device/boe2/device.xml and an in-memory record store. Keys go in as PC keys
 * through MicroEmulator's input method; the game's objects are read by reflection.
 * The tests extend it: each starts the game afresh and fails on an exception printed.
 */
public class Phone {

	/** The phone, counting the calls to Display.vibrate. */
	public static final class VibratingPhone extends J2SEDevice {
		static int vibrations;

		public boolean vibrate(int duration) {
			vibrations++;
			return true;
		}
	}

	private static Common emulator;
	/** What the game and MicroEmulator print to System.err, where they print exceptions. */
	private static final StringBuffer errors = new StringBuffer();

	static {
		// Printing still reaches the console and is also kept for assertNoException; it is set up
		// statically, so it is in place before the emulator starts.
		PrintStream console = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.append((char) b);
				console.write(b);
			}
		}, true));
	}

	@Before
	public void startGame() throws Exception {
		start(true);
	}

	/** Fails on an exception printed since the last check. */
	@After
	public void assertNoException() {
		String printed = errors.toString();
		errors.setLength(0);
		// The printed text becomes the failure message.
		Assert.assertFalse(printed, printed.contains("Exception") || printed.contains("Error"));
	}

	/** Starts the game, as after closing the program; clean empties the record stores first. */
	static void start(boolean clean) throws Exception {
		if (emulator == null) {
			// Headless builds its Common when constructed; the private field is read so the
			// emulator can be driven without a window.
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(new Headless());
			// One emulator serves the whole JVM and later starts reuse it. "memory" keeps the
			// record stores in the JVM only; VibratingPhone is the device class, so vibrate calls
			// are counted.
			emulator.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory", "--device", "boe2/device.xml",
					"GameMidlet")), new DeviceEntry("phone", null, DeviceImpl.DEFAULT_LOCATION, true, false),
					VibratingPhone.class);
		} else if (midlet().getClass().getName().equals("GameMidlet")) {
			exit();
		}
		if (clean) {
			// Emptied before initMIDlet, so the GameData constructor finds no store and creates
			// it.
			MIDletBridge.getRecordStoreManager().deleteStores();
		}
		emulator.initMIDlet(true);
		await(() -> scene() == 0);
	}

	/** Ends the running game as its "exit game" does and waits until the MIDlet is gone. */
	static void exit() {
		Object midlet = midlet();
		call(game(), "stop");
		await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}

	static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object game() {
		return get(midlet(), "game");
	}

	/** The scene, once SceneManager.showScene has finished switching to it. */
	static int scene() {
		// Locks the monitor the game holds while it switches scenes, so "current" is never read
		// halfway through a switch.
		synchronized (game()) {
			return ((Number) get(game(), "current")).intValue();
		}
	}

	static Object data() {
		return get(game(), "state");
	}

	static Object screen() {
		return ((Object[]) get(game(), "scenes"))[scene()];
	}

	static Object level() {
		// Scene 7 is the level, the scene that newGame ends in.
		return ((Object[]) get(game(), "scenes"))[7];
	}

	static Object player() {
		return get(level(), "player");
	}

	/** The colour of a pixel of the phone's screen, as the game last painted it. */
	static int pixel(int x, int y) {
		org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) get(emulator, "emulatorContext");
		// The mask drops the alpha byte, so colours compare as 0xRRGGBB.
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) context.getDisplayComponent()
				.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** A class of the game, as the MIDlet class loader holds it. */
	static Class<?> type(String name) throws ClassNotFoundException {
		// Loaded through the MIDlet's loader; a class loaded by the test's own loader would be a
		// separate class with separate statics.
		return midlet().getClass().getClassLoader().loadClass(name);
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (Exception e) {
			throw new AssertionError(name, e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (Exception e) {
			throw new AssertionError(name, e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// Climbs the superclasses so inherited private fields are found, rethrowing once no
		// superclass is left.
		for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Calls a method of an object, or a static one of a class, found by name and argument count. */
	static Object call(Object target, String name, Object... args) {
		// The first method with a matching name and argument count is taken, so overloads of equal
		// count are not told apart.
		for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					try {
						method.setAccessible(true);
						// A Class target means a static method, called with no receiver.
						return method.invoke(target instanceof Class ? null : target, args);
					} catch (Exception e) {
						throw new AssertionError(name, e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	static int number(Object target, String name, Object... args) {
		return ((Number) call(target, name, args)).intValue();
	}

	/** Presses and releases a PC key as MicroEmulator's window passes it on. */
	static void key(int pcKey) {
		hold(pcKey, 60);
	}

	static void hold(int pcKey, int millis) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		// The event only serves to look up the button mapped to the PC key; its source container
		// is never shown.
		org.microemu.device.j2se.J2SEButton button = input.getButton(new KeyEvent(new Container(), KeyEvent.KEY_PRESSED,
				0, 0, pcKey, KeyEvent.CHAR_UNDEFINED));
		input.buttonPressed(button, '\0');
		// 60 ms holds the key for one frame; with 0 ms it is pressed and released with no frame
		// between. The three frames after release let the game react.
		frames(millis / 40);
		input.buttonReleased(button, '\0');
		frames(3);
	}

	static void frames(int count) {
		try {
			Thread.sleep(40L * count);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void await(BooleanSupplier condition) {
		// Polls once a frame and fails after 10 s.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			frames(1);
		}
	}

	static void awaitScene(int scene) {
		await(() -> scene() == scene);
	}

	/** From the splash through a new game into play, stage 1. */
	static void newGame() {
		// Splash 0 and menu 1, then scenes 6 and 12 before the stage; scene 14 passes by itself
		// into 7, the level.
		key(KeyEvent.VK_ENTER);
		awaitScene(1);
		key(KeyEvent.VK_F1);
		awaitScene(6);
		key(KeyEvent.VK_ENTER);
		awaitScene(12);
		key(KeyEvent.VK_F2);
		awaitScene(14);
		awaitScene(7);
	}
}
