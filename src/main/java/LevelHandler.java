/**
 * Calls a level implements: loading, pausing, per-frame update, key input and drawing.
 */
public interface LevelHandler {
   void load();

   void unload();

   void pause();

   void update();

   void keyReleased(int key);

   void keyPressed(int key);

   void render(Painter painter);
}
