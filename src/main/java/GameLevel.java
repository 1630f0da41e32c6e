/**
 * Runs one stage of play. `load` builds the map, player and fixed-size entity and effect arrays,
 * or keeps them when resuming from mode 2 or 3. Each `update` advances every active entity, the
 * player and every effect, then drives a three-way level state: 0 is playing, 1 is game over and 2
 * is stage clear, with frame-count delays before the next scene is shown. `render` draws the tile
 * layers around a camera that follows the player, then shadows, then Y-sorted sprites, then
 * foreground tiles and the HUD. Entities and effects call back through `spawnEffect`, `addEffect`,
 * `removeEntity` and `handleDeath`, which edit the same arrays and counts that `update` and
 * `render` scan.
 */
public final class GameLevel implements LevelHandler {
	private GameEngine engine;
	private GameData gameData;
	private BitmapFont titleFont, hudFont;
	private Creature player;
	private Sprite[] effects;
	/**
	 * Upper bound on the slots that `update` and `render` scan in `effects`, not a tally of live
	 * effects: spawns and adds raise it, and `update` lowers it by one only when the top scanned
	 * slot is null.
	 */
	public int effectCount = 1;
	private Creature[] entities;
	/**
	 * Scan bound for `entities`, kept like `effectCount`; after `load`, slot 0 holds the player.
	 */
	public int entityCount = 1;
	public int frameCount;
	/**
	 * Scratch array of 125 = 100 effect slots + 25 entity slots, refilled and Y-sorted on every
	 * `render`.
	 */
	private Sprite[] drawBuffer;
	private GameMap map;
	/**
	 * 0 while playing, 1 after game over, 2 after stage clear; `update` and `renderHud` branch on
	 * it.
	 */
	private byte levelState;
	/**
	 * Countdowns in update frames: game over uses 30, clear uses 60, and a section change restarts
	 * `sectionDelay` at 60.
	 */
	private int gameOverDelay;
	private int clearDelay;
	private int sectionDelay;
	/**
	 * Camera written by `renderWorld`: `tileX`/`tileY` are the first map column/row drawn,
	 * `scrollX` the pixel offset inside the leftmost 24-pixel tile, and `scrollY` is fixed at -24.
	 */
	int scrollX;
	int scrollY;
	int tileX;
	int tileY;

	public GameLevel(GameEngine engine, GameData gameData) {
		this.engine = engine;
		this.gameData = gameData;
	}

	public final void pause() {
		this.gameData.setMode((byte) 2);
	}

	public final void load() {
		this.titleFont = new BitmapFont((short) 22, GameData.headerGlyphs, (byte) 8, GameData.headerChars);
		this.hudFont = new BitmapFont((short) 17, GameData.smallGlyphs, (byte) 7, GameData.smallChars);
		this.hudFont.setSpacing(1);
		// Mode 2 or 3 means a resume: the old map and arrays are kept, and mode 3 becomes 1 while
		// mode 2 is left for `render` to act on.
		if (this.gameData.getMode() == 3 || this.gameData.getMode() == 2) {
			if (this.gameData.getMode() != 2) {
				this.gameData.setMode((byte) 1);
			}
		} else {
			this.effects = new Sprite[100];
			this.entities = new Creature[25];
			this.drawBuffer = new Sprite[125];
			
			this.map = new GameMap();
			// Map ids are stage + 1, and the level is passed in so the map can reach it while
			// loading.
			this.map.loadMap((byte) (this.gameData.getStage() + 1), this);
			Creature.loadAnimations(this.titleFont);
			this.player = new HeroSprite();
			// `spawnEntity` searches from slot 1, so slot 0 is left for the player.
			this.entities[0] = this.player;
			entityCount++;
			this.player.setPosition(1, 5);
			Sprite.sortByY(this.entities, this.entityCount);
			Sprite.sortByY(this.effects, this.effectCount);
			// From stage index 4 on, the player starts with event 1 and auto-toggle on.
			if (this.gameData.getStage() >= 4) {
				this.player.onEvent((byte) 1);
				((HeroSprite) this.player).setAutoToggle(true);
			}
		}
	}

