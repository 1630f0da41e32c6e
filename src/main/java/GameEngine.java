/*
 * Runs the active scene for the canvas. The constructor builds the painter, the canvas and the
 * sound manager, and start() launches the canvas thread and shows the canvas. Each frame and key
 * event from GameCanvas comes through a synchronized method that forwards it to scenes[current],
 * so updates, rendering and input never overlap. Subclasses fill scenes and choose current in
 * showScene.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameEngine implements Runnable {
	
	protected byte current;
	protected LevelHandler[] scenes;
	
	private GameCanvas canvas;
	private Painter painter;
	private static Random random;
	private MIDlet midlet;
	/**
	 * Read by GameCanvas.run on each pass; once true, the loop exits, releases the sounds and
	 * destroys the MIDlet.
	 */
	protected boolean stopped;
	
	/**
	 * Set by hideNotify and cleared by showNotify; while it is true the loop skips repainting but
	 * still sleeps each frame.
	 */
	protected boolean paused;
	
	public GameEngine(MIDlet midlet, short imageCount, short soundCount) {
		this.midlet = midlet;
		painter = new Painter(imageCount);
		canvas = new GameCanvas(this);
		new SoundManager(soundCount, Display.getDisplay(midlet));	
	}// end of constructor
	
	public final void start() {
		new Thread(canvas).start();
		Display.getDisplay(midlet).setCurrent(canvas);
	}
	
	public abstract void showScene(byte scene);
	
	protected final synchronized void pauseScene() {
		scenes[current].pause();
	}
	
	protected final synchronized void renderScene() {
		scenes[current].render(painter);
	}
	
	protected final synchronized void onKeyUp(int key) {
		scenes[current].keyReleased(key);
	}
	
	protected final synchronized void onKeyDown(int key) {
		scenes[current].keyPressed(key);
	}
	
	protected final synchronized void updateScene() {
		scenes[current].update();
	}
	
	public final void run() {
	}
	
	public final GameCanvas getCanvas() {
		return canvas;
	}
	
	public final Painter getPainter() {
		return painter;
	}
	
	public final int getCurrent() {
		return current;
	}
	
	// random value from 0 to upperBound - 1
	public static final int randomBelow(int upperBound) {
		if (random == null)
			random = new Random(System.currentTimeMillis());
		int positive;
		while ((positive = Math.abs(random.nextInt()) % (upperBound + 1)) == 0);
		return positive - 1;
	}
	
	public final MIDlet getMidlet() {
		return midlet;
	}
	
	public final void stop() {
		stopped = true;
	}
	}// end of class GameEngine
