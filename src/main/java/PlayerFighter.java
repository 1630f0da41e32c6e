/**
 * Drives one fighter on team 1 whose attacks and drawn layers depend on the weaponType bit mask:
 * bit 2 gates state 4 and the fallFrames and flyFrames layers, and bit 8 gates state 3 and the
 * blinkFrames layer. onEvent sets that mask or enters state 10. updateWalk turns the action left
 * by the base walk update into an attack state. think picks the animation speed for the current
 * state. updateSlide opens a hit box or spawns an effect once frameTick passes a per-state
 * threshold. render chooses a frame in each of five layers from state and animationFrame and draws
 * them in a fixed order, while renderBase draws the health bar.
 */
public final class PlayerFighter extends Creature
{
    /**
     * Fixed starting values for this fighter; the index is only passed through to Creature
     * together with kind 13.
     */
    public PlayerFighter(byte index)
    {
        super((short) 13, index);
        team = 1;
        baseHealth = 50;
        facing = 2;
        shadowSize = 30;
        attackChance = 55;
        frozen = true;
    }

    public final void onEvent(byte event)
    {
        // Events 0 to 3 replace the whole weaponType mask rather than adding bits: 0 clears it, 1
        // gives bit 2, 2 gives bit 8, and 3 gives both (10 = 2 | 8). Any event above 4 is ignored.
        switch (event)
        {
            case 0:
                weaponType = 0;

                break;

            case 1:
                weaponType = 2;

                break;

            case 2:
                weaponType = 8;

                break;

            case 3:
                weaponType = 10;

                break;

            case 4:
                // State 10 is treated like state 1 by think and render but hides the health bar in
                // renderBase; idleCounter 1 selects the blinking overlay at the end of render.
                state = 10;
                idleCounter = 1;

                break;
        }
    }

    public final void updateWalk(GameMap map, Creature target, Creature[] creatures, GameLevel level)
    {
        // The base walk update runs first, so the action it leaves is what gets mapped to an
        // attack state here.
        super.updateWalk(map, target, creatures, level);

        switch (action)
        {
            case 5:
                // Action 5 always starts state 2 and, unlike actions 6 and 11, is left as it is.
                setState((byte) 2);

                break;

            case 6:
                // Actions 6 and 11 are set to -1 even when the needed bit is missing, so such a
                // request is dropped rather than kept for a later tick.
                if ((weaponType & 8) != 0)
                {
                    setState((byte) 3);
                }

                action = -1;

                break;

            case 11:
                if ((weaponType & 2) != 0)
                {
                    setState((byte) 4);
                }

                action = -1;

                break;
        }
    }

    protected final void think()
    {
        // Speed 1 covers every state not listed below, such as 0 and 8.
        frameSpeed = 1;

        switch (getState())
        {
            case 1:
            case 10:
                frameSpeed = 4;

                break;

            case 2:
                // The strike in state 2 animates at speed 3 with bit 2 set and at 2 without it.
                if ((weaponType & 2) != 0)
                {
                    frameSpeed = 3;
                }
                else
                {
                    frameSpeed = 2;
                }

                break;

            case 3:
                frameSpeed = 5;

                break;

            case 4:
                frameSpeed = 3;

                break;

            case 6:
                frameSpeed = 5;

                break;

            case 7:
                frameSpeed = 10;

                break;

            case 9:
                frameSpeed = 20;

                break;
        }
    }

    protected final void updateSlide(GameMap map, Creature target, Creature[] creatures, GameLevel level)
    {
        super.updateSlide(map, target, creatures, level);
        // -1 means no hit this tick; only states 2 and 4 set a width.
        int hitWidth = -1;

        switch (getState())
        {
            case 2:
                // From frameTick 3 onward the strike stays live on every later tick of state 2.
                if (frameTick >= 3)
                {
                    if ((weaponType & 2) != 0)
                    {
                        hitWidth = 45;
                    }
                    else
                    {
                        hitWidth = 38;
                    }
                }

                break;

            case 3:
                // flagged keeps the effect from being added again on each tick after frameTick 5;
                // the sprite starts 14 units right of posX.
                if (!flagged && frameTick >= 5)
                {
                    level.addEffect(Sprite.createSprite((byte) 20, (short) (posX + 14), (short) posY, facing, 60));
                    flagged = true;
                }

                break;

            case 4:
                if (frameTick >= 4)
                {
                    hitWidth = 90;
                }

                break;

            default:
                break;
        }

        if (hitWidth != -1)
        {
            // The box reaches from the creature toward its facing: facing 0 spans getX() to
            // getX()+hitWidth, any other facing spans getX()-hitWidth to getX(), and it covers
            // getY()-10 to getY()+10. For example, x 100, facing 2 and width 45 give 55 to 100.
            checkHits(facing == 0 ? getX() : getX() - hitWidth, getY() - 10, hitWidth, 20, target, creatures, level);
        }
    }

