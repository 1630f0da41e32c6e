/**
 * Runs the menu, text and transition screens of the game, choosing behaviour by the scene number
 * that the engine's getCurrent returns. load must run first, because it builds the three fonts and
 * fills the fields that the other methods share: items, title, the soft-key labels, selectable,
 * linesPerPage and the stage dialogue arrays. update counts frames and moves on from timed scenes.
 * keyPressed moves the shared selected index, or passes confirm keys to activate and the back key
 * to onSelect. render reads the same fields to draw panels, lists and soft keys. Scene changes go
 * through the engine's showScene.
 */
public final class GameScreen implements LevelHandler {
   private GameEngine app;
   private GameData data;
   /**
    * These fonts stay null until load runs, so render and drawSoftKeys must only be called after
    * load.
    */
   private BitmapFont labelFont;
   private BitmapFont bodyFont;
   private BitmapFont headerFont;
   /**
    * Frame counter raised by update. Scenes 0, 8 and 14 move on once it passes 42, and the main
    * menu uses it for its blinking animation. Menu moves reset it to 0.
    */
   private int tick;
   /**
    * Shared list for the current scene: menu entries, wrapped text lines, high-score names, or the
    * two prompt lines for name entry. render overwrites it in scenes 2 and 12.
    */
   private String[] items;
   private String title;
   /**
    * Its meaning changes with the scene: the highlighted entry in menus, the first visible row in
    * paged text, the current dialogue line in scene 12, or the cursor column (0..4) in name entry.
    */
   private byte selected;
   /**
    * A label whose measured width is 0 is not drawn at all by drawSoftKeys.
    */
   private String leftLabel = "";
   private String rightLabel = "";
   /**
    * When false, the default key branch and the menu's up/down keys leave selected unchanged.
    */
   private boolean selectable;
   private int[] digits;
   /**
    * Dialogue for the current stage, read in parallel with lineKinds by index. Kind 1 and kind 2
    * are lines placed beside the two portraits, and kind 3 is centred narration.
    */
   private String[] lines;
   private byte[] lineKinds;
   /**
    * Rows drawList shows at once. When items has no more entries than this, selected is forced to
    * 0 and the list stops scrolling.
    */
   private byte linesPerPage;
   
   /**
    * Only stores the collaborators and sets initial values. Fonts and scene content are not built
    * until load.
    */
   public GameScreen(GameEngine app, GameData data) {
      this.tick = 0;
      this.selected = 0;
      // Five letter indexes for name entry. The modular steps in keyPressed keep each one in
      // 0..25.
      this.digits = new int[]{0, 0, 0, 0, 0};
      this.lines = null;
      this.lineKinds = null;
      this.app = app;
      this.data = data;
   }
   
   public final void pause() {
   }
   
