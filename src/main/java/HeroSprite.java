/**
 * Drives the team-0 creature, which carries a weaponType of 0 or 2 and a score that each state 3
 * use spends. Input and events select the weapon, and updateWalk turns actions into states,
 * refusing state 3 when score is not positive and state 4 without weapon 2. think sets the frame
 * speed and updateSlide plays a sound once per attack, tests hit boxes and spawns the state 3
 * effect. render stacks up to four frame layers chosen by state, animationFrame and weapon, and
 * renderBase draws a portrait, name and health bar that grow rightwards from the left of the
 * screen.
 */
public final class HeroSprite extends Creature {
	/**
	 * While false, key 48 leaves weaponType alone, so only onEvent can change it.
	 */
	boolean autoToggle = false;

	public HeroSprite() {
		super((short)9, (byte)0);
		this.team = 0;
		this.facing = 0;
		this.setScore(30);
		this.setSection((byte)9);
		this.shadowSize = 30;
		this.frozen = true;
	}

	public final void setAutoToggle(boolean flag) {
		this.autoToggle = flag;
	}

	/**
	 * Event 0 clears weaponType and event 1 sets it to 2; any other event is ignored.
	 */
	public final void onEvent(byte b) {
		switch(b) {
			default:
				return;
			case 0:
				super.weaponType = 0;
				return;
			case 1:
				super.weaponType = 2;
		  }
	}

	public final void renderBase(Painter painter, int i, int j, byte b) {
		spriteSheet.drawStringAligned(painter, 23 + Sprite.frameSizes[14] + 2, 7, "chiu", (byte)0);
		painter.drawImageClipped(8, 23, 13, Sprite.frameSizes[14], painter.getImageHeight(8), -Sprite.frameOffsets[14], 0);
		// health bar, drawn as five coloured rows
		int k = getHealth() / 2;
		painter.setClip(0, 0, 240, 240);
		painter.setColor(14409393);
		painter.drawLine(22 + Sprite.frameSizes[14], 17, 21 + Sprite.frameSizes[14] + k, 17);
		painter.setColor(16646142);
		painter.drawLine(22 + Sprite.frameSizes[14], 18, 21 + Sprite.frameSizes[14] + k, 18);
		painter.setColor(11973001);
		painter.drawLine(22 + Sprite.frameSizes[14], 19, 21 + Sprite.frameSizes[14] + k, 19);
		painter.drawLine(22 + Sprite.frameSizes[14], 20, 21 + Sprite.frameSizes[14] + k, 20);
		painter.setColor(7368026);
		painter.drawLine(22 + Sprite.frameSizes[14], 21, 21 + Sprite.frameSizes[14] + k, 21);
		painter.drawImageClipped(8, 22 + Sprite.frameSizes[14] + k, 13, Sprite.frameSizes[15], painter.getImageHeight(8), -Sprite.frameOffsets[15], 0);
		painter.drawImageClipped(20, 1, -5, 23, 31, -27, 0);
	}

	public final void setActionFromKey(int j, GameLevel gamelevel) {
		switch(j) {
			default:
				super.setActionFromKey(j, gamelevel);
				break;
			case 48:
				// Toggles between 0 and 2 only when autoToggle is on; a weaponType of any other
				// value is left as it is.
				if(!autoToggle)
					break;
				if(super.weaponType == 0)
					super.weaponType = 2;
				else
				if(super.weaponType == 2)
					super.weaponType = 0;
				break;
		}
	}

	public final void updateWalk(GameMap gamemap, Creature creature, Creature creatures[], GameLevel gamelevel) {
		super.updateWalk(gamemap, creature, creatures, gamelevel);
		switch(super.action) {
			default:
				return;
			case 6:
				// State 3 needs a positive score, and the action is cleared either way, so a
				// request with score 0 is dropped.
				if(score > 0)
					setState((byte)3);
				super.action = -1;
				return;
			case 5:
				setState((byte)2);
				return;
			case 11:
				// State 4 is only allowed with weaponType 2; the action is consumed whether or not
				// it starts.
				if(super.weaponType == 2)
					setState((byte)4);
				super.action = -1;
				break;
		}
	}

