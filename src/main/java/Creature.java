/**
 * Base combat actor built on Sprite: movement, attack AI, hit handling,
 * item pickups and per-state animation.
 */
public abstract class Creature extends Sprite {

	/** Set once a defeated creature has started its exit run. */
	public boolean fleeing = false;
	public int idleCounter;

	// Shared animation frame tables (initialised in loadAnimations).
	protected static Sprite walkFrames;
	protected static Sprite attackFrames;
	protected static Sprite hurtFrames;
	protected static Sprite jumpFrames;
	protected static Sprite crouchFrames;
	protected static Sprite deathFrames;
	protected static Sprite idleFrames;
	protected static Sprite slideFrames;
	protected static Sprite climbFrames;
	protected static Sprite castFrames;
	protected static Sprite fallFrames;
	protected static Sprite blinkFrames;
	protected static Sprite stunFrames;
	protected static Sprite flyFrames;

	// Counters and state.
	public int baseHealth;
	/** Frame tick counter. */
	protected int frameTick;
	/** Frame count of the current animation. */
	protected int frameSpeed = 1;
	/** Current animation frame index. */
	protected int animationFrame;
	protected byte state;
	protected byte facing;// 0 = right, 2 = left
	protected byte action;
	/** 0 = player side, 1 = AI-driven. */
	protected byte team;
	/** Non-zero makes strikes deal 10 damage instead of 5. */
	protected byte weaponType;
	/** Layers drawn with the body in render: the swing, the weapon and the bomb. */
	protected boolean swingShown;
	protected boolean weaponShown;
	protected boolean bombShown;
	/** Horizontal movement step. */
	protected byte moveStepX = 3;
	/** Vertical movement step. */
	protected byte moveStepY = 3;

	protected byte attackChance = 50;
	protected int attackCooldown;
	protected int hitStreak;
	protected short typeId;
	/** Map section the creature belongs to, compared against the current one. */
	protected byte section;
	/**
	 * maxHealth must stay declared before health, so that health starts at 100.
	 */
	protected int maxHealth = 100;
	protected int health = maxHealth;
	/** Width used for hit tests. */
	protected int size;
	protected int score;
	protected byte powerTimer;
	protected int invulnTimer;
	protected static BitmapFont spriteSheet;