   public final void load() {
      // The three fonts are built from the static glyph and character tables in GameData. Only the
      // label font gets extra spacing.
      this.labelFont = new BitmapFont((short)0, GameData.labelGlyphs, (byte)9, GameData.labelChars);
      this.labelFont.setSpacing(1);
      this.headerFont = new BitmapFont((short)22, GameData.headerGlyphs, (byte)8, GameData.headerChars);
      this.bodyFont = new BitmapFont((short)5, GameData.bodyGlyphs, (byte)9, GameData.bodyChars);
      // Each case fills in the shared fields for the scene being entered. A scene not listed here,
      // such as 7, keeps whatever values earlier calls left behind.
      switch(this.app.getCurrent()) {
      case 1:
         // In mode 2 the menu gains a leading "resume" entry, so indexes into items shift by one.
         // activate compares strings rather than indexes for this reason.
         if(this.data.getMode() == 2) {
            this.items = new String[]{"resume", "new game", "continue", "settings", "high scores", "instructions", "about", "exit game"};
         } else {
            this.items = new String[]{"new game", "continue", "settings", "high scores", "instructions", "about", "exit game"};
         }

         this.selectable = true;
         this.leftLabel = "select";
         this.rightLabel = "exit";
         if(this.app.getCurrent() == 1) {
            SoundManager.play(0, false);
         }

         return;
      case 2:
         this.title = "high scores";
         this.selectable = false;
         this.leftLabel = "";
         this.rightLabel = "back";
         return;
      case 3:
         this.title = "settings";
         this.items = new String[]{"sound", "vibration"};
         this.selectable = true;
         this.leftLabel = "set";
         this.rightLabel = "confirm";
         return;
      case 4:
         this.title = "instructions";
         // The long text is wrapped by the body font at width 190. The resulting lines become
         // items, which drawList pages through by moving selected.
         this.items = this.bodyFont.wrapLines("There are 10 levels in the game. You need to fight your way with your sword through the forest, the village, the river, the enemy base and lastly the castle. Your enemy will send out many soldiers and warriors to defeat you.\n\nkey config:\n2 or up : move up\n4 or left : move left\n6 or right : move right\n8 or down : move down\n5 or fire : attack or pick up things\n1 : jump\n3 : use ranged weapon\n7 or 9 : dash (if weapon exist)\n0 : change weapon (if weapon exist)\nleft softkey : main menu\nright softkey : pause menu".toCharArray(), 190);
         this.selectable = true;
         this.leftLabel = "";
         this.rightLabel = "back";
         // 12 rows per page. drawList shows scroll arrows only when the wrapped text is longer
         // than this.
         this.linesPerPage = 12;
         return;
      case 5:
         this.title = "about";
         this.items = this.bodyFont.wrapLines("stonebridge\nBattle of Empires 2\nv. 1.0.3\n\nProgram by stonebridge.\n(c) stonebridge 2004.\nAll rights reserved.".toCharArray(), 190);
         this.selectable = false;
         this.leftLabel = "";
         this.rightLabel = "back";
         this.linesPerPage = 12;
         return;
      case 6:
         this.title = "story";
         this.items = this.bodyFont.wrapLines("In the War of Red Cliffs, Liu Bei allied with Sun Quan Army to fight against Cao Cao. The Liu Army gained unprecedented success. Cao Cao is now fleeing to the North via Huarong Valley.\nIn order to exterminate sphere of Cao Cao as a threat to legitimacy, Chiu Zilong, the elite warrior in Liu Army is well equipped for a fight...".toCharArray(), 190);
         this.selectable = true;
         this.leftLabel = "skip";
         this.rightLabel = "";
         this.linesPerPage = 12;
         return;
      case 7:
      default:
         return;
      case 8:
         this.title = "game over";
         this.selectable = false;
         this.leftLabel = "";
         this.rightLabel = "";
         SoundManager.play(6, false);
         return;
      case 9:
         this.title = "game over";
         this.items = new String[]{"continue", "back to title"};
         this.selectable = true;
         this.leftLabel = "select";
         this.rightLabel = "";
         return;
      case 10:
         this.title = "congraduation";
         this.items = this.bodyFont.wrapLines("Zilong has successfully smashed Cao Cao Army. However, wounded Cao Cao fled to the north, moved his capital to Ye and became the King of his region, Wei. Liu Bei, the lord of Zilong declared himself the Emperor of Han in the south. Sun Quan also grew power in Jiang Dong rapidly. The era of the Three Kingdoms is shaped!".toCharArray(), 190);
         this.selectable = true;
         this.leftLabel = "skip";
         this.rightLabel = "";
         // Only 7 rows here, because the ending text panel starts lower down (y 76) to leave room
         // above it for an image.
         this.linesPerPage = 7;
         SoundManager.play(5, false);
         return;
      case 11:
         this.title = "paused";
         this.items = new String[]{"resume", "settings", "back to title"};
         this.selectable = true;
         this.leftLabel = "select";
         this.rightLabel = "back";
         return;
      // Scenes 12 and 14 load the same stage data. Scene 12 steps through the dialogue, while
      // scene 14 only uses the title on a timed stage card.
      case 12:
      case 14:
         // A stage outside 0..9 leaves lines and lineKinds as they were, so scene 12 then relies
         // on values loaded earlier.
         switch(this.data.getStage()) {
         case 0:
            this.title = "field of rage";
            this.lines = new String[]{"Our alliance with Sun Quan Army has driven Cao Cao away. This victory is a good chance to smash his army!", "Beware of their snares.", "Do not worry Instructor, I will win!", "Zilong confronts and fights against Cao Cao in the south field of Huarong Valley."};
            this.lineKinds = new byte[]{1, 2, 1, 3};
            break;
         case 1:
            this.title = "cold corridor";
            this.lines = new String[]{"Instructor, how can I exterminate the entire Cao Cao Army?", "It is not that easy. His army is indeed very strong.", "What is your opinion?", "Wait for an apt moment to attack.", "Zilong is leading his army to abruptly attack Cao Cao on his way to the north."};
            this.lineKinds = new byte[]{1, 2, 1, 2, 3};
            break;
         case 2:
            this.title = "dark forest";
            this.lines = new String[]{"Cao Cao is so cunning! We were attacked by his ambushed soldiers!", "General, be patient.", "Any suggestion?", "We are familiar with the landscape here. Fighting against Cao Cao in the forest is alright.", "Zilong is going to fight against Cao Cao in the Dark Forest."};
            this.lineKinds = new byte[]{1, 2, 1, 2, 3};
            break;
         case 3:
            this.title = "the long arch";
            this.lines = new String[]{"My fellows, tell me why it is so difficult to wipe off Cao Cao?", "Cao Cao Army is really not easy to break. We need to dominate their food supply and destroy their morale.", "Good idea!", "Zilong leads the army and camps on the slope, waiting for the chance to kill Cao Cao."};
            this.lineKinds = new byte[]{1, 2, 1, 3};
            break;
         case 4:
            this.title = "shady gate";
            this.lines = new String[]{"Cao Cao is so lucky! He escaped!", "He is extraordinary.", "I am eager to defeat him. Instructor, please advise.", "Use the best weapons to fight against them. The time to use your great sword!", "Unfortunately, Cao Cao also got his secret weapons ready! It will be a hard battle for Zilong!"};
            this.lineKinds = new byte[]{1, 2, 1, 2, 3};
            break;
         case 5:
            this.title = "the high ridge";
            this.lines = new String[]{"We have taken the upper hand. Cao Cao will be defeated soon.", "Be cautious, General. Cao Cao will revenge in few days.", "What should we do, Instructor?", "Get twenty thousand soldiers ready.", "ZhuGe Liang is right. Cao Cao is arranging revenge. Zilong is leading his army to resist Cao Cao."};
            this.lineKinds = new byte[]{1, 2, 1, 2, 3};
            break;
         case 6:
            this.title = "green plain";
            this.lines = new String[]{"Cao Cao Army is so powerful!", "Now they are familiar with the landscape. What a blow to our army!", "Good that the morale of our army is high now. Let us fight a beautiful battle.", "Cao Cao Army is so strong! The two armies confront on the Plain."};
            this.lineKinds = new byte[]{1, 2, 1, 3};
            break;
         case 7:
            this.title = "the sea side";
            this.lines = new String[]{"Zilong expels Cao Cao Army to the sea shore.", "Well done, General. Cao Cao is expelled to the sea shore.", "Great! Our army is good at marine battles. I am confident to win!", "Zilong and Cao Cao Armies are fighting at the sea shore."};
            this.lineKinds = new byte[]{3, 2, 1, 3};
            break;
         case 8:
            this.title = "acute pass";
            this.lines = new String[]{"Cao Cao dodged my fatal attack! I failed to kill him.", "We may try pushing them to the Acute Pass.", "The two armies fights at the Acute Pass."};
            this.lineKinds = new byte[]{1, 2, 3};
            break;
         case 9:
            this.title = "dagger slope";
            this.lines = new String[]{"The two armies have been fighting a long war. Both sides have gotten heavy casualties.", "To prevent Cao Cao from developing power in his base, Zilong tried his best to block his way to the north. This is a must win battle for Zilong.", "Zilong and Cao Cao meet.", "Your army has burst into pieces. You better surrender!", "I heard that you are the man of piety and courage. I am longing for a fight with you!", "Great! Let us fight!"};
            this.lineKinds = new byte[]{3, 3, 3, 1, 2, 1};
         }

         this.selectable = false;
         // The stage card has no soft keys. update or any key press moves it on to scene 7.
         if(this.app.getCurrent() != 14) {
            this.leftLabel = "next";
            this.rightLabel = "skip";
            this.linesPerPage = 12;
         } else {
            this.leftLabel = "";
            this.rightLabel = "";
         }

         return;
      case 13:
         this.title = "high scores";
         // This prompt is wrapped at 220, and render in scene 13 draws only its first two
         // resulting lines.
         this.items = this.bodyFont.wrapLines("You get a high score!\nPlease input your name:".toCharArray(), 220);
         this.selectable = true;
         this.leftLabel = "confirm";
         this.rightLabel = "";
      }

   }
   
