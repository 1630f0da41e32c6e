public interface LevelHandler {
   void loadLevel();

   void resetLevel();

   void onPlayerHit();

   void update();

   void movePlayer(int action);

   void handleKey(int key);

   void render(Painter painter);
}
