/**
 * Draws one image as a set of frames, each with its own width, height, source x and anchor
 * offsets; a sprite also acts as a timed effect whose behaviour is chosen by kind. createSprite
 * builds kinds 9 and 20 from image 8's shared frame table and sets their direction and mirroring.
 * The owner then calls update once per tick: it moves the effect, tests enemies with hitTest,
 * calls hitByEffect and ends with gLayer.removeEffect. render and renderShadow cull against a
 * 240-pixel-wide view, and sortByY orders sprites by y.
 */
public class Sprite {
    /**
     * Widths of frames packed side by side in one strip, indexed the same way as frameOffsets.
     */
    public static final int[] frameSizes = {
            24, 24, 24, 30, 44, 14, 22, 26, 24, 30, 22, 7, 7, 30, 13, 3, 15, 14, 17, 13, 24, 4
    };
    /**
     * Each entry is the running sum of the widths before it (24 + 24 = 48, 146 + 14 = 160), so
     * frame i starts at frameOffsets[i] and is frameSizes[i] wide.
     */
    public static final int[] frameOffsets = {
            0, 24, 48, 72, 102, 146, 160, 182, 208, 232, 262, 284, 291, 298, 328, 341, 344, 359, 373, 390, 403, 427
    };
    /**
     * Selects the update branch; at -1, or any kind without a case, update does nothing.
     */
    public byte kind = -1;
    protected int posX;
    protected int posY;
    /**
     * At 0 renderShadow draws nothing; kind 21 sets it to 30 once engaged.
     */
    protected int shadowSize = 0;
    private short imageId;
    private byte frameCount;
    private byte frameIndex;
    private boolean mirrored;
    /**
     * A stored width or height of 0 makes render use the whole image's size instead.
     */
    private int[] frameWidths;
    private int[] frameHeights;
    private int[] frameSourceX;
    private int[] frameOffsetX;
    private int[] frameOffsetY;
    protected boolean visible;
    protected boolean frozen = false;
    /**
     * +1 or -1 from createSprite, multiplied into each tick's horizontal step; any other facing
     * leaves 0, so the effect does not move.
     */
    protected byte direction;
    /**
     * Both a height lift and a budget: createSprite anchors frames at 39 + charge, and kinds 20
     * and 21 spend it each tick.
     */
    protected int charge;
    /**
     * Kind 20's cost per move, raised by one every tick.
     */
    protected int chargeStep = 0;

    protected boolean engaged = false;
    protected boolean triggered = false;
    protected boolean finished = false;
    protected boolean alarmPlayed = false;
    protected boolean flagged = false;
    /**
     * Counts update calls for kinds 9 and 20, and the wait after finishing for kind 21.
     */
    protected int stateTicks = 0;

    /**
     * Returns null for kinds other than 9 and 20. Frames are 39 high, centred by offsetX = width /
     * 2 and anchored 39 + charge above posY, so the image's bottom sits charge pixels above posY.
     */
    public static final Sprite createSprite(byte kind, short x, short y, byte facing, int charge) {
        Sprite sprite = null;
        switch (kind) {
            case 9:
                sprite = new Sprite((short) 8, (byte) 2);
                sprite.setFrameWithOffset(0, frameSizes[9], 39, frameOffsets[9], frameSizes[9] / 2, 39 + charge);
                sprite.setFrameWithOffset(1, frameSizes[18], 39, frameOffsets[18], frameSizes[18] / 2, 39 + charge);
                break;
            case 20:
                sprite = new Sprite((short) 8, (byte) 4);
                sprite.setFrameWithOffset(0, frameSizes[11], 39, frameOffsets[11], frameSizes[11] / 2, 39 + charge);
                sprite.setFrameWithOffset(1, frameSizes[12], 39, frameOffsets[12], frameSizes[12] / 2, 39 + charge);
                sprite.setFrameWithOffset(2, frameSizes[16], 39, frameOffsets[16], frameSizes[16] / 2, 39 + charge);
                // Anchored at 29 instead of 39, so this frame sits 10 pixels lower.
                sprite.setFrameWithOffset(3, frameSizes[17], 39, frameOffsets[17], frameSizes[17] / 2, 29 + charge);
                break;
        }

        if (sprite != null) {
            // Facing 0 moves right unmirrored and facing 2 moves left mirrored; any other facing
            // keeps direction 0, frame 0 and no mirroring.
            switch (facing) {
                case 0:
                    sprite.direction = 1;
                    sprite.selectFrame((byte) 0, false);
                    break;

                case 2:
                    sprite.direction = -1;
                    sprite.selectFrame((byte) 0, true);
                    break;
            }

            sprite.posX = x;
            sprite.posY = y;
            sprite.kind = kind;
            sprite.charge = charge;
        }
        return sprite;
    }



    public Sprite() {
    }

