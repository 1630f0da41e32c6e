/**
 * A Creature that adds a weaponType switched between 0 and 16, a speed per state, an attack box in
 * state 2, a status bar and a body drawn from four Sprite layers. onEvent and setActionFromKey
 * change weaponType and state. updateWalk turns actions 5 and 6 into state 2, and updateSlide then
 * tests hits from frameTick 2 on. think sets frameSpeed from state. render picks each layer's
 * frame and anchor from state and animationFrame, then draws the layers in a fixed order with an
 * optional overlay.
 */
public final class Hero extends Creature {

    /**
     * Starts on team 1 with baseHealth 70, facing 2 and frozen set; shadowSize 30 gives
     * renderShadow a 30 by 7 ellipse.
     */
    public Hero(byte index) {
        super((short) 25, index);
        team = 1;
        baseHealth = 70;
        facing = 2;
        shadowSize = 30;
        attackChance = 55;
        frozen = true;
    }

    /**
     * Event 0 clears weaponType, event 1 sets it to 16, and event 2 enters state 10 with
     * idleCounter 1; other ids are ignored. State 10 animates like state 1 in render, but
     * renderBase draws nothing in it.
     */
    public final void onEvent(byte e_id) {
        switch (e_id) {
            case 0:
                weaponType = (byte) 0;
                break;
            case 1:
                weaponType = (byte) 16;
                break;
            case 2:
                state = (byte) 10;
                idleCounter = (byte) 1;
                break;
            default:
                break;
        }
    }

    /**
     * Key state 48 swaps weaponType between 0 and 16; a weaponType holding any other value is left
     * as is, and every other key goes to Creature.
     */
    public final void setActionFromKey(int key_state, GameLevel gLayer) {
        switch (key_state) {
            case 48:
                if (weaponType == 0)
                    weaponType = (byte) 16;
                else if (weaponType == 16)
                    weaponType = (byte) 0;
                break;
            default:
                super.setActionFromKey(key_state, gLayer);
                break;
        }
    }

    /**
     * Creature's walk update runs first, so action holds this tick's value; actions 5 and 6 then
     * both enter state 2, where updateSlide tests hits, and action 11 is reset to -1.
     */
    public final void updateWalk(GameMap gMap, Creature player, Creature enemies[], GameLevel gLayer) {
        super.updateWalk(gMap, player, enemies, gLayer);
        switch (action) {
            case 5:
                setState((byte) 2);
                break;
            case 6:
                // 切换为跳起攻击
                setState((byte) 2);
                break;
            case 11:
                action = -1;
                break;
            default:
                break;
        }
    }

    /**
     * State 8 keeps whatever frameSpeed was set before, and any state not listed falls back to 1.
     */
    protected final void think() {
        switch (state) {
            case 0:
                frameSpeed = 1;
                break;
            case 1:
            case 10:
                frameSpeed = 4;
                break;
            case 2:
                // In state 2, bit 16 of weaponType raises frameSpeed from 2 to 3.
                frameSpeed = (weaponType & 16) == 0 ? 2 : 3;
                break;
            case 6:
                frameSpeed = 5;
                break;
            case 7:
                frameSpeed = 10;
                break;
            case 8:
                break;
            case 9:
                frameSpeed = 20;
                break;
            default:
                frameSpeed = 1;
                break;
        }
    }

    /**
     * Only state 2 from frameTick 2 onward builds an attack box: 64 wide when weaponType is
     * exactly 16, otherwise 48; at -1 no hit test runs.
     */
    protected final void updateSlide(GameMap gMap, Creature player, Creature enemies[], GameLevel gLayer) {
        super.updateSlide(gMap, player, enemies, gLayer);
        int atkWidth = -1;
        switch (state) {
            case 2: // 跳起攻击
                if (frameTick >= 2) {
                    if (weaponType == 16)
                        atkWidth = 64;
                    else
                        atkWidth = 48;
                }
                break;
            default:
                break;
        }
        if (atkWidth != -1) {
            // Facing 0 starts the box at x and extends it right, and any other facing ends it at
            // x; the height of 20 is centred on y. Example: x 100, facing 2, width 64 gives a box
            // starting at 36 and spanning y - 10 to y + 10.
            checkHits(facing == 0 ? getX() : getX() - atkWidth, getY() - 10, atkWidth, 20, player, enemies, gLayer);
        }
    }

