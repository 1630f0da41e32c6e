/*
 * Loads a tile map from a bundled resource and answers tile and collision queries about it.
 * loadMap clears the level, reads the column and row counts, then reads four layers of
 * columns×rows bytes. It keeps three of them as tile layers and turns the fourth into effects and
 * entities spawned into the level, building a passability grid along the way. isPassable tests
 * pixel positions against that grid and against progress, a column limit that setSection raises
 * step by step toward the current section's share of the map. getTile serves the stored layers by
 * layer code and answers row 9 with a per-map value.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class GameMap {
    /**
     * Last value passed to setSection; loadMap does not reset it.
     */
    private byte section;
    /**
     * Column limit for movement; loadMap sets it to a third of the width, and setSection raises it
     * one column at a time.
     */
    private byte progress;
    /**
     * Counts the setSection calls made while progress is below its target; progress rises on every
     * fourth one.
     */
    private byte stepCounter;
    private byte columns;
    private byte rows;
    private byte[][] baseTiles;
    private byte[][] overlayTiles;
    private byte[][] topTiles;
    /**
     * Indexed [column][row]; cells start false, so only cells opened by loadMap are walkable.
     */
    private boolean[][] passable;
    /**
     * Value that getTile returns for row 9; a map id without a case below keeps the value from the
     * previous load.
     */
    private byte zoneValue = 0;

    /**
     * Effects and entities from the previous map are cleared first, so the object layer spawns
     * into an empty level.
     */
    public final void loadMap(byte mapId, GameLevel level) {
        int x;
        int y;
        level.clearEntities();
        level.clearEffects();
        try {
            DataInputStream dataInputStream = RecordStoreUtil.openResource("/map" + mapId);
            this.columns = dataInputStream.readByte();
            // Starts the column limit at a third of the width, e.g. 30 columns give progress 10,
            // which matches the first section's target in setSection.
            this.progress = (byte)(this.columns / 3);
            this.rows = dataInputStream.readByte();
            this.baseTiles = new byte[this.columns][this.rows];
            this.overlayTiles = new byte[this.columns][this.rows];
            this.topTiles = new byte[this.columns][this.rows];
            this.passable = new boolean[this.columns][this.rows];
            // Rows 4 to 7 start walkable in every column, so a map needs at least eight rows;
            // walkability is never granted anywhere else, only taken away by blocking objects
            // below.
            x = 0;
            while (x < this.columns) {
                y = 4;
                while (y < 8) {
                    this.passable[x][y] = true;
                    ++y;
                }
                ++x;
            }
            // Each layer is stored column by column (x outer, y inner) and the layers follow one
            // another in the stream, so the loop order and layer order must match the resource
            // exactly.
            x = 0;
            while (x < this.columns) {
                y = 0;
                while (y < this.rows) {
                    this.baseTiles[x][y] = dataInputStream.readByte();
                    ++y;
                }
                ++x;
            }
            x = 0;
            while (x < this.columns) {
                y = 0;
                while (y < this.rows) {
                    this.overlayTiles[x][y] = dataInputStream.readByte();
                    ++y;
                }
                ++x;
            }
            // The object layer is not kept; each nonzero code spawns something at its cell.
            // Effects get pixel coordinates on a 24-pixel grid, while entities get cell
            // coordinates.
            x = 0;
            while (x < this.columns) {
                y = 0;
                while (y < this.rows) {
                    byte spriteType;
                    // Codes 1–4, 9 and 31 spawn an effect and block the cell; 5–8, 10 and 11 spawn
                    // an effect without blocking; 0 and unlisted codes spawn nothing.
                    if ((spriteType = dataInputStream.readByte()) != 0) {
                        switch (spriteType) {
                            case 1: {
                                level.spawnEffect((byte)0, x * 24, y * 24);
                                this.passable[x][y] = false;
                                break;
                            }
                            case 2: {
                                level.spawnEffect((byte)1, x * 24, y * 24);
                                this.passable[x][y] = false;
                                break;
                            }
                            case 3: {
                                level.spawnEffect((byte)2, x * 24, y * 24);
                                this.passable[x][y] = false;
                                break;
                            }
                            case 4: {
                                level.spawnEffect((byte)3, x * 24, y * 24);
                                this.passable[x][y] = false;
                                break;
                            }
                            case 6: {
                                level.spawnEffect((byte)5, x * 24, y * 24);
                                break;
                            }
                            case 7: {
                                level.spawnEffect((byte)6, x * 24, y * 24);
                                break;
                            }
                            case 8: {
                                level.spawnEffect((byte)7, x * 24, y * 24);
                                break;
                            }
                            case 9: {
                                level.spawnEffect((byte)8, x * 24, y * 24);
                                this.passable[x][y] = false;
                                break;
                            }
                            case 10: {
                                level.spawnEffect((byte)10, x * 24, y * 24);
                                break;
                            }
                            case 11: {
                                level.spawnEffect((byte)13, x * 24, y * 24);
                                break;
                            }
                            case 5: {
                                level.spawnEffect((byte)21, x * 24, y * 24);
                                break;
                            }
                            // Entity codes come in runs: the first argument is fixed for each run
                            // and the last is the offset inside it, e.g. code 16 spawns kind 11
                            // with variant 2.
                            case 12: 
                            case 13: {
                                level.spawnEntity(10, x, y, (byte)(spriteType - 12));
                                break;
                            }
                            case 14: 
                            case 15: 
                            case 16: 
                            case 17: {
                                level.spawnEntity(11, x, y, (byte)(spriteType - 14));
                                break;
                            }
                            case 18: 
                            case 19: 
                            case 20: 
                            case 21: 
                            case 22: {
                                level.spawnEntity(13, x, y, (byte)(spriteType - 18));
                                break;
                            }
                            case 23: 
                            case 24: 
                            case 25: 
                            case 26: 
                            case 27: {
                                level.spawnEntity(14, x, y, (byte)(spriteType - 23));
                                break;
                            }
                            case 28: 
                            case 29: 
                            case 30: {
                                level.spawnEntity(25, x, y, (byte)(spriteType - 28));
                                break;
                            }
                            case 31: {
                                level.spawnEffect((byte)22, x * 24, y * 24);
                                this.passable[x][y] = false;
                            }
                        }
                    }
                    ++y;
                }
                ++x;
            }
            x = 0;
            while (x < this.columns) {
                y = 0;
                while (y < this.rows) {
                    this.topTiles[x][y] = dataInputStream.readByte();
                    ++y;
                }
                ++x;
            }
            // The top layer is the last data in the resource, so the stream is closed only after
            // all four layers have been read.
            dataInputStream.close();
            // Maps 1, 7, 9 and 10 share one value, 2 and 3 another, 4, 5 and 8 a third, and 6 has
            // its own; e.g. map 3 sets 1.
            switch (mapId) {
                case 1: 
                case 7: 
                case 9: 
                case 10: {
                    this.zoneValue = 24;
                    break;
                }
                case 2: 
                case 3: {
                    this.zoneValue = 1;
                    break;
                }
                case 4: 
                case 5: 
                case 8: {
                    this.zoneValue = 25;
                    break;
                }
                case 6: {
                    this.zoneValue = 19;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (IOException iOException) {
            // A read failure ends loading early, leaving the arrays filled only up to the failing
            // byte and zoneValue unchanged.
            return;
        }
    }

    public final byte getColumns() {
        return this.columns;
    }

    public final short getTile(int layerType, int tileX, int tileY) {
        // Row 9 is checked before the bounds test, so it yields zoneValue for any column and any
        // layer, even outside the map.
        if (tileY == 9) {
            return this.zoneValue;
        }
        if (tileX < 0 || tileY < 0 || tileX >= this.columns || tileY >= this.rows) {
            return -1;
        }
        // Layer codes are 1, 2 and 4; any other code returns -1, the same as an out-of-range cell.
        switch (layerType) {
            case 1: {
                return this.baseTiles[tileX][tileY];
            }
            case 2: {
                return this.overlayTiles[tileX][tileY];
            }
            case 4: {
                return this.topTiles[tileX][tileY];
            }
        }
        return -1;
    }

    /**
     * Tests a pixel position by probing four points 6 pixels left, right, above and below it, each
     * mapped to a 24-pixel cell, and all four must be walkable; e.g. x=30, y=120 probes column 1
     * on both sides and rows 4 and 5.
     */
    public final boolean isPassable(int x, int y) {
        boolean canPass = false;
        // Positions whose right probe lies past the progress column are refused first; with
        // progress 5 the largest accepted x is 137.
        if ((x + 6) / 24 > this.progress) {
            return false;
        }
        // An x of 6 or less counts as blocked, as does a y of 6 or less below; the right and
        // bottom probes are refused when they fall past the last column or row.
        canPass = x > 6 ? this.passable[(x - 6) / 24][y / 24] : false;
        if (!canPass) {
            return canPass;
        }
        canPass = (x + 6) / 24 < this.columns ? this.passable[(x + 6) / 24][y / 24] : false;
        if (!canPass) {
            return canPass;
        }
        canPass = y > 6 ? this.passable[x / 24][(y - 6) / 24] : false;
        if (!canPass) {
            return canPass;
        }
        canPass = (y + 6) / 24 < this.rows ? this.passable[x / 24][(y + 6) / 24] : false;
        return canPass;
    }

    public final byte getProgress() {
        return this.progress;
    }

    /**
     * Returns whether the section differs from the previous one, but progress advances on every
     * call, not only when the section changes.
     */
    public final boolean setSection(byte newSection) {
        boolean sectionChanged = false;
        if (this.section != newSection) {
            sectionChanged = true;
        }
        this.section = newSection;
        // The target is (section+1) thirds of the width; e.g. with 30 columns and section 1 the
        // target is 20, and progress climbs from 10 to 20 over 40 calls. The byte cast wraps
        // targets above 127.
        if (this.progress < (byte)((this.section + 1) * (this.columns / 3))) {
            ++this.stepCounter;
            // When the byte wraps from 127 to -128 the remainder test keeps the every-fourth
            // rhythm, because 256 is a multiple of 4.
            if (this.stepCounter % 4 == 0) {
                ++this.progress;
            }
        }
        return sectionChanged;
    }

    public final byte getSection() {
        return this.section;
    }
}