   /**
    * Drops the painter's images and releases all sounds when the scene is left.
    */
   public final void unload() {
      this.app.getPainter().clearImages();
      SoundManager.releaseAll();
   }
   
   public final void update() {
      ++this.tick;
      switch(this.app.getCurrent()) {
      case 0:
         // After 43 frames the splash gives way to scene 1. A key press in keyPressed ends it
         // earlier.
         if(this.tick > 42) {
            this.app.showScene((byte)1);
         }
         break;
      case 8:
         if(this.tick > 42) {
            // Mode 4 marks that play ended by losing. onSelect in the high-score scene checks it
            // to return to scene 9 rather than the menu.
            this.data.setMode((byte)4);
            if(this.data.hasNewScore()) {
               this.app.showScene((byte)13);
            } else {
               this.app.showScene((byte)9);
            }
         }
      // Case 8 has no break and falls into this group, which does nothing else.
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      default:
         break;
      case 14:
         if(this.tick > 42) {
            this.app.showScene((byte)7);
         }
      }

   }
   
   public final void keyReleased(int key) {
   }
   
   /**
    * Works out a target scene in next, or calls activate or onSelect directly. next stays -1 when
    * the scene should not change.
    */
   public final void keyPressed(int key) {
      byte next = -1;
      switch(this.app.getCurrent()) {
      // Any key at all ends the splash.
      case 0:
         next = 1;
         break;
      case 1:
         switch(key) {
         case 2:
         case 52:
            if(this.selectable) {
               // The step wraps upward, for example with 7 entries and selected 0 the result is
               // (0+7-1)%7 = 6, the last entry.
               this.selected = (byte)((this.selected + this.items.length - 1) % this.items.length);
               // Resetting tick makes render show image 6 for a few frames before the new entry's
               // label appears.
               this.tick = 0;
            }
            break;
         case 5:
         case 54:
            if(this.selectable) {
               this.selected = (byte)((this.selected + 1) % this.items.length);
               this.tick = 0;
            }
            break;
         case 20:
         case 21:
         case 53:
            this.activate();
            break;
         case 22:
            this.onSelect();
         }
         break;
      // The same branch as the timed path in update, so a key press skips the wait.
      case 8:
         this.data.setMode((byte)4);
         if(this.data.hasNewScore()) {
            next = 13;
         } else {
            next = 9;
         }
         break;
      case 13:
         // name entry: up/down cycle the letter, left/right move the cursor
         switch(key) {
         case 1:
         case 50:
            // Adding 25 modulo 26 steps back one letter, for example 0 becomes 25.
            this.digits[this.selected] = (this.digits[this.selected] + 25) % 26;
            break;
         case 2:
         case 52:
            // Adding 4 modulo 5 moves the cursor left with wraparound, for example 0 becomes 4.
            this.selected = (byte)((this.selected + 4) % 5);
            break;
         case 5:
         case 54:
            this.selected = (byte)((this.selected + 1) % 5);
            break;
         case 6:
         case 56:
            this.digits[this.selected] = (this.digits[this.selected] + 1) % 26;
            break;
         case 20:
         case 21:
         case 53:
            this.activate();
            break;
         case 22:
            this.onSelect();
         }
         break;
      case 14:
         next = 7;
         break;
      // Every other scene uses clamped movement with no wraparound. In paged text scenes this
      // scrolls drawList one row at a time.
      default:
         switch(key) {
         case 1:
         case 50:
            if(this.selectable && this.selected > 0) {
               --this.selected;
            }
            break;
         case 6:
         case 56:
            // items must already be set for the current scene, or this line fails on a null list.
            if(this.selectable && this.selected < this.items.length - 1) {
               ++this.selected;
            }
            break;
         case 20:
         case 21:
         case 53:
            this.activate();
            break;
         case 22:
            this.onSelect();
         }
      }

      if(next != -1) {
         this.app.showScene(next);
      }

   }
   