	/**
	 * Stores the sprite sheet and defines the shared animation frame tables.
	 */
	public static final void loadAnimations(BitmapFont sheet) {
		spriteSheet = sheet;
		walkFrames = new Sprite((short)9, (byte)12);
		walkFrames.setFrame(0, 36, 40, 0);
		walkFrames.setFrame(1, 42, 40, 36);
		walkFrames.setFrame(2, 36, 40, 78);
		walkFrames.setFrame(3, 41, 40, 114);
		walkFrames.setFrame(4, 31, 40, 155);
		walkFrames.setFrame(5, 36, 40, 186);
		walkFrames.setFrame(6, 35, 40, 222);
		walkFrames.setFrame(7, 58, 40, 257);
		walkFrames.setFrame(8, 45, 40, 315);
		walkFrames.setFrame(9, 41, 40, 360);
		walkFrames.setFrame(10, 40, 40, 401);
		walkFrames.setFrame(11, 48, 40, 441);
		
		attackFrames = new Sprite((short)10, (byte)6);
		attackFrames.setFrame(0, 36, 34, 0);
		attackFrames.setFrame(1, 52, 34, 36);
		attackFrames.setFrame(2, 40, 34, 88);
		attackFrames.setFrame(3, 44, 34, 128);
		attackFrames.setFrame(4, 42, 34, 172);
		attackFrames.setFrame(5, 38, 34, 214);
		
		hurtFrames = new Sprite((short)11, (byte)6);
		hurtFrames.setFrame(0, 33, 34, 0);
		hurtFrames.setFrame(1, 43, 34, 33);
		hurtFrames.setFrame(2, 27, 34, 76);
		hurtFrames.setFrame(3, 31, 34, 103);
		hurtFrames.setFrame(4, 42, 34, 134);
		hurtFrames.setFrame(5, 40, 34, 176);
		
		jumpFrames = new Sprite((short)12, (byte)8);
		jumpFrames.setFrame(0, 40, 28, 0);
		jumpFrames.setFrame(1, 29, 28, 40);
		jumpFrames.setFrame(2, 19, 28, 69);
		jumpFrames.setFrame(3, 21, 28, 88);
		jumpFrames.setFrame(4, 26, 28, 109);
		jumpFrames.setFrame(5, 32, 28, 135);
		jumpFrames.setFrame(6, 41, 28, 167);
		jumpFrames.setFrame(7, 29, 28, 208);
		
		crouchFrames = new Sprite((short)13, (byte)6);
		crouchFrames.setFrame(0, 43, 45, 0);
		crouchFrames.setFrame(1, 58, 45, 43);
		crouchFrames.setFrame(2, 42, 45, 101);
		crouchFrames.setFrame(3, 34, 45, 143);
		crouchFrames.setFrame(4, 46, 45, 177);
		crouchFrames.setFrame(5, 50, 45, 223);
		deathFrames = new Sprite((short)14, (byte)6);
		deathFrames.setFrame(0, 45, 36, 0);
		deathFrames.setFrame(1, 56, 36, 45);
		deathFrames.setFrame(2, 37, 36, 101);
		deathFrames.setFrame(3, 30, 36, 138);
		deathFrames.setFrame(4, 47, 36, 168);
		deathFrames.setFrame(5, 43, 36, 215);
		
		slideFrames = new Sprite((short)25, (byte)6);
		slideFrames.setFrame(0, 61, 46, 0);
		slideFrames.setFrame(1, 68, 46, 61);
		slideFrames.setFrame(2, 47, 46, 129);
		slideFrames.setFrame(3, 51, 46, 176);
		slideFrames.setFrame(4, 50, 46, 227);
		slideFrames.setFrame(5, 50, 46, 277);
		idleFrames = new Sprite((short)15, (byte)7);
		idleFrames.setFrame(0, 33, 34, 0);
		idleFrames.setFrame(1, 34, 34, 33);
		idleFrames.setFrame(2, 21, 34, 67);
		idleFrames.setFrame(3, 27, 34, 88);
		idleFrames.setFrame(4, 39, 34, 115);
		idleFrames.setFrame(5, 30, 34, 154);
		idleFrames.setFrame(6, 33, 34, 184);
		
		climbFrames = new Sprite((short)26, (byte)6);
		climbFrames.setFrame(0, 55, 26, 0);
		climbFrames.setFrame(1, 44, 26, 55);
		climbFrames.setFrame(2, 37, 26, 99);
		climbFrames.setFrame(3, 35, 26, 136);
		climbFrames.setFrame(4, 50, 26, 171);
		climbFrames.setFrame(5, 26, 26, 221);
		fallFrames = new Sprite((short)16, (byte)5);
		fallFrames.setFrame(0, 26, 26, 0);
		fallFrames.setFrame(1, 26, 26, 26);
		fallFrames.setFrame(2, 10, 26, 52);
		fallFrames.setFrame(3, 26, 26, 62);
		fallFrames.setFrame(4, 10, 26, 88);
		
		castFrames = new Sprite((short)27, (byte)4);
		castFrames.setFrame(0, 64, 40, 0);
		castFrames.setFrame(1, 34, 40, 64);
		castFrames.setFrame(2, 54, 40, 98);
		castFrames.setFrame(3, 48, 40, 152);
		blinkFrames = new Sprite((short)8, (byte)1);
		blinkFrames.setFrame(0, 13, 13, Sprite.frameOffsets[19]);
		stunFrames = new Sprite((short)18, (byte)2);
		stunFrames.setFrame(0, 31, 31, 0);
		stunFrames.setFrame(1, 31, 31, 31);
		
		flyFrames = new Sprite((short)19, (byte)4);
		flyFrames.setFrame(0, 50, 67, 0);
		flyFrames.setFrame(1, 52, 67, 50);
		flyFrames.setFrame(2, 41, 67, 102);
		// Frame tables are static and shared by every creature, so this must run once before any
		// creature is updated or drawn.
		flyFrames.setFrame(3, 67, 67, 143);
	}// end of method loadAnimations
	
	/**
	 * Creates a creature with the given type id, idle and without an action.
	 */
	public Creature(short typeId, byte index) {this.typeId = typeId;
		action = -1;
		state = 0;
	}
	