	public final void unload() {
		this.gameData.save();
		this.engine.getPainter().clearImages();
		SoundManager.stopAll();
		SoundManager.releaseAll();
	}

	public final void update() {
		// Entities whose section is past the map's current section are skipped, so they stay idle
		// until the map advances to them.
		for (int i = 0; i < this.entityCount; ++i) {
			if (this.entities[i] != null && this.entities[i].getSection() <= this.map.getSection()) {
				this.entities[i].update(this.map, this.player, this.entities, this);
			}
		}

		// Only one trailing null is trimmed per frame: with a count of 5 and slots 3 and 4 null,
		// the bound becomes 4 now and 3 on the next update.
		if (this.entityCount != 0 && this.entities[this.entityCount - 1] == null) {
			--this.entityCount;
		}

		this.player.update(this.map, this.player, this.entities, this);
		for (int i = 0; i < this.effectCount; ++i) {
			if (this.effects[i] != null) {
				this.effects[i].update(this.map, this.player, this.entities, this);
			}
		}

		if (this.effectCount != 0 && this.effects[this.effectCount - 1] == null) {
			--this.effectCount;
		}

		switch (this.levelState) {
		case 0:
			if (this.sectionDelay != 0) {
				--this.sectionDelay;
			}
			break;
		case 1:
			// The pre-decrement fires on the update that takes the delay from 1 to 0; a delay
			// already at 0 does nothing.
			if (this.gameOverDelay != 0 && --this.gameOverDelay == 0) {
				this.gameData.setMode((byte) 0);
				this.engine.showScene((byte) 8);
			}
			break;
		case 2:
			if (this.clearDelay != 0 && --this.clearDelay == 0) {
				GameData.setScore(GameData.getScore() + 100);
				this.gameData.setStage((byte) (this.gameData.getStage() + 1));
				// Reaching stage 10 wraps the stage to 0 and shows scene 10 instead of scene 12.
				if (this.gameData.getStage() == 10) {
					this.gameData.setStage((byte) 0);
					this.engine.showScene((byte) 10);
				} else {
					this.engine.showScene((byte) 12);
				}
			}
		}

		// Requiring state 0 makes the clear trigger only once; state 2 then runs the 60-frame
		// clear countdown above.
		if (this.isStageCleared() && this.levelState == 0) {
			this.clearDelay = 60;
			this.player.setState((byte) 8);
			SoundManager.play(4, false);
			this.engine.getPainter().clearImages();
			this.levelState = 2;
		}

		// lowest map section that still holds a living entity
		byte minSection = 2;
		for (int i = 0; i < this.entityCount; ++i) {
			if (this.entities[i] != null && this.entities[i].getSection() < minSection) {
				minSection = this.entities[i].getSection();
			}
		}

		// A true result from `setSection` restarts the 60-frame section delay and empties the
		// image cache.
		if (this.map.setSection(minSection)) {
			this.sectionDelay = 60;
			this.engine.getPainter().clearImages();
		}

		++this.frameCount;
	}

	public final void keyReleased(int key) {
		this.player.clearAction(key);
	}

	public final void keyPressed(int key) {
		// Input is ignored while mode is 2; keys 21 and 22 set mode 2 and switch to scenes 1 and
		// 11, and any other key goes to the player.
		if (this.gameData.getMode() != 2) {
			switch (key) {
			case 21:
				this.gameData.setMode((byte) 2);
				this.engine.showScene((byte) 1);
				return;
			case 22:
				this.gameData.setMode((byte) 2);
				this.engine.showScene((byte) 11);
				return;
			default:
				this.player.setActionFromKey(key, this);
			}
		}
	}

	public final void clearEffects() {
		this.effectCount = 0;
		for (int i = 0; i < this.effects.length; ++i) {
			this.effects[i] = null;
		}
	}