   public final void render(Painter painter) {
      // Clears the screen first. Scene 11 skips the fill, so the pause panel is drawn over
      // whatever the screen already holds.
      switch(this.app.getCurrent()) {
      case 0:
         painter.setColor(16777215);
         painter.fillRect(0, 0, 240, 240);
         break;
      case 11:
         break;
      default:
         painter.setColor(7294778);
         painter.fillRect(0, 0, 240, 240);
      }

      switch(this.app.getCurrent()) {
      case 0:
         // Subtraction binds tighter than the shift, so this centres the image. For example, a
         // width of 100 gives (240-100)>>1 = 70.
         painter.drawImage(1, 240 - painter.getImageWidth(1) >> 1, 240 - painter.getImageHeight(1) >> 1);
         break;
      case 1:
         painter.drawImage(2, 240 - painter.getImageWidth(2) >> 1, 0);
         break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 13:
         this.drawPanel(painter, (short)5, (short)5, (short)230, (short)216, (short)3);
         this.headerFont.drawStringAligned(painter, 120, 20, this.title, (byte)1);
         break;
      case 6:
         this.drawPanel(painter, (short)5, (short)5, (short)230, (short)216, (short)3);
         painter.setClip(0, 0, 240, 240);
         // Centres image 3 inside the 230 by 216 panel that starts at (5,5).
         painter.drawImage(3, 5 + (230 - painter.getImageWidth(3)) / 2, 5 + (216 - painter.getImageHeight(3)) / 2);
         this.headerFont.drawStringAligned(painter, 120, 20, this.title, (byte)1);
         break;
      case 9:
         // Scene 9 draws its choice panel and then falls through into case 8, so both scenes share
         // the banner and title.
         this.drawPanel(painter, (short)25, (short)130, (short)190, (short)30, (short)3);
         // falls through to share the game over banner and title
      case 8:
         painter.drawImageClipped(21, 89, 10, 62, 89, 0, 0);
         this.headerFont.drawStringAligned(painter, 120, 100, this.title, (byte)1);
         break;
      case 10:
         this.drawPanel(painter, (short)5, (short)76, (short)230, (short)145, (short)3);
         this.headerFont.drawStringAligned(painter, 120, 91, this.title, (byte)1);
         break;
      case 11:
         this.drawPanel(painter, (short)40, (short)74, (short)160, (short)60, (short)3);
         this.headerFont.drawStringAligned(painter, 120, 84, this.title, (byte)1);
         break;
      case 14:
         // Places the two lines of the stage card just above and at the screen's middle line.
         int titleY = 120 - this.headerFont.getLineHeight() - 2;
         // Stages are 0-based in GameData, so stage 0 is shown as "stage 1".
         this.headerFont.drawStringAligned(painter, 120, titleY, "stage " + (this.data.getStage() + 1), (byte)1);
         this.headerFont.drawStringAligned(painter, 120, titleY + this.headerFont.getLineHeight(), this.title, (byte)1);
      }

      switch(this.app.getCurrent()) {
      case 1:
         // Every 4 frames the two arrows beside the menu label move by one pixel, so they appear
         // to pulse.
         if(this.tick % 8 < 4) {
            painter.drawImageClipped(4, 66, painter.getImageHeight(2) - 10, 5, 7, 0, 0);
            painter.drawImageClipped(4, 161, painter.getImageHeight(2) - 10, 5, 7, -5, 0);
         } else {
            painter.drawImageClipped(4, 65, painter.getImageHeight(2) - 10, 5, 7, 0, 0);
            painter.drawImageClipped(4, 162, painter.getImageHeight(2) - 10, 5, 7, -5, 0);
         }

         // For the first frames after a move (tick 0 to 3) image 6 is shown in place of the label.
         if(this.tick > 3) {
            this.labelFont.drawStringAligned(painter, 120, painter.getImageHeight(2) - 11, this.items[this.selected], (byte)1);
         } else {
            painter.drawImage(6, 240 - painter.getImageWidth(6) >> 1, painter.getImageHeight(2) - 10);
         }
         break;
      case 2:
         // Names are read again on every frame. Row y is 35 + (row+1) × (lineHeight+5), so the
         // first row sits one step below 35.
         this.items = this.data.getNames();
         short[] scores = this.data.getScores();

         for(int row = 0; row < this.items.length; ++row) {
            this.bodyFont.drawString(painter, 25, 35 + (row + 1) * (this.bodyFont.getLineHeight() + 5), this.items[row]);
            // The score is right-aligned by subtracting its measured width from x 215.
            this.bodyFont.drawString(painter, 215 - this.bodyFont.measureWidth("" + scores[row]), 35 + (row + 1) * (this.bodyFont.getLineHeight() + 5), "" + scores[row]);
         }
         break;
      case 3:
         // This relies on the settings scene having exactly two items, sound at index 0 and
         // vibration at index 1.
         String[] states = new String[this.items.length];
         states[0] = SoundManager.getSoundEnabled()?"on":"off";
         states[1] = SoundManager.getVibrationEnabled()?"on":"off";
         // The arrow uses the same row formula as the text, offset by one pixel, so it lines up
         // with the entry that selected points to.
         painter.drawImageClipped(4, 17, 35 + (this.selected + 1) * (this.bodyFont.getLineHeight() + 5) + 1, 5, 7, -5, 0);

         for(int row = 0; row < this.items.length; ++row) {
            this.bodyFont.drawString(painter, 25, 35 + (row + 1) * (this.bodyFont.getLineHeight() + 5), this.items[row]);
            this.bodyFont.drawString(painter, 215 - this.bodyFont.measureWidth(states[row]), 35 + (row + 1) * (this.bodyFont.getLineHeight() + 5), states[row]);
         }
         break;
      case 4:
      case 5:
      case 6:
         this.drawList(painter, this.bodyFont, (short)5, (short)5, (short)230, (short)216);
         break;
      case 9:
         // The game-over choices use a tighter step (lineHeight+1) starting at y 126, inside the
         // panel drawn above.
         painter.drawImageClipped(4, 40, 126 + (this.selected + 1) * (this.bodyFont.getLineHeight() + 1) + 1, 5, 7, -5, 0);

         for(int row = 0; row < this.items.length; ++row) {
            this.bodyFont.drawString(painter, 47, 126 + (row + 1) * (this.bodyFont.getLineHeight() + 1), this.items[row]);
         }
         break;
      case 10:
         // The ending image sits above the text panel, which starts at y 76.
         painter.drawImageClipped(21, 85, 5, 69, 70, -62, 0);
         this.drawList(painter, this.bodyFont, (short)5, (short)76, (short)230, (short)145);
         break;
      case 11:
         painter.drawImageClipped(4, 52, 86 + (this.selected + 1) * (this.bodyFont.getLineHeight() + 1) + 1, 5, 7, -5, 0);

         for(int row = 0; row < this.items.length; ++row) {
            this.bodyFont.drawString(painter, 60, 86 + (row + 1) * (this.bodyFont.getLineHeight() + 1), this.items[row]);
         }
         break;
      case 12:
         int portraitShift = 0;
         // Kind 3 narration is drawn centred without portraits. Kinds 1 and 2 draw the portrait
         // pieces and then place the text near the speaking side.
         if(this.lineKinds[this.selected] == 3) {
            // narration: centered text without portraits
            this.items = this.bodyFont.wrapLines(this.lines[this.selected].toCharArray(), 200);
            // The block is centred in the 216-high panel. For example, 3 lines of height 9 give 5
            // + ((216 - 3×12) >> 1) = 95.
            int top = 5 + (216 - this.items.length * (this.bodyFont.getLineHeight() + 3) >> 1);

            for(int row = 0; row < this.items.length; ++row) {
               this.bodyFont.drawStringAligned(painter, 120, top + row * (this.bodyFont.getLineHeight() + 3), this.items[row], (byte)1);
            }
         } else {
            // In the last stage the right portrait takes its picture from 23 pixels further along
            // the source image, and is drawn one pixel to the right.
            if(this.data.getStage() == 9) {
               portraitShift = 1;
            }

            painter.drawImageClipped(20, 20, 113, 27, 31, 0, 0);
            painter.drawImageClipped(20, 22, 111, 23, 31, -27, 0);
            painter.drawImageClipped(20, 193, 35, 27, 31, 0, 0);
            painter.drawImageClipped(20, 195 + portraitShift, 33, 23, 31, -50 - portraitShift * 23, 0);
            // Spoken lines wrap at 172, narrower than narration's 200, to leave room for the
            // portraits.
            this.items = this.bodyFont.wrapLines(this.lines[this.selected].toCharArray(), 172);
            if(this.lineKinds[this.selected] == 1) {
               for(int row = 0; row < this.items.length; ++row) {
                  this.bodyFont.drawString(painter, 52, 113 + row * (this.bodyFont.getLineHeight() + 1), this.items[row]);
               }
            } else if(this.lineKinds[this.selected] == 2) {
               for(int row = 0; row < this.items.length; ++row) {
                  this.bodyFont.drawString(painter, 25, 35 + row * (this.bodyFont.getLineHeight() + 1), this.items[row]);
               }
            }
         }
         break;
      case 13:
         this.bodyFont.drawStringAligned(painter, 120, 25 + 1 * (this.bodyFont.getLineHeight() + 5), this.items[0], (byte)1);
         this.bodyFont.drawStringAligned(painter, 120, 25 + 2 * (this.bodyFont.getLineHeight() + 5), this.items[1], (byte)1);
         // Each letter is a one-character slice of GameData.labelChars taken at its index. The
         // five columns sit 13 pixels apart, centred on x 120.
         this.headerFont.drawCharsAligned(painter, 94, 25 + 4 * (this.bodyFont.getLineHeight() + 5), GameData.labelChars, this.digits[0], this.digits[0] + 1, (byte)1);
         this.headerFont.drawCharsAligned(painter, 107, 25 + 4 * (this.bodyFont.getLineHeight() + 5), GameData.labelChars, this.digits[1], this.digits[1] + 1, (byte)1);
         this.headerFont.drawCharsAligned(painter, 120, 25 + 4 * (this.bodyFont.getLineHeight() + 5), GameData.labelChars, this.digits[2], this.digits[2] + 1, (byte)1);
         this.headerFont.drawCharsAligned(painter, 133, 25 + 4 * (this.bodyFont.getLineHeight() + 5), GameData.labelChars, this.digits[3], this.digits[3] + 1, (byte)1);
         this.headerFont.drawCharsAligned(painter, 146, 25 + 4 * (this.bodyFont.getLineHeight() + 5), GameData.labelChars, this.digits[4], this.digits[4] + 1, (byte)1);
         // The up and down markers follow the cursor column. For example, selected 0 gives x = 120
         // - 26 - 3 = 91, just left of the first letter at 94.
         painter.drawImageClipped(4, 120 + (this.selected - 2) * 13 - 3, 25 + 4 * (this.bodyFont.getLineHeight() + 5) - 7, 7, 5, -17, 0);
         painter.drawImageClipped(4, 120 + (this.selected - 2) * 13 - 3, 25 + 4 * (this.bodyFont.getLineHeight() + 5) + this.headerFont.getLineHeight() + 1, 7, 5, -10, 0);
      }

      // The clip is reset so the soft keys can be drawn anywhere on screen, whatever clip the
      // scene left set.
      painter.setClip(0, 0, 240, 240);
      this.drawSoftKeys(painter);
   }
   