	protected final void think() {
		// States outside 0 to 9, and state 8, keep the previous frameSpeed because the switch has
		// no default.
		switch(super.state) {
			case 0: // '\0'
				super.frameSpeed = 1;
				return;

			case 1: // '\001'
				super.frameSpeed = 4;
				return;

			case 2: // '\002'
				if(super.weaponType == 0)
					super.frameSpeed = 2;
				else
				if(super.weaponType == 2)
					super.frameSpeed = 3;
				return;

			case 3: // '\003'
				super.frameSpeed = 3;
				return;

			case 4: // '\004'
				super.frameSpeed = 4;
				return;

			case 5: // '\005'
				super.frameSpeed = 5;
				return;

			case 6: // '\006'
				super.frameSpeed = 5;
				return;

			case 7: // '\007'
				super.frameSpeed = 10;
				return;

			case 8: // '\b'
				return;

			case 9: // '\t'
				super.frameSpeed = 20;
				break;
		}
	}

	protected final void updateSlide(GameMap gamemap, Creature creature, Creature creatures[], GameLevel gamelevel) {
		super.updateSlide(gamemap, creature, creatures, gamelevel);
		int hitWidth = -1;
		switch(super.state) {
			case 2: // '\002'
				// alarmPlayed makes the sound start only on the first update it is false, and it
				// is not cleared here. Sound 2 plays for armed strikes, state 3 and state 4, and
				// sound 1 for an unarmed strike.
				if(!alarmPlayed) {
					alarmPlayed = true;
					if(super.weaponType == 2)
						SoundManager.startPlayback(2, false, (byte)0);
					else
						SoundManager.startPlayback(1, false, (byte)0);
				}
				if(super.frameTick < 2)
					break;
				if(super.weaponType == 2) {
					hitWidth = 37;
					break;
				}
				hitWidth = 36;
				break;

			case 3: // '\003'
				if(!alarmPlayed) {
					alarmPlayed = true;
					SoundManager.startPlayback(2, false, (byte)0);
				}
				// flagged limits the effect to once per use of state 3, from frameTick 3. Each
				// spawn lowers score by one, matching the positive-score check in updateWalk.
				if(flagged || super.frameTick < 3)
					break;
				flagged = true;
				gamelevel.addEffect(Sprite.createSprite((byte)9, (short)super.posX, (short)super.posY, super.facing, 35));
				score--;
				break;

			case 4: // '\004'
				if(!alarmPlayed) {
					alarmPlayed = true;
					SoundManager.startPlayback(2, false, (byte)0);
				}
				if(super.frameTick < 4)
					break;
				// The widest reach, 76 pixels, applies from frameTick 4. State 2 gives 37 pixels
				// with weapon 2 and 36 without, from frameTick 2.
				hitWidth = 76;
				break;

			case 0: // '\0'
			case 1: // '\001'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 8: // '\b'
			default:
				break;
		}
		if(hitWidth != -1) {
			// The box starts at getX and extends right when facing is 0, and extends left
			// otherwise; it spans 20 pixels vertically from getY()-10.
			int i = super.facing != 0 ? getX() - hitWidth : getX();
			checkHits(i, getY() - 10, hitWidth, 20, creature, creatures, gamelevel);
		}
	}