	/**
	 * Per-frame update: AI attack decisions for AI-driven creatures, state
	 * behaviour and animation.
	 *
	 * @param map level collision map
	 * @param target current player/target actor
	 * @param others all creatures of the level
	 * @param level the current GameLevel
	 */
	public final void update(GameMap map, Creature target, Creature[] others, GameLevel level) {
		// Creatures in state 10 are skipped, so a fleeing creature never attacks.
		if (team == 1 && state != 10) {
			// A dead target or another map section stops attacks, and a walking or standing
			// creature drops back to standing. States 5 and above keep playing.
			if (target.health > 0 && section == level.getSection())
				attemptAttack(target);
			else if (state < 5) {// hurt, down or dying creatures play on
				setState((byte)0);
				action = -1;
			}
		}
		// decrement invulnTimer, if non-zero
		if (invulnTimer > 0)
			invulnTimer--;
		// The action set above is used by the state handler in this same frame. frameTick is
		// advanced last, so a setState here makes it 1 on the next frame.
		dispatchBehavior(map, target, others, level);
		updateAnimation(map, target, others, level);
		frameTick++;
	}// end of method update
	
	/**
	 * One decision every 0 to 14 frames. chooseDirection always runs before strikeTarget, so an
	 * attack action can replace the walk direction just chosen.
	 */
	protected final void attemptAttack(Creature target) {
		if (attackCooldown != 0) {
			attackCooldown--;
		}
		else {
			// next decision in 0 to 14 frames
			attackCooldown = GameEngine.randomBelow(15);
			// strikeTarget rolls attackChance again. At 50 an attack is tried on only about a
			// quarter of the decisions.
			if (rollChance(attackChance)) {
				chooseDirection(target);
				strikeTarget(target, attackChance);
			}
			else
				action = -1;
			}
	}
	
	/**
	 * The creature never walks away from the target: to the right, a random 2 becomes 0, and to
	 * the left, a random 0 becomes 2. A target more than 240 px to the left leaves action
	 * unchanged.
	 */
	protected final void chooseDirection(Creature target) {
		// walk towards the target, with some randomness when it is close
		int deltaX = target.getX() - getX();
		if (deltaX > 0) {
			if (deltaX >= 120)
				action = 0;
			else {
				action = (byte)GameEngine.randomBelow(4);
				if (action == 2)
					action = 0;
			}
		}
		else if (deltaX <= 0 && absValue(deltaX) < 240) {
			if (absValue(deltaX) < 120) {
				action = (byte)GameEngine.randomBelow(4);
				if (action == 0)
					action = 2;
			}
			else
				action = 2;
			}
	}
	
	protected final void strikeTarget(Creature target, int range) {
		// A target in state 6 is not attacked. It is out of reach beyond 80 px across or 10 px in
		// height.
		if (target.state != 6) {
			int deltaX = target.getX() - getX();
			int deltaY = target.getY() - getY();
			if (rollChance(range)) {
				if (absValue(deltaX) < 40 && absValue(deltaY) < 10) {// close range
					action = (rollChance(50)) ? (byte)5 : (byte)11;
					if (deltaX < 0)
						facing = 2;// =left
					else
						facing = 0;// =right
					}
				else if (absValue(deltaX) < 80 && absValue(deltaY) < 10) {// medium range
					action = 6;
					if (deltaX < 0)
						facing = 2;// =left
					else
						facing = 0;// =right
					}
				}
			}
	}
	
	protected final boolean rollChance(int percent) {
		return GameEngine.randomBelow(100) < percent;
	}
	
	protected final int absValue(int value) {
		return value < 0 ? -value : value;
	}
	
	/**
	 * Each body is tested at two points only: its left and right edges (x minus or plus width/2)
	 * at its y.
	 */
	protected final void checkHits(int rectX, int rectY, int rectW, int rectH, Creature target, Creature[] others, GameLevel level) {
		int i;
		if (team == 0) {
			boolean hit = false;
			for (i = 0; i < level.entityCount; i++) {
				if (others[i] != null && others[i] != target && others[i].getSection() == level.getSection()) {
					if (hitTest(others[i].getX() - others[i].getWidth() / 2, others[i].getY(), rectX, rectY, rectW, rectH))
						handleHit(target, others[i]);
					else if (hitTest(others[i].getX() + others[i].getWidth() / 2, others[i].getY(), rectX, rectY, rectW, rectH))
						handleHit(target, others[i]);
					else
						continue;
					hit = true;
					}
				}
			// hitStreak belongs to this creature, so consecutive hits are counted per swinger.
			if (!hit)// a swing that hits no one ends the streak
				hitStreak = 0;
		}
		else if (team == 1) {
			if (hitTest(target.getX() - target.getWidth() / 2, target.getY(), rectX, rectY, rectW, rectH))
				handleHit(this, target);
			else if (hitTest(target.getX() + target.getWidth() / 2, target.getY(), rectX, rectY, rectW, rectH))
				handleHit(this, target);
			}
	}
	