   /**
    * selected serves as the scroll offset: rows selected to selected+linesPerPage-1 are drawn. For
    * example, 20 lines at 12 per page with selected 8 shows rows 8 to 19.
    */
   private final void drawList(Painter painter, BitmapFont font, short x, short y, short width, short height) {
      // The arrows appear only when the text needs more than one page. The up arrow is hidden at
      // the top and the down arrow on the last row.
      if(this.items.length > this.linesPerPage) {
         if(this.selected != 0) {
            painter.drawImageClipped(4, x + width - 20, y + 30, 7, 5, -17, 0);
         }

         if(this.selected < this.items.length - 1) {
            painter.drawImageClipped(4, x + width - 20, y + height - 10 - 5, 7, 5, -10, 0);
         }
      } else {
         // Short text cannot scroll, so any earlier movement is undone here.
         this.selected = 0;
      }

      for(int row = this.selected; row < this.selected + this.linesPerPage; ++row) {
         if(row < this.items.length) {
            // Rows are numbered from the top of the page, not the top of the list, so the first
            // visible row is always at y + 20 + lineHeight + 5.
            font.drawString(painter, x + 20, y + 20 + (row - this.selected + 1) * (font.getLineHeight() + 5), this.items[row]);
         }
      }

   }
   
   /**
    * Draws a framed panel: a filled body, an inset border, a two-line shadow along the bottom
    * edge, highlight lines, and four corner pieces taken from image 4.
    */
   private final void drawFrame(Painter painter, short x, short y, short width, short height) {
      painter.setColor(14336165);
      // The fill starts one pixel down, and the top row is then covered by the highlight line
      // drawn later.
      painter.fillRect(x, y + 1, width, height - 1);
      painter.setColor(7296831);
      painter.drawLine(x + 10 + 3, y + 3, x + width - 10 - 4, y + 3);
      painter.drawLine(x + 10 + 3, y + height - 5, x + width - 10 - 4, y + height - 5);
      painter.drawLine(x + 3, y + 11 + 3, x + 3, y + height - 11 - 4);
      painter.drawLine(x + width - 4, y + 11 + 3, x + width - 4, y + height - 11 - 4);
      painter.setColor(0);
      painter.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
      painter.drawLine(x, y + height, x + width - 1, y + height);
      painter.setColor(16774893);
      painter.drawLine(x, y, x + width - 1, y);
      painter.drawLine(x + 10 + 3, y + 4, x + width - 10 - 4, y + 4);
      painter.drawLine(x + 10 + 3, y + height - 4, x + width - 10 - 4, y + height - 4);
      // The four corners are cut from image 4 at offsets 44, 54, 64 and 74, each piece 10 wide and
      // 11 high.
      painter.drawImageClipped(4, x + 3, y + 3, 10, 11, -44, 0);
      painter.drawImageClipped(4, x + width - 10 - 3, y + 3, 10, 11, -54, 0);
      painter.drawImageClipped(4, x + 3, y + height - 11 - 3, 10, 11, -64, 0);
      painter.drawImageClipped(4, x + width - 10 - 3, y + height - 11 - 3, 10, 11, -74, 0);
   }
   