	/**
	 * The effect fills the first null slot and sits 12 and 24 pixels right of and below (x, y).
	 * Type 21 builds a two-frame sprite with charge 240, type 22 uses image 23 anchored at its
	 * horizontal centre and full height, and any other type uses image 8 with the frame size and
	 * offset at index `type`.
	 */
	public final void spawnEffect(byte type, int x, int y) {
		++this.effectCount;
		for (int i = 0; i < this.effects.length; ++i) {
			if (this.effects[i] == null) {
				switch (type) {
				case 21:
					this.effects[i] = new Sprite((short) 8, (byte) 2);
					this.effects[i].setFrameWithOffset(0, Sprite.frameSizes[3], 39, Sprite.frameOffsets[3], Sprite.frameSizes[3] / 2, 279);
					this.effects[i].setFrameWithOffset(1, Sprite.frameSizes[4], 39, Sprite.frameOffsets[4], Sprite.frameSizes[4] / 2, 26);
					this.effects[i].setCharge(240);
					this.effects[i].posX = x + 12;
					this.effects[i].posY = y + 24;
					break;
				case 22:
					this.effects[i] = new Sprite((short) 23, (short) (x + 12), (short) (y + 24), 
							(short) (this.engine.getPainter().getImageWidth(23) / 2), 
							(short) this.engine.getPainter().getImageHeight(23));
					break;
				default:
					this.effects[i] = new Sprite((short) 8, (short) (x + 12), (short) (y + 24), 0, 0);
					this.effects[i].setFrameWithOffset(0, Sprite.frameSizes[type], 39, Sprite.frameOffsets[type], Sprite.frameSizes[type] / 2, 39);
				}

				this.effects[i].kind = type;
				return;
			}
		}

	}

	/**
	 * Takes the first null slot of the whole array, not just the scanned range.
	 */
	public final void addEffect(Sprite s) {
		for (int i = 0; i < this.effects.length; ++i) {
			if (this.effects[i] == null) {
				this.effects[i] = s;
				break;
			}
		}

		++this.effectCount;
	}

	/**
	 * Only slots below the current bound are checked; the bound shrinks later in `update`.
	 */
	public final void removeEffect(Sprite s) {
		for (int i = 0; i < this.effectCount; ++i) {
			if (this.effects[i] != null && this.effects[i] == s) {
				this.effects[i] = null;
			}
		}

	}

	public final void removeEntity(Creature c) {
		for (int i = 0; i < this.entityCount; ++i) {
			if (this.entities[i] != null && this.entities[i] == c) {
				this.entities[i] = null;
			}
		}

	}

	/**
	 * Returns the array itself, so changes made by callers show up in the level.
	 */
	public final Sprite[] getEffects() {
		return this.effects;
	}

	public final void clearEntities() {
		this.entityCount = 0;
		for (int i = 0; i < this.entities.length; ++i) {
			this.entities[i] = null;
		}
	}

	public final void spawnEntity(int kind, int x, int y, byte direction) {
		// Starting at 1 keeps the player's slot 0 out of the search; the slot index is passed to
		// the constructor.
		byte i = 1;
		for (; i < this.entities.length; ++i) {
			if (this.entities[i] == null) {
				switch (kind) {
				case 10:
					this.entities[i] = new Gunner(i);
					break;
				case 11:
					this.entities[i] = new Hero2(i);
					break;
				case 13:
					this.entities[i] = new PlayerFighter(i);
					break;
				case 14:
					this.entities[i] = new BossSprite(i);
					break;
				case 25:
					this.entities[i] = new Hero(i);
				}

				// stats grow with the current stage
				this.entities[i].setMaxHealth(this.entities[i].baseHealth + this.gameData.getStage() * 4);
				this.entities[i].setAttackChance((byte) (this.entities[i].getAttackChance() + this.gameData.getStage() * 2));
				this.entities[i].setHealth(this.entities[i].getMaxHealth());
				// Splits the map into thirds of its column count: with 60 columns, x = 45 gives 45
				// / 20 = section 2.
				this.entities[i].setSection((byte) (x / (this.map.getColumns() / 3)));
				this.entities[i].setPosition(x, y);
				this.entities[i].onEvent(direction);
				break;
			}
		}

		++this.entityCount;
	}

	public final int getSection() {
		return this.map.getSection();
	}

