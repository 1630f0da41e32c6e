import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main display canvas. Runs the frame loop, forwards input and
 * letterboxes the 240x240 play area.
 */
public final class GameCanvas extends Canvas implements Runnable {
	
	private GameEngine engine;
	/** Target frame time in milliseconds. */
	private int frameDelay = 40;
	protected static final Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int offsetX;
	private int offsetY;
	/** Border colour. */
	private int bgColor = 16777215;
	private boolean fullscreen = true;
	private Image topImage = null;
	private Image bottomImage = null;
	
	protected GameCanvas(GameEngine engine) {
		this.engine = engine;
		setFullScreenMode(true);
		loadImages();
	}// end of constructor
	
	/**
	 * Loads the optional top and bottom border images.
	 */
	private final void loadImages() {
		try {
			topImage = Image.createImage("/t.png");
		}
		catch (Exception e) {
		}
		try {
			bottomImage = Image.createImage("/b.png");
		}
		catch (Exception e) {
		}
	}// end of method loadImages
	
	/**
	 * Pauses the game loop when the canvas is hidden.
	 */
	protected final void hideNotify() {
		engine.paused = true;
		engine.pauseScene();
	}
	
	/**
	 * Resumes the game loop if paused, or re-applies the viewport setting.
	 */
	protected final void showNotify() {
		// Returning from a pause only clears the flag. Otherwise the offsets are recomputed from
		// the current size.
		if (engine.paused)
			engine.paused = false;
		else
			setViewport(fullscreen, bgColor);
	}
	
	/**
	 * Renders the current level and fills the letterbox borders.
	 */
	protected final void paint(Graphics graphics) {
		engine.updateScene();
		graphics.setFont(hudFont);
		// Game logic runs inside paint, once per repaint, before drawing.
		Painter painter = engine.getPainter();
		painter.setGraphics(graphics);
		// The scene draws in play-area coordinates. The shift is undone before the borders are
		// drawn in screen coordinates.
		painter.translate(offsetX, offsetY);
		engine.renderScene();
		if (offsetY > 0 || offsetX > 0) {
			painter.translate(-offsetX, -offsetY);
			painter.setClip(0, 0, getWidth(), getHeight());
			painter.setColor(bgColor);
			}
		if (offsetY > 0) {
			if (topImage != null)
				graphics.drawImage(topImage, 0, offsetY, Graphics.BOTTOM | Graphics.LEFT);
			else
				painter.fillRect(0, 0, engine.getCanvas().getWidth(), offsetY);
			if (bottomImage != null)
				graphics.drawImage(bottomImage, 0, offsetY + 240, Graphics.TOP | Graphics.LEFT);
			else
				painter.fillRect(0, offsetY + 240, engine.getCanvas().getWidth(), offsetY + 1);
			}
		if (offsetX > 0) {
			painter.fillRect(0, offsetY, offsetX, 240);
			// Width offsetX+1 covers an odd remainder on the right, as above.
			painter.fillRect(offsetX + 240, offsetY, offsetX + 1, 240);
			}
	}// end of method paint
	
	/**
	 * Forwards keyReleased to the engine.
	 */
	protected final void keyReleased(int key) {
		// Negative codes are folded to positive, so scenes get one value range.
		engine.onKeyUp(key < 0 ? -key : key);
	}
	
	/**
	 * Forwards keyPressed to the engine.
	 */
	protected final void keyPressed(int key) {
		engine.onKeyDown(key < 0 ? -key : key);
	}
	
	/**
	 * Centres the 240x240 play area on the screen, or removes the offsets.
	 *
	 * @param letterbox if false offsetX and offsetY are set to zero
	 * @param color the colour with which to fill any resulting border
	 */
	public final void setViewport(boolean letterbox, int color) {
		fullscreen = letterbox;
		if (letterbox) {
			// A screen smaller than 240 px gives negative offsets, and paint then draws no
			// borders.
			offsetX = (getWidth() - 240) / 2;
			offsetY = (getHeight() - 240) / 2;
			// The colour is only taken when letterboxing.
			bgColor = color;
		}
		else {
			offsetX = 0;
			offsetY = 0;
			}
	}// end of method setViewport
	
	/**
	 * Main game loop. Repaints each frame, then sleeps to keep the frame
	 * rate. Releases the sounds and ends the MIDlet once the engine stops.
	 */
	public final void run() {
		// About 25 frames a second at 40 ms. A slow frame does not sleep. While paused the loop
		// keeps sleeping without repainting.
		while (!engine.stopped) {
			long currentTime = System.currentTimeMillis();
			if (!engine.paused) {
				repaint();
				// Forces paint to finish before the elapsed time is measured.
				serviceRepaints();
			}
			try {
				long elapsed = System.currentTimeMillis() - currentTime;
				if (elapsed < frameDelay)
					Thread.sleep(frameDelay - elapsed);
				}
			catch (Exception alwaysIgnore) {
				}
			}// end of main game loop
		SoundManager.releaseAll();
		engine.getMidlet().notifyDestroyed();
	}// end of method run	
}// end of class GameCanvas