	public final void render(Painter painter, int i, int j) {
		if(super.invulnTimer > 0)
			switch(super.powerTimer) {
				case 7: // '\007'
					// The overlay's y grows with invulnTimer, so as the timer counts down the
					// picture rises towards posY-70. Only powerTimer values 7 and 10 draw
					// anything.
					painter.drawImageClipped(17, (super.posX - 12) - i, (super.posY - j - 70) + super.invulnTimer, 24, 9, -72, 0);
					break;

				case 10: // '\n'
					painter.drawImageClipped(17, (super.posX - 13) - i, (super.posY - j - 70) + super.invulnTimer, 25, 9, -96, 0);
					break;

				case 8: // '\b'
				case 9: // '\t'
				default:
					break;
			}
		walkFrames.posX = jumpFrames.posX = fallFrames.posX = flyFrames.posX = posX;
		walkFrames.posY = jumpFrames.posY = fallFrames.posY = flyFrames.posY = posY;
		super.swingShown = false;
		// The fallFrames layer is shown whenever a weapon is held, unless a state below clears
		// weaponShown.
		super.weaponShown = super.weaponType != 0;
		int l = 0;
		switch(super.state) {
			case 0: // '\0'
				if(super.weaponType == 0)
					walkFrames.selectFrameAt((byte)0, 13, 53, isFlagSet(facing));
				else
				if(super.weaponType == 2) {
					walkFrames.selectFrameAt((byte)4, 19, 53, isFlagSet(facing));
					fallFrames.selectFrameAt((byte)1, 16, 25, isFlagSet(facing));
				}
				jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
				break;

			case 1: // '\001'
				switch(super.animationFrame) {
					case 0: // '\0'
						if(super.weaponType == 0) {
							walkFrames.selectFrameAt((byte)0, 13, 53, isFlagSet(facing));
						} else
						if(super.weaponType == 2) {
							walkFrames.selectFrameAt((byte)4, 19, 53, isFlagSet(facing));
							fallFrames.selectFrameAt((byte)1, 16, 25, isFlagSet(facing));
						}
						jumpFrames.selectFrameAt((byte)1, 15, 25, isFlagSet(facing));
						break;

					case 1: // '\001'
					case 3: // '\003'
						if(super.weaponType == 0) {
							walkFrames.selectFrameAt((byte)0, 13, 55, isFlagSet(facing));
						} else
						if(super.weaponType == 2) {
							walkFrames.selectFrameAt((byte)4, 19, 55, isFlagSet(facing));
							fallFrames.selectFrameAt((byte)1, 16, 27, isFlagSet(facing));
						}
						jumpFrames.selectFrameAt((byte)2, 9, 25, isFlagSet(facing));
						break;

					case 2: // '\002'
						if(super.weaponType == 0) {
							walkFrames.selectFrameAt((byte)0, 13, 53, isFlagSet(facing));
						} else
						if(super.weaponType == 2) {
							walkFrames.selectFrameAt((byte)4, 19, 53, isFlagSet(facing));
							fallFrames.selectFrameAt((byte)1, 16, 25, isFlagSet(facing));
						}
						jumpFrames.selectFrameAt((byte)3, 11, 25, isFlagSet(facing));
						break;
				}
				break;

			case 2: // '\002'
				// Unarmed strikes use one walkFrames frame for all three animation frames. Armed
				// strikes add the weapon and, on frames 1 and 2, the flyFrames swing layer.
				if(super.weaponType == 0) {
					switch(super.animationFrame) {
						case 0: // '\0'
						case 1: // '\001'
						case 2: // '\002'
							walkFrames.selectFrameAt((byte)11, 12, 53, isFlagSet(facing));
							break;
					}
				} else
				if(super.weaponType == 2)
					switch(super.animationFrame) {
						case 0: // '\0'
							walkFrames.selectFrameAt((byte)5, 17, 55, isFlagSet(facing));
							fallFrames.selectFrameAt((byte)0, 35, 61, isFlagSet(facing));
							break;

						case 1: // '\001'
						case 2: // '\002'
							walkFrames.selectFrameAt((byte)6, 12, 53, isFlagSet(facing));
							fallFrames.selectFrameAt((byte)1, -9, 26, isFlagSet(facing));
							flyFrames.selectFrameAt((byte)0, 18, 54, isFlagSet(facing));
							super.swingShown = true;
							break;

						default:
						break;
					}
				jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
				break;

			case 3: // '\003'
				super.weaponShown = false;
				switch(super.animationFrame) {
					case 0: // '\0'
						walkFrames.selectFrameAt((byte)7, 12, 53, isFlagSet(facing));
						break;

					case 1: // '\001'
					case 2: // '\002'
						walkFrames.selectFrameAt((byte)8, 16, 53, isFlagSet(facing));
						break;
				}
				jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
				break;

			case 4: // '\004'
				switch(super.animationFrame) {
					case 0: // '\0'
						walkFrames.selectFrameAt((byte)1, 23, 53, isFlagSet(facing));
						jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
						fallFrames.selectFrameAt((byte)2, 28, 25, isFlagSet(facing));
						break;

					case 1: // '\001'
						walkFrames.selectFrameAt((byte)2, 17, 53, isFlagSet(facing));
						jumpFrames.selectFrameAt((byte)5, 21, 25, isFlagSet(facing));
						fallFrames.selectFrameAt((byte)3, 0, 33, isFlagSet(facing));
						break;

					case 2: // '\002'
					case 3: // '\003'
						walkFrames.selectFrameAt((byte)3, 19, 52, isFlagSet(facing));
						jumpFrames.selectFrameAt((byte)5, 32, 25, isFlagSet(facing));
						fallFrames.selectFrameAt((byte)3, -21, 42, isFlagSet(facing));
						flyFrames.selectFrameAt((byte)1, -24, 49, isFlagSet(facing));
						super.swingShown = true;
						break;
				}
				break;

			case 5: // '\005'
				switch(super.animationFrame) {
					default:
						break;

					case 1: // '\001'
						// Frames 1 to 3 shift every layer down by 15, 20, then 15 pixels, while
						// frames 0 and 4 use the resting pose.
						l = 15;
						break;

					case 2: // '\002'
						l = 20;
						break;

					case 3: // '\003'
						l = 15;
						break;
				}
				if(super.animationFrame == 0 || super.animationFrame == 4) {
					if(super.weaponType == 0)
						walkFrames.selectFrameAt((byte)0, 13, 53, isFlagSet(facing));
					else
					if(super.weaponType == 2) {
						walkFrames.selectFrameAt((byte)4, 19, 53, isFlagSet(facing));
						fallFrames.selectFrameAt((byte)1, 16, 25, isFlagSet(facing));
					}
					jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
				} else {
					if(super.weaponType == 0)
						walkFrames.selectFrameAt((byte)0, 13, 55 + l, isFlagSet(facing));
					else
					if(super.weaponType == 2) {
						walkFrames.selectFrameAt((byte)4, 19, 55 + l, isFlagSet(facing));
						fallFrames.selectFrameAt((byte)1, 19, 27 + l, isFlagSet(facing));
					}
					jumpFrames.selectFrameAt((byte)4, 13, 25 + l, isFlagSet(facing));
				}
				break;

			case 6: // '\006'
				walkFrames.selectFrameAt((byte)9, 30, 41, isFlagSet(facing));
				jumpFrames.selectFrameAt((byte)6, 20, 25, isFlagSet(facing));
				super.weaponShown = false;
				break;

			case 7: // '\007'
				switch(super.animationFrame) {
					case 0: // '\0'
						// The offset falls 20, 10, 0 over frames 0 to 2. Later frames keep 0, the
						// same pose as state 9.
						l = 20;
						break;

					case 1: // '\001'
						l = 10;
						break;

					case 2: // '\002'
						l = 0;
						break;

					default:
					  break;
				}
				walkFrames.selectFrameAt((byte)10, 30, 17 + l, isFlagSet(facing));
				jumpFrames.selectFrameAt((byte)7, -1, 27 + l, isFlagSet(facing));
				super.weaponShown = false;
				break;

			case 8: // '\b'
				walkFrames.selectFrameAt((byte)5, 17, 55, isFlagSet(facing));
				jumpFrames.selectFrameAt((byte)0, 20, 25, isFlagSet(facing));
				if(super.weaponType == 2)
					fallFrames.selectFrameAt((byte)0, 35, 61, isFlagSet(facing));
				break;

			case 9: // '\t'
				walkFrames.selectFrameAt((byte)10, 30, 17, isFlagSet(facing));
				jumpFrames.selectFrameAt((byte)7, -1, 27, isFlagSet(facing));
				super.weaponShown = false;
				break;
		}
		// size follows the walkFrames layer after this state's frame has been chosen.
		super.size = walkFrames.getWidth();
		if(super.visible) {
			// jumpFrames is drawn before walkFrames so walkFrames lies on top. The weapon and
			// swing layers are drawn last, only when their flags are set.
			jumpFrames.render(painter, i, j);
			walkFrames.render(painter, i, j);
			if(super.weaponShown)
				fallFrames.render(painter, i, j);
			if(super.swingShown)
				flyFrames.render(painter, i, j);
		}
	}
}
