/**
 * Enemy creature with two weapon modes, 0 and 1, set by `onEvent` or toggled by key 48. Attacks
 * run in state 2: `updateWalk` enters state 2 from actions 5 and 6, and `updateSlide` then applies
 * a melee hit box for weapon 0 or spawns a projectile effect once per attack for weapon 1. `think`
 * sets the animation speed per state, `render` picks frames for two stacked sprite layers from the
 * state and weapon, and `renderBase` draws a health bar above the creature.
 */
public final class Gunner extends Creature {
	public Gunner(byte index) {
		// Team 1 and a base health of 30, which `GameLevel.spawnEntity` raises by 4 per stage.
		super((short) 10, index);
		this.team = 1;
		this.baseHealth = 30;
		this.facing = 2;
		this.shadowSize = 30;
		this.frozen = false;
	}

	/**
	 * Events 0 and 1 pick the weapon; any other event leaves it unchanged.
	 */
	public final void onEvent(byte event) {
		switch (event) {
		case 0:
			this.weaponType = 0;
			return;
		case 1:
			this.weaponType = 1;
		default:
		}
	}

	public final void setActionFromKey(int key, GameLevel level) {
		switch (key) {
		case 48:
			// toggle between the two weapons
			if (this.weaponType == 0) {
				this.weaponType = 1;
				return;
			}

			if (this.weaponType == 1) {
				this.weaponType = 0;
				return;
			}
			break;
		default:
			super.setActionFromKey(key, level);
		}
	}

	public final void updateWalk(GameMap map, Creature c, Creature[] entities, GameLevel level) {
		super.updateWalk(map, c, entities, level);
		// Action 5 always starts an attack, and action 6 starts one only with weapon 1; actions 6
		// and 11 fall through and are reset to -1.
		switch (this.action) {
		case 5:
			this.setState((byte) 2);
			return;
		case 6:
			if (this.weaponType == 1) {
				this.setState((byte) 2);
			}

			this.action = -1;
		case 11:
			this.action = -1;
		default:
		}
	}

	protected final void think() {
		// States without a case get speed 1; states 7 and 9 get the largest values, 10 and 20.
		switch (this.state) {
		case 0:
			this.frameSpeed = 1;
			return;
		case 1:
			this.frameSpeed = 4;
			return;
		case 2:
			this.frameSpeed = 2;
			return;
		case 6:
			this.frameSpeed = 5;
			return;
		case 7:
			this.frameSpeed = 10;
			return;
		case 9:
			this.frameSpeed = 20;
			return;
		default:
			this.frameSpeed = 1;
		}
	}

	protected final void updateSlide(GameMap map, Creature c, Creature[] entities, GameLevel level) {
		super.updateSlide(map, c, entities, level);
		int reach = -1;
		// In state 2, weapon 0 checks its hit box on every update once `frameTick` reaches 2.
		// Weapon 1 spawns sprite type 9 once, when `frameTick` reaches 3, and `flagged` stops
		// repeats.
		switch (this.state) {
		case 2:
			if (this.weaponType != 1) {
				if (this.frameTick >= 2) {
					reach = 41;
				}
				break;
			}
			if (this.weaponType == 1 && !this.flagged && this.frameTick >= 3) {
				this.flagged = true;
				level.addEffect(Sprite.createSprite((byte) 9, (short) this.posX, (short) this.posY, this.facing, 34));
			}
			break;
		default:
			break;
		}

		if (reach != -1) {
			// The box is 41 wide, reaching right from x when facing is 0 and left otherwise, and
			// 20 tall from 10 above y: facing left at x = 100 covers 59 to 100.
			this.checkHits(this.facing == 0 ? this.getX() : this.getX() - reach, this.getY() - 10, reach, 20, c, entities,
					level);
		}
	}

	public final void renderBase(Painter painter, int cameraX, int cameraY, byte flags) {
		int barX = this.posX - cameraX - 6;
		int barY = this.posY - cameraY - 55;

		// Bars that would lie wholly off the 240-pixel width are not drawn.
		if (barX + 12 <= 0 || barX >= 240) {
			return;
		}
		painter.setClip(0, 0, 240, 240);
		painter.setColor(16777215);
		painter.fillRect(barX, barY, 12, 3);
		int filled;
		// The inner line is 10 pixels, split red and yellow: health 7 of 30 gives 70 / 30 = 2 red
		// and 8 yellow. Health 1 of 30 rounds to 0 and is bumped to 1 so a living creature shows
		// some red.
		if ((filled = this.health * 10 / this.maxHealth) == 0 && this.health != 0) {
			filled = 1;
		}
		painter.setColorRgb(158, 11, 14);
		painter.fillRect(barX + 1, barY + 1, filled, 1);
		painter.setColor(16776960);
		painter.fillRect(barX + 1 + filled, barY + 1, 10 - filled, 1);
	}