   /**
    * Style 3 hands off to drawFrame. Styles 1 and 2 draw a tab that is open on one side and are
    * used for the left and right soft keys. Any other style gets only the fill and top lines.
    */
   private final void drawPanel(Painter painter, short x, short y, short width, short height, short style) {
      if(style == 3) {
         this.drawFrame(painter, x, y, width, height);
      } else {
         painter.setColor(14336165);
         painter.fillRect(x, y, width, height);
         painter.setColor(7296831);
         painter.drawLine(x + 5 + 1, y + 1, x + width - 5 - 1, y + 1);
         // Style 1 draws its edge on the right and style 2 on the left, matching the screen corner
         // each soft key sits in.
         switch(style) {
         case 1:
            painter.drawLine(x, y + 1, x + width - 5 - 1, y + 1);
            painter.drawLine(x + width - 2, y + 6 + 1, x + width - 2, y + height - 6 - 1);
            painter.drawLine(x + width - 2, y + 6 + 1, x + width - 2, y + height);
            break;
         case 2:
            painter.drawLine(x + 5 + 1, y + 1, x + width, y + 1);
            painter.drawLine(x + 1, y + 6 + 1, x + 1, y + height - 6 - 1);
            painter.drawLine(x + 1, y + 6 + 1, x + 1, y + height);
         }

         painter.setColor(16774893);
         painter.drawLine(x + 5 + 1, y + 2, x + width - 5 - 1, y + 2);
         switch(style) {
         case 1:
            painter.drawLine(x, y + 2, x + width - 5 - 1, y + 2);
            painter.drawImageClipped(4, x + width - 5 - 1, y + 1, 5, 6, -29, 0);
            break;
         case 2:
            painter.drawLine(x + 5 + 1, y + 2, x + width, y + 2);
            painter.drawImageClipped(4, x + 1, y + 1, 5, 6, -24, 0);
         }

      }
   }
   