	public final void render(Painter painter) {
		painter.setClip(0, 0, 240, 240);
		painter.setColor(0);
		painter.fillRect(0, 0, 240, 240);
		this.renderWorld(painter);
		this.renderHud(painter);
		// Mode 2 is checked after drawing, so the paused frame is already on screen when scene 11
		// is shown.
		if (this.gameData.getMode() == 2) {
			this.engine.showScene((byte) 11);
		}

	}

	private final void renderWorld(Painter painter) {
		int x = this.player.getX();

		// follow the player horizontally, clamped to the map edges
		if (x - 120 <= 0) {
			this.tileX = 0;
			this.scrollX = 0;
		} else if (x + 120 >= this.map.getProgress() * 24) {
			this.tileX = (this.map.getProgress() * 24 - 240) / 24;
			this.scrollX = 0;
		} else {
			this.scrollX = (x - 120) % 24;
			this.tileX = (x - 120) / 24;
		}

		this.scrollY = -24;
		int col;
		// At most 12 columns, which covers 10 full tiles plus partial ones at both edges; each
		// column is clipped to its own 24-pixel strip.
		for (col = 0; col < 12 && col * 24 - this.scrollX < 240; ++col) {
			painter.setClip(col * 24 - this.scrollX, 0, 24, 240);
			byte tile;
			if ((tile = (byte) this.map.getTile(1, col + this.tileX, 9)) > 0) {
				// Images 7 and 24 are strips of tiles: drawing at (col - tile + 1) * 24 puts slice
				// `tile` under the clip, so tile 3 draws the image shifted two tiles left.
				painter.drawImage(7, (col - tile + 1) * 24 - this.scrollX, 0);
			}

			for (int row = 0; row < 9; ++row) {
				if ((tile = (byte) this.map.getTile(1, col + this.tileX, row + this.tileY)) > 0) {
					painter.drawImage(7, (col - tile + 1) * 24 - this.scrollX, row * 24 - this.scrollY);
				}

				if ((tile = (byte) this.map.getTile(2, col + this.tileX, row + this.tileY)) > 0) {
					painter.drawImage(24, (col - tile + 1) * 24 - this.scrollX, row * 24 - this.scrollY);
				}

				// Layer 4 is drawn only for rows 4 to 8.
				if (row >= 4 && row < 9
						&& (tile = (byte) this.map.getTile(4, col + this.tileX, row + this.tileY)) > 0) {
					painter.drawImage(24, (col - tile + 1) * 24 - this.scrollX, row * 24 - this.scrollY);
				}
			}
		}

		painter.setClip(0, 0, 240, 240);
		// `x` and `y` now hold the camera's pixel origin, which every sprite draw uses.
		x = this.tileX * 24 + this.scrollX;
		int y = this.tileY * 24 + this.scrollY;
		painter.setColor(0);

		// All shadows are drawn before any sprite body, so no shadow covers a sprite.
		for (col = 0; col < this.entityCount; ++col) {
			if (this.entities[col] != null && this.entities[col].visible) {
				this.entities[col].renderShadow(painter, x, y);
			}
		}

		for (col = 0; col < this.effectCount; ++col) {
			if (this.effects[col] != null) {
				this.effects[col].renderShadow(painter, x, y);
			}
		}

		// Effects fill `drawBuffer` from 0 and entities follow them, so the sort and draw loop
		// covers both lists together.
		for (col = 0; col < this.effectCount; ++col) {
			this.drawBuffer[col] = this.effects[col];
		}

		for (col = 0; col < this.entityCount; ++col) {
			this.drawBuffer[col + this.effectCount] = this.entities[col];
		}

		Sprite.sortByY(this.drawBuffer, this.effectCount + this.entityCount);
		for (col = 0; col < this.effectCount + this.entityCount; ++col) {
			if (this.drawBuffer[col] != null) {
				this.drawBuffer[col].render(painter, x, y);
				// Frozen sprites skip their base here and get it after the foreground tiles, so it
				// ends up on top.
				if (!this.drawBuffer[col].frozen) {
					this.drawBuffer[col].renderBase(painter, x, y, this.map.getSection());
				}
			}
		}

		// foreground tiles drawn over the sprites
		for (col = 0; col < 12 && col * 24 - this.scrollX < 240; ++col) {
			painter.setClip(col * 24 - this.scrollX, 0, 24, 240);
			byte tile;
			if ((tile = (byte) this.map.getTile(2, col + this.tileX, 8 + this.tileY)) > 0) {
				painter.drawImage(24, (col - tile + 1) * 24 - this.scrollX, 192 - this.scrollY);
			}

			for (int row = 7; row < 9; ++row) {
				// Tile value 38 in layer 4 is left out of the foreground pass.
				if ((tile = (byte) this.map.getTile(4, col + this.tileX, row + this.tileY)) > 0 && tile != 38) {
					painter.drawImage(24, (col - tile + 1) * 24 - this.scrollX, row * 24 - this.scrollY);
				}
			}
		}

		painter.setClip(0, 0, 240, 240);

		for (col = 0; col < 12; ++col) {
			byte tile;
			// Tile 15 in layer 4, row 8, adds image 23 centred on the column's left edge, one tile
			// above that row.
			if ((tile = (byte) this.map.getTile(4, col + this.tileX, 8 + this.tileY)) == 15) {
				painter.drawImage(23, col * 24 - this.scrollX - (painter.getImageWidth(23) >> 1), 192 - this.scrollY - 24);
			}
		}

		for (col = 0; col < this.entityCount; ++col) {
			if (this.entities[col] != null && this.entities[col].frozen) {
				this.entities[col].renderBase(painter, x, y, this.map.getSection());
			}
		}

	}