	public final void render(Painter painter, int cameraX, int cameraY) {
		painter.setClip(0, 0, 240, 240);
		int offset = 0;
		// Both layers are moved to the creature's position before a frame is picked, and
		// `jumpFrames` is drawn under `attackFrames`.
		this.attackFrames.posX = this.jumpFrames.posX = this.posX;
		this.attackFrames.posY = this.jumpFrames.posY = this.posY;
		switch (this.state) {
		case 0:
			if (this.weaponType == 0) {
				this.attackFrames.selectFrameAt((byte) 0, 13, 51,
						isFlagSet(this.facing));
			} else if (this.weaponType == 1) {
				this.attackFrames.selectFrameAt((byte) 2, 19, 51,
						isFlagSet(this.facing));
			}

			this.jumpFrames.selectFrameAt((byte) 0, 20, 25,
					isFlagSet(this.facing));
			break;
		case 1:
			switch (this.animationFrame) {
			case 0:
				if (this.weaponType == 0) {
					this.attackFrames.selectFrameAt((byte) 0, 13, 51,
							isFlagSet(this.facing));
				} else if (this.weaponType == 1) {
					this.attackFrames.selectFrameAt((byte) 2, 19, 51,
							isFlagSet(this.facing));
				}

				this.jumpFrames.selectFrameAt((byte) 1, 14, 25,
						isFlagSet(this.facing));
				break;
			case 1:
			case 3:
				if (this.weaponType == 0) {
					this.attackFrames.selectFrameAt((byte) 0, 13, 51,
							isFlagSet(this.facing));
				} else if (this.weaponType == 1) {
					this.attackFrames.selectFrameAt((byte) 2, 19, 51,
							isFlagSet(this.facing));
				}

				this.jumpFrames.selectFrameAt((byte) 2, 10, 25,
						isFlagSet(this.facing));
				break;
			case 2:
				if (this.weaponType == 0) {
					this.attackFrames.selectFrameAt((byte) 0, 13, 51,
							isFlagSet(this.facing));
				} else if (this.weaponType == 1) {
					this.attackFrames.selectFrameAt((byte) 2, 19, 51,
							isFlagSet(this.facing));
				}

				this.jumpFrames.selectFrameAt((byte) 3, 12, 25,
						isFlagSet(this.facing));
			}
			break;
		case 2:
			if (this.weaponType == 0) {
				this.attackFrames.selectFrameAt((byte) 1, 11, 51,
						isFlagSet(this.facing));
			} else if (this.weaponType == 1) {
				this.attackFrames.selectFrameAt((byte) 3, 15, 52,
						isFlagSet(this.facing));
			}

			this.jumpFrames.selectFrameAt((byte) 0, 20, 25,
					isFlagSet(this.facing));
			break;
		case 6:
			this.attackFrames.selectFrameAt((byte) 4, 34, 43,
					isFlagSet(this.facing));
			this.jumpFrames.selectFrameAt((byte) 6, 20, 25,
					isFlagSet(this.facing));
			break;
		case 7:
			switch (this.animationFrame) {
			case 0:
				// In state 7, animation frames 0, 1 and 2 lower the anchor Y by 20, 10 and 0.
				offset = 20;
				break;
			case 1:
				offset = 10;
				break;
			case 2:
				offset = 0;
			}

			this.attackFrames.selectFrameAt((byte) 5, 28, 15 + offset,
					isFlagSet(this.facing));
			this.jumpFrames.selectFrameAt((byte) 7, -1, 27 + offset,
					isFlagSet(this.facing));
			break;
		case 9:
			this.attackFrames.selectFrameAt((byte) 5, 28, 15,
					isFlagSet(this.facing));
			this.jumpFrames.selectFrameAt((byte) 7, -1, 27,
					isFlagSet(this.facing));
		default:
		}

		// The creature's `size` follows the width of the current `attackFrames` frame.
		this.size = this.attackFrames.getWidth();
		if (this.visible) {
			this.jumpFrames.render(painter, cameraX, cameraY);
			this.attackFrames.render(painter, cameraX, cameraY);
		}
	}
}
