/*
 * Shows one map with a list of labelled points over it. readFrom parses the header and the points,
 * advanceLoad fetches resources step by step, and draw paints the map layers, point sprites and
 * labels. findIndex, findNearest and findNeighbor move a selection, and updateScroll pans the
 * camera toward it. The view rectangle, the camera, margin, the sprite set and the aborted flag
 * are static, so every instance shares one viewport and camera. setView must run before drawing or
 * hit testing, and readFrom before advanceLoad; draw paints nothing until advanceLoad has loaded
 * the level, and reset undoes that load.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class WorldMap {
    /**
     * Set only when advanceLoad reads the map after step 14. While it is null, the map width and
     * height count as 0.
     */
    private MAP level = null;
    /**
     * Sprite set for the point markers, shared by all maps. It is cleared and reloaded at load
     * step 13.
     */
    public static ASD sprites = null;
    int resId;
    String name;
    short mapId;
    byte type;
    /**
     * Bytes of the resource at resId + 268435456, read at step 1 and passed to estimateCost at
     * steps 3 to 9.
     */
    private byte[] data;
    /**
     * 1 once the level is loaded and 0 after reset; draw and isReady both check it.
     */
    private byte active;
    /**
     * scrollX and offsetY place this map inside view space. centerOn sets them, and every
     * screen/map conversion adds them.
     */
    private short scrollX;
    private short offsetY;
    /**
     * Set when load steps 10 to 13 cannot bring the cache under its memory budget, which stops
     * advanceLoad early.
     */
    public static boolean aborted;
    /**
     * Parallel per-point arrays, all of the length read by readFrom. flags keeps a type in its low
     * two bits and a label direction in bits 5 to 7.
     */
    byte[] frames;
    short[] ids;
    byte[] flags;
    short[] xs;
    short[] ys;
    String[] labels;
    /**
     * Index of the selected point, or -1 for none.
     */
    public short selected = -1;
    private static short viewX;
    private static short viewY;
    private static short viewW;
    private static short viewH;
    /**
     * Distance in pixels that updateScroll keeps between the selected point and the edge of the
     * view.
     */
    private static int margin = 60;
    /**
     * Set to 1 by the selection calls. updateScroll pans toward the selection only while it is
     * set, and a drag clears it.
     */
    private byte changed;
    /**
     * Camera position in map pixels, shared by all instances.
     */
    private static short camX;
    private static short camY;
    // label offsets for the eight label directions kept in bits 5..7 of flags
    private static final byte[] dxTable = { 0, -15, 0, 15, -15, -15, 15, 15 };
    private static final byte[] dyTable = { -15, 0, 15, 0, -15, 15, 15, -15 };
    /**
     * Label anchor (Graphics anchors) per direction, indexed by the same 0..7 value as dxTable and
     * dyTable.
     */
    private static final int[] colors = { 33, 10, 17, 6, 40, 24, 20, 36 };

    /**
     * Searches from the end, so with duplicates the highest index wins. Null slots are skipped,
     * and no match returns null.
     */
    public static WorldMap findMap(final WorldMap[] maps, final byte type, final int mapId) {
        for (int i = maps.length; --i >= 0;) {
            if (maps[i] != null && maps[i].mapId == mapId
                    && maps[i].type == type) {
                return maps[i];
            }
        }
        return null;
    }

    /**
     * Views narrower than 190 pixels shrink margin to (viewW - 10) / 3; for example, 160 gives 50.
     * Wider views leave margin unchanged.
     */
    public static void setView(final short x, final short y, final short w,
            final short h) {
        viewX = x;
        viewY = y;
        viewW = w;
        viewH = h;
        if (viewW < 190) {
            margin = (viewW - 10) / 3;
        }
    }

    private int getMapWidth() {
        return (this.level == null) ? 0 : this.level.layerPixelWidth;
    }

    private int getMapHeight() {
        return (this.level == null) ? 0 : this.level.layerPixelHeight;
    }

    public final int getCount() {
        return (this.ids == null) ? 0 : this.ids.length;
    }

    /**
     * Matches the point id and the type in the low two flag bits, scanning from the end. A match
     * selects the point and sets changed. No match returns -1 and keeps the old selection, but
     * missing point data clears it.
     */
    public final int findIndex(final byte flag, final int spriteId) {
        if (this.ids == null) {
            this.selected = -1;
            return -1;
        }
        for (int i = (short) this.ids.length; --i >= 0;) {
            if (this.ids[i] == spriteId && (this.flags[i] & 0x3) == flag) {
                this.changed = 1;
                return this.selected = (short) i;
            }
        }
        return -1;
    }

    /**
     * The type is the low two flag bits. Returns -1 when there is no point data or the index is
     * past the end.
     */
    public final int getType(final int index) {
        return (this.ids != null && index < this.ids.length) ? (this.flags[index] & 0x3)
                : -1;
    }

    /**
     * x and y arrive in screen coordinates and are turned into map coordinates first. A point
     * counts only when its squared distance is under 400, that is, closer than 20 pixels. Ties go
     * to the higher index, which is checked first.
     */
    public final int findNearest(int x, int y, final boolean label) {
        int found = -1;
        if (this.ids != null) {
            x -= viewX + this.scrollX - WorldMap.camX;
            y -= viewY + this.offsetY - WorldMap.camY;
            int bestDist = 400;
            for (int i = this.ids.length; --i >= 0;) {
                final int dx;
                int dy;
                final int dist = (dx = Math.abs(this.xs[i] - x)) * dx
                        + (dy = Math.abs(this.ys[i] - y)) * dy;
                if (dist < bestDist) {
                    bestDist = dist;
                    found = i;
                }
                // With label set, each point's label box is also hit tested. A hit inside a box
                // selects that point at once, ahead of any nearer point.
                if (label) {
                    final short spx = this.xs[i];
                    final short spy = this.ys[i];
                    final int lw = Basic.measureWidth(this.labels[i]) + 15;
                    final int lh = GameSystem.uiImages.frames[160].getHeight();
                    final int dir = (this.flags[i] & 0xFF) >>> 5;
                    int lx = spx + WorldMap.dxTable[dir];
                    int ly = spy + WorldMap.dyTable[dir];
                    // Horizontally, directions 1, 4 and 5 put the box left of the anchor, 3, 6 and
                    // 7 put it right, and 0 and 2 centre it. Vertically, 0, 4 and 7 put it above,
                    // 1 and 3 centre it, and 2, 5 and 6 put it below. For example, direction 4
                    // gives a box whose right and bottom edges lie 15 pixels left of and above the
                    // point.
                    if ((dir & 0x5) != 0x0) {
                        if ((dir & 0x2) == 0x0) {
                            lx -= lw;
                        }
                    } else {
                        lx -= lw >> 1;
                    }
                    if (dir == 4 || dir == 0 || dir == 7) {
                        ly -= lh;
                    } else if (dir == 1 || dir == 3) {
                        ly -= lh >> 1;
                    }
                    // Box edges are exclusive, so a touch exactly on the border misses.
                    if (x > lx && y > ly && x < lx + lw && y < ly + lh) {
                        this.changed = 1;
                        return this.selected = (short) (found = (short) i);
                    }
                }
            }
            // Finding nothing keeps the old selection but still sets changed.
            if (found >= 0) {
                this.selected = (short) found;
            }
            this.changed = 1;
            return found;
        }
        return found;
    }

    /**
     * Reads a type byte, a 2-byte mapId, a name with a 1-byte length, a 4-byte resId and a 2-byte
     * point count. Then, for each point, it reads a flag byte, a 2-byte id, a label with a 1-byte
     * length, 2-byte x and y, and a frame byte. It returns the position after the data.
     */
    public final int readFrom(byte[] input, int position) {
        this.type = input[position];

        position++;
        this.mapId = (short) Basic.readUnsignedInt(input, position, 2);
        position += 2;
        int len = input[position++] & 0xFF;

        this.name = Basic.decodeUtf8(input, position, len);
        position += len;

        this.resId = Basic.readUnsignedInt(input, position, 4);
        position += 4;
        len = Basic.readUnsignedInt(input, position, 2);
        position += 2;
        this.flags = new byte[len];
        this.ids = new short[len];
        this.labels = new String[len];
        this.xs = new short[len];
        this.ys = new short[len];
        this.frames = new byte[len];
        // Records fill the arrays from the end, so with 3 points the first record lands at index
        // 2.
        while (--len >= 0) {
            this.flags[len] = input[position++];
            this.ids[len] = (short) Basic.readUnsignedInt(input, position, 2);
            position += 2;
            final int strlen = input[position++] & 0xFF;
            this.labels[len] = Basic.decodeUtf8(input, position, strlen);
            position += strlen;
            // Coordinates above 32767 wrap to negative values when cast to short.
            this.xs[len] = (short) Basic.readUnsignedInt(input, position, 2);
            position += 2;
            this.ys[len] = (short) Basic.readUnsignedInt(input, position, 2);
            position += 2;
            this.frames[len] = input[position++];
        }
        return position;
    }

    /**
     * Centres this map in the view at the current camera, then pulls it back inside the bounds of
     * world. The lower bound of 0 is applied last, so it wins when this map is larger than world.
     * For example, viewW 240, width 100 and camX 0 give scrollX 70.
     */
    public final void centerOn(final WorldMap world) {
        this.scrollX = (short) (WorldMap.camX + (WorldMap.viewW - this.getMapWidth() >> 1));
        this.offsetY = (short) (WorldMap.camY + (WorldMap.viewH - this.getMapHeight() >> 1));
        if (this.scrollX + this.getMapWidth() > world.getMapWidth()) {
            this.scrollX = (short) (world.getMapWidth() - this.getMapWidth());
        }
        if (this.offsetY + this.getMapHeight() > world.getMapHeight()) {
            this.offsetY = (short) (world.getMapHeight() - this.getMapHeight());
        }
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.offsetY < 0) {
            this.offsetY = 0;
        }
    }

    public final void draw(final Graphics g, final boolean handDraw) {
        if (this.active != 0) {
            // h and v are the level's scroll offsets. A point's screen position is its map
            // position minus the same camera, scroll and view terms.
            final short h = (short) (WorldMap.camX - (this.scrollX + WorldMap.viewX));
            final short v = (short) (WorldMap.camY - (this.offsetY + WorldMap.viewY));
            this.level.updateScroll(v);
            // Time is counted in 100 ms steps and masked to 28 bits, so it stays non-negative.
            final int time = (int) (GameSystem.currentTime / 100L) & 0xFFFFFFF;
            this.level.draw(g, h, v, MIP.clipWidth, MIP.clipHeight,
                    time, 0, false);
            this.level.drawOverlays(g, h, v, MIP.clipWidth,
                    MIP.clipHeight, time, Short.MAX_VALUE);
            // The map layers are drawn even when points or sprites are missing; only the markers
            // are skipped.
            if (this.ids == null || WorldMap.sprites == null) {
                return;
            }
            for (int i = this.ids.length; --i >= 0;) {
                final short dx = this.xs[i];
                final short dy = this.ys[i];
                final short spx = (short) (dx - (WorldMap.camX
                        - this.scrollX - WorldMap.viewX));
                final short spy = (short) (dy - (WorldMap.camY
                        - this.offsetY - WorldMap.viewY));
                // Each point owns two frames in the sprite set: twice its frame for the normal
                // marker, and the next frame for the selected one.
                if (this.selected == i) {
                    WorldMap.sprites.drawFrame(g, 1 + (this.frames[i] << 1),
                            time, spx, spy);
                } else {
                    WorldMap.sprites.drawFrame(g, this.frames[i] << 1, time,
                            spx, spy);
                }
            }
            // Labels are drawn in a second pass so they lie over every sprite. The text outline
            // style and colour stay changed after this method returns.
            Basic.outlineStyle = 2;
            Basic.outlineColor = 0;
            for (int i = this.ids.length; --i >= 0;) {
                final short dx2 = this.xs[i];
                final short dy2 = this.ys[i];
                final short spx2 = (short) (dx2 - (WorldMap.camX
                        - this.scrollX - WorldMap.viewX));
                final short spy2 = (short) (dy2 - (WorldMap.camY
                        - this.offsetY - WorldMap.viewY));
                // Labels show only for the selected point, unless handDraw asks for all of them.
                if (this.selected == i || handDraw) {
                    final int lw = Basic.measureWidth(this.labels[i]) + 15;
                    final int dir = (this.flags[i] & 0xFF) >>> 5;
                    final short lx = (short) (spx2 + WorldMap.dxTable[dir]);
                    final short ly = (short) (spy2 + WorldMap.dyTable[dir]);
                    // Side directions move the text 8 pixels outward: right for 3, 6 and 7, and
                    // left for 1, 4 and 5.
                    int tx = lx;
                    if ((dir & 0x5) != 0x0) {
                        if ((dir & 0x2) != 0x0) {
                            tx += 8;
                        } else {
                            tx -= 8;
                        }
                    }
                    final int ty = ly;
                    // The selected label uses frame 160, the same frame whose height findNearest
                    // takes as the label box height. Other labels use frame 143.
                    if (this.selected == i) {
                        MainCanvas.game.drawLabelFrame(g, lx, ly, lw, 160,
                                WorldMap.colors[dir]);
                        Basic.textColor = 16777215;
                        Basic.drawStyledText(g, this.labels[i], tx, ty, 150, 0,
                                0, WorldMap.colors[dir]);
                    } else {
                        MainCanvas.game.drawLabelFrame(g, lx, ly, lw, 143,
                                WorldMap.colors[dir]);
                        Basic.textColor = 14337879;
                        Basic.drawStyledText(g, this.labels[i], tx, ty, 150, 0,
                                0, WorldMap.colors[dir]);
                    }
                }
            }
        }
    }

    /**
     * Type 2 maps never load into the cache in advanceLoad, so only other types release anything.
     * They release group 4, which holds the entry loaded at step 10. When removeCallback is set,
     * they also release group 5, which holds the entries loaded at steps 11 to 13.
     */
    public final void reset(final boolean removeCallback) {
        this.active = 0;
        WorldMap.aborted = false;
        if (this.level != null) {
            this.level.reset();
        }
        this.selected = -1;
        this.level = null;
        this.scrollX = 0;
        this.offsetY = 0;
        if (this.type != 2 && GameSystem.resourceCache != null) {
            GameSystem.resourceCache.releaseGroup((byte) 4, -1, false);
            if (removeCallback) {
                GameSystem.resourceCache.releaseGroup((byte) 5, -1, false);
            }
        }
    }

    /**
     * Hits only inside the view rectangle and, after conversion to map coordinates, inside the
     * map. With no level loaded the map size is 0, so nothing hits.
     */
    public final boolean contains(int x, int y) {
        boolean hit = x >= WorldMap.viewX && y >= WorldMap.viewY;
        hit = (hit && x < WorldMap.viewX + WorldMap.viewW
                && y < WorldMap.viewY + WorldMap.viewH);
        if (hit) {
            x -= WorldMap.viewX + this.scrollX - WorldMap.camX;
            y -= WorldMap.viewY + this.offsetY - WorldMap.camY;
            hit = (x >= 0 && y >= 0 && x < this.getMapWidth()
                    && y < this.getMapHeight());
        }
        return hit;
    }

    /**
     * Directions are 0 for smaller y, 1 for smaller x, 2 for larger y and 3 for larger x. Without
     * a selection, index 0 is selected if any point exists. Other direction values find nothing.
     */
    public final int findNeighbor(final int direction) {
        int best = -1;
        if (this.selected < 0) {
            if (this.ids == null || this.ids.length <= 0) {
                return -1;
            }
            best = 0;
            this.changed = 1;
            this.selected = 0;
        } else {
            if (this.ids != null) {
                final short cx = this.xs[this.selected];
                final short cy = this.ys[this.selected];
                int bestDist = Integer.MAX_VALUE;
                for (int i = this.ids.length; --i >= 0;) {
                    if (i != this.selected) {
                        final int dx = this.xs[i] - cx;
                        final int dy = this.ys[i] - cy;
                        boolean dirHit = false;
                        switch (direction) {
                        case 0: {
                            dirHit = (dy < 0);
                            break;
                        }
                        case 2: {
                            dirHit = (dy > 0);
                            break;
                        }
                        case 1: {
                            dirHit = (dx < 0);
                            break;
                        }
                        case 3: {
                            dirHit = (dx > 0);
                            break;
                        }
                        }
                        if (dirHit) {
                            int sx = Math.abs(dx);
                            int sy = Math.abs(dy);
                            boolean cull = false;
                            // Points that lie further off-axis than along it are dropped, and the
                            // along-axis distance is halved, so a sideways offset weighs double.
                            // Going in direction 0, a point at (0,-40) scores 400 and beats one at
                            // (20,-30), which scores 625.
                            if ((direction & 0x1) == 0x0) {
                                if (sy < sx) {
                                    cull = true;
                                } else {
                                    sy >>= 1;
                                }
                            } else if (sy > sx) {
                                cull = true;
                            } else {
                                sx >>= 1;
                            }
                            if (!cull) {
                                final int d = sx * sx + sy * sy;
                                if (d < bestDist) {
                                    bestDist = d;
                                    best = i;
                                }
                            }
                        }
                    }
                }
                // With no candidate, the selection stays and -1 is returned, though changed is
                // still set.
                if (best >= 0) {
                    this.selected = (short) best;
                }
                this.changed = 1;
            }
        }
        return best;
    }

    /**
     * A drag inside the view moves the camera by the drag delta. While changed is set, the camera
     * is also panned toward the selected point, by at most one step per call. Returns dt
     * unchanged.
     */
    public final int updateScroll(final int dt) {
        int panX = 0;
        int panY = 0;
        final int xy = MainCanvas.dragDelta(WorldMap.viewX, WorldMap.viewY,
                WorldMap.viewX + WorldMap.viewW, WorldMap.viewY + WorldMap.viewH);
        // The delta is unpacked with x in the high 16 bits and y as the signed low half. The
        // camera moves against the drag, and clearing changed stops automatic panning until the
        // next selection call.
        if (xy != 0) {
            WorldMap.camY -= (short) (xy & 0xFFFF);
            WorldMap.camX -= xy >> 16;
            this.changed = 0;
        }
        if (this.selected >= 0) {
            if (this.ids != null) {
                if (this.changed > 0) {
                    // Position of the selected point relative to the top left of the view.
                    final int x = this.xs[this.selected] + (this.scrollX - WorldMap.camX);
                    final int y = this.ys[this.selected] + (this.offsetY - WorldMap.camY);
                    // Bits 5 and 7 mark side labels (directions 1 and 3 to 7). A label reaching
                    // right (bit 6) asks for two margins of room on the right; one reaching left
                    // asks for two on the left.
                    if ((this.flags[this.selected] & 0xA0) != 0x0) {
                        if ((this.flags[this.selected] & 0x40) != 0x0) {
                            if (WorldMap.viewW - x < margin << 1) {
                                panX = x - WorldMap.viewW + (margin << 1);
                            }
                        } else if (x < margin << 1) {
                            panX = x - (margin << 1);
                        }
                    }
                    // This plain margin check runs after the label check and overrides panX when
                    // the point itself lies within one margin of an edge.
                    if (x < WorldMap.margin) {
                        panX = x - WorldMap.margin;
                    } else if (WorldMap.viewW - x < WorldMap.margin) {
                        panX = x - WorldMap.viewW + WorldMap.margin;
                    }
                    if (y < WorldMap.margin) {
                        panY = y - WorldMap.margin;
                    } else if (WorldMap.viewH - y < WorldMap.margin) {
                        panY = y - WorldMap.viewH + WorldMap.margin;
                    }
                    // distance is the Manhattan length of the pending pan.
                    final int distance = Math.abs(panY) + Math.abs(panX);
                    if (distance > 0) {
                        final int ss = Basic.lengthEstimate(panX, panY);
                        // Speed is 100 up to an estimated length of 60, then grows by 40/64 per
                        // pixel, and step is speed * dt / 1024. If lengthEstimate gives 100 for a
                        // pan of (0,-100) and dt is 50, speed is 125 and step is 6.
                        final int spd = ((ss - 60 < 0) ? 100 : (100 + ((ss - 60) * 40 >> 6)));
                        int step = spd * dt >> 10;
                        if (step > distance) {
                            step = distance;
                        }
                        // x offsets under 5 move by up to the full step. Larger ones get the share
                        // step * panX / distance, and y takes what is left, so both axes together
                        // move step pixels. In the example above, panY becomes -6.
                        if (Math.abs(panX) < 5) {
                            if (Math.abs(panX) > step) {
                                panX = (panX > 0) ? step : -step;
                            }
                        } else {
                            panX = panX * step / distance;
                        }
                        final int sy = Math.abs(panX);
                        if (Math.abs(panY) != 0) {
                            panY = panY * (step - sy) / Math.abs(panY);
                        }
                        WorldMap.camX += (short) panX;
                        WorldMap.camY += panY;
                    }
                }
            }
        }
        return dt;
    }

    /**
     * True only after advanceLoad has loaded the level.
     */
    public final boolean isReady() {
        return this.active > 0;
    }

    /**
     * Runs a resumable load: the caller passes the step returned last time, starting at 0, and
     * calls again until the result is 15 (loaded) or 16 (map data rejected). Each call loops until
     * the step reaches 15, budget milliseconds pass or aborted is set. A pass that leaves the step
     * unchanged yields the thread.
     */
    public final byte advanceLoad(byte go, final int budget) {
        final long start = Basic.nowMillis();
        while (true) {
            final byte before = go;
            // Type 2 maps only wait for resId to be stored, then go straight to reading the map.
            if (this.type == 2) {
                if (go < 14) {
                    if (ResourceManager.isStored(this.resId)) {
                        go = 14;
                    } else {
                        ResourceManager
                                .tryMarkMissing(this.resId);
                    }
                }
            } else {
                // Step 0 waits until both resId and resId + 268435456 are stored.
                if (go == 0) {
                    if (ResourceManager.isStored(this.resId)
                            && ResourceManager
                                    .isStored(this.resId + 268435456)) {
                        ++go;
                    } else {
                        ResourceManager
                                .tryMarkMissing(this.resId);
                        ResourceManager
                                .tryMarkMissing(this.resId + 268435456);
                    }
                } else if (go == 1) {
                    // Step 1 reads the second resource; a null result goes back to step 0.
                    final InputStream tile = ResourceManager
                            .openResource(this.resId + 268435456);
                    this.data = ResourceManager
                            .readEntryData(tile);
                    if (this.data != null) {
                        ++go;
                    } else {
                        go = 0;
                    }
                } else if (go == 2) {
                    // Step 2 calls tryMarkMissing on the five fixed resources that steps 11 to 13
                    // load.
                    ResourceManager.tryMarkMissing(198904289);
                    ResourceManager.tryMarkMissing(198902282);
                    ResourceManager.tryMarkMissing(-1361157592);
                    ResourceManager.tryMarkMissing(182010606);
                    ResourceManager.tryMarkMissing(-1428598289);
                    ++go;
                } else if (go < 10) {
                    // Steps 3 to 9 wait on estimateCost. Below 100 the step becomes 2 + total /
                    // 20, so 45 gives 4 and anything under 20 goes back to step 2. Only a total of
                    // 100 or more reaches step 10.
                    final int total = ResourceManager
                            .estimateCost(this.data);
                    go = (byte) ((total < 100) ? (2 + total / 20) : 10);
                } else if (go < 14) {
                    // Before each cache load, the total size is held under memoryLimit - 10000 by
                    // freeing the excess. For example, a limit of 500000 with a total of 495000
                    // frees 5000. If the total is still over, the call returns at once with
                    // aborted set.
                    final int budgetLimit = GameSystem.memoryLimit - 10000;
                    if (ResourceManager.getTotalSize() > budgetLimit) {
                        GameSystem.resourceCache.freeMemory(
                                ResourceManager.getTotalSize() - budgetLimit,
                                0);
                        if (ResourceManager
                                .getTotalSize() > budgetLimit) {
                            WorldMap.aborted = true;
                            Thread.yield();
                            return go;
                        }
                        WorldMap.aborted = false;
                    }
                    // Step 10 loads the second resource into cache group 4; a negative index
                    // repeats the step.
                    if (go == 10) {
                        final int idx = GameSystem.resourceCache.loadEntry(
                                this.resId + 268435456, (byte) 0, (byte) 0,
                                null, (byte) 4);
                        if (idx >= 0) {
                            ++go;
                        }
                    } else if (go == 11) {
                        // Step 11 waits until that entry is loaded, then loads the first group 5
                        // resource.
                        if (GameSystem.resourceCache
                                .isLoaded(this.resId + 268435456)) {
                            final int idx = GameSystem.resourceCache.loadEntry(
                                    198904289, (byte) 0, (byte) 0, null,
                                    (byte) 5);
                            if (idx >= 0) {
                                ++go;
                            }
                        }
                    } else if (go == 12) {
                        // Step 12 needs both loads to succeed in the same pass; otherwise both are
                        // retried on the next pass.
                        final int idx = GameSystem.resourceCache.loadEntry(
                                198902282, (byte) 0, (byte) 0, null,
                                (byte) 5);
                        if (idx >= 0) {
                            final int idxs = GameSystem.resourceCache.loadEntry(
                                    -1361157592, (byte) 0, (byte) 0,
                                    null, (byte) 5);
                            if (idxs >= 0) {
                                ++go;
                            }
                        }
                    } else if (go == 13) {
                        // Step 13 clears the shared sprites first, so no markers are drawn until
                        // both loads succeed.
                        WorldMap.sprites = null;
                        final int idx = GameSystem.resourceCache.loadEntry(
                                182010606, (byte) 0, (byte) 0, null,
                                (byte) 5);
                        if (idx >= 0) {
                            final int idxs = GameSystem.resourceCache.loadEntry(
                                    -1428598289, (byte) 0, (byte) 0,
                                    null, (byte) 5);
                            if (idxs >= 0) {
                                WorldMap.sprites = GameSystem.resourceCache.asds[idxs];
                                ++go;
                            }
                        }
                    }
                }
            }
            // the map itself is read on the pass that starts at step 14
            if (before == 14) {
                // A missing map restarts at step 0. A loaded map activates the level and ends at
                // 15, while a rejected one ends at 16.
                final InputStream main = ResourceManager
                        .openResource(this.resId);
                if (main == null) {
                    go = 0;
                } else {
                    final MAP loaded = new MAP();
                    if (loaded.load(main, GameSystem.resourceCache.mips,
                                GameSystem.resourceCache.asds,
                                (byte) 0, false)) {
                        this.level = loaded;
                        this.active = 1;
                        ++go;
                    } else {
                        go += 2;
                    }
                }
            }
            if (before == go) {
                Thread.yield();
            }
            if (go >= 15 || Basic.nowMillis() - start >= budget
                    || WorldMap.aborted) {
                break;
            }
        }
        return go;
    }

    /**
     * Returns -1 when there is no point data or the index is past the end.
     */
    public final short getId(final int index) {
        return (this.ids != null && index < this.ids.length) ? this.ids[index]
                : -1;
    }

    /**
     * Keeps the view inside the level. When the view is wider or taller than the level, the last
     * checks centre it instead; for example, a level width of 200 in a 240 view gives camX -20.
     * Nothing changes while no level is loaded.
     */
    public final void clampCamera() {
        if (this.level != null) {
            if (WorldMap.camX < 0) {
                WorldMap.camX = 0;
            }
            if (WorldMap.camY < 0) {
                WorldMap.camY = 0;
            }
            if (WorldMap.camX + WorldMap.viewW > this.level.layerPixelWidth) {
                WorldMap.camX = (short) (this.level.layerPixelWidth - WorldMap.viewW);
            }
            if (WorldMap.camY + WorldMap.viewH > this.level.layerPixelHeight) {
                WorldMap.camY = (short) (this.level.layerPixelHeight - WorldMap.viewH);
            }
            if (WorldMap.viewW > this.level.layerPixelWidth) {
                WorldMap.camX = (short) (this.level.layerPixelWidth - WorldMap.viewW >> 1);
            }
            if (WorldMap.viewH > this.level.layerPixelHeight) {
                WorldMap.camY = (short) (this.level.layerPixelHeight - WorldMap.viewH >> 1);
            }
        }
    }
}
