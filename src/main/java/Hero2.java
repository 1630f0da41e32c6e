/**
 * Creature on team 1 whose weaponType holds two independent bits, 2 and 8, which drive its
 * animation, attack timing and drawing. onEvent sets the combination directly, and key 48 cycles
 * through it. updateWalk turns pending actions into states, think picks a frame speed for each
 * state, and updateSlide applies hits or spawns an effect sprite at fixed frames. render assembles
 * the body from five frame sets whose visibility follows the bits, and renderBase draws a small
 * health bar above it.
 */
public final class Hero2 extends Creature {

    /**
     * The values set after super override whatever Creature's constructor assigned for type 11.
     */
    public Hero2(byte index) {
        super((short) 11, index);
        this.team = 1;
        this.shadowSize = 30;
        this.baseHealth = 40;
        this.facing = 2;
        this.frozen = false;
    }

    /**
     * Events 0 to 3 select the four weaponType combinations in order: neither bit, bit 2, bit 8,
     * and both (10); other events leave it unchanged.
     */
    @Override
    public final void onEvent(byte eventType) {
        switch (eventType) {
            case 0: {
                this.weaponType = 0;
                break;
            }
            case 1: {
                this.weaponType = 2;
                break;
            }
            case 2: {
                this.weaponType = 8;
                break;
            }
            case 3: {
                this.weaponType = 10;
            }
        }
    }

    /**
     * Key code 48 (the MIDP 0 key) cycles weaponType 0, 2, 8, 10 and back to 0, and consumes the
     * key. A weaponType outside that cycle makes key 48 do nothing, and every other key goes to
     * Creature's handling.
     */
    @Override
    public final void setActionFromKey(int keyCode, GameLevel levelContext) {
        switch (keyCode) {
            case 48: {
                if (this.weaponType == 0) {
                    this.weaponType = 2;
                    return;
                }
                if (this.weaponType == 2) {
                    this.weaponType = 8;
                    return;
                }
                if (this.weaponType == 8) {
                    this.weaponType = 10;
                    return;
                }
                if (this.weaponType != 10) break;
                this.weaponType = 0;
                return;
            }
            default: {
                super.setActionFromKey(keyCode, levelContext);
            }
        }
    }

    @Override
    public final void updateWalk(GameMap gameMap, Creature targetEntity, Creature[] entityList, GameLevel levelContext) {
        super.updateWalk(gameMap, targetEntity, entityList, levelContext);
        // Creature's walking has already run; action 5 starts state 2 and stays pending, action 6
        // starts state 3 only when bit 8 is set and is cleared either way, and action 11 is simply
        // cleared.
        switch (action) {
            case 5: {
                setState((byte) 2);
                break;
            }
            case 6: {
                if ((this.weaponType & 8) != 0) {
                    setState((byte) 3);
                }
                action = -1;
                break;
            }
            case 11: {
                action = -1;
            }
        }
    }

    /**
     * State 2 uses speed 3 with bit 2 set and 2 without; states without a case fall back to 1.
     */
    @Override
    protected final void think() {
        switch (state) {
            case 0: {
                this.frameSpeed = 1;
                break;
            }
            case 1: {
                this.frameSpeed = 4;
                break;
            }
            case 2: {
                if ((this.weaponType & 2) != 0) {
                    this.frameSpeed = 3;
                    break;
                }
                this.frameSpeed = 2;
                break;
            }
            case 3: {
                this.frameSpeed = 5;
                break;
            }
            case 6: {
                this.frameSpeed = 5;
                break;
            }
            case 7: {
                this.frameSpeed = 10;
                break;
            }
            case 9: {
                this.frameSpeed = 20;
                break;
            }
            default: {
                this.frameSpeed = 1;
            }
        }
    }

    @Override
    protected final void updateSlide(GameMap tileMapData, Creature attacker, Creature[] targets, GameLevel level) {
        // Stays -1 unless this tick is due to strike, in which case it holds the reach in pixels.
        int attackReach = -1;
        super.updateSlide(tileMapData, attacker, targets, level);
        switch (state) {
            case 2: {
                // State 2 strikes on every tick from frameTick 2 on, reaching 43 pixels with bit 2
                // set and 29 without.
                if (this.frameTick < 2) break;
                attackReach = (this.weaponType & 2) != 0 ? 43 : 29;
                break;
            }
            case 3: {
                // State 3 spawns one effect sprite 9 pixels right of posX once frameTick reaches
                // 5; flagged then stays true, so no further sprite spawns while it is set.
                if (this.flagged || this.frameTick < 5) break;
                Sprite effectSprite = Sprite.createSprite((byte) 20, (short) (this.posX + 9), (short) this.posY, this.facing, 49);
                level.addEffect(effectSprite);
                this.flagged = true;
            }
        }
        if (attackReach != -1) {
            // The box is 20 pixels tall and centred on getY. It extends right from getX when
            // facing is 0 and left otherwise; e.g. getX 100, facing 1 and reach 43 give a box from
            // 57 to 100.
            this.checkHits(this.facing == 0 ? this.getX() : this.getX() - attackReach, this.getY() - 10, attackReach, 20, attacker, targets, level);
        }
    }