    /**
     * Draws only in this creature's own section and never in state 10; the x and y arguments are
     * not used. Every piece is placed from x 218 minus frameSizes[14], which is 13, so the origin
     * is 205.
     */
    public final void renderBase(Painter painter, int x, int y, byte section) {
        if (section == this.section && state != 10) {
            spriteSheet.drawStringAligned(painter, 218 - Sprite.frameSizes[14] - 2, 7, "chu", (byte) 2);
            painter.drawTiledImage(8, 218 - Sprite.frameSizes[14], 13, Sprite.frameSizes[14], painter.getImageHeight(8), -Sprite.frameOffsets[14], 0, 0);
            // The bar is half of getHealth() long: at 70, health_base is 35 and each row runs from
            // x 205 left to 171.
            int health_base = getHealth() / 2;
            int base_y = 0;
            // Widens the clip to the whole 240 by 240 area before the bar rows are drawn.
            painter.setClip(0, 0, 240, 240);
            // Five one-pixel rows, y 17 to 21, in four colours; rows 19 and 20 share one colour.
            painter.setColor(0xdbdeb1);
            painter.drawLine(218 - Sprite.frameSizes[14], 17 + base_y, (219 - Sprite.frameSizes[14]) - health_base, 17 + base_y);
            painter.setColor(0xfdfffe);
            painter.drawLine(218 - Sprite.frameSizes[14], 18 + base_y, (219 - Sprite.frameSizes[14]) - health_base, 18 + base_y);
            painter.setColor(0xb6b189);
            painter.drawLine(218 - Sprite.frameSizes[14], 19 + base_y, (219 - Sprite.frameSizes[14]) - health_base, 19 + base_y);
            painter.drawLine(218 - Sprite.frameSizes[14], 20 + base_y, (219 - Sprite.frameSizes[14]) - health_base, 20 + base_y);
            painter.setColor(0x706d5a);
            painter.drawLine(218 - Sprite.frameSizes[14], 21 + base_y, (219 - Sprite.frameSizes[14]) - health_base, 21 + base_y);
            // The end piece, frameSizes[15] wide, sits just left of the bar's end: 205 - 35 - 3 +
            // 1 = 168 at health 70.
            painter.drawTiledImage(8, (218 - Sprite.frameSizes[14] - health_base) - Sprite.frameSizes[15] + 1, 13, Sprite.frameSizes[15], painter.getImageHeight(8), -Sprite.frameOffsets[15], 0, 0);

            // A 22 by 31 cut of image 20 from source x 117, placed at x 217 and partly above the
            // top edge at y -5.
            painter.drawImageClipped(20, 217, -5, 22, 31, -(4 + 95 + 18), 0);
        }
    }