	/**
	 * Effect 9 deals 5 damage and only knocks down when health reaches 0. Effects 13, 20 and 21
	 * deal 10 and always knock down. Other kinds only vibrate for team 0.
	 */
	protected final void hitByEffect(byte effectKind) {
		// applies damage from an external hit unless already hurt, down or dying
		switch (getState()) {
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				return;
			default:
				if (team == 0)
					SoundManager.vibrate();
				switch (effectKind) {
					case 9:
						if (team == 1) {
							GameData.setScore(GameData.getScore() + 5);
							}
						setHealth(getHealth() - 5);
						if (health > 0)
							setState((byte)6);
						else
							setState((byte)7);
						break;
					case 13:
					case 20:
					case 21:
						setHealth(getHealth() - 10);
						setState((byte)7);
						break;
					}
			}
	}
	
	protected final void handleHit(Creature attacker, Creature victim) {
		// States 5, 6, 7, 9 and 10 ignore hits, so a victim cannot be hit again until it returns
		// to a lower state.
		switch (victim.getState()) {
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				return;
			default:
				// Only attacker states 2 and 4 do damage. State 2 counts toward the streak and
				// state 4 always knocks down.
				switch (attacker.getState()) {
					case 2:
						hitStreak++;
						if (attacker.weaponType != 0)
							victim.setHealth(victim.getHealth() - 10);
						else
							victim.setHealth(victim.getHealth() - 5);
						// Third hit in a row: knockdown even if health remains, e.g. 5+5+5 leaves
						// 85 but still knocks down.
						if (hitStreak >= 3) {// third hit in a row knocks down
							victim.setState((byte)7);
							hitStreak = 0;
						}
						else if (victim.health > 0)
							victim.setState((byte)6);
						else
							victim.setState((byte)7);
						if (attacker.team == 0) {
							GameData.setScore(GameData.getScore() + 10);
						}
						else
							SoundManager.vibrate();
						break;
					case 4:
						victim.setHealth(victim.getHealth() - 10);
						victim.setState((byte)7);
						if (attacker.team == 0) {
							GameData.setScore(GameData.getScore() + 15);
						}
						else
							SoundManager.vibrate();
						}
			}
	}
	
	/**
	 * Runs the handler for the current state, then the subclass think().
	 * Called once per frame from update().
	 */
	protected final void dispatchBehavior(GameMap map, Creature target, Creature[] others, GameLevel level) {
		switch (getState()) {
			case 0:// stands still
			case 1:// walks
				updateWalk(map, target, others, level);
				break;
			case 2:
			case 3:
			case 4:
				updateSlide(map, target, others, level);
				// Clearing action after these handlers drops input given while busy, so it is not
				// replayed when the creature returns to standing.
				action = -1;
				break;
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				updateSpecial(map, target, others, level);
				action = -1;
				break;
			default:
				break;
			}
		think();
	}// end of method dispatchBehavior
	
	/**
	 * Subclass-specific behaviour, called once per frame from
	 * dispatchBehavior().
	 */
	protected abstract void think();
	
	/**
	 * Walk/idle state handler. Moves sprite based on current action:
	 * action=0 right, action=1 down, action=2 left, action=3 up.
	 * Actions 4, 8, 9 and 10 switch to states 5, 6, 7 and 9.
	 */
	protected void updateWalk(GameMap map, Creature target, Creature[] others, GameLevel level) {
		switch (action) {
			case 0:// =right
				// Movement happens only if the target point is passable. facing still changes when
				// blocked.
				if (map.isPassable(posX + moveStepX, posY))
					posX += moveStepX;
				facing = 0;
				state = 1;
				break;
			case 1:// =down
				if (map.isPassable(posX, posY + moveStepY))
					posY += moveStepY;
				state = 1;
				break;
			case 2:// =left
				if (map.isPassable(posX - moveStepX, posY))
					posX -= moveStepX;
				facing = 2;
				state = 1;
				break;
			case 3:// =up
				if (map.isPassable(posX, posY - moveStepY))
					posY -= moveStepY;
				state = 1;
				break;
			case 4:
				setState((byte)5);
				break;
			case 8:
				setState((byte)6);
				break;
			case 9:
				setState((byte)7);
				break;
			case 10:
				setState((byte)9);
				break;
			default:
				// Any other action, including -1, returns to standing with the counters at zero.
				frameTick = 0;
				state = 0;
				animationFrame = 0;
				break;
			}
	}// end of method updateWalk
	