    /**
     * Draws a 12×3 bar 6 pixels left of posX and 55 above posY in screen space, and skips it when
     * the bar lies wholly outside the 240-pixel-wide view.
     */
    @Override
    public final void renderBase(Painter g, int originX, int originY, byte renderMode) {
        int filledHealthWidth;
        int screenX = this.posX - originX - 6;
        int screenY = this.posY - originY - 55;
        if (screenX + 12 <= 0 || screenX >= 240) {
            return;
        }
        g.setClip(0, 0, 240, 240);
        g.setColor(0xFFFFFF);
        g.fillRect(screenX, screenY, 12, 3);
        int healthWidth = 10;
        // The 10-pixel inner line splits into red for health and yellow for the rest, rounding
        // down but never to 0 while health is nonzero; e.g. 20 of 40 gives 5 red, and 3 of 40
        // gives 0, raised to 1. maxHealth must be nonzero.
        if ((filledHealthWidth = this.health * 10 / this.maxHealth) == 0 && this.health != 0) {
            filledHealthWidth = 1;
        }
        g.setColorRgb(158, 11, 14);
        g.fillRect(screenX + 1, screenY + 1, filledHealthWidth, 1);
        g.setColor(0xFFFF00);
        g.fillRect(screenX + 1 + filledHealthWidth, screenY + 1, healthWidth - filledHealthWidth, 1);
    }

