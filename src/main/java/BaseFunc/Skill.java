/*
 * Models one player skill decoded from a server byte stream, and tracks its cooldown and cast
 * progress. load fills fields from the sections a mask selects, and its usage section also stores
 * a shared cooldown in the static cooldowns table, keyed by cooldownKey. checkUse turns the loaded
 * target flags, costs and range into a status code; use then sends the request through
 * GameSystem.connection. startCooldown, applyGroupCooldown and startGroupCooldown set cooldown and
 * maxCooldown on this skill and on hero skills with the same key. update counts cooldowns down and
 * finishes casts, and drawIcon shows the remaining fraction as an overlay.
 */
package BaseFunc;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Skill {
    /**
     * When true, load shortens a positive range by 15 and lengthens a cast time by 2.
     */
    public static boolean applyOffsets = true;
    // Cooldown in seconds shared by all skills with the same cooldown key.
    static Hashtable cooldowns = new Hashtable();
    short effectValue;
    short extraValue;
    short castEffect;
    byte[] extraData;
    boolean active;
    /**
     * Remaining cooldown, in the units update subtracts; drawCooldown divides it by maxCooldown,
     * so the two are set together.
     */
    int cooldown;
    String name;
    boolean hasCastTime;
    byte skillType;
    byte subKind;
    int dataB;
    /**
     * Set whenever a cooldown is started or synced, and cleared by update once the cooldown
     * reaches zero.
     */
    boolean dirty;
    byte[] subData;
    int castTime;
    byte[] auxF;
    int cooldownTime;
    short castEffectParam;
    /**
     * Full span of the current cooldown, reset to zero together with cooldown in update.
     */
    int maxCooldown;
    int uiState;
    int dataC;
    byte auxG;
    boolean dataE;
    short statusCode;
    byte[] auxD;
    byte actionType;
    short overallGroup;
    int id;
    int panelWidth;
    boolean enabled;
    boolean requiresTarget;
    byte[] auxC;
    /**
     * Set by startGroupCooldown and cleared together with dirty when the cooldown ends.
     */
    boolean pending;
    byte[] bonusData;
    boolean hasExtra;
    byte[] auxE;
    byte castType;
    short range;
    byte panelIndex;
    boolean auxFlag;
    byte extraMode;
    /**
     * Becomes true once both name and description have been loaded, in either order, within one
     * load call or across separate calls.
     */
    boolean started;
    short reserveValue;
    /**
     * Cast progress that update accumulates and resets to zero when the cast completes.
     */
    int castElapsed;
    byte extraKind;
    int textHeight;
    short effectParam;
    /**
     * Key into cooldowns; skills with equal keys share cooldowns in startCooldown and
     * applyGroupCooldown.
     */
    short cooldownKey;
    byte[] effectData;
    /**
     * Bit flags read by checkUse; bits 1, 2, 4, 8, 16 and 32 decide which targets are valid.
     */
    byte dataA;
    byte extraArg;
    String description;
    boolean auxA = true;
    boolean auxB = true;
    boolean visible = true;

    /**
     * Raises maxCooldown to max only when the current cooldown is below it, but always recomputes
     * cooldown from maxCooldown and adds 200. Example: cooldown 1000, max 3000, elapsed 0 gives
     * maxCooldown 3000 and cooldown 3200; with cooldown 4000 the old maxCooldown is kept and
     * cooldown becomes that value minus elapsed plus 200.
     */
    private void syncCooldown(int max, int elapsed) {
        if (this.cooldown < max) {
            this.maxCooldown = max;
        }
        this.cooldown = this.maxCooldown - elapsed;
        this.cooldown += 200;
    }

    // Returns a status code for using this skill from npcRef on npc, e.g. 6 while cooling down, 50 when disabled.
    public final int checkUse(NPC npcRef, NPC npc) {
        int i2;
        if (!this.enabled) {
            i2 = 50;
        } else {
            Basic.checkCondition(this.auxC, 0);
            ((Integer) cooldowns.get(new Integer(this.cooldownKey))).intValue();
            // Any remaining cooldown gives 6 before any target is examined.
            if (this.cooldown != 0) {
                i2 = 6;
            } else {
                // Without requiresTarget and without bit 4 of dataA, no target is examined and the
                // result starts at 1, which still goes through the cost check below.
                if (!this.requiresTarget && (this.dataA & 4) == 0) {
                    i2 = 1;
                } else {
                    // A missing target is treated as the hero itself.
                    if (npc == null) {
                        npc = GameSystem.hero;
                    }
                    // A target without stateFlags bit 4 (hostile) starts at 5 before the later adjustments.
                    if ((npc.stateFlags & 4) != 0) {
                        // Bit 1 accepts a target other than the hero whose relation is not 3. Bit
                        // 8 then accepts a hostile target other than the hero. Each of these gives
                        // 0 when it accepts and 5 when it does not.
                        if ((this.dataA & 1) != 0 && npc.id != GameSystem.hero.id) {
                            if (npc.relation != 3) {
                                i2 = 0;
                            } else {
                                i2 = 5;
                            }
                        } else {
                            i2 = 5;
                        }
                        if (i2 != 0 && (this.dataA & 8) != 0 && npc.id != GameSystem.hero.id) {
                            if (npc.isHostile()) {
                                i2 = 0;
                            } else {
                                i2 = 5;
                            }
                        }
                        if (i2 != 0) {
                            // Only the first set bit among 2, 16 and 32 is checked. A true
                            // Hero.isTargetable overrides the relation and self test.
                            if ((this.dataA & 2) != 0) {
                                i2 = npc.relation == 1 ? 5 : npcRef == npc ? 5 : 0;
                                if (Hero.isTargetable(npc)) {
                                    i2 = 0;
                                }
                            } else if ((this.dataA & 16) != 0) {
                                if (npc.relation == 3 && npc.isHidden) {
                                    i2 = 0;
                                }
                            } else if ((this.dataA & 32) != 0) {
                                i2 = npc.relation == 1 ? 5 : npcRef == npc ? 5 : 0;
                                if (Hero.isTargetable(npc) && npc.attackable) {
                                    i2 = 0;
                                }
                            }
                        }
                    } else {
                        i2 = 5;
                    }
                    // After the target tests, 5 means no valid target. Bit 4 turns it into 1, a
                    // skill id equal to the hero's statusCode turns it into 4, and a dataA of zero
                    // turns it into 0. Because the checks run in this order, bit 4 wins.
                    if ((this.dataA & 4) != 0 && i2 == 5) {
                        i2 = 1;
                    }
                    if (i2 == 5 && this.id == GameSystem.hero.statusCode) {
                        i2 = 4;
                    }
                    if (i2 == 5 && this.dataA == 0) {
                        i2 = 0;
                    }
                }
                // Results 0 and 1 become 7 when hero stateFlags bit 1 is set and auxA is false.
                // Otherwise, any result below 5 becomes 3 when npcRef's chiValue is under dataC or
                // its sideValue is under dataB.
                if (i2 <= 1 && (GameSystem.hero.stateFlags & 1) != 0 && !this.auxA) {
                    i2 = 7;
                } else if (i2 < 5) {
                    if (npcRef.chiValue < this.dataC || npcRef.sideValue < this.dataB) {
                        i2 = 3;
                    }
                    // Only results 0 and 4 are range checked, with five units of slack. Since load
                    // already cut range by 15, a stored range of 100 rejects targets whose
                    // Basic.lengthEstimate distance is over 90, giving 2.
                    if ((i2 == 0 || i2 == 4) && this.range != 0 && npc != null
                            && Basic.lengthEstimate(npcRef.x - npc.x, npcRef.y - npc.y) > this.range + 5) {
                        i2 = 2;
                    }
                }
            }
        }
        // 0, 1 and 4 pass every check; 2 comes from the range test, 3 from the cost test, 5 from
        // the target tests, 6 from the cooldown, 7 from the hero-state test and 50 from a disabled
        // skill.
        return i2;
    }

    // Reads the parts selected by mask from bArr at offset and returns the number of bytes read.
    public final int read(byte[] bArr, int offset, byte mask) {
        return load(bArr, offset, mask);
    }

    /**
     * Same as read; both delegate to load.
     */
    public final int readFrom(byte[] bArr, int offset, byte mask) {
        return load(bArr, offset, mask);
    }

    /**
     * Sections are laid out in mask-bit order 16, 1, 2, 4, and each is read only when its bit is
     * set, so the mask must match what the stream holds. The result is the number of bytes
     * consumed, which lets the caller step to the next record; for example, mask 3 reads only name
     * and description.
     */
    public final int load(byte[] bArr, int offset, byte mask) {
        int pos = offset;
        if ((mask & 16) != 0) {
            this.id = Basic.readUnsignedInt(bArr, pos, 4);
            pos += 4;
        }
        if ((mask & 1) != 0) {
            // Strings are a one-byte unsigned length followed by that many UTF-8 bytes.
            int nameLength = bArr[pos++] & 255;
            this.name = Basic.decodeUtf8(bArr, pos, nameLength);
            pos += nameLength;
            this.statusCode = (short) Basic.readUnsignedInt(bArr, pos, 2);
            // Caches the size of slot frame 33 of uiPanel, the frame drawIcon draws under the
            // icon.
            this.panelWidth = GameSystem.uiPanel.frames[33].getWidth();
            this.textHeight = GameSystem.uiPanel.frames[33].getHeight();
            pos += 2;
            this.enabled = bArr[pos++] == 1;
            this.panelIndex = bArr[pos++];
            this.skillType = bArr[pos++];
            this.overallGroup = (short) Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.castType = bArr[pos++];
            this.visible = bArr[pos++] != 0;
            if (!this.started && this.description != null) {
                this.started = true;
            }
        }
        if ((mask & 2) != 0) {
            int descriptionLength = bArr[pos++] & 255;
            this.description = Basic.decodeUtf8(bArr, pos, descriptionLength);
            pos += descriptionLength;
            if (!this.started && this.name != null) {
                this.started = true;
            }
        }
        if ((mask & 4) != 0) {
            // The condition bytes use a two-byte length, unlike the one-byte counts later in this
            // section.
            int conditionLength = Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.auxC = new byte[conditionLength];
            System.arraycopy(bArr, pos, this.auxC, 0, conditionLength);
            pos += conditionLength;
            this.dataC = Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.dataB = Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.uiState = Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.subKind = bArr[pos++];
            // Only sub-kind 3 carries the extra auxG byte.
            if (this.subKind == 3) {
                this.auxG = bArr[pos++];
            }
            this.auxA = bArr[pos++] != 0;
            this.auxB = bArr[pos++] != 0;
            this.dataE = bArr[pos++] != 0;
            this.auxFlag = bArr[pos++] != 0;
            this.dataA = bArr[pos++];
            this.requiresTarget = bArr[pos++] != 0;
            this.range = (short) Basic.readUnsignedInt(bArr, pos, 2);
            // With applyOffsets, a stored 100 becomes 85; a range of zero means checkUse applies
            // no distance limit.
            if (this.range > 0 && applyOffsets) {
                this.range -= 15;
            }
            pos += 2;
            this.cooldownTime = Basic.readUnsignedInt(bArr, pos, 4);
            pos += 4;
            this.cooldownKey = (short) Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            int groupCooldown = Basic.readUnsignedInt(bArr, pos, 4);
            pos += 4;
            // Each load of this section overwrites the shared value for the key, so the last skill
            // loaded with a key decides what startGroupCooldown and applyGroupCooldown use.
            cooldowns.put(new Integer(this.cooldownKey), new Integer(groupCooldown));
            this.actionType = bArr[pos++];
            this.hasExtra = bArr[pos++] != 0;
            if (this.hasExtra) {
                this.extraValue = (short) Basic.readUnsignedInt(bArr, pos, 2);
                pos += 2;
            }
            this.effectValue = (short) Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            this.effectParam = (short) Basic.readUnsignedInt(bArr, pos, 2);
            pos += 2;
            // Each optional array below is preceded by its byte count; this count is read
            // unsigned, the later ones as signed bytes. A count of zero reads nothing and leaves
            // any array from an earlier load in place.
            int auxDLength = bArr[pos++] & 255;
            if (auxDLength > 0) {
                this.auxD = new byte[auxDLength];
                System.arraycopy(bArr, pos, this.auxD, 0, auxDLength);
                pos += auxDLength;
            }
            byte subDataLength = bArr[pos++];
            if (subDataLength > 0) {
                this.subData = new byte[subDataLength];
                System.arraycopy(bArr, pos, this.subData, 0, subDataLength);
                pos += subDataLength;
            }
            this.hasCastTime = bArr[pos++] != 0;
            if (this.hasCastTime) {
                // Cast time is one unsigned byte, and update waits castTime * 100 units. A stored
                // 10 becomes 12 with applyOffsets, so the cast ends after 1200.
                this.castTime = bArr[pos++] & 255;
                if (applyOffsets) {
                    this.castTime += 2;
                }
                this.castEffect = (short) Basic.readUnsignedInt(bArr, pos, 2);
                pos += 2;
                this.castEffectParam = (short) Basic.readUnsignedInt(bArr, pos, 2);
                pos += 2;
                byte auxELength = bArr[pos++];
                if (auxELength > 0) {
                    this.auxE = new byte[auxELength];
                    System.arraycopy(bArr, pos, this.auxE, 0, auxELength);
                    pos += auxELength;
                }
                byte auxFLength = bArr[pos++];
                if (auxFLength > 0) {
                    this.auxF = new byte[auxFLength];
                    System.arraycopy(bArr, pos, this.auxF, 0, auxFLength);
                    pos += auxFLength;
                }
            }
            byte effectDataLength = bArr[pos++];
            if (effectDataLength > 0) {
                this.effectData = new byte[effectDataLength];
                System.arraycopy(bArr, pos, this.effectData, 0, effectDataLength);
                pos += effectDataLength;
            }
            byte bonusDataLength = bArr[pos++];
            if (bonusDataLength > 0) {
                this.bonusData = new byte[bonusDataLength];
                System.arraycopy(bArr, pos, this.bonusData, 0, bonusDataLength);
                pos += bonusDataLength;
            }
            byte extraDataLength = bArr[pos++];
            if (extraDataLength > 0) {
                this.extraData = new byte[extraDataLength];
                System.arraycopy(bArr, pos, this.extraData, 0, extraDataLength);
                pos += extraDataLength;
            }
            // The first byte only flags presence; when it is nonzero, the real mode and the kind
            // follow, plus extraArg unless the mode is 1.
            this.extraMode = bArr[pos++];
            if (this.extraMode != 0) {
                this.extraMode = bArr[pos++];
                this.extraKind = bArr[pos++];
                if (this.extraMode != 1) {
                    this.extraArg = bArr[pos++];
                }
            }
        }
        return pos - offset;
    }

    /**
     * Scales cooldownTime by 100 (a cooldownTime of 30 gives 3000) and only lengthens a running
     * cooldown; a longer one keeps both its cooldown and its maxCooldown.
     */
    public final void startCooldown(int elapsed) {
        int total = this.cooldownTime * 100;
        if (this.cooldown < total) {
            this.maxCooldown = this.cooldownTime * 100;
            this.cooldown = this.maxCooldown - elapsed;
        }
        if (this.cooldown < 0) {
            this.cooldown = 0;
        }
        this.dirty = true;
        // Every other hero skill, compared by id, that shares both cooldownKey and overallGroup is
        // synced to this skill's maxCooldown, and gets the extra 200 that syncCooldown adds.
        SkyVector[] vectorArr = {GameSystem.hero.activeSkills, GameSystem.hero.secondarySkills, GameSystem.hero.passiveSkills, GameSystem.hero.buffSkills};
        int length = vectorArr.length;
        while (true) {
            length--;
            if (length < 0) {
                return;
            }
            int index = vectorArr[length].size;
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                Skill skill = (Skill) vectorArr[length].items[index];
                if (skill != null && skill.id != this.id && skill.cooldownKey == this.cooldownKey && skill.overallGroup == this.overallGroup) {
                    skill.syncCooldown(this.maxCooldown, elapsed);
                    skill.dirty = true;
                }
            }
        }
    }

    /**
     * Skill id 1 is sent as request type 3 with no payload; any other id is sent as type 1 with
     * the id packed into four bytes.
     */
    public final void use(NPC npc) {
        int type = 1;
        byte[] bArr = null;
        if (this.id == 1) {
            type = 3;
        } else {
            bArr = Basic.longToBytes((long) this.id, 4);
        }
        GameSystem.connection.sendSkill(type, npc.id, bArr);
    }

    /**
     * Fills white from the top to a height proportional to the remaining cooldown: 1500 of 3000 on
     * a 30-pixel slot covers 15 pixels. Requiring both values to be nonzero avoids a division by
     * zero.
     */
    public final void drawCooldown(Graphics graphics, int x, int y, int width, int height) {
        if (this.cooldown != 0 && this.maxCooldown != 0) {
            int max = this.maxCooldown;
            graphics.setColor(16777215);
            graphics.fillRect(x, y, width, (this.cooldown * height) / max);
        }
    }

    public final void drawSkillIcon(Graphics graphics, int x, int y, boolean showCooldown, boolean showSlot) {
        drawIcon(graphics, x, y, showCooldown, showSlot);
    }

    public final void drawIcon(Graphics graphics, int x, int y, boolean showCooldown) {
        drawIcon(graphics, x, y, showCooldown, true);
    }

    public final void drawIcon(Graphics graphics, int x, int y, boolean showCooldown, boolean showSlot) {
        // The bits from 12 up in statusCode choose the icon sheet, and the low seven bits choose
        // the frame; sets 3, 5 and 6 all use iconSetD.
        int iconSet = (this.statusCode >> 12) & 255;
        int iconIndex = this.statusCode & 127;
        MIP frameSet;
        switch (iconSet) {
            case 0:
                frameSet = GameSystem.iconSetA;
                break;
            case 1:
                frameSet = GameSystem.iconSetB;
                break;
            case 2:
                frameSet = GameSystem.iconSetC;
                break;
            case 3:
                frameSet = GameSystem.iconSetD;
                break;
            case 4:
                frameSet = GameSystem.iconSetE;
                break;
            case 5:
                frameSet = GameSystem.iconSetD;
                break;
            case 6:
                frameSet = GameSystem.iconSetD;
                break;
            default:
                frameSet = null;
                break;
        }
        if (showSlot) {
            GameSystem.uiPanel.drawFrameUnclipped(graphics, 33, x, y, 0);
        }
        // The icon sits 4 pixels inside the slot frame, and the cooldown overlay covers the slot
        // size minus 2.
        frameSet.drawFrameUnclipped(graphics, iconIndex, x + 3 + 1, y + 3 + 1, 0);
        int width = GameSystem.uiPanel.frames[33].getWidth();
        int height = GameSystem.uiPanel.frames[33].getHeight();
        if (showCooldown) {
            drawCooldown(graphics, x, y, width - 2, height - 2);
        }
    }

    /**
     * Unless silent, raises the key's shared value to at least this skill's cooldownTime. Other
     * skills with the key are synced when they share overallGroup and the call is not silent;
     * otherwise they get the unraised table value through startGroupCooldown. Example: table 5,
     * cooldownTime 8, not silent; a same-group skill gets max 800 and cooldown 1000, another group
     * 500, this skill 800.
     */
    public final void applyGroupCooldown(boolean silent) {
        int groupCooldown = (Integer) cooldowns.get(new Integer(this.cooldownKey));
        if (!silent) {
            groupCooldown = groupCooldown <= this.cooldownTime ? this.cooldownTime : groupCooldown;
            this.dirty = true;
        }
        SkyVector[] vectorArr = {GameSystem.hero.buffSkills, GameSystem.hero.passiveSkills, GameSystem.hero.activeSkills, GameSystem.hero.secondarySkills};
        int length = vectorArr.length;
        while (true) {
            length--;
            if (length < 0) {
                if (this.cooldown < groupCooldown * 100) {
                    this.maxCooldown = groupCooldown * 100;
                    this.cooldown = this.maxCooldown;
                }
                return;
            }
            int index = vectorArr[length].size;
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                Skill skill = (Skill) vectorArr[length].items[index];
                if (skill.cooldownKey == this.cooldownKey && skill.id != this.id) {
                    if (this.overallGroup == skill.overallGroup && !silent) {
                        skill.syncCooldown(groupCooldown * 100, 0);
                        skill.dirty = true;
                        continue;
                    }
                    skill.startGroupCooldown(0);
                }
            }
        }
    }

    public final void update(int elapsed) {
        if (this.cooldown != 0) {
            this.cooldown -= elapsed;
            // Reaching zero also resets maxCooldown, so drawCooldown stops drawing the overlay.
            if (this.cooldown < 0) {
                this.cooldown = 0;
                this.maxCooldown = 0;
            }
            if (this.cooldown == 0) {
                this.dirty = false;
                this.pending = false;
            }
        }
        // Progress counts only while the hero is casting this skill. At castTime * 100 the cast
        // ends: its cooldown starts, the request goes to lastTarget, castElapsed restarts from
        // zero and currentSkill is cleared.
        if (GameSystem.hero.castingSkill && GameSystem.hero.currentSkill.id == this.id) {
            this.castElapsed += elapsed;
            if (this.castElapsed >= this.castTime * 100) {
                GameSystem.hero.castingSkill = false;
                GameSystem.hero.keyPressed = false;
                if (GameSystem.hero.currentSkill != null) {
                    GameSystem.hero.lastSkillTime = GameSystem.currentTime;
                    GameSystem.hero.moveCounter = GameSystem.hero.maxCommCount;
                    GameSystem.hero.currentSkill.startCooldown(0);
                    GameSystem.hero.sendSkillPacket(GameSystem.hero.currentSkill, GameSystem.hero.lastTarget, false);
                    GameSystem.hero.currentSkill.castElapsed = 0;
                    GameSystem.hero.currentSkill = null;
                }
            }
        }
    }

    /**
     * Uses the shared table value, not cooldownTime, minus time already elapsed. It only lengthens
     * a cooldown and marks it pending; for example, table 4 and elapsed 100 give maxCooldown 400
     * and cooldown 300.
     */
    public final void startGroupCooldown(int elapsed) {
        int total = ((Integer) cooldowns.get(new Integer(this.cooldownKey))).intValue() * 100;
        int remaining = total - elapsed;
        if (total >= 0 && this.cooldown < total) {
            this.maxCooldown = total;
            this.cooldown = remaining;
            this.pending = true;
        }
    }
}
