/*
 * Keeps every live NPC and special effect in one int array of packed sort keys, divided by
 * partitioning into regions left of, above, inside, below and right of the view, with free NPC
 * slots before them and free effect slots after them. reindex rebuilds those regions from the view
 * box and sorts the visible run by y, so paintUntil, paintNpcs and paintSprites draw back to
 * front; setView rewinds the paintUntil cursor. update refreshes the visible run on every call and
 * one off-view region per call in a four-step cycle, rewriting keys and marking emptied entries
 * free. processVisible uses the same phase counter to spread distance classification, per-NPC work
 * and target choice over four calls. Freed keys stay in place until the next reindex moves them
 * back into the free pools.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class ObjectList {
    /**
     * Set by processVisible: after phase 0 it is the last sortKeys index whose distance key lies
     * within farRange, and phase 1 partitions only up to it.
     */
    private int splitIndex = 0;
    /**
     * Last sortKeys index within drawRange after phase 1; entries 0..drawLimit are sorted nearest
     * first, and phase 3 works through them.
     */
    private int drawLimit = 0;
    private NPC[] npcs;
    private SpecialEffect[] effects;
    /**
     * Region bounds over slots: 0..nearLast free NPC slots, nearLast+1..spawnBoundary-1 left of
     * the view, spawnBoundary..midStart-1 above, midStart..midEnd visible and sorted,
     * midEnd+1..farStart below, farStart+1..npcEnd-1 right, and free effect slots from npcEnd on.
     */
    private int midStart;
    private int midEnd;
    private int spawnBoundary;
    private int farStart;
    private int nearLast;
    private int npcEnd;
    /**
     * Advanced modulo 4 by update; processVisible reads whatever value the last update left.
     */
    private byte updatePhase;
    // 槽位编码：低 10 位为索引，0x400 标记特效，第 11 位起为 y+256，第 23 位起为 x/32
    private int[] slots;
    /**
     * Distance keys built in processVisible phase 0, one per live slot: Chebyshev distance shifted
     * left 11 plus the NPC index, with 0x00FFFFFF for effects and 16775168|idx for empty or
     * inactive NPCs, so both sort past any distance below 8191.
     */
    private int[] sortKeys;
    private int frameTime;
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;
    /**
     * Cursor into the visible run for paintUntil; setView resets it to midStart.
     */
    private int paintIndex;
    /**
     * Id chosen by findNearestTarget, or -1 when no visible NPC scored under the limit.
     */
    public int nearestNpcId;

    /**
     * nearRange, sortBias, farRange and drawRange are compared in processVisible against Chebyshev
     * distance from the reference point, with hostile NPCs counted 15 units farther; addNpc also
     * uses nearRange+30 as its reuse distance.
     */
    public static int nearRange = 215;
    public static int sortBias = 115;
    public static int farRange = 200;
    public static int drawRange = 160;
    public static int maxObjects = 100;
    public static int viewRange;
    public static int halfView;

    /**
     * Chebyshev distance; for example (-7, 3) gives 7.
     */
    static int maxAbsValue(int p, int q) {
        if (p < 0) p = -p;
        if (q < 0) q = -q;
        return p > q ? p : q;
    }

    // 按距离/阵营评分目标，不可选返回 0xFFFF
    private static int scoreTarget(NPC npc, int bestSoFar, int refX, int refY, boolean strict) {
        // Rejects NPCs that are inactive, still or dead, that lack flags value 8, or that are
        // hostile and marked by renderFlags value 2.
        if (!npc.isActive || npc.isStill || ((npc.flags & 8) == 0) || npc.isDead) return 0xFFFF;
        if (npc.isHostile && (npc.renderFlags & 2) != 0) return 0xFFFF;
        // 玩家自身屏蔽
        if (npc.id == GameSystem.hero.id) return 0xFFFF;
        // 基础距离评分
        int score = Basic.lengthEstimate(npc.x - refX, npc.y - refY);
        // The cut uses raw distance before penalties, so a strict score can still end at or above
        // bestSoFar; callers compare again with <.
        if (score >= bestSoFar) return 0xFFFF;
        if (!strict) return score;
        // 严格模式：根据类型加惩罚
        if (npc.isBoss()) {
            score += 10;
        } else if (npc.isHostile) {
            if (npc.kind == 3 && (GameSystem.currentMap.flags & 1) == 0) {
                score += 10;
            } else {
                score += 60;
            }
        } else if (npc.isHidden) {
            score += 20;
        } else {
            score += 40;
        }
        // 无法到达时加惩罚
        if (!GameSystem.hero.canMoveTo(npc.x, npc.y, (GameSystem.hero.direction >> 3) & 0xFF)) {
            score += 100;
        }
        return score;
    }

    /**
     * Hoare-style split of data[low..high] around a value that need not be present, returning the
     * index where the upward scan stopped; for example [3,9,1,7] with pivot 5 becomes [3,1,9,7]
     * and returns 2. Entries equal to the pivot may land on either side, an empty range returns
     * low, and the len and >= 0 guards stop the scans at the array ends.
     */
    private static int partitionByValue(int[] data, int low, int high, int pivot) {
        int len = data.length;
        while (low <= high) {
            while (len > low && data[low] < pivot) low++;
            while (high >= 0 && data[high] > pivot) high--;
            if (low <= high) {
                int tmp = data[low];
                data[low] = data[high];
                data[high] = tmp;
                low++; high--;
            }
        }
        return low;
    }

    /**
     * Scans the visible run outward from its middle, first down to midStart and then up to midEnd,
     * keeping the lowest strict score under maxDist; the shrinking bound lets scoreTarget reject
     * farther NPCs early. Ties keep the first found, and nearestNpcId is left unchanged when the
     * hero's speed is not positive.
     */
    private void findNearestTarget(int maxDist, int refX, int refY, boolean doUpdate) {
        if (GameSystem.hero.speed <= 0) return;
        int end = (midEnd + midStart) >> 1;
        int bestId = -1, bestScore = maxDist;
        for (int i = end; i >= midStart; i--) {
            // Effect entries carry the 0x400 bit and are skipped, as are NPCs marked by
            // renderFlags value 2.
            if ((slots[i] & 0x400) != 0) continue;
            int idx = slots[i] & 1023;
            NPC npc = this.npcs[idx];
            if (npc == null || (npc.renderFlags & 2) != 0) continue;
            int score = scoreTarget(npc, bestScore, refX, refY, true);
            if (score < bestScore) { bestId = npc.id; bestScore = score; }
        }
        for (int i = end + 1; i <= midEnd; i++) {
            if ((slots[i] & 0x400) != 0) continue;
            int idx = slots[i] & 1023;
            NPC npc = this.npcs[idx];
            if (npc == null || (npc.renderFlags & 2) != 0) continue;
            int score = scoreTarget(npc, bestScore, refX, refY, true);
            if (score < bestScore) { bestId = npc.id; bestScore = score; }
        }
        this.nearestNpcId = bestId;
    }

    /**
     * Hoare quicksort on data[left..right] with the middle value as pivot; it recurses into the
     * left part and loops on the right part, so only the left side uses stack. On slot keys this
     * orders by column, then y, then index.
     */
    private void quickSort(int[] data, int left, int right) {
        for (;;) {
            int pivot = data[(left + right) >> 1];
            int len = data.length;
            int i = left, j = right;
            while (i <= j) {
                while (len > i && data[i] < pivot) i++;
                while (j >= 0 && data[j] > pivot) j--;
                if (i <= j) {
                    int tmp = data[i]; data[i] = data[j]; data[j] = tmp;
                    i++; j--;
                }
            }
            if (left < j) quickSort(data, left, j);
            if (i >= right) break;
            left = i;
        }
    }

    /**
     * The NPC part gets free keys 0x80000000|i, which are negative and sort first, and the effect
     * part gets 0x7ffffc00|i, which carries the 0x400 bit and sorts last. For example, capacities
     * 3 and 2 give slots [free0, free1, free2, effect0, effect1] with nearLast 2, npcEnd 3 and all
     * live regions empty.
     */
    public ObjectList(int npcCapacity, int effectCapacity) {
        this.npcs = new NPC[npcCapacity];
        this.effects = new SpecialEffect[effectCapacity];
        this.nearLast = npcCapacity - 1;
        this.npcEnd = npcCapacity;
        int totalSlots = npcCapacity + effectCapacity;
        this.slots = new int[totalSlots];
        int slot = totalSlots - 1;
        for (int i = effectCapacity; --i >= 0; slot--) {
            this.slots[slot] = 0x7ffffc00 | i;
        }
        for (; slot >= 0; slot--) {
            this.slots[slot] = (int)0x80000000L | slot;
        }
        // midStart sits one past midEnd, so the visible loops do nothing until reindex runs.
        this.spawnBoundary = this.midStart = this.nearLast + 1;
        this.farStart = this.midEnd = this.npcEnd - 1;
        this.updatePhase = 0;
    }

    /**
     * The argument indexes npcs, not slots, and the hero is never removed; callers mark the slot
     * key free themselves.
     */
    private void releaseNpc(int slot) {
        if (this.npcs[slot] != null && this.npcs[slot].id != GameSystem.hero.id) {
            this.npcs[slot].clearEffectsOf((byte)3);
            this.npcs[slot] = null;
        }
    }

    /**
     * Returns the id of the visible NPC with the lowest scoreTarget result below maxDist, skipping
     * effect entries and ids in excludeIds (null means none); returns -1 when none qualifies.
     * strict chooses between plain distance and the penalised score.
     */
    public final int spawnNpc(int[] excludeIds, int maxDist, int refX, int refY, boolean strict) {
        int bestId = -1, bestScore = maxDist;
        for (int i = this.midStart; i <= this.midEnd; i++) {
            if ((slots[i] & 0x400) != 0) continue;
            int idx = slots[i] & 1023;
            NPC npc = this.npcs[idx];
            if (npc == null) continue;
            boolean skip = false;
            if (excludeIds != null) {
                for (int j = excludeIds.length; --j >= 0; ) {
                    if (npc.id == excludeIds[j]) skip = true;
                }
            }
            if (skip) continue;
            int score = scoreTarget(npc, bestScore, refX, refY, strict);
            if (score < bestScore) { bestId = npc.id; bestScore = score; }
        }
        return bestId;
    }

    public final NPC createNpc(int npcId) {
        NPC npc = new NPC("", npcId, (short)-1, (short)-1, (byte)18, (byte)0, (byte)1, (byte)1);
        // Returns null when addNpc finds no slot.
        return !this.addNpc(npc) ? null : npc;
    }

    /**
     * Draws visible entries from paintIndex in y order until one whose y is at least limit,
     * returns that y and leaves paintIndex on it so the next call resumes there; 32767 means the
     * run is finished. Both sides carry the +256 key offset: with limit 100, an NPC at y 120 has
     * field 376 >= 356, so 120 is returned and the NPC is not drawn.
     */
    public final short paintUntil(Graphics g, int limit) {
        limit += 256;
        while (paintIndex <= midEnd) {
            int idx = slots[paintIndex] & 1023;
            if ((slots[paintIndex] & 0x400) == 0) {
                // NPCs with flags value 1 are drawn only when they are the hero or were promoted
                // through renderFlags value 1 in paintNpcs; skipped entries still advance the
                // cursor.
                if (this.npcs[idx] != null && ((this.npcs[idx].flags & 1) == 0 || this.npcs[idx].id == GameSystem.hero.id || (this.npcs[idx].renderFlags & 1) != 0)) {
                    if ((slots[paintIndex] >> 11 & 4095) >= limit) {
                        return (short)((slots[paintIndex] >> 11 & 4095) - 256);
                    }
                    this.npcs[idx].drawBody(g, this.viewX, this.viewY, this.frameTime);
                }
            } else if (idx < this.effects.length && this.effects[idx] != null) {
                if ((slots[paintIndex] >> 11 & 4095) >= limit) {
                    return (short)((slots[paintIndex] >> 11 & 4095) - 256);
                }
                // Effects draw layer 2 before layer 1.
                this.effects[idx].drawLayer(g, (byte)2);
                this.effects[idx].drawLayer(g, (byte)1);
            }
            paintIndex++;
        }
        return (short)32767;
    }

    public final void update() {
        // Phase 0 updates the left region, 1 the region above, 2 the right region and 3 the region
        // below; the second pass always covers the visible run, so on-screen entries update on
        // every call and each off-view region on every fourth call.
        updatePhase = (byte)(1 + updatePhase);
        updatePhase = (byte)(updatePhase & 3);
        int start, end;
        if (updatePhase == 0) {
            start = this.nearLast + 1;
            end = this.spawnBoundary - 1;
        } else if (updatePhase == 1) {
            start = this.spawnBoundary;
            end = this.midStart - 1;
        } else if (updatePhase == 2) {
            start = this.farStart + 1;
            end = this.npcEnd - 1;
        } else {
            start = this.midEnd + 1;
            end = this.farStart;
        }
        long now = GameSystem.currentTime;
        // Pass 1 covers the off-view region and pass 0 the visible run; start and end are reset
        // after the first pass.
        for (int pass = 1; pass >= 0; pass--) {
            for (; start <= end; start++) {
                int idx = this.slots[start] & 1023;
                if ((this.slots[start] & 0x400) == 0) {
                    if (this.npcs[idx] != null) {
                        if (!this.npcs[idx].isActive) {
                            // Inactive NPCs are dropped when auto release allows it. On the
                            // visible pass only, they are also dropped when unnamed, with negative
                            // stateFlags and not still, after event 1639 is sent with their id.
                            // Either way the slot stays in place, marked free.
                            if (GameSystem.autoRelease && this.npcs[idx].canRelease()) {
                                releaseNpc(idx);
                                this.slots[start] = (int)0x80000000L | idx;
                                continue;
                            }
                            if (pass == 0 && this.npcs[idx].name == null && this.npcs[idx].stateFlags < 0 && !this.npcs[idx].isStill) {
                                GameSystem.connection.sendEvent(1639, this.npcs[idx].id);
                                releaseNpc(idx);
                                this.slots[start] = (int)0x80000000L | idx;
                                continue;
                            }
                        }
                        if (GameSystem.hero != null && this.npcs[idx].id == GameSystem.hero.id) {
                            // The hero's state is compared before update and recorded after it, so
                            // turnCount counts the calls on which it changed.
                            if (GameSystem.hero.lastState != GameSystem.hero.currentState()) {
                                GameSystem.turnCount++;
                            }
                            this.npcs[idx].update(this.frameTime, now);
                            GameSystem.hero.lastState = GameSystem.hero.currentState();
                        } else {
                            this.npcs[idx].update(this.frameTime, now);
                        }
                        this.npcs[idx].paint();
                        // Only active NPCs get a fresh key, so inactive ones keep their old
                        // position. Worked key: index 5 at x 100, y 40 gives (296<<11) | 5 |
                        // (3<<23) = 25772037; y must stay within -256..3839 to fit its 12 bits.
                        if (this.npcs[idx].isActive) {
                            int sortKey = (this.npcs[idx].y + 256 << 11) | idx | this.npcs[idx].x >> 5 << 23;
                            this.slots[start] = sortKey;
                        }
                    } else {
                        this.slots[start] = (int)0x80000000L | idx;
                    }
                } else {
                    if (idx < this.effects.length && this.effects[idx] != null) {
                        // The key is rewritten before advance; when advance returns false the
                        // effect is dropped and its slot gets the free effect key.
                        this.slots[start] = 0x400 | idx | (this.effects[idx].posY + 256 << 11) | this.effects[idx].posX >> 5 << 23;
                        if (this.effects[idx].advance(this.frameTime, this.viewY, this.viewX, (byte)8)) continue;
                        this.effects[idx] = null;
                    }
                    this.slots[start] = idx | 0x7ffffc00;
                }
            }
            start = this.midStart;
            end = this.midEnd;
        }
    }

    /**
     * Columns are x/32, widened by one on the left and two on the right. Successive partitions
     * split live slots into left, middle and right columns, gather free NPC keys (below
     * 0x80800000) back before nearLast, and push free effect keys (above 0x7ffff000) past npcEnd.
     * Middle entries then get the midpoint column so they compare on y alone, are split into
     * above, visible and below by viewTop and viewBottom, and the visible run is sorted.
     */
    public final void reindex(int viewLeft, int viewTop, int viewRight, int viewBottom) {
        int left = (viewLeft >> 5) - 1;
        int right = (viewRight >> 5) + 2;
        this.spawnBoundary = partitionByValue(this.slots, this.nearLast + 1, this.npcEnd - 1, left << 23);
        this.nearLast = partitionByValue(this.slots, this.nearLast + 1, this.spawnBoundary - 1, (int)0x80800000L) - 1;
        this.farStart = partitionByValue(this.slots, this.spawnBoundary, this.npcEnd - 1, right << 23) - 1;
        this.npcEnd = partitionByValue(this.slots, this.farStart + 1, this.npcEnd - 1, 2147479552);
        // For example, viewLeft 100 and viewRight 300 give columns 2 and 11 and midpoint column 6.
        int px = left + right >> 1 << 23;
        for (int i = this.spawnBoundary; i <= this.farStart; i++) {
            // 8388607 keeps the low 23 bits: index, effect bit and y field.
            this.slots[i] = this.slots[i] & 8388607 | px;
        }
        this.midStart = partitionByValue(this.slots, this.spawnBoundary, this.farStart, px | viewTop + 256 << 11);
        this.midEnd = partitionByValue(this.slots, this.midStart, this.farStart, px | viewBottom + 256 << 11) - 1;
        this.quickSort(this.slots, this.midStart, this.midEnd);
    }

    public final void setFrameTime(long gameTime) {
        // Keeps the low 28 bits so the value is a non-negative int; it wraps every 2^28 time
        // units.
        this.frameTime = (int)(268435455L & gameTime);
    }

    /**
     * With a free effect slot, the key at npcEnd is stripped to its index, the effect is stored,
     * the 0x400 bit is restored and npcEnd grows, so the entry joins the right region until update
     * gives it a real key. With none free, the effect entry nearest below midStart has its old
     * effect's currentIndex set to -1 and is replaced; if there is no such entry the new effect is
     * not stored.
     */
    public final void addEffect(SpecialEffect effect) {
        if (this.npcEnd >= this.slots.length) {
            for (int i = this.midStart; --i >= 0; ) {
                if ((this.slots[i] & 0x400) == 0) continue;
                this.effects[this.slots[i] & 1023].currentIndex = -1;
                this.effects[this.slots[i] & 1023] = effect;
                // 可见区起点左移一位
                this.midStart--;
                return;
            }
        } else {
            this.slots[this.npcEnd] &= 1023;
            this.effects[this.slots[this.npcEnd]] = effect;
            this.slots[this.npcEnd++] |= 1024;
        }
    }

    /**
     * After drawing, at most one NPC with flags&1 is promoted by setting renderFlags&1, preferring
     * the last one seen with renderFlags&4 clear. No NPC is promoted once maxObjects forced
     * ones were counted.
     */
    public final void paintNpcs(Graphics g) {
        int forcedCount = 0;
        // 焦点 NPC
        NPC focusNpc = null;
        // 普通 NPC
        NPC normalNpc = null;
        int idx;
        // Unpromoted visible NPCs with flags value 1 are only remembered as candidates. All other
        // visible NPCs get their shadow and effects drawn, and effects either advance and draw
        // layer 0 or are dropped.
        for (int i = this.midStart; i <= this.midEnd; i++) {
            idx = slots[i] & 1023;
            if ((slots[i] & 0x400) == 0) {
                if (npcs[idx] != null) {
                    if ((npcs[idx].flags & 1) != 0 && (npcs[idx].renderFlags & 1) == 0) {
                        if ((npcs[idx].renderFlags & 2) == 0) {
                            if ((npcs[idx].renderFlags & 4) == 0) {
                                normalNpc = npcs[idx];
                            } else {
                                focusNpc = npcs[idx];
                            }
                        }
                    } else {
                        if ((npcs[idx].renderFlags & 1) != 0) {
                            forcedCount++;
                        }
                        npcs[idx].drawShadow(g, viewX, viewY);
                        npcs[idx].drawEffectsAt(g, viewX, viewY, frameTime);
                    }
                }
            } else {
                if (idx < this.effects.length && this.effects[idx] != null) {
                    if (this.effects[idx].advance(this.frameTime, this.viewY, this.viewX, (byte)8)) {
                        this.effects[idx].drawLayer(g, (byte)0);
                    } else {
                        // The slot key is left as is; the next update marks it free.
                        this.effects[idx] = null;
                    }
                }
            }
        }
        if (forcedCount >= maxObjects || (normalNpc == null && focusNpc == null)) {
            return;
        }
        if (normalNpc != null) {
            focusNpc = normalNpc;
        }
        focusNpc.renderFlags |= 1;
        focusNpc.drawShadow(g, viewX, viewY);
        focusNpc.drawEffectsAt(g, viewX, viewY, frameTime);
    }

    /**
     * Draws name tags for all live NPCs, not only visible ones. It skips inactive NPCs, and
     * hostile NPCs with attackTimer 0 that are marked by renderFlags value 2 or lie outside the
     * visible run. p and q pass straight to drawNameTag.
     */
    public final void paintNames(Graphics g, int p, int q) {
        for (int i = nearLast + 1; i < npcEnd; i++) {
            if ((slots[i] & 0x400) != 0) {
                continue;
            }
            int idx = slots[i] & 1023;
            NPC npc = this.npcs[idx];
            if (npc == null || !npc.isActive || npc.isHostile && npc.attackTimer == 0 && ((npc.renderFlags & 2) != 0 || i < midStart || i > midEnd)) {
                continue;
            }
            npc.drawNameTag(g, p, q);
        }
    }

    public final void setView(short x, short y, short width, short height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        // Rewinds paintIndex so the next paintUntil starts at the first visible entry.
        this.paintIndex = this.midStart;
    }

    /**
     * NPCs whose sprite is loaded are kept but deactivated, moved to 0,0 and given
     * clearEffectsOf(3). Without clearAll, the hero is also kept, or every NPC when there is no
     * hero. The rest are cleared and removed. Effects are removed under clearAll, otherwise only
     * where isNotFollowing(hero) is true, and slot keys are left for update and reindex to
     * reclaim.
     */
    public final void clearNpcs(boolean clearAll) {
        for (int i = this.nearLast + 1; i < this.npcEnd; i++) {
            int idx = this.slots[i] & 1023;
            if ((this.slots[i] & 0x400) == 0) {
                if (this.npcs[idx] == null) continue;
                if (((GameSystem.hero == null || this.npcs[idx].id == GameSystem.hero.id) && !clearAll) || this.npcs[idx].isSpriteLoaded()) {
                    if (this.npcs[idx].isSpriteLoaded()) {
                        this.npcs[idx].clearEffectsOf((byte)3);
                        this.npcs[idx].isActive = false;
                        this.npcs[idx].x = 0;
                        this.npcs[idx].y = 0;
                    }
                    continue;
                }
                this.npcs[idx].clearEffectsOf((byte)3);
                this.npcs[idx] = null;
                continue;
            }
            if (idx >= this.effects.length || this.effects[idx] == null) continue;
            if (!clearAll && !this.effects[idx].isNotFollowing(GameSystem.hero)) continue;
            this.effects[idx] = null;
        }
    }

    /**
     * Normally takes the free slot at nearLast, strips it to its index and stores the NPC, leaving
     * the key bits for update to fill. When the pool is empty, it scans live slots from the right
     * end and reuses the first npcs entry that is null or dead, or releasable and either off the
     * visible run or farther than nearRange+30 (245 by default) from the hero; returns false when
     * none fits.
     */
    public final boolean addNpc(NPC npc) {
        boolean added = true;
        if (this.nearLast < 0) {
            short px = GameSystem.hero.x;
            short py = GameSystem.hero.y;
            int i = this.npcEnd;
            while (--i >= 0) {
                if ((this.slots[i] & 0x400) != 0) continue;
                int idx = this.slots[i] & 1023;
                if (this.npcs[idx] == null || this.npcs[idx].isDead
                    || (i < this.midStart || i > this.midEnd || this.npcs[idx].distanceTo(px, py) > nearRange + 30)
                    && this.npcs[idx].canRelease()) {
                    this.npcs[idx] = npc;
                    return added;
                }
            }
            return false;
        }
        this.slots[this.nearLast] &= 1023;
        this.npcs[this.slots[this.nearLast--]] = npc;
        return added;
    }

    public final boolean isInView(short screenX, short screenY) {
        // The view box is widened by 10 on the left, right and top and by 40 at the bottom; with
        // viewY 0 and viewHeight 200, y 235 passes and y 240 fails.
        return screenX + 10 > this.viewX && screenX - 10 < this.viewX + this.viewWidth 
                && screenY + 10 > this.viewY && screenY - 40 < this.viewY + this.viewHeight;
    }

    public final void processVisible(int refX, int refY) {
        int i;
        if (updatePhase == 0) {
            // Reallocated only when the number of live slots changes; keys are filled in slot
            // order before any partition.
            if (sortKeys == null || sortKeys.length != npcEnd - nearLast - 1) {
                sortKeys = new int[npcEnd - nearLast - 1];
            }
            i = 0;
            for (int j = nearLast + 1; j < npcEnd; j++) {
                if ((slots[j] & 0x400) != 0) {
                    sortKeys[i++] = 0x00FFFFFF;
                    continue;
                }
                int idx = slots[j] & 1023;
                if (npcs[idx] == null || !npcs[idx].isActive) {
                    sortKeys[i++] = 16775168 | idx;
                    continue;
                }
                // Worked key: a hostile NPC at offset (-40, 90) counts as 90 + 15 = 105 units,
                // giving (105<<11) | idx, which falls below sortBias 115.
                sortKeys[i] = maxAbsValue(npcs[idx].x - refX, npcs[idx].y - refY) << 11;
                if (npcs[idx].isHostile) {
                    sortKeys[i] += 30720;
                }
                sortKeys[i] |= idx;
                i++;
            }
            // Within sortBias, hostile NPCs carrying renderFlags value 4 lose value 1 and gain
            // value 2.
            splitIndex = partitionByValue(sortKeys, 0, sortKeys.length - 1, sortBias << 11);
            for (int j = splitIndex; --j >= 0; ) {
                if (sortKeys[j] < 16775168 && (npcs[sortKeys[j] & 1023] != null) 
                    && npcs[sortKeys[j] & 1023].isHostile && (npcs[sortKeys[j] & 1023].renderFlags & 4) > 0) {
                    npcs[sortKeys[j] & 1023].renderFlags &= 254;
                    npcs[sortKeys[j] & 1023].renderFlags |= 2;
                }
            }
            // Beyond nearRange, hostile NPCs with attackTimer 0 gain renderFlags value 4.
            splitIndex = partitionByValue(sortKeys, splitIndex, sortKeys.length - 1, nearRange << 11);
            for (int j = sortKeys.length; --j >= splitIndex; ) {
                if (sortKeys[j] >= 16775168) continue;
                if ((npcs[sortKeys[j] & 1023] != null) && this.npcs[sortKeys[j] & 1023].isHostile 
                    && npcs[sortKeys[j] & 1023].attackTimer == 0) {
                    npcs[sortKeys[j] & 1023].renderFlags |= 4;
                }
            }
            // The farRange split is taken on whichever side of the nearRange split contains it;
            // every NPC past it loses renderFlags value 1, and splitIndex ends as the last index
            // within farRange.
            if (nearRange > farRange) {
                splitIndex = partitionByValue(sortKeys, 0, splitIndex - 1, farRange << 11);
            } else {
                splitIndex = partitionByValue(sortKeys, splitIndex, sortKeys.length - 1, farRange << 11);
            }
            for (int j = sortKeys.length; --j >= splitIndex; ) {
                if (sortKeys[j] >= 16775168 || (npcs[sortKeys[j] & 1023] == null)) continue;
                npcs[sortKeys[j] & 1023].renderFlags &= 254;
            }
            splitIndex--;
            return;
        }
        if (sortKeys == null) return;
        if (updatePhase == 1) {
            // Of the entries up to splitIndex, those within drawRange are moved to the front and
            // sorted nearest first.
            drawLimit = partitionByValue(sortKeys, 0, splitIndex, drawRange << 11) - 1;
            if (drawLimit >= 0) {
                quickSort(sortKeys, 0, drawLimit);
            }
            findNearestTarget(300, GameSystem.hero.x, GameSystem.hero.y, true);
            return;
        }
        if (updatePhase == 2) {
            byte libCount = 5;
            byte actorCount = 10;
            i = 0;
            // Walks keys from index 0 and calls hasRefChanged on NPCs with non-negative
            // stateFlags, stopping after 11 such NPCs, after 6 that report a change, or past
            // splitIndex.
            while (actorCount >= 0 && libCount >= 0 && i <= splitIndex) {
                int idx = sortKeys[i] & 1023;
                if (npcs[idx] != null && npcs[idx].stateFlags >= 0) {
                    if (npcs[idx].hasRefChanged()) {
                        libCount--;
                    }
                    actorCount--;
                }
                i++;
            }
            return;
        }
        // Every NPC up to drawLimit gets refreshSkills. Promoted NPCs (renderFlags value 1) always
        // tick; others tick when stateFlags is non-negative, flags value 1 is clear and the budget
        // is at least 5. The budget starts at MainCanvas.fps and drops on each tick, so fps 15
        // allows at most 11 of those ticks.
        int tickBudget = MainCanvas.fps;
        for (i = 0; i <= drawLimit; i++) {
            int idx = sortKeys[i] & 1023;
            if (npcs[idx] == null) continue;
            npcs[idx].refreshSkills();
            if (npcs[idx].stateFlags >= 0 && tickBudget >= 5 && (npcs[idx].flags & 1) == 0 || (npcs[idx].renderFlags & 1) != 0) {
                npcs[idx].tick();
                tickBudget--;
            }
        }
        findNearestTarget(300, GameSystem.hero.x, GameSystem.hero.y, true);
    }

    public final NPC findNpc(int npcId) {
        // Linear search by id over live NPC entries: the visible, below and right regions first,
        // then the left and above regions; returns null when absent.
        for (int i = this.midStart; i < this.npcEnd; i++) {
            if ((this.slots[i] & 0x400) != 0) continue;
            int idx = this.slots[i] & 1023;
            if (this.npcs[idx] == null || this.npcs[idx].id != npcId) continue;
            return this.npcs[idx];
        }
        for (int i = this.nearLast + 1; i < this.midStart; i++) {
            if ((this.slots[i] & 0x400) != 0) continue;
            int idx = this.slots[i] & 1023;
            if (this.npcs[idx] == null || this.npcs[idx].id != npcId) continue;
            return this.npcs[idx];
        }
        return null;
    }

    public final NPC findNpcAt(int screenX, int screenY) {
        NPC dead = null, alive = null;
        // Hit test over the visible run from its last entry back, for NPCs with flags value 8 that
        // are not still and, if hostile, not marked by renderFlags value 2. A point hits strictly
        // inside a 32 by 16 box around the NPC or inside its sprite bounds, with half width capped
        // at 32. The first isHidden hit returns at once; otherwise the last hit seen is returned,
        // which has the lowest slot index, or null.
        for (int i = this.midEnd; i >= this.midStart; i--) {
            if ((this.slots[i] & 0x400) != 0) continue;
            int idx = this.slots[i] & 1023;
            alive = this.npcs[idx];
            if (alive == null || (alive.flags & 8) == 0 || alive.isStill) continue;
            if (alive.isHostile && (alive.renderFlags & 2) != 0) continue;
            int w = alive.getBoundsSize(false, false) >> 1;
            if (w > 32) w = 32;
            if (screenY >= alive.y + 8 || screenY <= alive.y - 8
                || screenX >= alive.x + 16 || screenX <= alive.x - 16) {
                if (screenX <= alive.x - w || screenX >= alive.x + w
                    || screenY <= alive.y - alive.getBoundsTop(false)
                    || screenY >= alive.y + alive.getBoundsSize(true, false) - alive.getBoundsTop(false)) {
                    continue;
                }
                if (alive.isHidden) return alive;
                dead = alive;
                continue;
            }
            if (alive.isHidden) return alive;
            dead = alive;
        }
        alive = dead;
        return alive;
    }

    public final void paintSprites(Graphics g) {
        // NPC effects are drawn only for NPCs with flags value 1 clear or promoted; numbers and
        // overlay are drawn unless renderFlags value 2 is set; effects draw layer 5.
        for (int i = this.midStart; i <= this.midEnd; i++) {
            int idx = this.slots[i] & 1023;
            if ((this.slots[i] & 0x400) == 0) {
                if (this.npcs[idx] != null && this.npcs[idx].isActive) {
                    if ((this.npcs[idx].flags & 1) == 0 || (this.npcs[idx].renderFlags & 1) != 0) {
                        this.npcs[idx].drawEffects(g);
                    }
                    if ((this.npcs[idx].renderFlags & 2) == 0) {
                        this.npcs[idx].drawNumbers(g, viewX, viewY);
                        this.npcs[idx].drawOverlay(g, viewX, viewY);
                    }
                }
            } else if (idx < this.effects.length && this.effects[idx] != null) {
                this.effects[idx].drawLayer(g, (byte)5);
            }
        }
    }

    public final NPC[] getSortedHostiles() {
        // Counts hostile NPCs other than the hero, then insertion-sorts them by camp descending.
        // Equal camps keep npcs index order, so camps 2, 5, 2 come out 5, 2, 2. GameSystem.hero
        // must be set whenever a hostile NPC exists.
        int count = npcs.length;
        int total = 0;
        while (--count >= 0) {
            if (npcs[count] == null || !npcs[count].isHostile || npcs[count].id == GameSystem.hero.id) continue;
            total++;
        }
        NPC[] sorted = new NPC[total];
        int out = 0;
        for (int i = 0; total > 0 && i < npcs.length; i++) {
            if (npcs[i] == null || !npcs[i].isHostile || npcs[i].id == GameSystem.hero.id) continue;
            if (out != 0) {
                int j;
                for (j = out; --j >= 0 && npcs[i].camp > sorted[j].camp; ) {
                    sorted[j + 1] = sorted[j];
                }
                sorted[j + 1] = npcs[i];
                out++;
                continue;
            }
            sorted[out++] = npcs[i];
        }
        return sorted;
    }
}