    /**
     * All five frame sets are first moved to the hero's position. Each state then selects frames
     * with offsets and with mirroring taken from facing, and the shown flags decide which optional
     * layers are drawn.
     */
    @Override
    public final void render(Painter g, int originX, int originY) {
        g.setClip(0, 0, 240, 240);
        this.fallFrames.posX = this.flyFrames.posX = this.blinkFrames.posX = this.jumpFrames.posX = this.hurtFrames.posX = this.posX;
        this.fallFrames.posY = this.flyFrames.posY = this.blinkFrames.posY = this.jumpFrames.posY = this.hurtFrames.posY = this.posY;
        int jumpOffset = 0;
        this.swingShown = false;
        // By default the fallFrames layer follows bit 2, the blinkFrames layer follows bit 8, and
        // the flyFrames layer is off; the states below may switch these off.
        this.weaponShown = (this.weaponType & 2) != 0;
        this.bombShown = (this.weaponType & 8) != 0;
        switch (this.state) {
            case 0: {
                if ((this.weaponType & 8) != 0) {
                    this.blinkFrames.selectFrameAt((byte) 0, 13, 25, Creature.isFlagSet(this.facing));
                }
                if ((this.weaponType & 2) != 0) {
                    this.fallFrames.selectFrameAt((byte) 4, -14, 51, Creature.isFlagSet(this.facing));
                }
                this.hurtFrames.selectFrameAt((byte) 0, 14, 53, Creature.isFlagSet(this.facing));
                this.jumpFrames.selectFrameAt((byte) 0, 20, 25, Creature.isFlagSet(this.facing));
                break;
            }
            case 1: {
                switch (this.animationFrame) {
                    case 0: {
                        this.jumpFrames.selectFrameAt((byte) 1, 14, 25, Creature.isFlagSet(this.facing));
                        break;
                    }
                    case 1: 
                    case 3: {
                        this.jumpFrames.selectFrameAt((byte) 2, 10, 25, Creature.isFlagSet(this.facing));
                        break;
                    }
                    case 2: {
                        this.jumpFrames.selectFrameAt((byte) 3, 12, 25, Creature.isFlagSet(this.facing));
                    }
                }
                if ((this.weaponType & 8) != 0) {
                    this.blinkFrames.selectFrameAt((byte) 0, 13, 25, Creature.isFlagSet(this.facing));
                }
                if ((this.weaponType & 2) != 0) {
                    this.fallFrames.selectFrameAt((byte) 4, -14, 51, Creature.isFlagSet(this.facing));
                }
                this.hurtFrames.selectFrameAt((byte) 0, 14, 53, Creature.isFlagSet(this.facing));
                break;
            }
            case 2: {
                if ((this.weaponType & 8) != 0) {
                    this.blinkFrames.selectFrameAt((byte) 0, 13, 25, Creature.isFlagSet(this.facing));
                }
                if ((this.weaponType & 2) != 0) {
                    switch (this.animationFrame) {
                        case 0: {
                            this.hurtFrames.selectFrameAt((byte) 3, 14, 53, Creature.isFlagSet(this.facing));
                            this.fallFrames.selectFrameAt((byte) 0, 18, 57, Creature.isFlagSet(this.facing));
                            break;
                        }
                        case 1: 
                        case 2: {
                            this.hurtFrames.selectFrameAt((byte) 2, 14, 53, Creature.isFlagSet(this.facing));
                            // In attack frames 1 and 2 the fallFrames layer is mirrored opposite
                            // to facing and flyFrames is added; this is the only place swingShown
                            // turns on.
                            this.fallFrames.selectFrameAt((byte) 1, -6, 24, !Creature.isFlagSet(this.facing));
                            this.flyFrames.selectFrameAt((byte) 3, 24, 41, Creature.isFlagSet(this.facing));
                            this.swingShown = true;
                        }
                    }
                    this.jumpFrames.selectFrameAt((byte) 0, 20, 25, Creature.isFlagSet(this.facing));
                    break;
                }
                this.hurtFrames.selectFrameAt((byte) 1, 14, 53, Creature.isFlagSet(this.facing));
                this.jumpFrames.selectFrameAt((byte) 0, 20, 25, Creature.isFlagSet(this.facing));
                break;
            }
            // State 3 steps hurtFrames through frames 2, 3 and 1 and hides the fallFrames layer
            // even when bit 2 is set.
            case 3: {
                if ((this.weaponType & 8) != 0) {
                    this.blinkFrames.selectFrameAt((byte) 0, 13, 25, Creature.isFlagSet(this.facing));
                }
                switch (this.animationFrame) {
                    case 0: 
                    case 1: {
                        this.hurtFrames.selectFrameAt((byte) 2, 14, 53, Creature.isFlagSet(this.facing));
                        break;
                    }
                    case 2: {
                        this.hurtFrames.selectFrameAt((byte) 3, 14, 53, Creature.isFlagSet(this.facing));
                        break;
                    }
                    case 3: 
                    case 4: {
                        this.hurtFrames.selectFrameAt((byte) 1, 14, 53, Creature.isFlagSet(this.facing));
                    }
                }
                this.jumpFrames.selectFrameAt((byte) 0, 20, 25, Creature.isFlagSet(this.facing));
                this.weaponShown = false;
                break;
            }
            case 6: {
                if (this.weaponType == 8) {
                    this.blinkFrames.selectFrameAt((byte) 0, 13, 25, Creature.isFlagSet(this.facing));
                }
                this.hurtFrames.selectFrameAt((byte) 4, 34, 43, Creature.isFlagSet(this.facing));
                this.jumpFrames.selectFrameAt((byte) 6, 20, 25, Creature.isFlagSet(this.facing));
                this.weaponShown = false;
                break;
            }
            case 7: {
                // State 7 adds 20, 10, then 0 to both frames' vertical offsets over animation
                // frames 0 to 2, and state 9 holds the final pose with both optional layers
                // hidden.
                switch (this.animationFrame) {
                    case 0: {
                        jumpOffset = 20;
                        break;
                    }
                    case 1: {
                        jumpOffset = 10;
                        break;
                    }
                    case 2: {
                        jumpOffset = 0;
                    }
                }
                this.hurtFrames.selectFrameAt((byte) 5, 30, 15 + jumpOffset, Creature.isFlagSet(this.facing));
                this.jumpFrames.selectFrameAt((byte) 7, -1, 27 + jumpOffset, Creature.isFlagSet(this.facing));
                this.weaponShown = false;
                this.bombShown = false;
                break;
            }
            case 9: {
                this.hurtFrames.selectFrameAt((byte) 5, 30, 15, Creature.isFlagSet(this.facing));
                this.jumpFrames.selectFrameAt((byte) 7, -1, 27, Creature.isFlagSet(this.facing));
                this.weaponShown = false;
                this.bombShown = false;
            }
        }
        // size takes the width of the current hurtFrames frame, even when the hero is not visible.
        this.size = this.hurtFrames.getWidth();
        // Draw order sets the layering: jumpFrames first, then hurtFrames, then blinkFrames,
        // fallFrames and flyFrames on top when their flags allow.
        if (this.visible) {
            this.jumpFrames.render(g, originX, originY);
            this.hurtFrames.render(g, originX, originY);
            if (this.bombShown) {
                this.blinkFrames.render(g, originX, originY);
            }
            if (this.weaponShown) {
                this.fallFrames.render(g, originX, originY);
            }
            if (this.swingShown) {
                this.flyFrames.render(g, originX, originY);
            }
        }
    }
}
