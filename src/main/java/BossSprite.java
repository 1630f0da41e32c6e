/**
 * Drives a team-1 opponent whose weaponType bits choose both its attacks and its drawn layers: bit
 * 4 shows the stunFrames layer and widens strikes, and bit 8 shows the blinkFrames layer and
 * permits the state 3 throw. onEvent and key 48 set those bits. updateWalk turns actions into
 * states, think sets the frame speed for each state, and updateSlide tests hits or spawns effects
 * once frameTick passes a threshold. render positions five frame layers on posX and posY and picks
 * a frame in each from state and animationFrame, while renderBase draws a name and health bar on
 * the right of the screen.
 */
public final class BossSprite extends Creature {

	public BossSprite(byte index) {
		super((short) 14, index);
		team = 1;
		baseHealth = 60;
		facing = 2;
		shadowSize = 30;
		attackChance = 55;
		frozen = true;
	}

	/**
	 * Events 0 to 3 select weaponType 0, 4, 8 or 12 and return at once. Only event 4 reaches the
	 * shared line after the switch, setting state 10 and idleCounter 1 together.
	 */
	public final void onEvent(byte b) {
		switch (b) {
		default:
			return;

		case 0: // '\0'
			weaponType = 0;
			return;

		case 1: // '\001'
			weaponType = 4;
			return;

		case 2: // '\002'
			weaponType = 8;
			return;

		case 3: // '\003'
			weaponType = 12;
			return;

		case 4: // '\004'
			state = 10;
			break;
		}
		idleCounter = 1;
	}

	public final void setActionFromKey(int j, GameLevel gamelevel) {
		switch (j) {
		default:
			super.setActionFromKey(j, gamelevel);
			break;

		// Key code 48 cycles weaponType through 0, 4, 8, 12 and back to 0. Any other weaponType
		// value is left unchanged.
		case 48: // '0'
			if (weaponType == 0) {
				weaponType = 4;
				return;
			}
			if (weaponType == 4) {
				weaponType = 8;
				return;
			}
			if (weaponType == 8) {
				weaponType = 12;
				return;
			}
			if (weaponType == 12)
				weaponType = 0;
			break;
		}
	}

	public final void updateWalk(GameMap gamemap, Creature creature,
			Creature creatures[], GameLevel gamelevel) {
		super.updateWalk(gamemap, creature, creatures, gamelevel);
		switch (action) {
		default:
			return;

		case 5: // '\005'
			setState((byte) 2);
			return;

		case 6: // '\006'
			// The throw needs bit 8. The action is cleared either way, so an unarmed request is
			// dropped rather than retried.
			if ((weaponType & 8) != 0)
				setState((byte) 3);
			action = -1;
			break;

		case 11: // '\013'
			setState((byte) 4);
			return;
		}
	}

	protected final void think() {
		switch (state) {
		// Unlisted states fall back to speed 1, while state 8 keeps whatever speed was already
		// set.
		default:
			frameSpeed = 1;
			return;

		case 0: // '\0'
			frameSpeed = 1;
			return;

		case 1: // '\001'
		case 10:
			frameSpeed = 4;
			return;

		case 2: // '\002'
			if ((weaponType & 4) != 0)
				frameSpeed = 3;
			else
				frameSpeed = 2;
			return;

		case 4: // '\004'
			frameSpeed = 3;
			return;

		case 3: // '\003'
			frameSpeed = 5;
			return;

		case 6: // '\006'
			frameSpeed = 5;
			return;

		case 7: // '\007'
			frameSpeed = 10;
			return;

		case 8: // '\b'
			return;

		case 9: // '\t'
			frameSpeed = 20;
			break;
		}
	}

	protected final void updateSlide(GameMap gamemap, Creature creature,
			Creature creatures[], GameLevel gamelevel) {
		super.updateSlide(gamemap, creature, creatures, gamelevel);
		// hitWidth stays -1 until an attack frame is reached, and only then is a hit box tested.
		// Stabbing (state 2) reaches 39 pixels from frameTick 3, and state 4 reaches 40 pixels
		// with bit 4 set, otherwise 20, from frameTick 4.
		int hitWidth = -1;
		switch (state) {
		case 2: // '\002'
			if (frameTick < 3)
				break;
			hitWidth = 39;
			break;

		case 4: // '\004'
			if (frameTick < 4)
				break;
			if ((weaponType & 4) != 0) {
				hitWidth = 40;
				break;
			}
			hitWidth = 20;
			break;

		case 3: // '\003'
			// flagged makes the effect spawn only once per use of state 3, at frameTick 5 or
			// later, 6 pixels right of posX.
			if (flagged || frameTick < 5)
				break;
			flagged = true;
			gamelevel.addEffect(Sprite.createSprite((byte) 20,
					(short) (posX + 6), (short) posY, facing, 56));
			break;

		case 8: // '\b'
		case 0: // '\0'
		case 1: // '\001'
		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
		case 9: // '\t'
		default:
			break;
		}
		if (hitWidth != -1) {
			// The box starts at getX and extends right when facing is 0, and extends left for any
			// other facing; it covers getY()-10 to getY()+10.
			int i = facing != 0 ? getX() - hitWidth : getX();
			checkHits(i, getY() - 10, hitWidth, 20, creature, creatures,
					gamelevel);
		}
	}