	/**
	 * Slide state handler. In state 4 moves the sprite in the facing
	 * direction by moveStepX pixels per frame.
	 */
	protected void updateSlide(GameMap map, Creature target, Creature[] others, GameLevel level) {
		shadowSize = 30;
		if (getState() == 4) {
			switch (facing) {
				case 0:// =right
					if (map.isPassable(posX + moveStepX, posY)) {
						posX += moveStepX;
						}
					break;
				case 2:// =left
					if (map.isPassable(posX - moveStepX, posY)) {
						posX -= moveStepX;
						}
					break;
				default:
					break;
				}
			}
	}// end of method updateSlide
	
	protected final void updateSpecial(GameMap map, Creature target, Creature[] others, GameLevel level) {
		switch (state) {
			case 5:
			switch (facing) {
				case 0:
					if (map.isPassable(posX + moveStepX, posY))
						posX += moveStepX;
					break;
				case 2:
					if (map.isPassable(posX - moveStepX, posY))
						posX -= moveStepX;
					break;
				default:
					break;
				}
				break;
			case 6:
			case 9:
				break;
			case 7:// knocked back during the first frames
				// Pushed against facing for frameTick 0 to 5: at most 6 * moveStepX, i.e. 18 px
				// with the default step.
				if (frameTick < 6) {
					switch (facing) {
						case 0:
							if (map.isPassable(posX - moveStepX, posY))
								posX -= moveStepX;
							break;
						case 2:
							if (map.isPassable(posX + moveStepX, posY))
								posX += moveStepX;
							break;
						default:
							break;
						}
				}// end of inner if
				break;
			case 10:
				// wait until the target comes near, then run off to the right
				if (!fleeing) {
					// Waits until the target is within 55 px behind. Restarting frameTick gives a
					// 20-frame pause before running right.
					if (posX - target.posX <= 55) {
						fleeing = true;
						frameTick = 0;
					}
				}
				else if (frameTick > 20) {
					facing = 0;
					posX += moveStepX;
					}
				break;
			}
	}// end of method updateSpecial
	
	/**
	 * Advances animationFrame from frameTick and frameSpeed and handles the
	 * state transitions at the end of an animation.
	 */
	protected final void updateAnimation(GameMap map, Creature target, Creature[] others, GameLevel level) {
		// visible is restored every frame, so the blink in state 9 only hides the frames it
		// selects.
		visible = true;
		shadowSize = 30;
		switch (getState()) {
			case 0:
			case 1:// walks
				// Each frame shows for two ticks, e.g. frameTick 13 with frameSpeed 6 gives 6 % 6
				// = 0.
				animationFrame = frameTick / 2 % frameSpeed;
				break;
			case 2:
			case 3:
			case 4:



			// States 2 to 4 fall through here: they play once and then return to standing.
			case 5:
			case 6:
				animationFrame = frameTick / 2;
				if (animationFrame >= frameSpeed)
					setState((byte)0);
				break;
			case 7:
				shadowSize = 40;
				animationFrame = frameTick / 2;
				if (animationFrame >= frameSpeed)
				{
					// On the last knockdown frame, a survivor stands up. A dead PlayerFighter or
					// BossSprite dies on stage 9 and flees elsewhere. Other creatures die.
					if (health > 0)
						setState((byte)0);
					else if (this instanceof PlayerFighter || this instanceof BossSprite)
					{
						if (level.getStage() == 9)
							setState((byte)9);
						else {
							setState((byte)10);
							idleCounter = 0;
							}
						}
					else
						setState((byte)9);
					}
				break;
			case 8:
				break;
			case 9:// dies, blinking
				shadowSize = 40;
				animationFrame = frameTick / 2;
				// Hidden on animation frames 1, 4, 7…, i.e. two ticks out of every six.
				if (animationFrame % 3 == 1)
					visible = false;
				if (animationFrame >= frameSpeed) {
					if (typeId == 9)
						level.handleDeath();
					else
						level.removeEntity(this);
					}
				break;
			case 10:
				// animationFrame -1 is kept until the run starts. The creature is removed once 128
				// px ahead of the target.
				if (frameTick > 20 && fleeing)
					animationFrame = frameTick / 2 % frameSpeed;
				else
					animationFrame = -1;
				if (fleeing && posX - target.posX >= 128)
					level.removeEntity(this);
				break;
			default:
				break;
			}
	}// end of method updateAnimation
	