	public final void renderHud(Painter painter) {
		// Lives are drawn at the top left, and a slice of image 8, `frameSizes[10]` wide and
		// shifted by `-frameOffsets[10]`, is drawn at the bottom left with the player score beside
		// it.
		this.hudFont.drawString(painter, 2, 21, new StringBuffer().append("x").append(this.gameData.getLives()).toString());
		painter.drawImageClipped(8, 1, 240 - painter.getImageHeight(8) - 2, Sprite.frameSizes[10], painter.getImageHeight(8),
				-Sprite.frameOffsets[10], 0);
		this.hudFont.drawString(painter, Sprite.frameSizes[10] + 2, 240 - this.hudFont.getLineHeight() - 1,
				new StringBuffer().append("x").append(this.player.getScore()).toString());
		// Alignment 2 right-aligns the global score against x = 239.
		this.hudFont.drawStringAligned(painter, 239, 240 - this.hudFont.getLineHeight() - 1,
				new StringBuffer().append("").append(GameData.getScore()).toString(), (byte) 2);
		if (this.levelState == 2) {
			this.titleFont.drawStringAligned(painter, 120, 120, "stage clear", (byte) 1);
		} else if (this.levelState == 1) {
			this.titleFont.drawStringAligned(painter, 120, 120, "game over", (byte) 1);
		}

	}

	public final void handleDeath() {
		// A spare life refills health and resets the player to state 0. With none left, the
		// game-over state begins and the save is written.
		if (this.gameData.getLives() > 0) {
			this.player.setHealth(this.player.getMaxHealth());
			this.gameData.setLives((byte) (this.gameData.getLives() - 1));
			this.player.setState((byte) 0);
		} else {
			this.levelState = 1;
			this.player.setVisible(false);

			for (int i = 0; i < this.entityCount; ++i) {
				if (this.entities[i] != null && this.entities[i] != this.player) {
					this.entities[i].setState((byte) 8);
				}
			}

			// A countdown already running is not restarted, so repeated deaths do not extend it.
			if (this.gameOverDelay == 0) {
				this.gameOverDelay = 30;
			}

			this.gameData.save();
		}

	}

	private final boolean isStageCleared() {
		// The player and null slots are ignored, so only a remaining non-player entity below the
		// bound blocks the clear.
		for (int i = 0; i < this.entityCount; ++i) {
			if (this.entities[i] != this.player && this.entities[i] != null) {
				return false;
			}
		}

		return true;
	}

	public final int getStage() {
		return this.gameData.getStage();
	}
}