    /**
     * A single frame of width and height 0, so render draws the whole image from source x 0 around
     * the given anchor.
     */
    public Sprite(short imageId, int x, int y, int offsetX, int offsetY) {
        this(imageId, (byte) 1);
        posX = x;
        posY = y;
        setFrameWithOffset(0, 0, 0, 0, offsetX, offsetY);
    }

    /**
     * Per-frame arrays hold frameCount zeros until setFrame or setFrameWithOffset fills them; the
     * sprite starts visible.
     */
    public Sprite(short imageId, byte frameCount) {
        this.imageId = imageId;
        this.frameCount = frameCount;

        visible = true;
        frameWidths = new int[frameCount];
        frameHeights = new int[frameCount];
        frameSourceX = new int[frameCount];
        frameOffsetX = new int[frameCount];
        frameOffsetY = new int[frameCount];
    }

    public final void setFrameWithOffset(int index, int width, int height, int sourceX, int offsetX, int offsetY) {
        frameWidths[index] = width;
        frameHeights[index] = height;
        frameSourceX[index] = sourceX;
        frameOffsetX[index] = offsetX;
        frameOffsetY[index] = offsetY;
    }

    /**
     * Same as setFrameWithOffset with both anchors 0, so an unmirrored frame's top left lands on
     * posX, posY.
     */
    public final void setFrame(int index, int width, int height, int sourceX) {
        frameWidths[index] = width;
        frameHeights[index] = height;
        frameSourceX[index] = sourceX;
        frameOffsetX[index] = 0;
        frameOffsetY[index] = 0;
    }

    /**
     * Also rewrites that frame's stored anchor, which persists into later calls. An index at or
     * beyond frameCount is ignored, mirroring included.
     */
    public final void selectFrameAt(byte frameIndex, int offsetX, int offsetY, boolean mirrored) {
        if (frameIndex < frameCount) {
            this.frameIndex = frameIndex;
            frameOffsetX[frameIndex] = offsetX;
            frameOffsetY[frameIndex] = offsetY;
            this.mirrored = mirrored;
        }
    }

    /**
     * Unlike selectFrameAt, mirrored is updated even when the index is rejected.
     */
    public final void selectFrame(byte frameIndex, boolean mirrored) {
        if (frameIndex < frameCount) {
            this.frameIndex = frameIndex;
        }

        this.mirrored = mirrored;
    }

    public void renderBase(Painter painter, int x, int y, byte section) {
    }