   /**
    * Each key gets a 44 by 14 tab at the bottom corner, and only when its label has non-zero
    * width.
    */
   private final void drawSoftKeys(Painter painter) {
      int leftWidth = this.labelFont.measureWidth(this.leftLabel);
      int rightWidth = this.labelFont.measureWidth(this.rightLabel);
      if(leftWidth != 0) {
         this.drawPanel(painter, (short)0, (short)226, (short)44, (short)14, (short)1);
         // Centres the label in the tab. For example, width 30 gives ((44-30)>>1) - 1 = 6.
         this.labelFont.drawString(painter, (44 - leftWidth >> 1) - 1, 230, this.leftLabel);
      }

      if(rightWidth != 0) {
         this.drawPanel(painter, (short)196, (short)226, (short)44, (short)14, (short)2);
         // The same centring mirrored from the right edge. For example, width 30 gives 240 - 7 -
         // 30 + 2 = 205.
         this.labelFont.drawString(painter, 240 - (44 - rightWidth >> 1) - rightWidth + 2, 230, this.rightLabel);
      }

   }
   
   /**
    * Handles the back soft key. It returns to the screen the current scene came from, using the
    * mode recorded in GameData.
    */
   public final void onSelect() {
      byte next = -1;
      switch(this.app.getCurrent()) {
      case 1:
         // "Back" on the main menu stops the engine, the same as choosing "exit game".
         this.app.stop();
         break;
      case 2:
         // Mode 4 (set after losing) returns to the game-over choices, and mode 5 (set after the
         // ending) returns to the menu. Any other mode falls through to the shared case below.
         if(this.data.getMode() == 4) {
            next = 9;
            break;
         }

         if(this.data.getMode() == 5) {
            next = 1;
            break;
         }
      case 3:
      case 4:
      case 5:
         // Mode 6 means settings were opened from the pause menu. Confirming then sets mode 2 and
         // resumes scene 7 rather than going to the menu.
         if(this.app.getCurrent() == 3 && this.data.getMode() == 6) {
            this.data.setMode((byte)2);
            next = 7;
         } else {
            next = 1;
         }
         break;
      case 11:
         // Mode 3 is set before returning to scene 7 on resume. The menu's "resume" path does the
         // same.
         this.data.setMode((byte)3);
         next = 7;
         break;
      case 12:
         // Skipping the dialogue jumps to the stage card. The fall-through into the empty cases
         // has no further effect.
         next = 14;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      }

      if(next != -1) {
         this.app.showScene(next);
      }

   }
   
