package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class NPC {
   public static int updateInterval = 4;
   public int id;
   public String name;
   public short x;
   public short y;
   public short targetX;
   public short targetY;
   public int direction;
   public int facingRight;
   public byte kind;
   public byte flags;
   public byte relation;
   public int renderFlags;
   public int stateFlags;
   public boolean isActive;
   public boolean isStill;
   public boolean isHidden;
   public boolean isDead;
   public boolean isHostile;
   public boolean attackable;
   public byte actionType;
   public byte actionValue;
   public int attackTimer;
   public int targetId;
   public int level;
   public byte job;
   public int camp;
   public int sideValue;
   public int chiValue;
   public int hp;
   public int maxHp;
   public int mp;
   public int maxMp;
   public int hpStore;
   public int mpStore;
   public int accuracy;
   public int evasion;
   public int critRate;
   public int resistance;
   public short moveMode;
   public int speed;
   public int[] attributes;
   public int[] elementValues;
   public String[] titles;
   public int[] titleColors;
   public byte[][] parts;
   public short[] effects;
   public int[] effectTimes;
   public SkyVector numbers;
   public int frame;
   public int lastRef;
   public int refCount;
   long lastUpdate;

   public NPC(String name, int id, short x, short y, byte direction, byte kind, byte flags, byte relation) {
      this.name = name;
      this.id = id;
      this.x = x;
      this.y = y;
      this.targetX = x;
      this.targetY = y;
      this.direction = direction;
      this.kind = kind;
      this.flags = flags;
      this.relation = relation;
      this.isActive = true;
      this.initArrays();
   }

   final void initArrays() {
      this.attributes = new int[9];
      this.elementValues = new int[4];
      this.parts = new byte[8][];
      this.numbers = new SkyVector();
   }

   public static MAP currentMap() {
      return GameSystem.currentMap;
   }

   public static String getAttrName(int key) {
      if (key >= 0 && key < Const.statNames.length) {
         return Const.statNames[key];
      }

      key -= Const.statNames.length;
      return key >= 0 && key < Const.elementNames.length ? Const.elementNames[key] : "";
   }

   public int getAttrValue(int key) {
      if (key >= 0 && key <= 8) {
         return this.attributes[key];
      }

      switch(key) {
      case 10:
         return this.hpStore;
      case 11:
         return this.mpStore;
      case 12:
      case 13:
      case 14:
      case 15:
         return this.elementValues[key - 12];
      case 16:
         return this.accuracy;
      case 17:
         return this.evasion;
      case 18:
         return this.critRate;
      case 19:
         return this.moveMode;
      case 23:
         return this.camp;
      case 41:
         return this.hp;
      case 42:
         return this.maxHp;
      case 43:
         return this.mp;
      case 44:
         return this.maxMp;
      case 45:
         return this.level;
      case 95:
         return this.resistance;
      default:
         return 0;
      }
   }

   // The keys of getAttrValue; a CharacterRecord keeps keys 0..40 itself and passes the rest here.
   public void setAttribute(int key, long value, boolean relative) {
      if (relative) {
         value += (long)this.getAttrValue(key);
      }

      if (key >= 0 && key <= 8) {
         this.attributes[key] = (int)value;
      } else if (key >= 12 && key <= 15) {
         this.elementValues[key - 12] = (int)value;
      }

      switch(key) {
      case 10:
         this.hpStore = (int)value;
         break;
      case 11:
         this.mpStore = (int)value;
         break;
      case 16:
         this.accuracy = (int)value;
         break;
      case 17:
         this.evasion = (int)value;
         break;
      case 18:
         this.critRate = (int)value;
         break;
      case 19:
         this.moveMode = (short)((int)value);
         break;
      case 23:
         this.camp = (int)value;
         break;
      case 41:
         if (value < this.hp && this.maxHp > 0) {
            // a hit: the damage rises over the head in the image digits, style 26 for the hero's own
            this.addNumber(this.hp - value, (byte)(this == GameSystem.hero ? 26 : 0), this.x, this.y - this.getHeight(false), 0, (byte)1);
         }
         this.hp = (int)value;
         this.isDead = this.hp <= 0 && this.maxHp > 0;
         break;
      case 42:
         this.maxHp = (int)value;
         break;
      case 43:
         this.mp = (int)value;
         break;
      case 44:
         this.maxMp = (int)value;
         break;
      case 45:
         this.level = (int)value;
         break;
      case 95:
         this.resistance = (int)value;
      }
   }

   // Layout: a count byte, then (key byte, 4-byte value) per entry.
   public int readAttributeList(byte[] data, int offset) {
      int pos = offset + 1;

      for(int count = data[offset] & 255; count > 0; --count) {
         int key = data[pos++] & 255;
         this.setAttribute(key, (long)Basic.readUnsignedInt(data, pos, 4), false);
         pos += 4;
      }

      return pos - offset;
   }

   void loadModel(int resId) {
      ResourceManager.setPriority(resId, (byte)0, (byte)1, false);
   }

   /**
    * Reads one update for this object. updateType bits: 1 name, kind, flags, level; 2 position;
    * 4 attributes (see readAttributeList); 8 state flags; 16 appearance parts. Returns the bytes
    * read.
    */
   public int applyUpdate(byte[] data, int offset, byte updateType) {
      int pos = offset;
      // what the server tells of it is up to date (see paint)
      this.renderFlags &= ~6;
      if ((updateType & 1) != 0) {
         int length = data[pos++] & 255;
         this.name = Basic.decodeUtf8(data, pos, length);
         pos += length;
         this.kind = data[pos++];
         this.flags = data[pos++];
         this.level = data[pos++] & 255;
         this.camp = data[pos++];
      }

      if ((updateType & 2) != 0) {
         short px = (short)Basic.readUnsignedInt(data, pos, 2);
         short py = (short)Basic.readUnsignedInt(data, pos + 2, 2);
         pos += 4;
         this.direction = data[pos++];
         if (this.x < 0 || !this.isActive) {
            // one kept inactive (ObjectList.clearNpcs) comes back where it is sent
            this.x = px;
            this.y = py;
            this.isActive = true;
         }

         this.targetX = px;
         this.targetY = py;
      }

      if ((updateType & 4) != 0) {
         pos += this.readAttributeList(data, pos);
      }

      if ((updateType & 8) != 0) {
         this.stateFlags = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         this.isStill = (this.stateFlags & 1) != 0;
         this.isHidden = (this.stateFlags & 2) != 0;
         this.isHostile = (this.stateFlags & 4) != 0;
         this.attackable = (this.stateFlags & 8) != 0;
      }

      if ((updateType & 16) != 0) {
         pos += this.readAppearance(data, pos);
      }

      return pos - offset;
   }

   // Layout: a count byte, then (part byte, flag byte, part data) per entry.
   public int readAppearance(byte[] data, int offset) {
      int pos = offset + 1;

      for(int count = data[offset] & 255; count > 0; --count) {
         byte part = data[pos++];
         if (data[pos++] == 0) {
            this.setPart(part, null, 0);
         } else {
            this.setPart(part, data, pos);
            pos += 1 + (data[pos] & 255);
         }
      }

      return pos - offset;
   }

   // Part data: a length byte and that many bytes, a resource id (see partId); part 100 is the mount.
   public void setPart(byte part, byte[] data, int offset) {
      int index = part == 100 ? this.parts.length - 1 : part;
      if (index < 0 || index >= this.parts.length) {
         return;
      }

      if (data == null) {
         this.parts[index] = null;
      } else {
         this.parts[index] = new byte[data[offset] & 255];
         System.arraycopy(data, offset + 1, this.parts[index], 0, this.parts[index].length);
      }

      ++this.refCount;
   }

   // Layout: name (1-byte length), level, job, camp, then the attributes (readAttributeList).
   public int readDetail(byte[] data, int offset) {
      int length = data[offset] & 255;
      int pos = offset + 1;
      this.name = Basic.decodeUtf8(data, pos, length);
      pos += length;
      this.level = data[pos++] & 255;
      this.job = data[pos++];
      this.camp = data[pos++];
      pos += this.readAttributeList(data, pos);
      return pos - offset;
   }

   // Layout: name (1-byte length), kind, flags, then the position and direction when full.
   public void readInfo(byte[] data, int offset, boolean full) {
      int length = data[offset] & 255;
      int pos = offset + 1;
      this.name = Basic.decodeUtf8(data, pos, length);
      pos += length;
      this.kind = data[pos++];
      this.flags = data[pos++];
      if (full) {
         this.x = this.targetX = (short)Basic.readUnsignedInt(data, pos, 2);
         this.y = this.targetY = (short)Basic.readUnsignedInt(data, pos + 2, 2);
         this.direction = data[pos + 4];
      }
   }

   public boolean isHostile() {
      return this.isHostile;
   }

   public boolean isBoss() {
      return this.kind == 2;
   }

   public boolean canRelease() {
      return !this.isActive || this.isDead && this.numbers.size == 0;
   }

   public boolean isSpriteLoaded() {
      return this.parts[0] != null;
   }

   public boolean hasRefChanged() {
      boolean changed = this.lastRef != this.refCount;
      this.lastRef = this.refCount;
      return changed;
   }

   public int distanceTo(short px, short py) {
      return Basic.lengthEstimate(px - this.x, py - this.y);
   }

   /** The ASD of resource id, once ResourceManager holds it (the map's key table lists the characters' sprites); else null. */
   static ASD sprite(int resId) {
      int index = resId == 0 ? -1 : ResourceManager.lookupLevel(resId, (byte)0);
      return index < 0 ? null : GameSystem.resourceManager.asds[index & 0xFFFF];
   }

   /** The resource id an appearance part holds (its 4 bytes): part 0 the body's ASD, part i + 1 the MIP of its part i, part 100 a mount's ASD; 0 when none. */
   int partId(int index) {
      return this.parts[index] == null || this.parts[index].length < 4 ? 0 : Basic.readUnsignedInt(this.parts[index], 0, 4);
   }

   int mountId() {
      return this.partId(this.parts.length - 1);
   }

   /** The body ASD's part table: each part the MIP the appearance names for it where that is loaded, else the ASD's own. */
   short[] partTable(ASD body) {
      short[] table = new short[body.partIndex.length];
      for(int i = 0; i < table.length; ++i) {
         int index = i + 1 < this.parts.length - 1 ? ResourceManager.lookupLevel(this.partId(i + 1), (byte)0) : -1;
         table[i] = index < 0 ? body.partIndex[i] : (short)(index & 0xFFFF);
      }
      return table;
   }

   // The sizes of the standing frame (0) of the body's sprite, set on its mount's when withMount;
   // the ASD bounds are 0 top, 1 left, 2 bottom, 3 right. 60 by 32 while no sprite is loaded.
   public int getHeight(boolean withMount) {
      ASD body = sprite(this.partId(0)), mount = withMount ? sprite(this.mountId()) : null;
      return (body == null ? 60 : -body.bound(0, 0)) - (mount == null ? 0 : mount.bound(0, 0));
   }

   public int getBoundsTop(boolean withMount) {
      return this.getHeight(withMount);
   }

   public int getBoundsSize(boolean vertical, boolean withMount) {
      ASD body = sprite(this.partId(0));
      return body == null ? (vertical ? this.getHeight(withMount) : 32)
            : vertical ? this.getHeight(withMount) + body.bound(0, 2) : body.bound(0, 3) - body.bound(0, 1);
   }

   // Moves to the point and returns the facing (0..7) toward it.
   public byte setPosition(short px, short py, short offsetX, short offsetY) {
      int dx = px - this.x;
      int dy = py - this.y;
      this.x = (short)(px + offsetX);
      this.y = (short)(py + offsetY);
      this.targetX = this.x;
      this.targetY = this.y;
      if (dx != 0 || dy != 0) {
         this.facingRight = dx >= 0 ? 1 : 0;
         this.direction = (Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 2 : 6) : (dy > 0 ? 4 : 0)) << 3;
      }

      return (byte)(this.direction >> 3);
   }

   public void resetPath(boolean stop) {
      this.targetX = this.x;
      this.targetY = this.y;
      if (stop) {
         this.actionType = 0;
      }
   }

   public void sendEffect(short[] ids, int kind, boolean replace, int time, int delay) {
      if (replace || this.effects == null) {
         this.effects = ids;
         this.effectTimes = new int[ids.length];
      } else {
         short[] all = new short[this.effects.length + ids.length];
         System.arraycopy(this.effects, 0, all, 0, this.effects.length);
         System.arraycopy(ids, 0, all, this.effects.length, ids.length);
         int[] times = new int[all.length];
         System.arraycopy(this.effectTimes, 0, times, 0, this.effectTimes.length);
         this.effects = all;
         this.effectTimes = times;
      }

      // each also plays on this one from time (the 28-bit clock) for its table entry's frames; ObjectList draws it
      for(int i = this.effects.length - ids.length; i < this.effects.length; ++i) {
         this.effectTimes[i] = time + delay + kind * 1000;
         SpecialEffect effect = new SpecialEffect();
         effect.start(this.effects[i], this, true, this.x, this.y, time, 0);
         GameSystem.npcs.addEffect(effect);
      }
   }

   public void clearEffects() {
      this.effects = null;
      this.effectTimes = null;
   }

   // Drops the effects of the given kind (the effect id's top bits).
   public void clearEffectsOf(byte kind) {
      if (this.effects == null) {
         return;
      }

      int n = 0;
      for(int i = 0; i < this.effects.length; ++i) {
         if (this.effects[i] >> 12 != kind) {
            this.effects[n] = this.effects[i];
            this.effectTimes[n++] = this.effectTimes[i];
         }
      }

      if (n == 0) {
         this.clearEffects();
      } else if (n < this.effects.length) {
         short[] kept = new short[n];
         int[] times = new int[n];
         System.arraycopy(this.effects, 0, kept, 0, n);
         System.arraycopy(this.effectTimes, 0, times, 0, n);
         this.effects = kept;
         this.effectTimes = times;
      }
   }

   public void addNumber(long value, byte kind, int x, int y, int offset, byte mode) {
      this.numbers.add(new NPC.delNumber(this, value, kind, x, y, offset, mode));
   }

   public void refreshSkills() {
      this.lastRef = this.refCount;
   }

   // Steps toward the target point by speed pixels per tick.
   public void tick() {
      int step = this.speed > 0 ? this.speed : 4;
      int dx = this.targetX - this.x;
      int dy = this.targetY - this.y;
      if (dx != 0) {
         this.facingRight = dx > 0 ? 1 : 0;
      }
      if (dx != 0 || dy != 0) {
         this.x = (short)(this.x + (Math.abs(dx) <= step ? dx : (dx > 0 ? step : -step)));
         this.y = (short)(this.y + (Math.abs(dy) <= step ? dy : (dy > 0 ? step : -step)));
      }
   }

   // time is ObjectList's frame time (milliseconds, 28 bits); attackTimer is the time an attack
   // ends, 0 when none.
   public void update(int time, long now) {
      if (now - this.lastUpdate >= updateInterval) {
         this.lastUpdate = now;
         this.tick();
      }

      ++this.frame;
      if (this.attackTimer != 0 && time >= this.attackTimer) {
         this.attackTimer = 0;
      }

      if (this.effectTimes != null) {
         int clock = (int)(GameSystem.currentTime & 268435455L);
         for(int i = this.effectTimes.length - 1; i >= 0; --i) {
            if (this.effectTimes[i] < clock) {
               this.clearEffectsOf((byte)(this.effects[i] >> 12));
               break;
            }
         }
      }
   }

   /**
    * Called after each update; renderFlags are ObjectList's to set: it marks a hostile one it finds idle beyond its
    * near range (4: what the client holds of it may be old, as the server tells only of those around the hero) and
    * hides one come near still so marked (2: no name, not picked or tapped). The server's next word of it
    * (applyUpdate) clears both.
    */
   public void paint() {
   }

   public void drawShadow(Graphics g, short viewX, short viewY) {
      if (this.isActive && !this.isStill) {
         int w = this.getBoundsSize(false, true);
         g.setColor(0);
         g.fillArc(this.x - viewX - (w >> 1), this.y - viewY - 3, w, 6, 0, 360);
      }
   }

   /**
    * The body's ASD with the appearance's parts at the feet: frame 0 standing, 1 a step every
    * other 4 frames while walking, 2 fallen; mirrored (0x80) facing left. A mount is drawn under
    * it, the rider on its top. One gone (isStill) or kept inactive is not drawn.
    */
   public void drawBody(Graphics g, short viewX, short viewY, int frameTime) {
      ASD body = sprite(this.partId(0)), mount = this.isDead ? null : sprite(this.mountId());
      if (body == null || !this.isActive || this.isStill) {
         return;
      }
      boolean walking = this.x != this.targetX || this.y != this.targetY;
      int frame = (this.isDead ? 2 : walking && (this.frame & 4) != 0 ? 1 : 0) | (this.facingRight == 0 ? 0x80 : 0);
      int py = this.y - viewY;
      if (mount != null) {
         mount.drawFrameWithParts(g, frame & 0x80 | frame & 1, frameTime, this.x - viewX, py, null);
         py += mount.bound(0, 0);
      }
      body.drawFrameWithParts(g, frame, frameTime, this.x - viewX, py, this.partTable(body));
   }

   // The effects on this one are SpecialEffects (sendEffect), which ObjectList draws in their layers.
   public void drawEffectsAt(Graphics g, short viewX, short viewY, int frameTime) {
   }

   public void drawEffects(Graphics g) {
      this.drawEffectsAt(g, (short)0, (short)0, 0);
   }

   /** The name above the NPC and its title above that; px, py is the view's scroll, as ObjectList.paintNames passes it. */
   public void drawNameTag(Graphics g, int px, int py) {
      // a dead or gone one (1511 marks both dead) has none
      if (this.name != null && !this.isDead) {
         Basic.drawOutlinedText(g, this.name, this.x - px - (Basic.measureWidth(this.name) >> 1),
               this.y - py - this.getHeight(true) - GameSystem.fontHeight, this.isHostile ? 15663104 : 16777215, 2, 0);
         // its first title (1874) above the name, in the title's colour and outline
         if (this.titles != null && this.titles[0] != null) {
            Basic.drawOutlinedText(g, this.titles[0], this.x - px - (Basic.measureWidth(this.titles[0]) >> 1),
                  this.y - py - this.getHeight(true) - 2 * GameSystem.fontHeight, this.titleColors[0], 2, this.titleColors[1]);
         }
      }
   }

   public void drawNumbers(Graphics g, short viewX, short viewY) {
      for(int i = this.numbers.size - 1; i >= 0; --i) {
         NPC.delNumber number = (NPC.delNumber)this.numbers.items[i];
         number.draw(g, viewX, viewY);
         if (!number.update()) {
            this.numbers.removeAt(i);
         }
      }
   }

   public void drawOverlay(Graphics g, short viewX, short viewY) {
      if (this.maxHp > 0 && !this.isDead) {
         int px = this.x - viewX - 15;
         int py = this.y - viewY - this.getHeight(true) - 6;
         g.setColor(0);
         g.fillRect(px, py, 30, 3);
         g.setColor(15663104);
         g.fillRect(px, py, 30 * this.hp / this.maxHp, 3);
      }
   }

    public static class delNumber {
        final NPC owner;
        private int startX;
        private int posY;
        private int offset;
        private int startTime;
        private long value;
        private byte kind;
        private byte mode;
        private byte frame;

        public delNumber(NPC owner, long value, byte kind, int x, int y, int offset, byte mode) {
            this.owner = owner;
            this.value = value;
            this.kind = kind;
            this.startX = x;
            this.posY = y;
            this.offset = offset;
            this.mode = mode;
            this.frame = 0;
            // The time is shifted down by 10 bits and masked to 28 bits, so it fits a non-negative
            // int.
            long l = GameSystem.currentTime;
            this.startTime = ((int) (l >> 10 & 268435455L));
        }

        public final void draw(Graphics graphics, int offsetX, int offsetY) {
            String str;
            // Kind 100 is centred on startX and ignores the offsets. Other kinds show the absolute
            // value in the bitmap font picked by kind.
            if (this.kind == 100) {
                str = new StringBuffer("经验+").append(this.value).toString();
                int i = this.startX - (Basic.measureWidth(str) >> 1);
                Basic.drawOutlinedText(graphics, new StringBuffer("经验+").append(this.value).toString(), i, this.posY, 65535, 2, 0);
            } else {
                str = new StringBuffer().append(Math.abs(this.value)).toString();
                Basic.drawBitmapText(graphics, str, this.kind, this.startX - offsetX, this.posY - offsetY, 3);
            }
        }

        public final boolean update() {
            // frame is a byte: after 127 it wraps to negative, which makes the movement below run
            // again.
            this.frame = ((byte) (this.frame + 1));
            int i;
            if (this.frame < 20) {
                switch (this.mode) {
                    case 1:
                        this.posY -= 3;
                        break;
                    // Mode 2 jumps left by offset at frame 3, then steps back 2 at frame 6 while
                    // rising. Mode 3 mirrors it to the right.
                    case 2:
                        if (this.frame == 3) {
                            this.startX -= this.offset;
                        }
                        if (this.frame == 6) {
                            this.startX += 2;
                        }
                        this.posY--;
                        break;
                    case 3:
                        if (this.frame == 3) {
                            this.startX += this.offset;
                        }
                        if (this.frame == 6) {
                            this.startX -= 2;
                        }
                        this.posY--;
                        break;
                    case 4:
                        // Mode 4 bobs, moving down 2 for two frames and then up 2 for two.
                        if (this.frame % 4 < 2) {
                            this.posY += 2;
                        } else {
                            this.posY -= 2;
                        }
                }
            }
            i = (int) (GameSystem.currentTime >> 10 & 268435455L);
            if (i - this.startTime >= 3000) {
                i = 1;
            } else {
                i = 0;
            }
            // True while fewer than 25 frames have passed, or once 3000 shifted time units have
            // elapsed.
            return (this.frame < 25) || (i != 0);
        }
    }
}
