/*
 * Holds the player's own character on top of NPC: bags, warehouse, equipment, artifacts, mounts,
 * skills, tasks, relations, mail, titles and ranking data. The read* methods fill this state from
 * byte packets, each walking the buffer with a running position, and many return the bytes they
 * consumed so callers can chain sections. Lookup helpers find entries by id, mostly scanning from
 * the end of a list. The nested Task parses and draws one quest. The nested trade tracks a trade
 * in which pledged bag items are locked and their quantity is taken out of the bag stack. The
 * nested Auction keeps three lot lists and requests pages through GameSystem.connection, noting
 * each request id in pendingRequestIds.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Hero extends NPC {
   /**
    * Task.readFrom puts these in front of task titles, indexed by category - 1; with thirteen
    * entries, categories 1 to 13 are in range.
    */
   public static String[] categoryTags = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""};
   /**
    * The constructor sizes negativeRelations and positiveRelations to these limits, and
    * insertRelation drops new entries once a list is full.
    */
   public static int negativeRelationLimit = 50;
   public static int positiveRelationLimit = 50;
   public static int moveDelay;
   public GameSystem gameSystem;
   public String roleName;
   public int serverId;
   public int chatTargetId;
   public int faction;
   public int posHash;
   public long money;
   public int busyState;
   public int toggleState;
   public boolean stateFlag;
   public int lastState;
   public int columns;
   public int bagSize;
   /**
    * One item array per bag kind, indexed by slot; each starts empty and readItemData grows it to
    * fit the highest slot it receives.
    */
   public Item[][] itemSlots;
   /**
    * For each bag, the entry count of the last readItemData batch for that bag, not a running
    * total.
    */
   public byte[] bagUsed;
   public int[] bagCapacity;
   public int maxBagCapacity;
   public Item[][] extraBags;
   public byte[] extraBagUsed;
   public int[] extraBagCapacity;
   public Item[] equipSlots;
   public byte currentSlot;
   public byte weaponType;
   /**
    * Warehouse items, which arrive in readItemData as bag 255; sortStorage packs them to the front
    * and sets storageUsed.
    */
   public Item[] storage;
   public byte storageUsed;
   public Item[] artifacts;
   public byte artifactCount;
   public Item[] shortcutItems;
   public byte[] itemIds;
   public Item[] slots;
   public int slotOwnerId;
   public int[] slotCounts;
   public Item[] stallItems;
   public Item[] stallGoods;
   public boolean inStall;
   public String stallName;
   public String stallNotice;
   public int stallId;
   public String nameText;
   public int level2;
   public int scrollOffset;
   public EquipSetEffect equipSetEffect;
   public EquipSetEffect activeSetEffect;
   public EquipSetEffect soulSetEffect;
   public EquipSetEffect artifactSetEffect;
   public Fabao[] fabaos;
   public int fabaoCount;
   public CharacterRecord[] mounts;
   public byte mountCount;
   public int activeMount;
   public boolean riding;
   public int mountModel;
   public byte mountEffect;
   public Buff[] buffs;
   public SkyVector functions;
   public SkyVector skillList;
   public SkyVector skills;
   public SkyVector activeSkills;
   public SkyVector secondarySkills;
   public SkyVector passiveSkills;
   public SkyVector buffSkills;
   /**
    * Ten shortcut slots; findActionSlot starts its search at index 1, so a result of 0 means no
    * match.
    */
   public SkillSlot[] actionSlots;
   public int primarySkillId;
   public Skill currentSkill;
   public boolean castingSkill;
   public boolean keyPressed;
   public long lastSkillTime;
   public int moveCounter;
   public int maxCommCount;
   public int statusCode;
   public NPC lastTarget;
   public NPC target;
   public int targetCharId;
   public int focusNpcId;
   public boolean autoTarget;
   public boolean inCombat;
   public SkyVector combatTargets;
   public SkyVector commList;
   public SkyVector commands;
   public Hashtable counters;
   public SkyVector taskList;
   public int lastTaskId;
   public Hero.trade tradeWindow;
   public Hero.Auction auction;
   /**
    * Request id of the last page request for each auction tab (0 active, 1 bids, 2 sells), written
    * by Auction.refreshTab; -1 until a request is sent.
    */
   public byte[] pendingRequestIds;
   public Union union;
   public Union tempUnion;
   public int teamId;
   public byte teamFlag;
   public int[] partyIds;
   public int partyCount;
   public int initStage;
   public SkyVector relations;
   /**
    * Both relation arrays are packed from index 0, with the live size in the matching count field;
    * insertRelation keeps online entries ahead of offline ones.
    */
   public relationShip[] negativeRelations;
   public relationShip[] positiveRelations;
   public int negativeRelationCount;
   public int positiveRelationCount;
   public int negativeRelationTop;
   public int positiveRelationTop;
   public SkyVector mailBox;
   public int unreadMailCount;
   public boolean hasNewMail;
   /**
    * Title ids, with 0 marking a free slot for updateTitle; readPartial replaces the array with
    * one sized to the packet's count.
    */
   public short[] titleValues;
   public short[] savedTitleValues;
   public short titleId;
   public String titleText;
   public String mottoText;
   public int partnerId;
   public String partnerName;
   public short battleScore;
   public String battleTitle;
   public BattleField[] battleFields;
   public int honor;
   public int rankValue;
   public int achievementPoints;
   public int settingValue;
   public int cooldownMillis;
   public int dailyRank;
   public int weeklyRank;
   public RewardData dailyReward;
   public RewardData weeklyReward;
   public RewardData rankRewards;
   public PagedList[] goals;
   public PagedList[][] goalEntries;
   public PagedList[] challengeList;
   public PagedList[] instanceList;
   public int usedCount;
   public int maxCount;
   public SkyVector listEntries;
   public SkyVector recentEvents;
   public SkyVector pendingEvents;
   public Tips currentEvent;
   public String textBlock;
   public int flagBlock;

   /**
    * Every per-bag array gets one entry per bag kind and never changes length; readItemData
    * replaces only the inner per-bag arrays.
    */
   public Hero(int id) {
      super(null, id, (short)0, (short)0, (byte)18, (byte)0, (byte)1, (byte)1);
      this.itemSlots = new Item[Const.bagTypeNames.length][0];
      this.bagUsed = new byte[this.itemSlots.length];
      this.bagCapacity = new int[this.itemSlots.length];
      this.extraBags = new Item[this.itemSlots.length][0];
      this.extraBagUsed = new byte[this.itemSlots.length];
      this.extraBagCapacity = new int[this.itemSlots.length];
      this.equipSlots = new Item[Item.slotNames.length];
      this.storage = new Item[0];
      this.artifacts = new Item[0];
      this.shortcutItems = new Item[10];
      this.itemIds = new byte[this.itemSlots.length];
      // the slots of each bag (1697); the own stall holds as many goods as the first bag has slots
      this.slotCounts = this.bagCapacity;
      this.functions = new SkyVector();
      this.activeSkills = new SkyVector();
      this.secondarySkills = new SkyVector();
      this.passiveSkills = new SkyVector();
      this.buffSkills = new SkyVector();
      this.actionSlots = new SkillSlot[10];
      this.combatTargets = new SkyVector();
      this.commList = new SkyVector();
      this.commands = new SkyVector();
      this.counters = new Hashtable();
      this.taskList = new SkyVector();
      this.pendingRequestIds = new byte[]{-1, -1, -1};
      this.partyIds = new int[5];
      this.relations = new SkyVector();
      this.negativeRelations = new relationShip[negativeRelationLimit];
      this.positiveRelations = new relationShip[positiveRelationLimit];
      // The top indices start at the last element of each relation array.
      this.negativeRelationTop = negativeRelationLimit - 1;
      this.positiveRelationTop = positiveRelationLimit - 1;
      this.mailBox = new SkyVector();
      this.titleValues = new short[3];
      // -1 means no mount is ridden; mountId and removeMount test for it.
      this.activeMount = -1;
   }

   public Hero(int id, GameSystem game) {
      this(id);
      this.gameSystem = game;
      // the server chosen, and the player's key that type-2 packet headers carry
      this.serverId = GameSystem.serverId;
      this.chatTargetId = id;
   }

   /**
    * Character-list entry. Layout: 4-byte id, name (1-byte length), job, level, faction, then the
    * appearance parts (NPC.readAppearance). Returns the bytes read.
    */
   public final int readSummary(byte[] data, int offset) {
      // Example: a 6-byte name takes 4 + 1 + 6 + 3 = 14 bytes, and then the appearance bytes that
      // readAppearance reports are added to the returned length.
      this.id = Basic.readUnsignedInt(data, offset, 4);
      int pos = offset + 4;
      int length = data[pos++] & 255;
      this.name = Basic.decodeUtf8(data, pos, length);
      this.roleName = this.name;
      pos += length;
      this.job = data[pos++];
      this.level = data[pos++] & 255;
      this.faction = data[pos++];
      pos += this.readAppearance(data, pos);
      return pos - offset;
   }

   /**
    * The sections named by mask: 1 summary (readSummary), 2 attributes (readAttributeList),
    * 4 money (8 bytes), 16 position (x, y, direction), 64 title values (count, 2 bytes each).
    */
   public final void readPartial(byte[] data, int offset, byte mask) {
      // Sections follow one another in the stream in the order of bits 1, 2, 4, 16, 64. Bits 8 and
      // 32 have no section here and are skipped without reading anything.
      int pos = offset;
      if ((mask & 1) != 0) {
         pos += this.readSummary(data, pos);
      }

      if ((mask & 2) != 0) {
         pos += this.readAttributeList(data, pos);
      }

      if ((mask & 4) != 0) {
         this.money = Basic.readLongBE(data, pos, 8);
         pos += 8;
      }

      if ((mask & 16) != 0) {
         // The position section is 5 bytes: x and y take two bytes each and the direction takes
         // one. Mount arguments of 0 are passed, so only mountEffect is cleared.
         this.setPosition((short)Basic.readUnsignedInt(data, pos, 2), (short)Basic.readUnsignedInt(data, pos + 2, 2), (byte)0, (byte)0);
         this.direction = data[pos + 4];
         pos += 5;
      }

      if ((mask & 64) != 0) {
         int count = data[pos++] & 255;
         // The old array is replaced, so the hero then has exactly count title slots, which may be
         // fewer or more than the three the constructor made.
         this.titleValues = new short[count];

         for(int i = 0; i < count; ++i) {
            this.titleValues[i] = (short)Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
         }
      }
   }

   // The attribute block of the given kind: kind 2 is the full list (readAttributeList).
   public final void readProperties(byte[] data, int offset, int kind) {
      // The kind is passed on as the readPartial mask. Kind 2 therefore reads only the attribute
      // list, while kind 3 would read the summary first and then the attributes.
      this.readPartial(data, offset, (byte)kind);
   }

   public final void readStateData(byte[] data, int offset, byte mask) {
      this.readPartial(data, offset, mask);
   }

   public final void readGoldData(byte[] data, int offset) {
      this.money = Basic.readLongBE(data, offset, 8);
   }

   public final int getAttribute(int key) {
      return this.getAttrValue(key);
   }

   // 1650 hands the hero's own mount back (its model cut to a byte): it rides on as it did.
   public final void setPosition(short px, short py, byte mountModel, byte mountEffect) {
      super.setPosition(px, py, (short)0, (short)0);
      this.mountEffect = mountEffect;
   }

   public final void moveTo(short px, short py, byte mode, int facingRight) {
      // The target point is set to the new position, so after a jump no walk toward an old target
      // is left pending.
      this.x = px;
      this.y = py;
      this.targetX = px;
      this.targetY = py;
      this.facingRight = facingRight;
      this.actionType = mode;
   }

   public final int computePosHash() {
      // x goes in the high 16 bits and y in the low 16 bits. Example: x=10, y=3 gives 10<<16 | 3 =
      // 655363.
      return (this.x & 0xFFFF) << 16 | this.y & 0xFFFF;
   }

   public final void resetMoveState() {
      this.resetPath(true);
      this.moveCounter = 0;
   }

   public final void stopAction() {
      this.resetPath(true);
      this.keyPressed = false;
   }

   public final void cancelCast() {
      // castElapsed is reset so that the interrupted skill's next cast starts its timer from zero.
      if (this.currentSkill != null) {
         this.currentSkill.castElapsed = 0;
      }

      this.castingSkill = false;
      this.currentSkill = null;
   }

   public final void resetOnDeath() {
      // The cast and movement are cleared first, and then the death, target and combat state are
      // cleared.
      this.cancelCast();
      this.stopAction();
      this.isDead = false;
      this.target = null;
      this.inCombat = false;
      this.combatTargets.clear();
   }

   public final boolean canInteract() {
      // True only when the hero is alive, not casting, not in its own stall and not holding a
      // trade window.
      return !this.isDead && !this.castingSkill && !this.inStall && this.tradeWindow == null;
   }

   public final boolean isAutoMode() {
      return this.autoTarget;
   }

   public final int currentState() {
      // One bit per state: 1 dead, 2 in combat, 4 riding, 8 in stall. Example: dead while the
      // stall is open gives 1 | 8 = 9.
      return (this.isDead ? 1 : 0) | (this.inCombat ? 2 : 0) | (this.riding ? 4 : 0) | (this.inStall ? 8 : 0);
   }

   public static int indexOf(int value, int[] values, int count) {
      // Only the first count entries are searched; the first match wins, and -1 means none.
      for(int i = 0; i < count; ++i) {
         if (values[i] == value) {
            return i;
         }
      }

      return -1;
   }

   public static boolean isTargetable(NPC npc) {
      // The hero itself is never a target, and neither is an NPC that is null, inactive, dead or
      // hidden.
      return npc != null && npc.isActive && !npc.isDead && !npc.isHidden && npc != GameSystem.hero;
   }

   // Whether the point (in pixels) lies on a passable grid point (8 pixels each) of the map.
   public final boolean canMoveTo(short px, short py, int facing) {
      MAP map = GameSystem.currentMap;
      // Pixels become 8-pixel grid points. Example: px 100 gives gx 12. The map spans mapCols << 1
      // grid points across, so each map column covers two of them.
      int gx = px >> 3;
      int gy = py >> 3;
      // With no map loaded every point counts as passable.
      return map == null || gx >= 0 && gy >= 0 && gx < map.mapCols << 1 && gy < map.mapRows << 1 && map.isPassable(gx, gy);
   }

   /** While it rides (1763) a mount that is still ridden (1770), that mount's model (an ASD). */
   @Override
   int mountId() {
      // The mount model is used only when riding, activeMount is a valid index below mountCount,
      // and that mount's active flag is set; otherwise the NPC result applies.
      return this.riding && this.activeMount >= 0 && this.activeMount < this.mountCount && this.mounts[this.activeMount].active
            ? this.mountModel : super.mountId();
   }

   public final void setMountAppearance(int modelId, int appearance) {
      this.mountModel = modelId;
      this.mountEffect = (byte)appearance;
      // riding is derived from the model id, so passing a model of 0 also dismounts the hero.
      this.riding = modelId != 0;
   }

   // Clears the look that an artifact in slot 0 gave (part 100, 1989); the body (part 0) and the ride stay. The callers pass that empty look, all 0.
   public final void resetWeaponLook(int modelId, byte part, int appearance, byte effect) {
      this.setPart((byte) 100, null, 0);
   }

   public final void setAttribute(byte part, byte[] data, int offset) {
      this.setPart(part, data, offset);
   }

   public final void sendSkillPacket(Skill skill, NPC target, boolean auto) {
      // With no target the skill is used on the hero itself.
      skill.use(target != null ? target : this);
   }

   // Items: the bag of the given kind (or every bag for -1) is searched for the item id.
   public final Item findItem(int itemId, int kind) {
      // With kind -1 the loop starts at bag 0 and runs through every bag. With kind k it visits
      // bag k only, and a kind beyond the last bag visits nothing, so null is returned. The first
      // slot holding the id wins.
      for(int bag = kind < 0 ? 0 : kind; bag < this.itemSlots.length && (kind < 0 || bag == kind); ++bag) {
         for(int i = 0; i < this.itemSlots[bag].length; ++i) {
            if (this.itemSlots[bag][i] != null && this.itemSlots[bag][i].itemId == itemId) {
               return this.itemSlots[bag][i];
            }
         }
      }

      return null;
   }

   public final void refreshBags() {
      for(int bag = 0; bag < this.itemSlots.length; ++bag) {
         for(int i = 0; i < this.itemSlots[bag].length; ++i) {
            if (this.itemSlots[bag][i] != null) {
               // This brings each item's own slot and bag index back in line with where it now
               // sits, for example after arrays were grown or items moved.
               this.itemSlots[bag][i].slotIndex = (short)i;
               this.itemSlots[bag][i].bagIndex = (byte)bag;
            }
         }
      }
   }

   public final void resetSlots() {
      // Clears the locked flag on every warehouse item; empty slots are skipped.
      for(int i = 0; i < this.storage.length; ++i) {
         if (this.storage[i] != null) {
            this.storage[i].locked = false;
         }
      }
   }

   // Moves the storage items to the front, keeping their order.
   public final void sortStorage() {
      // n is the next free front slot. Example: [null, A, null, B] becomes [A, B, null, null],
      // with A at slot 0, B at slot 1 and storageUsed 2.
      int n = 0;

      for(int i = 0; i < this.storage.length; ++i) {
         if (this.storage[i] != null) {
            Item item = this.storage[i];
            // The slot is nulled before writing to slot n; when i equals n the item is written
            // straight back, so nothing is lost.
            this.storage[i] = null;
            this.storage[n] = item;
            item.slotIndex = (short)n++;
         }
      }

      this.storageUsed = (byte)n;
   }

   public final void updateStats() {
      for(int i = 0; i < this.equipSlots.length; ++i) {
         if (this.equipSlots[i] != null) {
            this.equipSlots[i].updateState(this);
         }
      }
   }

   // Layout: bag kind, count, then (slot byte, item) per entry.
   public final void readItemData(byte[] data, int offset, int kind) {
      // Entries are read from offset + 2. A bag number that has no bag array, other than 255,
      // makes the whole batch be ignored without parsing anything.
      int bag = data[offset] & 255;
      int pos = offset + 2;
      // bag 255 is the warehouse, whose stacks 1681 then changes in place
      if (bag >= this.itemSlots.length && bag != 255) {
         return;
      }

      for(int count = data[offset + 1] & 255; count > 0; --count) {
         int slot = data[pos++] & 255;
         Item[] items = bag == 255 ? this.storage : this.itemSlots[bag];
         // A slot past the end of the array grows it to slot + 1, keeping the earlier items.
         // Example: slot 7 in a 4-slot bag gives an 8-slot array.
         if (slot >= items.length) {
            Item[] grown = new Item[slot + 1];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
         }

         items[slot] = new Item();
         pos += items[slot].readFrom(data, pos, (byte)4, 0);
         items[slot].slotIndex = (short)slot;
         items[slot].bagIndex = (byte)bag;
         // Only kind 1 carries a 2-byte stack size after each item; other kinds set a quantity of
         // 1 and consume no extra bytes.
         items[slot].quantity = (short)(kind == 1 ? Basic.readUnsignedInt(data, pos, 2) : 1);
         pos += kind == 1 ? 2 : 0;
         if (bag == 255) {
            // The array is stored back on each pass because growing may have made a new array.
            this.storage = items;
         } else {
            this.itemSlots[bag] = items;
         }
      }

      if (bag != 255) {
         this.bagUsed[bag] = (byte)(data[offset + 1] & 255);
      }
   }

   public final void readEquipSlots(byte[] data, int offset) {
      this.readEquipment(data, offset);
      // Each equipped item's state is refreshed after the whole list is read, so it sees the full
      // new equipment.
      this.updateStats();
   }

   // Layout: count, then (equip index, item) per entry. Returns the bytes read.
   public final int readEquipment(byte[] data, int offset) {
      int pos = offset + 1;

      for(int count = data[offset] & 255; count > 0; --count) {
         int index = data[pos++] & 255;
         Item item = new Item();
         pos += item.readFrom(data, pos, (byte)4, 0);
         // An item whose index lies beyond the equipment slots is still parsed, which keeps the
         // stream position right, but it is then dropped.
         if (index < this.equipSlots.length) {
            item.slotIndex = (short)index;
            this.equipSlots[index] = item;
         }
      }

      return pos - offset;
   }

   // Layout: count, then (4-byte id, item) per artifact.
   public final void readArtifacts(byte[] data, int offset) {
      int count = data[offset] & 255;
      int pos = offset + 1;
      this.artifacts = new Item[count];

      for(int i = 0; i < count; ++i) {
         // Each slot starts with a presence byte; a zero byte leaves that artifact slot null and
         // no item bytes follow it.
         if (data[pos++] != 0) {
            this.artifacts[i] = new Item();
            pos += this.artifacts[i].readFrom(data, pos, (byte)4, 0);
            this.artifacts[i].slotIndex = (short)i;
         }
      }
   }

   // Layout: slot byte, then the item in that artifact slot.
   public final void readArtifactInfo(byte[] data, int offset) {
      int slot = data[offset] & 255;
      // A slot outside the artifact array is ignored. A missing item is created first, so the read
      // always lands in an existing object.
      if (slot < this.artifacts.length) {
         if (this.artifacts[slot] == null) {
            this.artifacts[slot] = new Item();
         }

         this.artifacts[slot].readFrom(data, offset + 1, (byte)4, 0);
      }
   }

   public final CharacterRecord findMount(int id) {
      // Only the first mountCount entries are searched, and an absent mount array yields null.
      for(int i = 0; this.mounts != null && i < this.mountCount; ++i) {
         if (this.mounts[i] != null && this.mounts[i].id == id) {
            return this.mounts[i];
         }
      }

      return null;
   }

   public final void removeMount(int id) {
      for(int i = 0; this.mounts != null && i < this.mountCount; ++i) {
         if (this.mounts[i] != null && this.mounts[i].id == id) {
            // The tail is shifted left to keep the order, and the last used cell is cleared.
            // Example: [A, B, C] with activeMount 2; removing B gives [A, C] and activeMount 1.
            // Removing the ridden mount itself also dismounts the hero.
            System.arraycopy(this.mounts, i + 1, this.mounts, i, this.mountCount - i - 1);
            this.mounts[--this.mountCount] = null;
            if (this.activeMount == i) {
               this.activeMount = -1;
               this.setMountAppearance(0, 0);
            } else if (this.activeMount > i) {
               --this.activeMount;
            }

            return;
         }
      }
   }

   // Skills by id: kind 1 in the active list, 10 in the passive list, otherwise in every list.
   public final Skill findSkill(int id, byte kind) {
      // Kind 1 searches the active list only, kind 10 the passive list only, and any other kind
      // searches all four lists in the order shown.
      SkyVector[] lists = kind == 1 ? new SkyVector[]{this.activeSkills} : kind == 10 ? new SkyVector[]{this.passiveSkills} : new SkyVector[]{this.activeSkills, this.secondarySkills, this.passiveSkills, this.buffSkills};

      for(int k = 0; k < lists.length; ++k) {
         // Each list is scanned from its end, so with duplicate ids the later entry wins.
         for(int i = lists[k].size - 1; i >= 0; --i) {
            Skill skill = (Skill)lists[k].items[i];
            if (skill.id == id) {
               return skill;
            }
         }
      }

      return null;
   }

   // The hero's skill of the given family (Skill.overallGroup).
   public final Skill findSkill(int group) {
      SkyVector[] lists = new SkyVector[]{this.activeSkills, this.secondarySkills, this.passiveSkills, this.buffSkills};

      for(int k = 0; k < lists.length; ++k) {
         for(int i = lists[k].size - 1; i >= 0; --i) {
            Skill skill = (Skill)lists[k].items[i];
            if (skill.overallGroup == group) {
               return skill;
            }
         }
      }

      return null;
   }

   public final Skill findSkillById(int id, byte kind) {
      return this.findSkill(id, kind);
   }

   public final Skill findSkillByGroup(byte group) {
      // Only secondary skills are searched, by subKind; the last match in the list wins.
      for(int i = this.secondarySkills.size - 1; i >= 0; --i) {
         Skill skill = (Skill)this.secondarySkills.items[i];
         if (skill.subKind == group) {
            return skill;
         }
      }

      return null;
   }

   public final int indexOfSkill(int id) {
      for(int i = this.activeSkills.size - 1; i >= 0; --i) {
         if (((Skill)this.activeSkills.items[i]).id == id) {
            return i;
         }
      }

      return -1;
   }

   // The shortcut slot holding the skill; 0 when none.
   public final int findActionSlot(int keyCode) {
      // Only slot kinds 1 and 3 count as skill shortcuts; slot 0 is never checked.
      for(int i = 1; i < this.actionSlots.length; ++i) {
         if (this.actionSlots[i] != null && (this.actionSlots[i].kind == 1 || this.actionSlots[i].kind == 3) && this.actionSlots[i].keyCode == keyCode) {
            return i;
         }
      }

      return 0;
   }

   // Reloads each skill shortcut from the hero's current skills.
   public final void upgradeSkillSlots() {
      for(int i = 0; i < this.actionSlots.length; ++i) {
         SkillSlot slot = this.actionSlots[i];
         if (slot != null && (slot.kind == 1 || slot.kind == 3) && slot.skill != null) {
            // The shortcut is matched by the family of the skill it holds and reloaded with the
            // hero's current skill of that family, for example after the skill gained a higher
            // rank.
            slot.loadSkill(this.findSkill(slot.skill.overallGroup));
         }
      }
   }

   public final void applyChanges() {
      // Equipment state is refreshed before the shortcuts are reloaded.
      this.updateStats();
      this.upgradeSkillSlots();
   }

   // A shortcut entry: the task with this id, else the function with this index.
   public final Object findEntry(int id) {
      // Task ids are checked before function indices, so an id used by both resolves to the task.
      Object entry = this.getTask(id);
      return entry != null ? entry : this.findFunctionById(id);
   }

   public final Function findFunctionById(int id) {
      for(int i = this.functions.size - 1; i >= 0; --i) {
         Function function = (Function)this.functions.items[i];
         if (function.index == id) {
            return function;
         }
      }

      return null;
   }

   public final SimpleComm findCommById(int code) {
      for(int i = this.commList.size - 1; i >= 0; --i) {
         SimpleComm comm = (SimpleComm)this.commList.items[i];
         if (comm.code == code) {
            return comm;
         }
      }

      return null;
   }

   // Tasks.
   public final int findTaskIndex(int taskId) {
      for(int i = this.taskList.size - 1; i >= 0; --i) {
         if (((Hero.Task)this.taskList.items[i]).taskId == taskId) {
            return i;
         }
      }

      return -1;
   }

   public final Hero.Task getTask(int taskId) {
      int index = this.findTaskIndex(taskId);
      return index == -1 ? null : (Hero.Task)this.taskList.items[index];
   }

   public final void clearTask(int taskId) {
      int index = this.findTaskIndex(taskId);
      if (index != -1) {
         this.taskList.removeAt(index);
      }
   }

   // The task just accepted; the newest one is the tracked task.
   public final void addTask(int taskId) {
      // Only the id is recorded here; the task data itself arrives through readTaskUpdate.
      this.lastTaskId = taskId;
   }

   // Layout: 2-byte task id, then the task's own sections (Task.readFrom).
   public final void readTaskUpdate(byte[] data, int offset) {
      // A task id not yet known creates a new task at the end of taskList. Task.readFrom then
      // reads from the same offset, because it reads the id again itself.
      Hero.Task task = this.getTask(Basic.readUnsignedInt(data, offset, 2));
      if (task == null) {
         task = new Hero.Task(this);
         this.taskList.add(task);
      }

      task.readFrom(data, offset);
   }

   // Relations: list 1 negative, list 2 positive, 3 the relations vector.
   public final int findRelationIndex(int id, byte list) {
      // Any list other than 1 selects the positive array.
      relationShip[] ships = list == 1 ? this.negativeRelations : this.positiveRelations;

      for(int i = 0; ships != null && i < ships.length; ++i) {
         if (ships[i] != null && ships[i].id == id) {
            return i;
         }
      }

      return -1;
   }

   public final relationShip removeRelation(int id, int list) {
      // List 3 is a vector rather than a fixed array; the last entry with the id is removed and
      // returned.
      if (list == 3) {
         for(int i = this.relations.size - 1; i >= 0; --i) {
            relationShip ship = (relationShip)this.relations.items[i];
            if (ship.id == id) {
               this.relations.removeAt(i);
               return ship;
            }
         }

         return null;
      }

      int index = this.findRelationIndex(id, (byte)list);
      if (index == -1) {
         return null;
      }

      relationShip[] ships = list == 1 ? this.negativeRelations : this.positiveRelations;
      relationShip ship = ships[index];
      // The whole array after the entry is shifted left and the last cell is nulled, so the
      // entries stay packed from index 0.
      System.arraycopy(ships, index + 1, ships, index, ships.length - index - 1);
      ships[ships.length - 1] = null;
      if (list == 1) {
         --this.negativeRelationCount;
      } else {
         --this.positiveRelationCount;
      }

      return ship;
   }

   // Online (active) entries stay ahead of the others, the newest first.
   public final void insertRelation(relationShip ship, byte list) {
      if (ship == null) {
         return;
      }

      relationShip[] ships = list == 1 ? this.negativeRelations : this.positiveRelations;
      int count = list == 1 ? this.negativeRelationCount : this.positiveRelationCount;
      // A full list drops the new relation without any signal.
      if (count >= ships.length) {
         return;
      }

      int index = 0;
      // An online entry goes to index 0. An offline entry goes just after the run of online
      // entries. Example: [A*, B*, C] with count 3; offline D lands at index 2, giving [A*, B*, D,
      // C].
      if (!ship.active) {
         while(index < count && ships[index].active) {
            ++index;
         }
      }

      System.arraycopy(ships, index, ships, index + 1, count - index);
      ships[index] = ship;
      if (list == 1) {
         ++this.negativeRelationCount;
      } else {
         ++this.positiveRelationCount;
      }
   }

   // Mail.
   public final int findMailIndex(int key) {
      for(int i = this.mailBox.size - 1; i >= 0; --i) {
         if (((Mail)this.mailBox.items[i]).key == key) {
            return i;
         }
      }

      return -1;
   }

   public final void addMail(Mail mail) {
      // The mail goes to the front of the box, and unreadMailCount is left unchanged.
      this.mailBox.insert(mail, 0);
   }

   public final void removeMail(int key) {
      int index = this.findMailIndex(key);
      if (index != -1) {
         // Flag bit 1 clear marks unread mail, so only unread mail lowers the counter.
         if ((((Mail)this.mailBox.items[index]).flags & 1) == 0) {
            --this.unreadMailCount;
         }

         this.mailBox.removeAt(index);
      }
   }

   // Layout: count, then each mail as Mail.parse with mask -1.
   public final void readMailData(byte[] data, int offset) {
      int pos = offset + 1;
      // The box and the unread counter are rebuilt from scratch, so mail present before the packet
      // is discarded.
      this.mailBox.clear();
      this.unreadMailCount = 0;

      for(int count = data[offset] & 255; count > 0; --count) {
         Mail mail = new Mail();
         pos += mail.parse(data, pos, -1);
         this.mailBox.add(mail);
         if ((mail.flags & 1) == 0) {
            ++this.unreadMailCount;
         }
      }

      // The new-mail flag depends only on whether any mail in this packet is unread.
      this.hasNewMail = this.unreadMailCount > 0;
   }

   // Titles: the title id is stored in the first free (or matching) title value.
   public final void updateTitle(short titleId, boolean add) {
      // Adding writes the id into the first slot that already holds it or is 0. Removing writes 0
      // into the first slot holding it. When no slot qualifies, nothing changes.
      for(int i = 0; i < this.titleValues.length; ++i) {
         if (this.titleValues[i] == titleId || add && this.titleValues[i] == 0) {
            this.titleValues[i] = add ? titleId : 0;
            return;
         }
      }
   }

   // Layout: 2-byte length, UTF-8 text.
   public final void readTextBlock(byte[] data, int offset) {
      this.textBlock = Basic.decodeUtf8(data, offset + 2, Basic.readUnsignedInt(data, offset, 2));
   }

   // Layout: 4-byte flag bits.
   public final void readFlagBlock(byte[] data, int offset) {
      this.flagBlock = Basic.readUnsignedInt(data, offset, 4);
   }

   public final void readHonor(byte[] data, int offset) {
      this.honor = Basic.readUnsignedInt(data, offset, 4);
   }

   public final void readRank(byte[] data, int offset) {
      this.rankValue = Basic.readUnsignedInt(data, offset, 4);
   }

   public final void readAchievements(byte[] data, int offset) {
      this.achievementPoints = Basic.readUnsignedInt(data, offset, 4);
   }

   // One list row: 4-byte id, text (1-byte length). Returns the bytes read.
   public final int readListEntry(byte[] data, int offset) {
      if (this.listEntries == null) {
         this.listEntries = new SkyVector();
      }

      // An entry takes 5 + length bytes. Example: a text of 9 bytes gives 14. The vector is
      // created on first use and only grows.
      int length = data[offset + 4] & 255;
      PagedList entry = new PagedList(Basic.readUnsignedInt(data, offset, 4));
      entry.getEntries().add(Basic.decodeUtf8(data, offset + 5, length));
      this.listEntries.add(entry);
      return 5 + length;
   }

   // The attribute list (NPC.readAttributeList); while the event lists exist (packet 1967 makes
   // them), each changed key is also logged there.
   public final void readExtra(byte[] data, int offset) {
      int pos = offset + 1;

      // Each entry is a key byte and a 4-byte value, 5 bytes per entry. When recentEvents exists,
      // pendingEvents is assumed to exist with it.
      for(int count = data[offset] & 255; count > 0; --count) {
         int key = data[pos++] & 255;
         this.setAttribute(key, (long)Basic.readUnsignedInt(data, pos, 4), false);
         pos += 4;
         if (this.recentEvents != null) {
            this.recentEvents.add(new Integer(key));
            this.pendingEvents.add(new Integer(key));
         }
      }
   }

   // Layout: used count byte, max count byte, count, then (2-byte id, progress, total) entries.
   public final void readChallenge(byte[] data, int offset) {
      // Each challenge entry is 4 bytes: a 2-byte id, a progress byte and a total byte.
      this.usedCount = data[offset] & 255;
      this.maxCount = data[offset + 1] & 255;
      int count = data[offset + 2] & 255;
      int pos = offset + 3;
      this.challengeList = new PagedList[count];

      for(int i = 0; i < count; ++i) {
         this.challengeList[i] = new PagedList(Basic.readUnsignedInt(data, pos, 2));
         this.challengeList[i].progress = data[pos + 2] & 255;
         this.challengeList[i].total = data[pos + 3] & 255;
         pos += 4;
      }
   }

   // Layout: count, then per goal: 4-byte id, progress, total (2 bytes each), state, entry count,
   // then (4-byte id, state) per entry.
   public final void readGoals(byte[] data, int offset) {
      // Each goal takes 10 bytes plus 5 per entry. Example: a goal with 2 entries takes 20 bytes.
      // Both arrays are replaced, so goals missing from the packet disappear.
      int count = data[offset] & 255;
      int pos = offset + 1;
      this.goals = new PagedList[count];
      this.goalEntries = new PagedList[count][];

      for(int i = 0; i < count; ++i) {
         this.goals[i] = new PagedList(Basic.readUnsignedInt(data, pos, 4));
         this.goals[i].progress = Basic.readUnsignedInt(data, pos + 4, 2);
         this.goals[i].total = Basic.readUnsignedInt(data, pos + 6, 2);
         this.goals[i].state = data[pos + 8];
         int entries = data[pos + 9] & 255;
         pos += 10;
         this.goalEntries[i] = new PagedList[entries];

         for(int j = 0; j < entries; ++j) {
            this.goalEntries[i][j] = new PagedList(Basic.readUnsignedInt(data, pos, 4));
            this.goalEntries[i][j].state = data[pos + 4];
            pos += 5;
         }
      }
   }

   // Layout: 4-byte goal id, progress, total (2 bytes each), state.
   public final void readGoalUpdate(byte[] data, int offset) {
      // An update for a goal that is not in the current list is ignored.
      int index = this.indexOfGoal(Basic.readUnsignedInt(data, offset, 4));
      if (index >= 0) {
         this.goals[index].progress = Basic.readUnsignedInt(data, offset + 4, 2);
         this.goals[index].total = Basic.readUnsignedInt(data, offset + 6, 2);
         this.goals[index].state = data[offset + 8];
      }
   }

   public final int indexOfGoal(int id) {
      for(int i = 0; this.goals != null && i < this.goals.length; ++i) {
         if (this.goals[i] != null && this.goals[i].id == id) {
            return i;
         }
      }

      return -1;
   }

   /**
    * One quest of the hero. readFrom fills it from mask-selected sections, drawSummary draws its
    * list row, drawDetail draws the detail page, and precedes orders tasks for display.
    */
   public static class Task {
      final Hero hero;
      public int taskId;
      public int level;
      public byte category;
      public int targetId;
      public int rewardId;
      public int textWidth;
      public byte[] description;
      public SkyVector parsedText;
      public String title;
      public String targetName;
      public String objective;
      public String rewardText;
      public byte kind;
      public byte state;
      public short timeLimit;
      public long timeStamp;
      public String[] choiceTexts;
      public String[] choiceHints;
      public Item focusItem;
      public byte needCount;
      public byte curCount;
      public int[] rewardPairs;
      public byte rewardFlags;
      public long rewardExp;
      public long timeLimitMs;
      public Item[] rewardItems;
      public Item[] choiceItems;
      public byte[] conditionTypes;
      public byte[][] conditions;
      public short[] maxProgress;
      public short[] progress;
      public byte currentCondition;
      int extraValue;
      byte extraMode;
      byte extraFlag;
      int[] conditionWidths;

      public Task(Hero hero) {
         this.hero = hero;
         // -1 means no condition's progress changed in the last read.
         this.currentCondition = -1;
         this.conditionWidths = null;
      }

      // Splits the decoded text into the parts separated by "||"
      private static String[] splitSections(byte[] data) {
         // Example: "a||b||c" gives {"a", "b", "c"}, and text with no "||" gives one part. Null
         // data gives null.
         int start = 0;
         String[] parts = null;
         if (data != null) {
            String text = Basic.decodeUtf8(data, 0, -1);
            int count = 1;

            // The first pass only counts the separators so that the array can be sized before the
            // second pass fills it.
            for(int pos = text.indexOf("||"); pos >= 0; pos = text.indexOf("||", pos)) {
               count++;
               pos += 2;
            }

            parts = new String[count];
            int pos = text.indexOf("||");
            int index = 0;

            while (pos >= 0) {
               parts[index] = text.substring(start, pos);
               start = pos + 2;
               pos = text.indexOf("||", start);
               index++;
            }

            parts[index] = text.substring(start);
         }

         return parts;
      }

      /**
       * Returns lineHeight when a title is drawn and 0 when the title is null, so callers can
       * stack rows.
       */
      public final int drawSummary(Graphics g, int x, int y, int width, boolean scrolling, boolean expanded, boolean showMark) {
         int height = 0;
         if (this.title != null) {
            String text = this.title;
            // The title color depends on the task level minus the hero level, in five bands: 5 or
            // more, 2 to 4, -1 to 1, -4 to -2, and -5 or less. Example: task 33 against hero 30
            // gives 3, the second band.
            int diff = this.level - this.hero.level;
            if (diff >= 5) {
               g.setColor(15663104);
            } else if (diff >= 2 && diff <= 4) {
               g.setColor(16737280);
            } else if (diff >= -1 && diff <= 1) {
               g.setColor(15257344);
            } else if (diff >= -4 && diff <= -2) {
               g.setColor(65280);
            } else if (diff <= -5) {
               g.setColor(10329501);
            }

            byte icon = -1;
            // States 0 and 2 show frame 8 for kind 1 and 6 otherwise, state 1 shows frame 4, and
            // state 3 shows 2 for kind 1 and 0 otherwise. State 4 and any other state show no
            // icon.
            switch(this.state) {
            case 0:
            case 2:
               icon = (byte)(this.kind == 1 ? 8 : 6);
               break;
            case 1:
               icon = 4;
               break;
            case 3:
               icon = (byte)(this.kind == 1 ? 2 : 0);
               break;
            // Case 5 sets frame 4 and then falls through to the break.
            case 5:
               icon = 4;
            case 4:
            default:
               break;
            }

            int textX;
            int iconWidth;
            if (icon != -1) {
               GameSystem.taskIcons.drawFrame(g, icon, x, y, 0);
               iconWidth = GameSystem.taskIcons.frames[icon].getWidth();
               textX = x + iconWidth;
            } else {
               iconWidth = 0;
               textX = x;
            }

            // The icon's width is taken from the space left for text; a state mark drawn at the
            // right edge takes its width as well.
            width -= iconWidth;
            if (showMark) {
               int mark = 0;
               if (this.state == 1) {
                  mark = 158;
               } else if (this.state == 3) {
                  mark = 159;
               } else if (this.state == 5) {
                  mark = 163;
               }

               if (mark != 0) {
                  // Anchor 24 is Graphics.RIGHT | Graphics.TOP, so the mark's right edge sits at
                  // the original right end of the row.
                  GameSystem.markIcons.drawAnchored(g, mark, x + width + iconWidth, y, 24, 0);
                  width -= GameSystem.markIcons.frames[mark].getWidth();
               }
            }

            // Basic.counter is one scroll state shared by the callers of drawTextLimited, which
            // returns the updated value for the next frame.
            Basic.counter = Basic.drawTextLimited(g, text, textX, y - 1, Basic.counter, width, scrolling);
            height = GameSystem.lineHeight;
         }

         return height;
      }

      public final int drawDetail(Graphics g, int top, boolean locked, int focus) {
         // Text starts 40 pixels below top, and the area is the screen width less 50.
         int startY = top + 40;
         int areaWidth = GameSystem.screenWidth - 50;
         g.setColor(16777215);
         int y;
         if (this.title != null) {
            g.drawString(this.title, 20, startY, 0);
            y = startY + GameSystem.lineHeight;
            String status = "\u5b8c\u6210\u72b6\u6001\uff1a";
            if (this.state == 1) {
               status = status + " \u672a\u5b8c\u6210";
            } else if (this.state == 3) {
               status = status + " \u5df2\u5b8c\u6210";
            } else if (this.state == 5) {
               status = status + " \u5df2\u5931\u8d25";
            }

            g.drawString(status, 20, y, 0);
            y += GameSystem.lineHeight;
         } else {
            y = startY;
         }

         if (GameSystem.screenHeight >= 240) {
            g.drawString("\u4efb\u52a1\u63cf\u8ff0\uff1a", 20, y, 0);
            y += GameSystem.lineHeight;
         }

         if (this.description != null) {
            y += Basic.drawText(g, Basic.decodeUtf8(this.description, 0, -1), 20, y, areaWidth);
         }

         g.setColor(16777215);
         int boxWidth = areaWidth + 10;
         int extra = GameSystem.lineHeight * 2;
         // The condition box has one line per condition plus one, or two lines when there are
         // none, plus two more lines. Each item row adds one cell height; the choice row adds at
         // least one line height.
         int boxHeight = this.conditions != null && this.conditions.length > 0 ? (this.conditions.length + 1) * GameSystem.lineHeight : 2 * GameSystem.lineHeight;
         boxHeight += extra;
         if (this.rewardItems != null) {
            extra = GameSystem.itemCells.frames[0].getHeight();
            boxHeight += extra;
         }

         if (this.choiceItems != null) {
            extra = GameSystem.itemCells.frames[0].getHeight();
            if (GameSystem.lineHeight > extra) {
               extra = GameSystem.lineHeight;
            }

            boxHeight += extra;
         }

         // When the text above is short, the box is moved down so that its bottom sits 40 pixels
         // above the screen bottom.
         if (y < GameSystem.screenHeight - 40 - boxHeight) {
            y = GameSystem.screenHeight - 40 - boxHeight;
         }

         // shift is how far the box's bottom lies below startY, which lets callers size scrolling.
         int shift = y + boxHeight - startY;
         GameSystem.fillPanel(g, 20, y, boxWidth, boxHeight, 2121805);
         BigUIGame game = MainCanvas.game;
         GameSystem.drawPanelBorder(g, GameSystem.panelStyle, y, boxWidth, boxHeight, 17, 7);
         y += 5;
         // While the pointer is down, the passed focus is dropped, so a tap picks the focused cell
         // afresh.
         if (MainCanvas.pointerDown) {
            focus = -1;
         }

         int labelHeight = Basic.drawText(g, "\u6761\u4ef6\uff1a", 30, y, -1);
         int textX = 30 + Basic.measureWidth("\u6761\u4ef6\uff1a");
         if (this.conditions != null && this.conditions.length > 0) {
            // Each condition keeps its own scroll state, allocated on first draw; after a
            // condition reload in readFrom the array is made anew.
            if (this.conditionWidths == null) {
               this.conditionWidths = new int[this.conditions.length];
            }

            for(int i = 0; i < this.conditions.length; ++i) {
               String condition = Basic.decodeUtf8(this.conditions[i], 0, -1);
               this.conditionWidths[i] = Basic.drawTextLimited(g, condition + " " + this.progress[i] + "/" + this.maxProgress[i], textX, y, this.conditionWidths[i], boxWidth - textX, true);
               y += GameSystem.lineHeight;
            }
         } else {
            Basic.drawText(g, "\u65e0", textX, y, -1);
            y = y + labelHeight;
         }

         int rewardX = 30 + Basic.measureWidth("\u5956\u52b1\uff1a");
         // A nonzero multiple of 10000 is shown divided by 10000 with a different unit text.
         // Example: 50000 shows 5.
         if (this.rewardExp % 10000L == 0L && this.rewardExp != 0L) {
            y += Basic.drawText(g, "\u5956\u52b1\uff1a" + this.rewardExp / 10000L + "\u4e07\u7ecf\u9a8c", 30, y, -1) + 3;
         } else {
            y += Basic.drawText(g, "\u5956\u52b1\uff1a" + this.rewardExp + "\u7ecf\u9a8c", 30, y, -1) + 3;
         }

         Basic.counter = Basic.drawTextLimited(g, this.rewardText, rewardX, y, Basic.counter, boxWidth - rewardX, true);
         y += GameSystem.lineHeight;
         int itemX = 30 + Basic.measureWidth("\u5956\u52b1\uff1a");
         // bit 1: reward items pending, bit 2: choice items pending
         byte groups = 0;
         if (this.rewardItems != null) {
            groups = 1;
         }

         if (this.choiceItems != null) {
            groups = (byte)(groups | 2);
         }

         // Each pass clears the bit it handles, so rewards draw before choices and there are at
         // most two passes. Rewards use row 0 and choices use row 1.
         while (groups > 0) {
            int row;
            Item[] items;
            if ((groups & 1) != 0) {
               items = this.rewardItems;
               row = 0;
               groups &= 0xfe;
            } else if ((groups & 2) != 0) {
               Basic.drawText(g, "\u9009\u62e9\uff1a", 30, y, -1);
               items = this.choiceItems;
               row = 1;
               groups &= 0xfd;
            } else {
               row = 0;
               items = null;
            }

            if (items != null) {
               for(int i = 0; i < items.length; ++i) {
                  if (items[i] != null) {
                     // Cells are 40 pixels apart, and each is tappable over a 38-pixel square.
                     int cellX = itemX + i * 40;
                     items[i].drawIcon(g, cellX, y, 0, true, false);
                     // A tap on the cell that is already selected sends the key code 131072; in
                     // any case the tapped cell becomes the focus.
                     if (!locked && focus < 0 && MainCanvas.isTappedIn(cellX, y, cellX + 38, y + 38)) {
                        if (this.hero.gameSystem.selectedIndex == i) {
                           MainCanvas.setHeldKeys(131072);
                        }

                        focus = i;
                     }

                     if (!locked && focus == i && MainCanvas.releasedIn(cellX, y, cellX + 38, y + 38)) {
                        MainCanvas.setHeldKeys(131072);
                     }

                     // The cursor and item detail are drawn only for the selected row, and only
                     // while the cell lies more than 58 pixels above the screen bottom.
                     if (this.hero.gameSystem.selectedRow == row && focus == i && y < GameSystem.screenHeight - 58) {
                        GameSystem.cursorSprite.drawAnimated(g, 13, GameSystem.frameCount, cellX - 2, y - 2, null);
                        GameSystem.setTipAnchor(cellX + 19, y + 38 + 2);
                        this.hero.gameSystem.drawItemDetail(g, items, i, itemX, 0, boxWidth, y, (byte)0, (byte)0, true, false);
                     }
                  }
               }

               y += GameSystem.itemCells.frames[0].getHeight() + 5;
            }
         }

         // The focus is packed in the low byte and shift above it. Example: focus 2, shift 120
         // gives 2 | 30720 = 30722. A focus of -1 becomes 255 in the low byte.
         return focus & 255 | shift << 8;
      }

      // Reads the sections selected by the mask byte and returns the number of bytes consumed
      public final int readFrom(byte[] data, int offset) {
         // Section order in the stream is header (2), texts (4), conditions (8), rewards (16),
         // state (1), extra (32), whatever the bit values. Each section is read only when its bit
         // is set, so fields of a missing section keep their old values.
         this.taskId = Basic.readUnsignedInt(data, offset, 2);
         int pos = offset + 2;
         byte mask = data[pos];
         ++pos;
         this.currentCondition = -1;
         if ((mask & 2) != 0) {
            int length = data[pos] & 255;
            ++pos;
            this.title = null;
            byte[] bytes = new byte[length];
            System.arraycopy(data, pos, bytes, 0, length);
            this.title = Basic.decodeUtf8(bytes, 0, -1);
            pos += length;
            this.level = data[pos] & 255;
            ++pos;
            this.category = data[pos];
            ++pos;
            this.targetId = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
            length = data[pos] & 255;
            ++pos;
            this.targetName = Basic.decodeUtf8(data, pos, length);
            pos += length;
            this.rewardId = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
            length = data[pos] & 255;
            ++pos;
            this.objective = Basic.decodeUtf8(data, pos, length);
            pos += length;
            this.kind = data[pos];
            ++pos;
            this.timeLimit = (short)Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
            // Example: level 30, category 3 gives "[30]" + categoryTags[2] + title. Category 0 or
            // less adds no tag. Category 12 of kind 1 shows categoryTags[1] instead.
            String prefix = "[" + this.level + "]";
            String tag;
            String shownTag;
            if (this.category <= 0) {
               tag = "";
            } else {
               tag = Hero.categoryTags[this.category - 1];
            }

            shownTag = tag;
            if (this.category == 12 && this.kind == 1) {
               shownTag = Hero.categoryTags[1];
            }

            this.title = prefix + shownTag + this.title;
         }

         if ((mask & 4) != 0) {
            int length = Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
            byte[] bytes = new byte[length];
            System.arraycopy(data, pos, bytes, 0, length);
            pos += length;
            // The choice texts and choice hints are each a 2-byte length and then bytes split on
            // "||".
            this.choiceTexts = splitSections(bytes);
            length = Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
            bytes = new byte[length];
            System.arraycopy(data, pos, bytes, 0, length);
            pos += length;
            this.choiceHints = splitSections(bytes);
            length = Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
            this.description = null;
            this.description = new byte[length];
            System.arraycopy(data, pos, this.description, 0, length);
            pos += length;
            if (this.description != null) {
               String text = Basic.decodeUtf8(this.description, 0, -1);
               // The description is stored as raw bytes for drawDetail and also parsed into tagged
               // text.
               this.parsedText = TextFunction.parseTags(text);
            }

            // Kind 3 carries a needed count, a current count and an 8-byte timestamp; kind 4
            // carries only the timestamp. Both are used by the state section to decide state 6.
            if (this.kind == 3) {
               this.needCount = data[pos];
               ++pos;
               this.curCount = data[pos];
               ++pos;
               this.timeStamp = Basic.readLongBE(data, pos, 8);
               pos += 8;
            } else if (this.kind == 4) {
               this.timeStamp = Basic.readLongBE(data, pos, 8);
               pos += 8;
            }
         }

         if ((mask & 8) != 0) {
            int count = data[pos] & 255;
            ++pos;
            this.conditionTypes = null;
            this.maxProgress = null;
            if (this.conditions != null) {
               for(int i = 0; i < this.conditions.length && this.conditions[i] != null; ++i) {
                  this.conditions[i] = null;
               }

               this.conditions = null;
            }

            this.conditionTypes = new byte[count];
            this.maxProgress = new short[count];
            this.conditions = new byte[count][];
            // The progress array is kept when it is long enough, so progress values survive a
            // reload of the conditions.
            if (this.progress == null || this.progress.length < count) {
               this.progress = new short[count];

               for(int i = 0; i < count; ++i) {
                  this.progress[i] = 0;
               }
            }

            // Each condition is a type byte, a length byte with that many text bytes, and a 2-byte
            // maximum.
            for(int i = 0; i < count; ++i) {
               this.conditionTypes[i] = data[pos];
               ++pos;
               int length = data[pos] & 255;
               ++pos;
               if (this.conditions[i] == null) {
                  this.conditions[i] = new byte[length];
               }

               System.arraycopy(data, pos, this.conditions[i], 0, length);
               pos += length;
               this.maxProgress[i] = (short)Basic.readUnsignedInt(data, pos, 2);
               pos += 2;
            }
         }

         // Reward flags: 1 for an 8-byte exp value, 2 for 4-byte money, 4 for items with 2-byte
         // stacks, 8 for currency pairs, and 16 for choice items with 2-byte stacks.
         if ((mask & 16) != 0) {
            this.rewardFlags = data[pos];
            ++pos;
            if ((this.rewardFlags & 1) != 0) {
               this.rewardExp = Basic.readLongBE(data, pos, 8);
               pos += 8;
            }

            int money = 0;
            if ((this.rewardFlags & 2) != 0) {
               money = Basic.readUnsignedInt(data, pos, 4);
               pos += 4;
            }

            if ((this.rewardFlags & 4) != 0) {
               int count = data[pos] & 255;
               ++pos;
               if (count > 0) {
                  this.rewardItems = new Item[count];
               }

               for(int i = 0; i < count; ++i) {
                  this.rewardItems[i] = new Item();
                  pos += this.rewardItems[i].readFrom(data, pos, (byte)4, 0);
                  this.rewardItems[i].quantity = (short)Basic.readUnsignedInt(data, pos, 2);
                  this.rewardItems[i].refresh();
                  pos += 2;
               }
            }

            if ((this.rewardFlags & 8) != 0) {
               int count = data[pos] & 255;
               // Pairs are stored as (type, amount) from index 2 on, leaving pair 0 free. Example:
               // 2 pairs gives an array of 6.
               this.rewardPairs = new int[(count + 1) * 2];
               ++pos;

               for(int i = 1; i <= count; ++i) {
                  this.rewardPairs[i * 2] = data[pos];
                  ++pos;
                  this.rewardPairs[i * 2 + 1] = Basic.readUnsignedInt(data, pos, 4);
                  pos += 4;
               }
            }

            if ((this.rewardFlags & 16) != 0) {
               int count = data[pos] & 255;
               ++pos;
               if (count > 0) {
                  this.choiceItems = new Item[count];
               }

               for(int i = 0; i < count; ++i) {
                  this.choiceItems[i] = new Item();
                  pos += this.choiceItems[i].readFrom(data, pos, (byte)4, 0);
                  this.choiceItems[i].quantity = (short)Basic.readUnsignedInt(data, pos, 2);
                  this.choiceItems[i].refresh();
                  pos += 2;
               }
            }

            // Pair 0 always holds the money as type 0, so money shows up in the same currency text
            // as the other pairs.
            if (this.rewardPairs == null) {
               this.rewardPairs = new int[2];
            }

            this.rewardPairs[0] = 0;
            this.rewardPairs[1] = money;
            this.textWidth = 0;
            this.rewardText = "";

            // Only nonzero amounts are listed, each as %G(type,amount), and textWidth sums their
            // measured widths. A separator is added after every pair except the last one.
            for(int i = 0; i < this.rewardPairs.length / 2; ++i) {
               if (this.rewardPairs[i * 2 + 1] != 0) {
                  this.textWidth += GameSystem.measureCurrency((long)this.rewardPairs[i * 2 + 1], (byte)this.rewardPairs[i * 2 + 0]) + Basic.measureWidth(",") + 3;
                  this.rewardText += "%G(" + this.rewardPairs[i * 2 + 0] + "," + this.rewardPairs[i * 2 + 1] + ")";
                  if (i != this.rewardPairs.length / 2 - 1) {
                     this.rewardText += ", ";
                  }
               }
            }
         }

         if ((mask & 1) != 0) {
            this.state = data[pos];
            ++pos;
            // State 2 becomes 6 for kind 3 when the timestamp is still ahead of server time and
            // the needed count has been reached, and for kind 4 once server time has passed the
            // timestamp.
            if (this.state == 2) {
               if (this.kind == 3) {
                  if (this.timeStamp > GameSystem.serverTime && this.curCount >= this.needCount) {
                     this.state = 6;
                  }
               } else if (this.kind == 4 && this.timeStamp < GameSystem.serverTime) {
                  this.state = 6;
               }
            }

            // Each action record on the current map whose first two bytes match this task id gets
            // its byte 2 set to the new state, and each list is then re-sorted.
            MAP map = NPC.currentMap();
            if (map != null) {
               for(int i = map.sprites.size - 1; i >= 0; --i) {
                  ActionList list = (ActionList)map.sprites.items[i];

                  for(int j = 0; j < list.actionCount && list.actionRecords[j] != null; ++j) {
                     if (Basic.readUnsignedInt(list.actionRecords[j], 0, 2) == this.taskId) {
                        list.actionRecords[j][2] = this.state;
                     }
                  }

                  list.sortActions();
               }
            }

            // Progress values follow only for states 1 and 3. currentCondition ends as the last
            // index whose value changed.
            if (this.state == 1 || this.state == 3) {
               int count = data[pos] & 255;
               ++pos;
               if (this.progress == null || this.progress.length < count) {
                  this.progress = new short[count];
               }

               for(int i = 0; i < count; ++i) {
                  short value = (short)((int)Basic.readLongBE(data, pos, 2) & 0xFFFF);
                  pos += 2;
                  if (this.progress[i] != value) {
                     this.progress[i] = value;
                     this.currentCondition = (byte)i;
                  }
               }

               // A remaining time in seconds follows only when the task has a time limit, and it
               // is stored as milliseconds.
               if (this.timeLimit > 0) {
                  this.timeLimitMs = (long)(Basic.readUnsignedInt(data, pos, 4) * 1000);
                  pos += 4;
               }
            }
         }

         if ((mask & 32) != 0) {
            this.extraFlag = data[pos];
            ++pos;
            this.extraMode = data[pos];
            ++pos;
            this.extraValue = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
         }

         return pos - offset;
      }

      public final int read(byte[] data, int offset) {
         return this.readFrom(data, offset);
      }

      /**
       * True when this task sorts before other. A higher state comes first. At equal states,
       * kind-3 tasks come first unless the other task is category 1. Otherwise a lower category
       * comes first, and at equal categories the higher level comes first.
       */
      public final boolean precedes(Task other) {
         boolean result = true;
         if (this.state <= other.state) {
            if (this.state < other.state) {
               result = false;
            } else if (this.category < other.category) {
               if (other.kind == 3 && this.kind != 3 && this.category != 1) {
                  result = false;
               }
            } else if (this.category <= other.category) {
               if (this.kind != 3 || other.kind == 3) {
                  if (this.kind != 3 && other.kind == 3) {
                     result = false;
                  } else if (this.level <= other.level) {
                     result = false;
                  }
               }
            } else if (this.kind != 3 || other.kind == 3 || other.category == 1) {
               result = false;
            }
         }

         return result;
      }
   }

   /**
    * An open trade. pledgedItems are copies of the hero's bag items that are offered; the bag
    * originals are locked and their stacks reduced. offerItems are the items the other side
    * offers.
    */
   public static class trade {
      final Hero owner;
      boolean hasTrade;
      byte stage;
      boolean hasReturn;
      boolean canAccept;
      boolean fromSelf;
      boolean notifyFlag;
      int npcId;
      int tradeNpcId;
      String tradeName;
      short[] slotRefs;
      byte[] offerSlots;
      int rewardExp;
      Item[] offerItems;
      Item[] pledgedItems;

      public trade(Hero hero) {
         this.owner = hero;
         this.slotRefs = new short[8];
         this.offerSlots = new byte[8];
         this.offerItems = new Item[8];
         this.pledgedItems = new Item[8];
      }

      /**
       * Each pledged item is unlocked in the bag and its quantity is given back unless discard is
       * set; every pledge entry is cleared in any case.
       */
      public final void releaseItems(boolean discard) {
         for(int i = 0; i < 8; ++i) {
            if (this.pledgedItems[i] != null) {
               // Each slotRefs entry packs the bag number above bit 10 and the slot in the low 10
               // bits.
               int page = this.slotRefs[i] >> 10;
               int slot = this.slotRefs[i] & 1023;
               if (this.owner.itemSlots[page][slot] != null) {
                  this.owner.itemSlots[page][slot].locked = false;
                  if (this.pledgedItems[i].quantity > 0 && !discard) {
                     this.owner.itemSlots[page][slot].quantity += this.pledgedItems[i].quantity;
                  }
               }

               this.pledgedItems[i] = null;
            }
         }

      }

      /**
       * Page and slot come from signed packet bytes, so negative values are rejected along with
       * out-of-range ones and empty slots.
       */
      private boolean hasSlot(int page, int slot) {
         return page >= 0 && page < this.owner.itemSlots.length && this.owner.itemSlots[page] != null
            && slot >= 0 && slot < this.owner.itemSlots[page].length && this.owner.itemSlots[page][slot] != null;
      }

      /**
       * Layout: a presence byte, stage, flags, 4-byte partner id, name, 4-byte NPC id, pledges of
       * (index, page, slot), 4-byte exp, and offers of (index, item). Returns whether a trade is
       * present; without one, nothing else is read.
       */
      public final boolean readTrade(byte[] data, int offset) {
         int pos = offset + 1;
         this.hasTrade = data[offset] == 1;
         if (this.hasTrade) {
            this.stage = data[pos];
            ++pos;
            byte flags = data[pos];
            ++pos;
            this.hasReturn = (flags & 1) != 0;
            this.canAccept = (flags & 2) != 0;
            this.fromSelf = (flags & 4) != 0;
            this.notifyFlag = (flags & 8) != 0;
            this.tradeNpcId = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
            int length = data[pos] & 255;
            ++pos;
            this.tradeName = Basic.decodeUtf8(data, pos, length);
            pos += length;
            this.npcId = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
            int count = data[pos] & 255;
            ++pos;
            if (count > 0) {
               for(int i = 0; i < count; ++i) {
                  byte index = data[pos];
                  ++pos;
                  byte page = data[pos];
                  ++pos;
                  byte slot = data[pos];
                  ++pos;
                  // Bad indices or empty bag slots are skipped, and their 3 bytes have already
                  // been consumed.
                  if (index >= 0 && index < this.pledgedItems.length && this.hasSlot(page, slot)) {
                     this.pledgedItems[index] = new Item(this.owner.itemSlots[page][slot]);
                     this.owner.itemSlots[page][slot].locked = true;
                     // Example: bag 2, slot 5 packs as 5 | 2<<10 = 2053.
                     this.slotRefs[index] = (short)(slot | page << 10);
                  }
               }
            }

            this.rewardExp = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
            count = data[pos] & 255;
            ++pos;
            if (count > 0) {
               // offerItems is replaced with an array of exactly count entries, so any offer index
               // at or above count is dropped.
               this.offerItems = new Item[count];
               this.offerSlots = new byte[count];

               for(int i = 0; i < count; ++i) {
                  byte index = data[pos];
                  ++pos;
                  Item item = new Item();
                  pos += item.readFrom(data, pos, (byte)6, 0);
                  if (index >= 0 && index < this.offerItems.length) {
                     this.offerItems[index] = item;
                  }
               }
            }
         }

         return this.hasTrade;
      }

      /**
       * The same four flag bits as readTrade, without the rest of the packet.
       */
      public final void readFlags(byte[] data, int offset) {
         this.stage = data[offset];
         byte flags = data[offset + 1];
         this.hasReturn = (flags & 1) != 0;
         this.canAccept = (flags & 2) != 0;
         this.fromSelf = (flags & 4) != 0;
         this.notifyFlag = (flags & 8) != 0;
      }

      public final void applyItemChange(byte[] data, int offset) {
         int pos = offset + 1;
         this.stage = data[offset];
         byte index = data[pos];
         ++pos;
         byte page = data[pos];
         ++pos;
         byte slot = data[pos];
         ++pos;
         short count = (short)Basic.readUnsignedInt(data, pos, 2);
         if (index < 0 || index >= this.pledgedItems.length || !this.hasSlot(page, slot)) {
            return;
         }

         // A new pledge copies the bag item, locks it and subtracts the pledged count from the bag
         // stack.
         if (this.pledgedItems[index] == null) {
            this.pledgedItems[index] = new Item(this.owner.itemSlots[page][slot]);
            this.pledgedItems[index].quantity = count;
            this.owner.itemSlots[page][slot].locked = true;
            this.slotRefs[index] = (short)(slot | page << 10);
            this.owner.itemSlots[page][slot].quantity -= count;
         } else {
            // A changed pledge moves the difference back to the bag. Example: 5 pledged and the
            // new count is 3, so the bag gains 2.
            this.owner.itemSlots[page][slot].quantity += this.pledgedItems[index].quantity - count;
         }

         // A count of 0 withdraws the pledge and unlocks the bag item.
         if (count == 0) {
            this.pledgedItems[index] = null;
            this.slotRefs[index] = 0;
            this.owner.itemSlots[page][slot].locked = false;
         } else {
            this.pledgedItems[index].quantity = count;
         }

      }

      public final void readOffer(byte[] data, int offset) {
         int pos = offset + 1;
         this.stage = data[offset];
         byte index = data[pos];
         if (index < 0 || index >= this.offerItems.length) {
            return;
         }

         // Only the offer at the given index is replaced; any other offers stay.
         this.offerItems[index] = new Item();
         this.offerItems[index].readFrom(data, pos + 1, (byte)6, 0);
      }

      public final void readPartner(byte[] data, int offset) {
         int pos = offset + 1;
         this.stage = data[offset];
         // Stage byte, then a 4-byte NPC id and the 4-byte exp value.
         this.npcId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         this.rewardExp = Basic.readUnsignedInt(data, pos, 4);
      }

      public final void applyOfferChange(byte[] data, int offset) {
         int pos = offset + 1;
         this.stage = data[offset];
         byte index = data[pos];
         short count = (short)Basic.readUnsignedInt(data, pos + 1, 2);
         if (index < 0 || index >= this.offerItems.length) {
            return;
         }

         // A count of 0 removes the offer; otherwise an existing offer gets the new stack size.
         if (count == 0) {
            this.offerItems[index] = null;
         } else if (this.offerItems[index] != null) {
            this.offerItems[index].quantity = count;
         }

      }
   }

	/**
	 * Auction lists: activeItems for tab 0, bidList for tab 1, sellList for tab 2. counts holds
	 * the total lot count per tab, and refreshTab asks the server for pages.
	 */
	public static class Auction {

		int auctionId;
		byte quality;
		byte status;
		byte tier;
		int itemCount;
		byte category;
		String title;
		SkyVector bidList;
		byte payloadLength;
		byte rank;
		byte[] currencyTypes;
		SkyVector activeItems;
		SkyVector sellList;
		final Hero owner;
		int[] counts;
		short[] tabPages;
		short[] slotScales;
		short[] slotFlags;
		boolean resetOnFirst;
		int feePercent;
		int minHours;
		int maxHours;
		byte[] statusA;
		byte[] statusB;

		public Auction(Hero owner) {
			this.owner = owner;
			this.counts = new int[3];
			this.tabPages = new short[3];
			this.slotScales = new short[]{(short)1, (short)1, (short)1};
			this.slotFlags = new short[3];
			this.resetOnFirst = false;
			this.statusA = new byte[3];
			this.statusB = new byte[3];
		}

		/**
		 * Only the active list is searched, matching on itemId2; the last match wins.
		 */
		public final AuctionItem findItem(int auctionId, int id) {
			SkyVector items = this.activeItems;
			if (items != null) {
				items = this.activeItems;

				for(int index = items.size - 1; index >= 0; --index) {
					AuctionItem item;
					if ((item = (AuctionItem)items.items[index]) != null && item.itemId2 == auctionId) {
						return item;
					}
				}
			}

			return null;
		}

		public final void removeItem(int auctionId) {
			boolean found = false;
			int listIndex = 0;
			int index = 0;
			SkyVector[] lists;
			// Bids sit at index 0 and sells at index 1; the search walks the array from the end,
			// so sells are checked first.
			listIndex = (lists = new SkyVector[]{this.bidList, this.sellList}).length;

			// search the lists from the last one; stop at the first match
			while(true) {
				--listIndex;
				if (listIndex < 0) {
					break;
				}

				if (lists[listIndex] != null) {
					for(index = lists[listIndex].size - 1; index >= 0; --index) {
						AuctionItem item;
						if ((item = (AuctionItem)lists[listIndex].items[index]) != null && item.itemId2 == auctionId) {
							found = true;
							break;
						}
					}
				}

				if (found) {
					break;
				}
			}

			if (found) {
				lists[listIndex].removeAt(index);
				// List index 0 (bids) lowers counts[1] and list index 1 (sells) lowers counts[2],
				// matching the tab numbers used by readPage.
				this.owner.auction.counts[listIndex + 1]--;
			}

		}

		/**
		 * The sell list is replaced by the lots in the packet, count first and then each lot.
		 */
		public final void readList(byte[] data, int offset) {
			this.sellList = new SkyVector();
			int position = offset + 1;
			int count = (data[offset] & 255);

			for(int i = 0; i < count; ++i) {
				AuctionItem item = new AuctionItem();
				position += item.read(data, position);
				this.sellList.add(item);
			}

		}

		/**
		 * Layout: a 2-byte id, title, category, status, rank, quality, currency types, a 4-byte
		 * total, a 2-byte stamp, tier, a lot count byte, and then the lots. k picks the list: 0
		 * active, 1 bids, any other value sells.
		 */
		public final void readPage(byte[] data, int offset, int k) {
			int position;
			int i = 0;
			// With resetOnFirst set, a tab-0 page clears the page stamp and the active list first.
			if (this.resetOnFirst && k == 0) {
				this.tabPages[k] = 0;
				this.activeItems = null;
			}

			this.auctionId = Basic.readUnsignedInt(data, offset, 2);
			position = offset + 2;
			this.title = Basic.decodeUtf8(data, position + 1, data[position] & 255);
			position = position + 1 + (data[position] & 255);
			this.category = data[position++];
			this.status = data[position++];
			this.rank = data[position++];
			this.quality = data[position++];
			// the fee (% of the start price) and the shortest and longest hours a lot may run
			this.feePercent = this.status & 255;
			this.minHours = this.rank & 255;
			this.maxHours = this.quality & 255;
			this.payloadLength = data[position++];
			if (this.payloadLength != 0) {
				this.currencyTypes = new byte[this.payloadLength];

				for(int j = 0; j < this.payloadLength; ++j) {
					this.currencyTypes[j] = data[position++];
				}
			}

			// counts[k] is the server's total for the tab, not the number of lots on this page.
			this.counts[k] = Basic.readUnsignedInt(data, position, 4);
			position += 4;
			short stamp = (short)Basic.readUnsignedInt(data, position, 2);
			position += 2;
			boolean append;
			// A stamp older than the tab's stored stamp inserts the lots by index; otherwise they
			// are appended.
			if (stamp < this.tabPages[k]) {
				append = false;
			} else {
				append = true;
			}

			this.tier = data[position++];
			this.itemCount = data[position++] & 255;
			SkyVector set;
			if (k == 0) {
				if (this.activeItems == null) {
					this.activeItems = new SkyVector();
				}
				set = this.activeItems;
			} else if (k == 1) {
				if (this.bidList == null) {
					this.bidList = new SkyVector();
				}
				set = this.bidList;
			} else {
				if (this.sellList == null) {
					this.sellList = new SkyVector();
				}
				set = this.sellList;
			}

			if (append && set.size > this.itemCount) {
				set.removeRange(0, this.itemCount);
			}

			set.clear();
			if (this.itemCount > 0) {
				for(; i < this.itemCount; ++i) {
					AuctionItem item = new AuctionItem();
					position += item.read(data, position);
					if (append) {
						set.add(item);
					} else {
						set.insert(item, i);
					}
				}
			}
		}

		public final void refreshTab(int cmd, int param) {
			// A row is as tall as the larger of the font height and a list icon plus 2. Example:
			// screen 320, header 20, font 16, row 20 gives (320 - 60 - 22 - 64) / 20 = 8 rows.
			int rowHeight = GameSystem.listIcons.frames[0].getHeight() + 2;
			int rowStep = GameSystem.fontHeight > rowHeight ? GameSystem.fontHeight : rowHeight;
			int headerHeight = GameSystem.uiIcons.frames[143].getHeight();
			// rows that fit below the header, and the page holding the current selection
			this.owner.gameSystem.rowsPerPage = (byte)((GameSystem.screenHeight - 60 - (headerHeight + 2) - GameSystem.fontHeight * 4) / rowStep);
			// The screen must fit at least one row, or this division by rowsPerPage throws
			// ArithmeticException.
			this.owner.gameSystem.pageIndex = (byte)(this.owner.gameSystem.selectedIndex / this.owner.gameSystem.rowsPerPage);
			byte[] request;
			// Tab 0 reuses requestBuffer when there is one, otherwise a 4-byte buffer; byte 2 is
			// the index of the first row of the page.
			if (cmd == 0) {
				if ((request = this.owner.gameSystem.requestBuffer) == null) {
					request = new byte[4];
				}

				Basic.writeLongBE(param, 2, request, 0);
				request[2] = (byte)(this.owner.gameSystem.pageIndex * this.owner.gameSystem.rowsPerPage);
				this.owner.auction.activeItems = null;
				// Packet type 1661 is sent with a 30000 timeout, and byte 5 of the built packet is
				// the request id kept for matching the reply.
				request = GameSystem.connection.buildPacket((short)this.owner.gameSystem.sessionId, this.owner.chatTargetId, request, 1661);
				GameSystem.connection.send(1661, request[5], request, 30000);
				this.owner.pendingRequestIds[0] = request[5];
				this.owner.gameSystem.listLoaded = false;
			}

			// Bid and sell requests use 10 bytes with byte 3 set to 1; byte 9 marks bids and byte
			// 8 marks sells. The matching list is cleared until the reply arrives.
			if (cmd == 1 || cmd == 2) {
				request = new byte[10];
				Basic.writeLongBE(param, 2, request, 0);
				request[2] = (byte)(this.owner.gameSystem.pageIndex * this.owner.gameSystem.rowsPerPage);
				request[3] = 1;
				if (cmd == 1) {
					request[9] = 1;
					this.owner.auction.bidList = null;
				} else if (cmd == 2) {
					request[8] = 1;
					this.owner.auction.sellList = null;
				}

				byte[] packet = GameSystem.connection.buildPacket((short)this.owner.gameSystem.sessionId, this.owner.chatTargetId, request, 1661);
				GameSystem.connection.send(1661, packet[5], packet, 30000);
				// The request id is stored under the tab's index, and listLoaded stays false until
				// the page comes back.
				this.owner.pendingRequestIds[cmd] = packet[5];
				this.owner.gameSystem.listLoaded = false;
			}
		}
	}
}
