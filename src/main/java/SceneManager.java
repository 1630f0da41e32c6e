import javax.microedition.midlet.MIDlet;

public final class SceneManager extends GameEngine {
    private GameData state;

    public SceneManager(MIDlet midlet, byte initialScene, short width, short height) {
        super(midlet, width, height);
        this.state = new GameData();
        this.entities = new LevelHandler[15];
        this.handleAction(initialScene);
    }

    @Override
    public final synchronized void handleAction(byte sceneId) {
        if (this.entities[this.current] != null) {
            this.entities[this.current].resetLevel();
        }
        if (this.state.getMode() != 2) {
            this.entities[this.current] = null;
        }
        this.current = sceneId;
        if (this.state.getMode() != 3) {
            switch (sceneId) {
                case 7: {
                    if (this.state.getMode() == 2) break;
                    this.entities[7] = new GameLevel(this, this.state);
                    break;
                }
                default: {
                    this.entities[sceneId] = new GameScreen(this, this.state);
                }
            }
        }
        this.entities[sceneId].loadLevel();
    }
}