    public final void renderBase(Painter p, int ox, int oy, byte section)
    {
        // Drawn only for the creature's own section and never in state 10.
        if (section == this.section && state != 10)
        {
            // The label and frame 14 sit just left of x 218, which anchors the right end of the
            // bar.
            spriteSheet.drawStringAligned(p, 218 - Sprite.frameSizes[14] - 2, 7, "cho",(byte)2);
            p.drawTiledImage(8, 218 - Sprite.frameSizes[14], 13, Sprite.frameSizes[14], p.getImageHeight(8), -Sprite.frameOffsets[14], 0, 0);
            // Each bar pixel stands for two health points, so health 50 gives a bar 25 pixels
            // long.
            int barLength = getHealth() / 2;
            p.setClip(0, 0, 240, 240);
            p.setColor(14409393);
            // Five coloured rows, y 17 to 21, each run leftward from 218 - frameSizes[14] to 219 -
            // frameSizes[14] - barLength, so the bar grows to the left.
            p.drawLine(218 - Sprite.frameSizes[14], 17, 219 - Sprite.frameSizes[14] - barLength, 17);
            p.setColor(16646142);
            p.drawLine(218 - Sprite.frameSizes[14], 18, 219 - Sprite.frameSizes[14] - barLength, 18);
            p.setColor(11973001);
            p.drawLine(218 - Sprite.frameSizes[14], 19, 219 - Sprite.frameSizes[14] - barLength, 19);
            p.drawLine(218 - Sprite.frameSizes[14], 20, 219 - Sprite.frameSizes[14] - barLength, 20);
            p.setColor(7368026);
            p.drawLine(218 - Sprite.frameSizes[14], 21, 219 - Sprite.frameSizes[14] - barLength, 21);
            // Frame 15 is placed at 218 - frameSizes[14] - barLength - frameSizes[15] + 1, so its
            // right edge lands on the bar's left end and moves with the health.
            p.drawTiledImage(8, 218 - Sprite.frameSizes[14] - barLength - Sprite.frameSizes[15] + 1, 13, Sprite.frameSizes[15], p.getImageHeight(8), -Sprite.frameOffsets[15], 0, 0);
            p.drawImageClipped(20, 217, -5, 22, 31, -73, 0);
        }
    }

    public final void render(Painter p, int ox, int oy)
    {
        p.setClip(0, 0, 240, 240);
        // All five layers share the creature's position; each selectFrameAt below adds a per-frame
        // offset and a mirror flag from isFlagSet(facing).
        crouchFrames.posX = idleFrames.posX = blinkFrames.posX = fallFrames.posX = flyFrames.posX = posX;
        crouchFrames.posY = idleFrames.posY = blinkFrames.posY = fallFrames.posY = flyFrames.posY = posY;
        // Visibility starts from the mask bits; some states below turn layers off, and swingShown
        // is turned on only during strike frames.
        swingShown = false;
        weaponShown = (weaponType & 2) != 0;
        bombShown = (weaponType & 8) != 0;
        int offset = 0;

        switch (getState())
        {
            case 0:
                if ((weaponType & 2) != 0)
                {
                    fallFrames.selectFrameAt((byte) 4,  - 18, 52, isFlagSet(facing));
                }

                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                crouchFrames.selectFrameAt((byte) 0, 20, 57, isFlagSet(facing));
                idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));

                break;