    public void update(GameMap gMap, Creature player, Creature enemies[], GameLevel gLayer) {
        switch (kind) {
            // 地龙刺
            case 9:
                // Kind 9 travels 8 pixels a tick along direction; untriggered, it is removed at
                // tick 30, and the hit scan still runs on that tick.
                if (!triggered) {
                    if (stateTicks >= 30) {
                        gLayer.removeEffect(this);    // 地龙刺状态时间
                    } else {
                        posX += direction * 8;	// 地龙刺移动速度
                    }
                    // 检测虚线结束是否攻击到敌人
                    for (int enemyStep = 0; enemyStep < enemies.length; enemyStep++) {
                        if (enemies[enemyStep] != null) {
                            // The 13 by 20 box lies behind posX when mirrored and ahead of it
                            // otherwise; only the first enemy hit is handled.
                            int hitX = mirrored ? posX - 13 : posX;
                            int hitY = posY - 10;
                            if (this.hitTest(enemies[enemyStep].getX(), enemies[enemyStep].getY(), hitX, hitY, 13, 20)) {
                                triggered = true;           // 碰撞到人，不能继续在这个状态下前进
                                selectFrame((byte) 1, mirrored);    // 切换到尖刺显示状态
                                enemies[enemyStep].hitByEffect(kind);
                                stateTicks = 30;           // 尖刺显示时间
                                break;
                            }
                        }
                    }
                } else {
                    // 地刺消失
                    if (stateTicks >= 35) {
                        // After a hit stateTicks is 31, so removal comes on the fifth update after
                        // that, when it reaches 35.
                        gLayer.removeEffect(this);
                    }
                }
                stateTicks++;
                break;
            // 雷电
            case 13:
                // Waits without moving until posX is at most 130 pixels right of the player, or
                // anywhere left of the player; the tick on which it engages does not move either.
                if (!engaged) {
                    if (posX - player.getX() <= 130) {
                        engaged = true;
                    }
                    return;
                }
                posX -= 4;	// 雷电移动速度
                // Each tick, every enemy whose horizontal centre is within 5 pixels of posX and
                // whose y lies from posY - 24 to posY is hit, unless its state is 5; with no
                // break, several enemies can be hit at once.
                for (int enemyStep = 0; enemyStep < enemies.length; enemyStep++)
                    if (enemies[enemyStep] != null && hitTest(enemies[enemyStep].getX() + (enemies[enemyStep].getWidth() / 2), enemies[enemyStep].getY(), posX - 5, posY - 24, 10, 24)
                            && enemies[enemyStep].getState() != 5) {
                        enemies[enemyStep].hitByEffect(kind);
                    }
                // Removed at x 0 or below, or once more than 240 pixels behind the player.
                if (posX <= 0 || posX < player.getX() - 240) {
                    gLayer.removeEffect(this);
                }
                break;
            // 冰弹
            case 20:
                // Ticks 0 to 29 slide, 30 to 32 detonate on frame 2, 33 to 35 show frame 3, and 36
                // removes the effect; setting stateTicks to 30 from outside jumps straight to
                // detonation.
                if (stateTicks >= 36) {
                    gLayer.removeEffect(this);
                } else if (stateTicks >= 33) {
                    selectFrame((byte) 3, mirrored);
                } else if (stateTicks >= 30) {
                    triggered = true;	// 触发
                    // alarmPlayed limits the sound to one play across the three detonation ticks.
                    if (alarmPlayed == false) {
                        SoundManager.play(3, false);
                        alarmPlayed = true;
                    }
                    // Each enemy is tested at x minus and plus half its width against a 20 by 10
                    // box centred on posX, posY; the first enemy hit ends the scan.
                    for (int enemyStep = 0; enemyStep < enemies.length; enemyStep++)
                        if (enemies[enemyStep] != null) {
                            if (hitTest(enemies[enemyStep].getX() - (enemies[enemyStep].getWidth() / 2), enemies[enemyStep].getY(), posX - 10, posY - 5, 20, 10)) {
                                enemies[enemyStep].hitByEffect(kind);
                                break;
                            }
                            if (hitTest(enemies[enemyStep].getX() + (enemies[enemyStep].getWidth() / 2), enemies[enemyStep].getY(), posX - 10, posY - 5, 20, 10)){
                                enemies[enemyStep].hitByEffect(kind);
                                break;
                            }
                        }
                    // Chains to other kind 20 effects that are untriggered and on frame 1 at this
                    // moment, moving them to tick 30; those on frame 0 are not chained.
                    Sprite effects[] = gLayer.getEffects();
                    for (int enemyStep = 0; enemyStep < effects.length; enemyStep++)
                        if (effects[enemyStep] != null && effects[enemyStep].kind == 20 && effects[enemyStep].triggered == false && effects[enemyStep].frameIndex == 1) {
                            effects[enemyStep].triggered = true;	// 这一个触发
                            effects[enemyStep].stateTicks = 30;	// 相邻的小一帧
                        }

                    selectFrame((byte) 2, mirrored);
                } else if (!triggered) {

                    // Each move costs chargeStep, which grows by 1 per tick. Example with charge
                    // 10: costs 0, 1, 2, 3 and 4 leave 10, 9, 7, 4 and 0 over five 6-pixel moves;
                    // at cost 5 charge is cleared and the effect stops 30 pixels out.
                    if (charge >= chargeStep) {
                        charge -= chargeStep;
                        posX += direction * 6;	// 移动
                    } else {
                        charge = 0;
                    }
                    // Alternates frames 0 and 1 every two ticks.
                    if (stateTicks % 4 < 2)
                        selectFrame((byte) 0, mirrored);
                    else
                        selectFrame((byte) 1, mirrored);
                    // All four anchors follow the remaining charge, so the image sinks as charge
                    // is spent; this also replaces frame 3's 29 + charge anchor from createSprite.
                    frameOffsetY[0] = (short) (39 + charge);
                    frameOffsetY[1] = (short) (39 + charge);
                    frameOffsetY[2] = (short) (39 + charge);
                    frameOffsetY[3] = (short) (39 + charge);
                    chargeStep++;
                }

                stateTicks++;
                break;
            case 21:
                if(engaged) {
                    if(finished) {
                        // stateTicks++ > 5 first holds when stateTicks is 6, so removal comes on
                        // the seventh update after finishing.
                        if(stateTicks++ > 5) {
                            gLayer.removeEffect(this);
                        }
                        break;
                    }

                    // Charge drops by 10 a tick, and every tick that leaves it below 50 hits all
                    // enemies in a 30 by 24 box around posX. Example with 80: 70, 60 and 50 hit
                    // nothing, 40 down to 0 hit, and the next tick finishes.
                    if(charge >= 10) {
                        charge -= 10;

                        if(charge < 50) { // 检测效果范围碰撞
                            for (int enemyStep = 0; enemyStep < enemies.length; enemyStep++) {
                                if (enemies[enemyStep] != null) {
                                    if(hitTest(enemies[enemyStep].getX(), enemies[enemyStep].getY(), posX - 15, posY - 20, 30, 24)) {
                                        enemies[enemyStep].hitByEffect(kind);
                                    }
                                }
                            }
                        }
                    } else {
                        // Finishing tick: switches to frame 1, resets stateTicks for the wait
                        // above, and plays the sound at most once.
                        selectFrame((byte) 1, mirrored);
                        stateTicks = 0;
                        charge = 0;

                        if(alarmPlayed == false) {
                            SoundManager.play(3, false);
                            alarmPlayed = true;
                        }

                        finished = true;
                    }

                    // Frame 0's anchor follows charge, so it sinks 10 pixels per tick.
                    frameOffsetY[0] = (short) (39 + charge);

                } else {
                    // Engages once posX is at most 30 pixels right of the player, and gets a
                    // 30-wide shadow from then on.
                    if(posX - player.getX() <= 30) {
                        engaged = true;
                        shadowSize = 30;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when point p1 lies in the rectangle with its edges included, so a width of 10 covers 11
     * x values: 95 to 105 for p2_x 95.
     */
    protected final boolean hitTest(int p1_x, int p1_y, int p2_x, int p2_y, int p2_width, int p2_height) {
        if (p1_x < p2_x) {
            return false;
        }

        if (p1_x > p2_x + p2_width) {
            return false;
        }

        if (p1_y < p2_y) {
            return false;
        }

        if (p1_y > p2_y + p2_height) {
            return false;
        }

        return true;
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    public void render(Painter painter, int x, int y) {
        if (!visible) {
            return;
        }

        int currentFrameWidth = frameWidths[frameIndex] == 0 ? painter.getImageWidth(imageId) : frameWidths[frameIndex];
        int currentFrameHeight = frameHeights[frameIndex] == 0 ? painter.getImageHeight(imageId) : frameHeights[frameIndex];
        // Mirrored frames measure offsetX from the right edge. For a 30-wide frame, offsetX 10
        // starts at posX - 10 unmirrored and posX - 20 mirrored.
        int drawX = !this.mirrored ? posX - x - frameOffsetX[frameIndex] :posX - x - currentFrameWidth + frameOffsetX[frameIndex];
        int drawY = posY - y - frameOffsetY[frameIndex];


        // Skips frames that lie wholly outside the 240-pixel-wide view horizontally; nothing is
        // culled vertically.
        if (drawX + currentFrameWidth <= 0 || drawX >= 240) {
            return;
        }
        if (!this.mirrored) {
            painter.drawImageClipped(imageId, drawX, drawY, currentFrameWidth, currentFrameHeight, -frameSourceX[frameIndex], 0);
        } else {
            // Mirrored frames are drawn through drawTiledImage with the same source offset.
            painter.drawTiledImage(imageId, drawX, drawY, currentFrameWidth, currentFrameHeight, -frameSourceX[frameIndex], 0, 0);
        }
    }

    /**
     * Fills an ellipse shadowSize wide and a quarter as high, centred on posX and starting
     * shadowSize / 8 above posY; 30 gives 30 by 7 from posY - 3.
     */
    public final void renderShadow(Painter painter, int x, int y) {

        if(shadowSize != 0){
            // Culled only when the left edge is at or past 240, or when posY - y + shadowSize / 2
            // is not above 0.
            if (posX - x - shadowSize / 2 < 240 && posY - y + shadowSize/2 > 0) {
                painter.fillArc(posX - x - shadowSize / 2, posY - y - shadowSize / 8, shadowSize, shadowSize / 4, 0, 360);
            }
        }
    }

    /**
     * Bubble sort of the first count entries by ascending getY(), moving nulls after all sprites;
     * equal y values keep their order. Passes repeat until one makes no change, so [null, B at 5,
     * A at 3] becomes [A, B, null].
     */
    public static final void sortByY(Sprite sprites[], int count) {
        for (boolean sorted = false; !sorted; ) {
            sorted = true;
            int i = 0;
            while (i < count - 1) {
                for (int j = count - 1; j > i; j--) {
                    Sprite swap = sprites[j];
                    if (sprites[j] == null || sprites[j - 1] == null) {
                        if (sprites[j - 1] == null && sprites[j] != null) {
                            sprites[j - 1] = sprites[j];
                            sprites[j] = null;
                            sorted = false;
                        }
                    } else if (sprites[j].getY() < sprites[j - 1].getY()) {
                        sprites[j] = sprites[j - 1];
                        sprites[j - 1] = swap;
                        sorted = false;
                    }
                }
                i++;
            }

        }
    }

    // 设置蓄力
    public final void setCharge(int charge) {
        // Changes only the budget that later update calls read; anchors set by createSprite keep
        // the old charge until update rewrites them.
        this.charge = charge;
    }

    /**
     * Returns the stored width of the current frame, which is 0 for frames that fall back to the
     * whole image.
     */
    public int getWidth() {
        return frameWidths[frameIndex];
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }
}