   /**
    * Handles the confirm keys. Menu choices are matched by their text, so an added or reordered
    * entry still maps to the right action.
    */
   public final void activate() {
      byte next = -1;
      switch(this.app.getCurrent()) {
      case 1:
         String menuChoice = this.items[this.selected];
         if(menuChoice.equals("resume")) {
            this.data.setMode((byte)3);
            next = 7;
         } else if(menuChoice.equals("new game")) {
            next = 6;
         } else if(menuChoice.equals("continue")) {
            this.data.setMode((byte)0);
            this.data.setLives((byte)2);
            GameData.setScore(0);
            next = 12;
         } else if(menuChoice.equals("high scores")) {
            next = 2;
         } else if(menuChoice.equals("settings")) {
            next = 3;
         } else if(menuChoice.equals("instructions")) {
            next = 4;
         } else if(menuChoice.equals("about")) {
            next = 5;
         } else if(menuChoice.equals("exit game")) {
            // Choosing "exit game" stops the engine and leaves next at -1.
            this.app.stop();
         }
         break;
      case 3:
         // Each confirm flips the highlighted setting. render reads the new state on the next
         // frame.
         switch(this.selected) {
         case 0:
            if(SoundManager.getSoundEnabled()) {
               SoundManager.setSoundEnabled(false);
            } else {
               SoundManager.setSoundEnabled(true);
            }
            break;
         case 1:
            if(SoundManager.getVibrationEnabled()) {
               SoundManager.setVibrationEnabled(false);
            } else {
               SoundManager.setVibrationEnabled(true);
               // Vibrates once when vibration is switched on, as feedback.
               SoundManager.vibrate();
            }
         }
         break;
      case 6:
         // Unlike "continue", starting from the story also resets the stage to 0.
         this.data.setMode((byte)0);
         this.data.setStage((byte)0);
         this.data.setLives((byte)2);
         GameData.setScore(0);
         next = 12;
         break;
      case 9:
         String overChoice = this.items[this.selected];
         if(overChoice.equals("continue")) {
            this.data.setMode((byte)0);
            this.data.setLives((byte)2);
            GameData.setScore(0);
            next = 12;
         } else if(overChoice.equals("back to title")) {
            next = 1;
         }
         break;
      case 10:
         // Mode 5 marks a finished game, so leaving the high-score scene goes to the menu rather
         // than scene 9.
         this.data.setMode((byte)5);
         if(this.data.hasNewScore()) {
            next = 13;
         } else {
            next = 1;
         }
         break;
      case 11:
         String pauseChoice = this.items[this.selected];
         if(pauseChoice.equals("resume")) {
            this.data.setMode((byte)3);
            next = 7;
         } else if(pauseChoice.equals("settings")) {
            // Mode 6 tells onSelect in the settings scene to resume the game rather than return to
            // the menu.
            this.data.setMode((byte)6);
            next = 3;
         } else if(pauseChoice.equals("back to title")) {
            next = 1;
         }
         break;
      case 12:
         // Moves to the next dialogue line. Once it passes the last line, the stage card (scene
         // 14) follows.
         ++this.selected;
         if(this.selected >= this.lines.length) {
            next = 14;
         }
         break;
      case 13:
         // The name is built from GameData.bodyChars at the same five indexes shown on screen,
         // then saved and the high-score list is shown.
         char[] letters = new char[]{GameData.bodyChars[this.digits[0]], GameData.bodyChars[this.digits[1]], GameData.bodyChars[this.digits[2]], GameData.bodyChars[this.digits[3]], GameData.bodyChars[this.digits[4]]};
         String name = String.valueOf(letters);
         this.data.saveName(name);
         // The scene is changed directly here, so next stays -1 and the call below is skipped.
         this.app.showScene((byte)2);
      }

      if(next != -1) {
         this.app.showScene(next);
      }

   }
}
