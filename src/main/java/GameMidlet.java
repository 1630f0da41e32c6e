/*
 * Builds and starts a single SceneManager on the first startApp call; the static started flag
 * blocks any restart, and pause and destroy do nothing.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	private static boolean started;
	private SceneManager game;

	public final void startApp() {
		if (!started) {
			game = new SceneManager(this, (byte) 0, (short) 28, (short) 7);
			game.start();
			started = true;
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
}