	/**
	 * Picks up an item overlapping the creature while it stands still:
	 * kinds 6 and 7 restore health, kind 10 adds score. Removes the item
	 * from the level.
	 */
	protected final boolean tryPickup(GameLevel level) {
		// Only a standing creature picks up, and at most one item per call.
		if (state != 0)
			return false;
		else {
			Sprite item;
			Sprite[] items = level.getEffects();
			for (int i = 0; i < level.effectCount; i++) {
				// The item's position must lie within a 50x30 box centred on the creature.
				if (items[i] != null && hitTest((item = items[i]).getX(), item.getY(), getX() - 25, getY() - 15, 50, 30)) {
					switch (item.kind) {
						case 6:
							health += 50;
							break;
						case 7:
							break;
						case 10:
							score += 20;
							SoundManager.play(4, false);
							// Score is capped at 99. This branch returns before the health restore
							// below.
							if (score > 99)
								score = 99;
							level.removeEffect(items[i]);
							powerTimer = 10;								
							invulnTimer = 30;
							return true;
						default:
							continue;
						}// end of inner switch
					health += 50;
					SoundManager.play(4, false);
					// Health is capped at 100 here, not at maxHealth.
					if (health > 100)
						health = 100;
					level.removeEffect(items[i]);
					powerTimer = 7;								
					invulnTimer = 30;
					return true;
					}// end of inner if
				}// end of outer for
			}
		return false;
	}// end of method tryPickup
	
	public final void clearAction(int key) {
		action = -1;
	}
	
	/**
	 * Maps key codes (number keys and game actions) to action codes
	 * and stores the action in the creature's action field.
	 */
	public void setActionFromKey(int key, GameLevel level) {
		switch (key) {
			case 54:
			case 5:
				action = 0;
				break;
			case 52:
			case 2:
				action = 2;
				break;
			case 50:
			case 1:
				action = 3;
				break;
			case 56:
			case 6:
				action = 1;
				break;
			case 53:
			case 20:
				// If an item is picked up, the key gives no attack and action is left unchanged.
				if (tryPickup(level))
					break;
				action = 5;
				break;
			case 51:
				action = 6;
				break;
			case 49:
				action = 4;
				break;
			case 55:
			case 57:
				action = 11;
				break;
			}
	}// end of method setActionFromKey
	
	/**
	 * Places the creature at the centre of the given 24-pixel grid cell.
	 */
	public final void setPosition(int col, int row) {
		// The cell centre, e.g. col 2, row 3 gives (60, 84).
		posX = (col * 24) + 12;
		posY = (row * 24) + 12;
	}
	
	public final byte getState() {
		return state;
	}
	
	/**
	 * Assigns a new animation state and resets animation counters.
	 */
	protected final void setState(byte state) {
		// Resets every counter and clears action, so input from the old state never carries into
		// the new one.
		if (state == 7 || state == 9)
			shadowSize = 40;
		else
			shadowSize = 30;
		animationFrame = 0;
		frameTick = 0;
		alarmPlayed = false;
		flagged = false;
		action = -1;
		this.state = state;
	}
	
	public final int getHealth() {
		return health;
	}
	
	public final void setAttackChance(byte value) {
		attackChance = value;
	}
	
	public final byte getAttackChance() {
		return attackChance;
	}
	
	public void onEvent(byte event) {
	}
	
	public final void setHealth(int value) {
		// Health always stays within 0..maxHealth.
		if (value < 0)
			health = 0;
		else if (value > maxHealth)
			health = maxHealth;
		else
			health = value;
	}
	
	public final int getMaxHealth() {
		return maxHealth;
	}
	
	public final void setMaxHealth(int value) {
		maxHealth = value;
	}
	
	public static final boolean isFlagSet(byte flag) {
		return flag != 0;
	}
	
	public final byte getSection() {
		return section;
	}
	
	public final void setSection(byte value) {
		section = value;
	}
	
	public final int getScore() {
		return score;
	}
	
	public final void setScore(int value) {
		score = value;
	}
	
	public final int getWidth() {
		return size;
	}
	
	}// end of class Creature
