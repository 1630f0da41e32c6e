/*
 * Switches between fifteen scene slots that share one GameData. showScene unloads the current
 * scene, drops it unless the mode is 2, and builds the new one (GameLevel for scene 7, GameScreen
 * otherwise) unless the mode is 3. In mode 2 an existing level in slot 7 is reused, and in mode 3
 * the target slot must already hold a scene before load is called.
 */
import javax.microedition.midlet.MIDlet;

public final class SceneManager extends GameEngine {
    private GameData state;

    public SceneManager(MIDlet midlet, byte initialScene, short imageCount, short soundCount) {
        super(midlet, imageCount, soundCount);
        this.state = new GameData();
        this.scenes = new LevelHandler[15];
        this.showScene(initialScene);
    }

    @Override
    public final synchronized void showScene(byte scene) {
        if (this.scenes[this.current] != null) {
            this.scenes[this.current].unload();
        }
        if (this.state.getMode() != 2) {
            this.scenes[this.current] = null;
        }
        this.current = scene;
        if (this.state.getMode() != 3) {
            switch (scene) {
                case 7: {
                    if (this.state.getMode() == 2) break;
                    this.scenes[7] = new GameLevel(this, this.state);
                    break;
                }
                default: {
                    this.scenes[scene] = new GameScreen(this, this.state);
                }
            }
        }
        this.scenes[scene].load();
    }
}
