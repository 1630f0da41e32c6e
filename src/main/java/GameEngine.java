import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameEngine implements Runnable {
	
	protected byte current;
	protected LevelHandler[] entities;
	
	private GameCanvas canvas;
	private Painter scene;
	private static Random random;
	private MIDlet midlet;
	protected boolean running;
	
	protected boolean paused;
	
	public GameEngine(MIDlet midlet, short sceneId, short soundId) {
		this.midlet = midlet;
		scene = new Painter(sceneId);
		canvas = new GameCanvas(this);
		new SoundManager(soundId, Display.getDisplay(midlet));	
	}// end of constructor
	
	public final void start2() {
		new Thread((Runnable)canvas).start();
		Display.getDisplay(midlet).setCurrent(canvas);
	}
	
	public abstract void handleAction(byte action);
	
	protected final synchronized void updateEntities() {
		entities[(int)current].onPlayerHit();
	}
	
	protected final synchronized void renderEntities() {
		entities[(int)current].render(scene);
	}
	
	protected final synchronized void onKeyUp(int key) {
		entities[(int)current].movePlayer(key);
	}
	
	protected final synchronized void onKeyDown(int key) {
		entities[(int)current].handleKey(key);
	}
	
	protected final synchronized void paintEntities() {
		entities[(int)current].update();
	}
	
	public final void run() {
	}
	
	public final GameCanvas getCanvas() {
		return canvas;
	}
	
	public final Painter getScene() {
		return scene;
	}
	
	public final int getCurrent() {
		return current;
	}
	
	// random value from 0 to upperBound - 1
	public static final int randomBelow(int upperBound) {
		if (random == null)
			random = new Random(System.currentTimeMillis());
		int positive;
		while ((positive = Math.abs(random.nextInt()) % ((int)upperBound + 1)) == 0);
		return positive - 1;
	}
	
	public final MIDlet getMidlet() {
		return midlet;
	}
	
	public final void stop() {
		running = true;
	}
	}// end of class GameEngine