	public final void renderBase(Painter painter, int i, int j, byte section) {
		// Hidden in state 10 and when another section is current. Everything is laid out leftwards
		// from x 218, so the bar grows towards the screen centre.
		if (section == this.section && state != 10) {
			spriteSheet.drawStringAligned(painter, 218
					- Sprite.frameSizes[14] - 2, 7, "xu", (byte) 2);
			painter.drawTiledImage(8, 218 - Sprite.frameSizes[14], 13,
					Sprite.frameSizes[14], painter.getImageHeight(8),
					-Sprite.frameOffsets[14], 0, 0);
			// health bar grows leftwards from the right edge
			int halfHealth = getHealth() / 2;
			painter.setClip(0, 0, 240, 240);
			painter.setColor(14409393);
			painter.drawLine(218 - Sprite.frameSizes[14], 17, 219
					- Sprite.frameSizes[14] - halfHealth, 17);
			painter.setColor(16646142);
			painter.drawLine(218 - Sprite.frameSizes[14], 18, 219
					- Sprite.frameSizes[14] - halfHealth, 18);
			painter.setColor(11973001);
			painter.drawLine(218 - Sprite.frameSizes[14], 19, 219
					- Sprite.frameSizes[14] - halfHealth, 19);
			painter.drawLine(218 - Sprite.frameSizes[14], 20, 219
					- Sprite.frameSizes[14] - halfHealth, 20);
			painter.setColor(7368026);
			painter.drawLine(218 - Sprite.frameSizes[14], 21, 219
					- Sprite.frameSizes[14] - halfHealth, 21);
			painter
					.drawTiledImage(8, 218 - Sprite.frameSizes[14] - halfHealth
							- Sprite.frameSizes[15] + 1, 13,
							Sprite.frameSizes[15], painter
									.getImageHeight(8),
							-Sprite.frameOffsets[15], 0, 0);
			painter.drawImageClipped(20, 217, -5, 22, 31, -95, 0);
		}
	}

	public final void render(Painter painter, int i, int j) {
		painter.setClip(0, 0, 240, 240);
		// Every layer shares the creature's position, so only each layer's frame choice and frame
		// offset differ.
		blinkFrames.posX = idleFrames.posX = deathFrames.posX = stunFrames.posX = flyFrames.posX = posX;
		blinkFrames.posY = idleFrames.posY = deathFrames.posY = stunFrames.posY = flyFrames.posY = posY;
		swingShown = false;
		// Defaults from the weapon bits, which the states below can switch off: states 3 and 6
		// hide the bit-8 layer, and states 7 and 9 hide both.
		weaponShown = (weaponType & 4) != 0;
		bombShown = (weaponType & 8) != 0;
		int offsetY = 0;
		switch (state) {
		case 0: // '\0'
			if ((weaponType & 8) != 0)
				blinkFrames.selectFrameAt((byte) 0, 13, 26, isFlagSet(facing));
			if ((weaponType & 4) != 0)
				stunFrames.selectFrameAt((byte) 1, -18, 25, !isFlagSet(facing));
			deathFrames.selectFrameAt((byte) 0, 22, 55, isFlagSet(facing));
			idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));
			break;