    /**
     * Uses four Creature sprites as body layers. Frames and anchors chosen here persist, so a
     * layer not reselected in a case keeps its last frame. Layers are drawn down, then up, then
     * left if weaponShown, then right if swingShown.
     */
    public final void render(Painter painter, int x, int y) {
        painter.setClip(0, 0, 240, 240);
        Sprite up = slideFrames;
        Sprite down = climbFrames;
        Sprite left = castFrames;
        Sprite right = flyFrames;
        // All layers share the creature's position; they differ only through the per-frame anchors
        // set below.
        up.posX = down.posX = left.posX = right.posX = posX;
        up.posY = down.posY = left.posY = right.posY = posY;
        // Both flags are recomputed on every call; weaponShown follows bit 16 of weaponType unless
        // a state clears it.
        swingShown = false;
        weaponShown = (weaponType & 16) != 0;
        int y_base = 0;
        switch (state) {
            default:
                break;
            // animationFrame 0, 1 and 2 give y_base 20, 10 and 0; render subtracts offsetY from
            // posY, so frame 0 draws both layers 20 pixels higher than frame 2.
            case 7:
                switch (animationFrame) {
                    case 0:
                        y_base = 20;
                        break;
                    case 1:
                        y_base = 10;
                        break;
                    case 2:
                        y_base = 0;
                        break;
                    default:
                        break;
                }
                weaponShown = false;
                up.selectFrameAt((byte) 5, 31, 27 + y_base, isFlagSet(facing));
                down.selectFrameAt((byte) 5, -5, 28 + y_base, isFlagSet(facing));
                break;
            // Same frames and anchors as state 7 at animationFrame 2, again with no weapon layer.
            case 9:
                weaponShown = false;
                up.selectFrameAt((byte) 5, 31, 27, isFlagSet(facing));
                down.selectFrameAt((byte) 5, -5, 28, isFlagSet(facing));
                break;
            // y_base is still 0 here, so these anchors match animationFrame -1 of states 1 and 10.
            case 0:
                if ((weaponType & 16) != 0) {
                    left.selectFrameAt((byte) 0, 16, 25 + y_base, isFlagSet(facing));
                }
                up.selectFrameAt((byte) 0, 27, 56 + y_base, isFlagSet(facing));
                down.selectFrameAt((byte) 0, 27, 23 + y_base, isFlagSet(facing));
                break;
            case 6:
                up.selectFrameAt((byte) 4, 21, 58, isFlagSet(facing));
                down.selectFrameAt((byte) 4, 26, 23, isFlagSet(facing));
                if ((weaponType & 16) != 0) {
                    left.selectFrameAt((byte) 3, -1, 29, isFlagSet(facing));
                }
                break;
            // Over animationFrame 0 to 3 the lower layer cycles through frames 1, 2, 3 and 2;
            // frames 1 and 3 also lift the upper and weapon layers by one pixel. -1 shows the
            // standing frame, and other values keep the last selection.
            case 1:
            case 10:
                switch (animationFrame) {
                    default:
                        break;
                    case 1:
                    case 3:
                        if ((weaponType & 16) != 0) {
                            left.selectFrameAt((byte) 0, 16, 26, isFlagSet(facing));
                        }
                        up.selectFrameAt((byte) 0, 27, 57, isFlagSet(facing));
                        down.selectFrameAt((byte) 2, 17, 23, isFlagSet(facing));
                        break;
                    case 2:
                        if ((weaponType & 16) != 0) {
                            left.selectFrameAt((byte) 0, 16, 25, isFlagSet(facing));
                        }
                        up.selectFrameAt((byte) 0, 27, 56, isFlagSet(facing));
                        down.selectFrameAt((byte) 3, 17, 23, isFlagSet(facing));
                        break;
                    case -1:
                        if ((weaponType & 16) != 0) {
                            left.selectFrameAt((byte) 0, 16, 25, isFlagSet(facing));
                        }
                        up.selectFrameAt((byte) 0, 27, 56, isFlagSet(facing));
                        down.selectFrameAt((byte) 0, 27, 23, isFlagSet(facing));
                        break;
                    case 0:
                        if ((weaponType & 16) != 0) {
                            left.selectFrameAt((byte) 0, 16, 25, isFlagSet(facing));
                        }
                        up.selectFrameAt((byte) 0, 27, 56, isFlagSet(facing));
                        down.selectFrameAt((byte) 1, 20, 23, isFlagSet(facing));
                        break;
                }
                break;
            // With bit 16 set, animationFrame 0 uses upper frame 2 and weapon frame 1, while
            // frames 1 and 2 use upper frame 3 and weapon frame 2 and also show the right layer;
            // without the bit only upper frame 1 is used.
            case 2:
                if ((weaponType & 16) != 0) {
                    switch (animationFrame) {
                        default:
                            break;
                        case 1:
                        case 2:
                            up.selectFrameAt((byte) 3, 17, 57, isFlagSet(facing));
                            left.selectFrameAt((byte) 2, -4, 25, isFlagSet(facing));
                            right.selectFrameAt((byte) 2, -23, 67, isFlagSet(facing));
                            swingShown = true;
                            break;
                        case 0:
                            up.selectFrameAt((byte) 2, 20, 64, isFlagSet(facing));
                            left.selectFrameAt((byte) 1, 22, 22 + 47, isFlagSet(facing));
                            break;
                    }
                } else {
                    up.selectFrameAt((byte) 1, 20, 57, isFlagSet(facing));
                }
                down.selectFrameAt((byte) 4, 26, 23, isFlagSet(facing));
                break;
            // State 8 holds the same pose as state 2 at animationFrame 0.
            case 8:
                up.selectFrameAt((byte) 2, 20, 64, isFlagSet(facing));
                down.selectFrameAt((byte) 4, 26, 23, isFlagSet(facing));
                if ((weaponType & 16) != 0) {
                    left.selectFrameAt((byte) 1, 22, 22 + 47, isFlagSet(facing));
                }
                break;
        }
        // Width comes from the upper layer and is stored before the visibility check, so size
        // stays current even while the creature is hidden.
        size = up.getWidth();
        if (!visible)
            return;
        // 渲染精灵图
        down.render(painter, x, y);					// 渲染底图
        up.render(painter, x, y);						// 渲染上图
        if (weaponShown) {
            left.render(painter, x, y);
        }
        if (swingShown) {
            right.render(painter, x, y);
        }
        // 渲染对象效果
        if (fleeing && frameTick <= 20) {
            switch (idleCounter) {
                default:
                    break;
                case 0:
                    painter.drawImageClipped(8, posX - x - 10, posY - y - 65, Sprite.frameSizes[20], 39, -Sprite.frameOffsets[20], 0);
                    break;
                case 1:
                    int _tick;
                    // frameTick % 6 / 2 is 0 on the first two ticks of every six, so frame 21
                    // shows on 4 ticks in 6. For example, tick 7 gives 0 and is skipped, while
                    // tick 9 gives 1 and draws.
                    if ((_tick = frameTick % 6 / 2) == 0)
                        return;
                    else {
                        painter.drawImageClipped(8, posX - x, posY - y - 60, Sprite.frameSizes[21], 39, -Sprite.frameOffsets[21], 0);
                        break;
                    }
            }
        }
    }
}