            case 1:
            case 10:
                if ((weaponType & 2) != 0)
                {
                    fallFrames.selectFrameAt((byte) 4, -18, 52, isFlagSet(facing));
                }

                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                switch (animationFrame)
                {
                    case 0:
                        idleFrames.selectFrameAt((byte) 1, 16, 31, isFlagSet(facing));

                        break;

                    case 1:
                    case 3:
                        idleFrames.selectFrameAt((byte) 2, 11, 31, isFlagSet(facing));

                        break;

                    case 2:
                        idleFrames.selectFrameAt((byte) 3, 13, 31, isFlagSet(facing));

                        break;

                    // animationFrame -1 falls back to the standing idle frame 0.
                    case -1:
                        idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));

                        break;
                }

                crouchFrames.selectFrameAt((byte) 0, 20, 57, isFlagSet(facing));

                break;

            case 2:
                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                if ((weaponType & 2) != 0)
                {
                    switch (animationFrame)
                    {
                        case 0:
                            crouchFrames.selectFrameAt((byte) 2, 20, 62, isFlagSet(facing));
                            fallFrames.selectFrameAt((byte) 0, 12, 68, isFlagSet(facing));

                            break;

                        case 1:
                        case 2:
                            swingShown = true;
                            crouchFrames.selectFrameAt((byte) 3, 18, 57, isFlagSet(facing));
                            // This weapon frame is mirrored opposite to the other layers.
                            fallFrames.selectFrameAt((byte) 1,  - 5, 25, !isFlagSet(facing));
                            flyFrames.selectFrameAt((byte) 3, 22, 44, isFlagSet(facing));

                            break;
                    }
                }
                else
                {
                    crouchFrames.selectFrameAt((byte) 1, 20, 57, isFlagSet(facing));
                }

                idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));

                break;

            case 3:
                // State 3 hides the weapon layer even when bit 2 is set.
                weaponShown = false;

                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                switch (animationFrame)
                {
                    case 0:
                    case 1:
                        crouchFrames.selectFrameAt((byte) 3, 18, 57, isFlagSet(facing));

                        break;

                    case 2:
                        crouchFrames.selectFrameAt((byte) 2, 20, 62, isFlagSet(facing));

                        break;

                    case 3:
                    case 4:
                        crouchFrames.selectFrameAt((byte) 1, 20, 57, isFlagSet(facing));

                        break;
                }

                idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));

                break;

            case 4:
                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                switch (animationFrame)
                {
                    case 0:
                        crouchFrames.selectFrameAt((byte) 2, 18, 62, isFlagSet(facing));
                        fallFrames.selectFrameAt((byte) 0, 10, 68, isFlagSet(facing));

                        break;

                    case 1:
                    case 2:
                        crouchFrames.selectFrameAt((byte) 1, 18, 57, isFlagSet(facing));
                        fallFrames.selectFrameAt((byte) 3,  - 38, 44, isFlagSet(facing));
                        flyFrames.selectFrameAt((byte) 1,  - 41, 51, isFlagSet(facing));
                        swingShown = true;

                        break;
                }

                idleFrames.selectFrameAt((byte) 4, 21, 32, isFlagSet(facing));

                break;

            case 6:
                weaponShown = false;
                crouchFrames.selectFrameAt((byte) 4, 30, 52, isFlagSet(facing));
                idleFrames.selectFrameAt((byte) 5, 15, 31, isFlagSet(facing));

                break;

            case 7:

                // The vertical offset drops 20, 10, 0 over animationFrame 0 to 2. Frame 1, for
                // example, puts crouch at y 27 and idle at y 44, and state 9 holds the final
                // offset-0 pose.
                switch (animationFrame)
                {
                    case 0:
                        offset = 20;

                        break;

                    case 1:
                        offset = 10;

                        break;

                    case 2:
                        offset = 0;

                        break;
                }

                weaponShown = false;
                bombShown = false;
                crouchFrames.selectFrameAt((byte) 5, 34, 17 + offset, isFlagSet(facing));
                idleFrames.selectFrameAt((byte) 6,  - 1, 34 + offset, isFlagSet(facing));

                break;

            case 8:
                if ((weaponType & 2) != 0)
                {
                    fallFrames.selectFrameAt((byte) 0, 12, 68, isFlagSet(facing));
                }

                if ((weaponType & 8) != 0)
                {
                    blinkFrames.selectFrameAt((byte) 0, 13, 28, isFlagSet(facing));
                }

                crouchFrames.selectFrameAt((byte) 2, 20, 62, isFlagSet(facing));
                idleFrames.selectFrameAt((byte) 0, 17, 31, isFlagSet(facing));

                break;

            case 9:
                weaponShown = false;
                bombShown = false;
                crouchFrames.selectFrameAt((byte) 5, 34, 17, isFlagSet(facing));
                idleFrames.selectFrameAt((byte) 6,  - 1, 34, isFlagSet(facing));

                break;
        }

        // size follows the width of the crouch layer's current frame and is updated even when the
        // creature is not visible.
        size = crouchFrames.getWidth();

        if (visible)
        {
            // The draw order sets the stacking: idle first, crouch over it, then the bomb, weapon
            // and swing layers on top.
            idleFrames.render(p, ox, oy);
            crouchFrames.render(p, ox, oy);

            if (bombShown)
            {
                blinkFrames.render(p, ox, oy);
            }

            if (weaponShown)
            {
                fallFrames.render(p, ox, oy);
            }

            if (swingShown)
            {
                flyFrames.render(p, ox, oy);
            }

            offset = 0;

            // The switch is this if's body, so the overlay shows only while fleeing and while
            // frameTick is at most 20.
            if (fleeing && frameTick <= 20)


                switch (idleCounter)
                {
                    case 0:
                        // idleCounter 0 draws frame 20 steadily, 10 units left of posX and 65
                        // above posY in screen terms.
                        p.drawImageClipped(8, posX - ox - 10, posY - oy - 65, Sprite.frameSizes[20], 39, -Sprite.frameOffsets[20], 0);

                        break;

                    case 1:
                        // blink: drawn on every other pair of ticks
                        if ((offset = frameTick % 6 / 2) != 0)
                        {
                            // frameTick % 6 / 2 runs 0, 0, 1, 1, 2, 2, so frame 21 is drawn on
                            // ticks 2 to 5 of every six and hidden on ticks 0 and 1. frameTick 20
                            // gives 20 % 6 = 2, then 1, so it is drawn.
                            p.drawImageClipped(8, posX - ox, posY - oy - 60, Sprite.frameSizes[21], 39, -Sprite.frameOffsets[21], 0);
                        }

                        break;
                }
        }
    }
}