		case 1: // '\001'
		case 10:
			if ((weaponType & 8) != 0)
				blinkFrames.selectFrameAt((byte) 0, 13, 26, isFlagSet(facing));
			switch (animationFrame) {
			case -1:
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 1, -18, 25,
							!isFlagSet(facing));
				deathFrames.selectFrameAt((byte) 0, 22, 55, isFlagSet(facing));
				idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));
				break;

			case 0: // '\0'
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 1, -18, 26,
							!isFlagSet(facing));
				deathFrames.selectFrameAt((byte) 0, 22, 56, isFlagSet(facing));
				idleFrames.selectFrameAt((byte) 1, 16, 31, isFlagSet(facing));
				break;

			case 1: // '\001'
			case 3: // '\003'
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 1, -18, 26,
							!isFlagSet(facing));
				deathFrames.selectFrameAt((byte) 0, 22, 56, isFlagSet(facing));
				idleFrames.selectFrameAt((byte) 2, 11, 31, isFlagSet(facing));
				break;

			case 2: // '\002'
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 1, -18, 26,
							!isFlagSet(facing));
				deathFrames.selectFrameAt((byte) 0, 22, 56, isFlagSet(facing));
				idleFrames.selectFrameAt((byte) 3, 12, 31, isFlagSet(facing));
				break;
			}
			break;

		case 2: // '\002'
			if ((weaponType & 8) != 0)
				blinkFrames.selectFrameAt((byte) 0, 13, 26, isFlagSet(facing));
			if ((weaponType & 4) != 0) {
				switch (animationFrame) {
				case 0:
					deathFrames.selectFrameAt((byte) 2, 19, 61, isFlagSet(facing));
					stunFrames.selectFrameAt((byte) 0, 41, 88, isFlagSet(facing));
					break;

				case 1: // '\001'
				case 2: // '\002'
					deathFrames.selectFrameAt((byte) 3, 14, 55, isFlagSet(facing));
					stunFrames.selectFrameAt((byte) 1, -7, 23, isFlagSet(facing));
					flyFrames.selectFrameAt((byte) 0, 17, 53, isFlagSet(facing));
					swingShown = true;
					break;
				}
			} else {
				deathFrames.selectFrameAt((byte) 1, 17, 55, isFlagSet(facing));
			}
			idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));
			break;

		case 3: // '\003'
			bombShown = false;
			switch (animationFrame) {
			case 0: // '\0'
			case 1: // '\001'
				deathFrames.selectFrameAt((byte) 3, 14, 55, isFlagSet(facing));
				break;

			case 2: // '\002'
				deathFrames.selectFrameAt((byte) 2, 19, 61, isFlagSet(facing));
				break;

			case 3: // '\003'
			case 4: // '\004'
				deathFrames.selectFrameAt((byte) 1, 17, 55, isFlagSet(facing));
				break;
			}
			idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));
			break;

		case 4: // '\004'
			if ((weaponType & 8) != 0)
				blinkFrames.selectFrameAt((byte) 0, 13, 26, isFlagSet(facing));
			switch (animationFrame) {
			case 0: // '\0'
				deathFrames.selectFrameAt((byte) 2, 19, 59, isFlagSet(facing));
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 0, 41, 86, isFlagSet(facing));
				break;

			case 1: // '\001'
			case 2: // '\002'
				deathFrames.selectFrameAt((byte) 3, 14, 53, isFlagSet(facing));
				if ((weaponType & 4) != 0)
					stunFrames.selectFrameAt((byte) 0, 39, 51, !isFlagSet(facing));
				break;
			}
			idleFrames.selectFrameAt((byte) 4, 23, 31, isFlagSet(facing));
			break;

		case 6: // '\006'
			bombShown = false;
			deathFrames.selectFrameAt((byte) 4, 34, 54, isFlagSet(facing));
			idleFrames.selectFrameAt((byte) 5, 15, 31, isFlagSet(facing));
			break;

		case 7: // '\007'
			switch (animationFrame) {
			case 0: // '\0'
				// The y offset drops 20, 10, 0 over frames 0 to 2, moving both frames back into
				// place.
				offsetY = 20;
				break;

			case 1: // '\001'
				offsetY = 10;
				break;

			case 2: // '\002'
				offsetY = 0;
				break;
			}
			weaponShown = false;
			bombShown = false;
			deathFrames.selectFrameAt((byte) 5, 33, 16 + offsetY, isFlagSet(facing));
			idleFrames.selectFrameAt((byte) 6, 0, 32 + offsetY, isFlagSet(facing));
			break;

		case 8: // '\b'
			deathFrames.selectFrameAt((byte) 2, 13, 50, isFlagSet(facing));
			idleFrames.selectFrameAt((byte) 0, 14, 24, isFlagSet(facing));
			if ((weaponType & 4) != 0)
				stunFrames.selectFrameAt((byte) 0, 28, 65, isFlagSet(facing));
			break;

		case 9: // '\t'
			weaponShown = false;
			bombShown = false;
			deathFrames.selectFrameAt((byte) 5, 33, 16, isFlagSet(facing));
			idleFrames.selectFrameAt((byte) 6, 0, 32, isFlagSet(facing));
			break;
		}
		// size comes from the deathFrames layer after it has taken its frame for this state.
		size = deathFrames.getWidth();
		if (visible) {
			// Draw order sets the stacking: idleFrames is drawn first, then deathFrames, then the
			// optional weapon, bit-8 and swing layers on top.
			idleFrames.render(painter, i, j);
			deathFrames.render(painter, i, j);
			if (weaponShown)
				stunFrames.render(painter, i, j);
			if (bombShown)
				blinkFrames.render(painter, i, j);
			if (swingShown)
				flyFrames.render(painter, i, j);

			if (fleeing && frameTick <= 20) {
				int blinkPhase;
				switch (idleCounter) {
				case 0: // '\0'
					painter.drawImageClipped(8, posX - i - 10, posY - j - 65, Sprite.frameSizes[20], 39, -Sprite.frameOffsets[20], 0);
					break;

				case 1: // '\001'
					// frameTick % 6 / 2 is 0 for ticks 0 and 1 of each six, so ticks 7 and 9 give
					// 0 and 1. The overlay is hidden for two ticks and shown for four, which makes
					// it blink.
					if ((blinkPhase = frameTick % 6 / 2) != 0)
						painter.drawImageClipped(8, posX - i, posY - j - 60, Sprite.frameSizes[21], 39, -Sprite.frameOffsets[21], 0);
					break;
				}
			}
		}
	}
}
