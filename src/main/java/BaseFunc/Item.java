/*
 * Item holds one inventory or equipment entry: readFrom decodes it from a server byte buffer
 * section by section, then updateState derives the usable, broken and nearlyBroken flags by
 * checking them against GameSystem.hero. drawIcon, drawName, drawTooltip and drawTooltipInPanel
 * paint the item with the shared GameSystem icon sets, line height and screen size.
 * getTooltipText, diffEffectText and getSetAttrText build rich text with colour tags of the form
 * wcl="0x…", using the static formatAttr and formatAttrList to turn SimpleComm attribute entries
 * into lines. Several paths read or change hero state: the active and soul set effects, the hero's
 * skill list and the static Skill.cooldowns map. Read the item before drawing it, and call refresh
 * again after the durability or the hero's level changes.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class Item {

  public static final String[] colorNames = new String[]{"全部", "白", "绿", "紫", "金", "红"};
  public static final String[] categoryNames = new String[]{"全部", "主动使用类", "武器装备", "普通类", "仙丹灵药", "镶嵌宝石", "游戏币兑换", "技能书", "任务书", "材料", "开孔材料", "开孔辅助", "强化材料", "强化辅助", "炼化材料", "炼化辅助", "背包仓库扩容", "饲料", "坐骑元魂"};
  /**
   * Indexed through GameSystem.slotIndexOf(subIndex) for category-1 items in getTooltipText, so
   * that mapping must return an index inside this array.
   */
  public static final String[] slotNames = new String[]{"披肩", "头盔", "胸甲", "护身符", "武器", "护手", "腰带", "护腿", "戒指", "鞋子", "时装", "戒指"};
  /**
   * Indexed directly by subIndex for category-5 items whose subType is 2; the read subIndex must
   * be 0 to 6.
   */
  public static final String[] starNames = new String[]{"贪狼", "巨门", "禄存", "文曲", "廉贞", "武曲", "破军"};
  /**
   * Indexed directly by subIndex when subType is 2 and forgeType is 3 (the soul-forge branch used
   * throughout this class).
   */
  public static final String[] soulNames = new String[]{"圣翼", "幻刃", "灵脉", "精芒", "傲骨", "凌锋", "霜甲"};
  public static final String[] weaponNames = new String[]{"刀", "枪", "幡", "杖", "剑", "斧"};
  int itemId;
  /**
   * Packed icon reference: bits 12 and up, masked to eight bits, choose the icon set in drawIcon,
   * and the low seven bits choose the frame. Also copied into a granted skill's statusCode.
   */
  short iconCode;
  String itemName;
  byte category;
  byte subType;
  byte extraByte;
  /**
   * Stack size, read as an unsigned 16-bit value and then cast to short, so counts above 32767
   * become negative here.
   */
  short quantity;
  /**
   * The boolean flags from here to flagKey come from single bits of the 16-bit flags word in
   * readFrom. They are only ever set to true there, never cleared.
   */
  boolean bound;
  boolean shattered;
  boolean special;
  boolean tradable;
  boolean sellable;
  boolean discardable;
  boolean flagRead;
  boolean flagKey;
  /**
   * Kept as a signed byte but always read as requiredLevel & 255 (0–255) and compared with the
   * hero's camp value.
   */
  byte requiredLevel;
  /**
   * Palette index for the name colour. When it is non-zero, drawIcon also draws background frame
   * quality - 1, so quality 3 uses frame 2.
   */
  byte quality;
  int sellPrice;
  String descText;
  String titleText;
  String infoText;
  String setDesc;
  boolean canEquip;
  /**
   * Defaults to -1 and is only carried across by the copy constructor; nothing shown here assigns
   * it otherwise.
   */
  int slotId = -1;
  byte bagIndex = -1;
  byte enhanceMax;
  byte refineLevel;
  byte enhanceCurrent;
  byte refineCurrent;
  byte soulForgeMax;
  byte soulForgeLevel;
  int baseAttr;
  int extraAttr;
  /**
   * Variable-length payload for subTypes 1, 2, 7 and 8. updateState passes it to
   * Basic.checkCondition; a null or empty payload falls back to the level check.
   */
  byte[] extraData;
  long extraLong1;
  long extraLong2;
  /**
   * Zero means the item never expires. Otherwise it is compared with GameSystem.currentTime, and
   * getTooltipText divides the difference by 1000 to get seconds.
   */
  long expireTime;
  Skill skill;
  /**
   * Starts true so that an item that has not been refreshed is drawn without the unusable mark.
   */
  boolean usable = true;
  boolean flagClip;
  EquipEffect equipEffect;
  /**
   * Both durability fields default to -1. With those values updateState sets broken to false
   * (durability is not 0) and nearlyBroken to false (maxDurability is not positive).
   */
  short maxDurability = -1;
  short durability = -1;
  boolean flagged;
  byte subIndex;
  /**
   * Value 3 selects the soul-forge branch: readFrom then reads soulForgeLevel instead of
   * enhanceCurrent, and the tooltip and set text switch to soul data.
   */
  byte forgeType;
  /**
   * Horizontal scroll position that drawName keeps between frames for a name too wide for its
   * space.
   */
  int scrollOffset;
  /**
   * Money type that drawTooltip uses when the caller passes -1.
   */
  byte defaultLevel;
  short slotIndex;
  /**
   * Matched against hero.activeSetEffect.setId in buildDetail to decide whether the set bonus
   * block is shown.
   */
  short setId;
  String setLabel;
  /**
   * Price shown when drawTooltip receives priceType 2; priceType 1 uses sellPrice instead.
   */
  int altPrice;
  /**
   * broken and nearlyBroken are recomputed by each updateState call and are never read from the
   * buffer.
   */
  boolean broken;
  boolean nearlyBroken;
  // set from the bag and equipment packets
  boolean inShortcut;
  boolean highlighted;
  boolean locked;
  boolean visible;
  byte bindState;
  byte timeType;
  byte page;
  byte group;
  byte holeCount;
  byte gemCount;
  byte tier;


  public Item() {
  }

  /**
   * Copies identity, flags, prices, texts, levels and durability. extraData is duplicated, while
   * skill and equipEffect are shared with the source object. Fields not assigned here, such as
   * forgeType, setId, setLabel, scrollOffset, the extraLong values and the broken flags, keep
   * their defaults in the copy.
   */
  public Item(Item item) {
    this();
    this.itemId = item.itemId;
    this.iconCode = item.iconCode;
    this.itemName = item.itemName;
    this.category = item.category;
    this.subType = item.subType;
    this.extraByte = item.extraByte;
    this.slotId = item.slotId;
    this.bagIndex = item.bagIndex;
    this.quantity = item.quantity;
    this.bound = item.bound;
    this.shattered = item.shattered;
    this.special = item.special;
    this.tradable = item.tradable;
    this.sellable = item.sellable;
    this.discardable = item.discardable;
    this.flagRead = item.flagRead;
    this.flagKey = item.flagKey;
    this.requiredLevel = item.requiredLevel;
    this.quality = item.quality;
    this.sellPrice = item.sellPrice;
    this.descText = item.descText;
    this.titleText = item.titleText;
    this.infoText = item.infoText;
    this.setDesc = item.setDesc;
    this.canEquip = item.canEquip;
    this.usable = item.usable;
    this.subIndex = item.subIndex;
    this.maxDurability = item.maxDurability;
    this.durability = item.durability;
    this.enhanceMax = item.enhanceMax;
    this.enhanceCurrent = item.enhanceCurrent;
    this.refineLevel = item.refineLevel;
    this.refineCurrent = item.refineCurrent;
    this.soulForgeMax = item.soulForgeMax;
    this.soulForgeLevel = item.soulForgeLevel;
    this.baseAttr = item.baseAttr;
    this.extraAttr = item.extraAttr;
    // A fresh array keeps the copy's payload independent of the source when either one is later
    // changed in place.
    if (item.extraData != null) {
      this.extraData = new byte[item.extraData.length];
      System.arraycopy(item.extraData, 0, this.extraData, 0, this.extraData.length);
    }

    this.expireTime = item.expireTime;
    this.skill = item.skill;
    this.flagClip = item.flagClip;
    this.equipEffect = item.equipEffect;
  }

  /**
   * Renders one attribute as text: an optional name, an optional sign, then a value whose format
   * depends on the code and count. Codes above 8 can be wrapped in a highlight colour. For
   * example, a code-5 entry with extraLength 12 and count 1, called with showName and showPrefix,
   * gives the name followed by "+12".
   */
  private static String formatAttr(SimpleComm comm,
          boolean showName, boolean showPrefix, boolean highlight) {
    String attrText = "";

    if (showName) {
      attrText = attrText + String.valueOf(NPC.getAttrName(comm.code));
    }

    if (showPrefix) {
      attrText = attrText + (comm.extraLength >= 0 ? "+" : "");
    } else {
      // Without a prefix the entry's own extraLength is replaced by its magnitude. diffEffectText
      // passes throwaway SimpleComm copies in this mode so that stored effects are not changed.
      comm.extraLength = Math.abs(comm.extraLength);
    }

    // Count 2 marks a value that is already a percentage; it is printed as it is, with a "%"
    // suffix.
    if (comm.count == 2) {
      attrText = attrText + comm.extraLength + "%";
    } else if (comm.code == 16 || comm.code == 17 || comm.code == 18) {
      // These three codes store tenths: the magnitude is integer-divided by 10 before
      // Basic.formatPercent, so 1234 becomes 123.
      attrText = attrText
              + Basic.formatPercent(Math.abs(comm.extraLength) / 10, 100);
    } else if (comm.code == 62 || comm.code == 64 || comm.code == 87) {
      // These codes pass the full magnitude to Basic.formatPercent without scaling.
      attrText = attrText
              + Basic.formatPercent(Math.abs(comm.extraLength), 100);
    } else if (comm.code == 86 || comm.code == 63 || comm.code == 94
            || comm.code == 67 || comm.code == 88) {
      attrText = attrText + comm.extraLength + "%";
    } else {
      attrText = attrText + comm.extraLength;
    }

    // Highlighting applies only to codes above 8 and only when the caller asks for it; codes 0 to
    // 8 always stay in the surrounding colour.
    if (comm.code > 8 && highlight) {
      attrText = "<wcl=\"0x" + Integer.toHexString(61198) + "\">"
              + attrText + "</w>";
    }

    return attrText;
  }

  /**
   * Builds one line per SimpleComm in the vector, using the same code classes as formatAttr, and
   * ends each line with a newline. Unlike formatAttr, a "+" is added only for strictly positive
   * values, so zero is shown without a sign, and the entries are never changed. A null vector
   * gives an empty string.
   */
  private static String formatAttrList(SkyVector vector, boolean wrapped,
          int color) {
    String empty = "";
    if (vector == null) {
      return "";
    } else {
      String text;
      // With wrapped set, the whole list sits inside a single colour tag of the given colour,
      // closed after the loop.
      if (wrapped) {
        text = empty + "<wcl=\"0x" + Integer.toHexString(color) + "\">";
      } else {
        text = empty;
      }

      for (int index = 0; index < vector.size; ++index) {
        // Elements are cast without a check, so the vector must hold only SimpleComm objects up to
        // size.
        SimpleComm comm = (SimpleComm) vector.items[index];
        String name = NPC.getAttrName(comm.code);
        String line;
        if (comm.count == 2) {
          line = name + (comm.extraLength > 0 ? "+" : "") + comm.extraLength
                  + "%";
        } else if (comm.code != 16 && comm.code != 17 && comm.code != 18) {
          if (comm.code != 62 && comm.code != 64 && comm.code != 87) {
            if (comm.code != 86 && comm.code != 63 && comm.code != 94
                    && comm.code != 67 && comm.code != 88) {
              line = name + (comm.extraLength > 0 ? "+" : "")
                      + comm.extraLength;
            } else {
              line = name + (comm.extraLength > 0 ? "+" : "")
                      + comm.extraLength + "%";
            }
          } else {
            line = name + (comm.extraLength > 0 ? "+" : "")
                    + Basic.formatPercent(Math.abs(comm.extraLength),
                    100);
          }
        } else {
          line = name + (comm.extraLength > 0 ? "+" : "")
                  + Basic.formatPercent(Math.abs(comm.extraLength) / 10,
                  100);
        }

        // attributes above code 8 are only highlighted outside a colour block
        if (comm.code > 8 && !wrapped) {
          text = text + "<wcl=\"0x" + Integer.toHexString(61198)
                  + "\">" + line + "</w>";
        } else {
          text = text + line;
        }

        text = text + "\n";
      }

      if (wrapped) {
        text = text + "</w>";
      }

      return text;
    }
  }

  /**
   * Builds the lower part of the tooltip in order: this item's effect descriptions, the hero's
   * active set bonus if it belongs to this item's set, the soul-set text, then title, info and set
   * description, and finally the sell price and trade restriction lines. textColor carries over
   * from the set block, so it decides the colour of the title, info and set description lines.
   */
  private String buildDetail() {
    int textColor = 16737280;
    int index = 0;
    String text = "";
    String result;
    if (this.equipEffect != null && this.equipEffect.descriptions != null) {
      for (index = 0; index < this.equipEffect.descriptions.size; ++index) {
        text = text + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">"
                + (String) this.equipEffect.descriptions.items[index]
                + "</w>\n";
      }
    }

    // Reads the shared hero state, so GameSystem.hero must exist before any tooltip text is built.
    EquipSetEffect setEffect = GameSystem.hero.activeSetEffect;
    if (setEffect != null && setEffect.setId == this.setId) {
      // The header shows the active level over a total. The total is the last entry of indexBytes
      // when that array exists, otherwise the level itself. For example, level 2 with indexBytes
      // {2, 4, 6} gives "(2/6)".
      byte total = setEffect.level;
      if (setEffect.indexBytes != null) {
        total = setEffect.indexBytes[setEffect.indexBytes.length - 1];
      }

      // The header uses the first colour while a set effect is active and the second while none
      // is, so an inactive set is shown in the second colour.
      if (setEffect.effect != null) {
        textColor = 16737280;
      } else {
        textColor = 10329501;
      }

      text = text + "<wcl=\"0x" + Integer.toHexString(textColor)
              + "\">套装作用(" + setEffect.level + "/" + total + ")</w>\n";
      if (setEffect.effect != null) {
        textColor = 16737280;
        text = text
              + formatAttrList(setEffect.effect.commands, true, 16737280);
        if (setEffect.effect.descriptions != null) {
          for (index = 0; index < setEffect.effect.descriptions.size; ++index) {
            text = text + "<wcl=\"0x" + Integer.toHexString(16737280)
                    + "\">" + (String) setEffect.effect.descriptions.items[index]
                    + "</w>\n";
          }
        }
      }

      // Lists every tier in indexBytes with its matching entry in effects, so effects must have at
      // least as many elements as indexBytes. After this loop textColor stays at the tier colour
      // for the lines that follow.
      for (index = 0; setEffect.indexBytes != null
              && index < setEffect.indexBytes.length; ++index) {
        textColor = 10329501;
        text = text + "<wcl=\"0x" + Integer.toHexString(textColor) + "\">"
                + setEffect.indexBytes[index] + "件套</w>\n";
        text = text
              + formatAttrList(setEffect.effects[index].commands, true, textColor);
        if (setEffect.effects[index].descriptions != null) {
          for (int line = 0; line < setEffect.effects[index].descriptions.size; ++line) {
            text = text + "<wcl=\"0x" + Integer.toHexString(textColor)
                    + "\">" + (String) setEffect.effects[index].descriptions.items[line]
                    + "</w>\n";
          }
        }
      }
    } else {
      // With no matching set, the title, info and set description lines are drawn in white.
      textColor = 16777215;
    }

    text = text + this.buildSetEffectText();
    if (this.titleText != null && !this.titleText.equals("")) {
      text = text + "<wcl=\"0x" + Integer.toHexString(textColor) + "\">"
              + this.titleText + "</w>\n";
    }

    if (this.infoText != null) {
      text = text + "<wcl=\"0x" + Integer.toHexString(textColor) + "\">"
              + this.infoText + "</w>\n";
    }

    if (this.setDesc != null) {
      text = text + "<wcl=\"0x" + Integer.toHexString(textColor) + "\">"
              + this.setDesc + "</w>\n";
    }

    // The price line keeps a %G(0,…) placeholder for the rich-text renderer to expand. Unsellable
    // items get a plain notice instead.
    if (!this.sellable) {
      result = text + "不可卖店\n";
    } else {
      result = text + "卖店价格：%G(0," + this.sellPrice + ")\n";
    }

    if (!this.discardable) {
      result = result + "不可丢弃\n";
    }

    if (!this.tradable) {
      result = result + "不可交易\n";
    }

    return result;
  }

  /**
   * Adds the hero's soul-set text, but only for soul-forged equipment (subType 2, forgeType 3). It
   * shows the active effect and then only the first entry of effects. Each colour block is opened
   * with the set or effect name and closed by the "</w>" appended after each description line.
   */
  private String buildSetEffectText() {
    String text = "";
    if (this.subType == 2 && this.forgeType == 3) {
      EquipSetEffect setEffect = GameSystem.hero.soulSetEffect;
      if (setEffect != null) {
        if (setEffect.effect != null) {
          text = text + "<wcl=\"0x" + Integer.toHexString(16737280)
                  + "\">" + setEffect.setName + "\n";
          text = text + formatAttrList(setEffect.effect.commands, true, 16737280);
          if (setEffect.effect.descriptions != null) {
            for (int index = 0; index < setEffect.effect.descriptions.size; ++index) {
              text = text + (String) setEffect.effect.descriptions.items[index] + "</w>\n";
            }
          }
        }

        if (setEffect.effects != null && setEffect.effects[0] != null) {
          int color = 10329501;
          text = text + "<wcl=\"0x" + Integer.toHexString(color) + "\">"
                  + setEffect.effectName + "\n";
          text = text
                  + formatAttrList(setEffect.effects[0].commands, true, color);
          if (setEffect.effects[0].descriptions != null) {
            for (int index = 0; index < setEffect.effects[0].descriptions.size; ++index) {
              text = text + (String) setEffect.effects[0].descriptions.items[index]
                      + "</w>\n";
            }
          }
        }
      }
    }

    return text;
  }

  /**
   * Draws the name, optionally followed by "x" and the quantity, in the quality palette colour,
   * and restores the previous colour afterwards. It returns the height used, so callers can move
   * down by that amount. A maxWidth of 0 or less turns off clipping; drawTooltip relies on this by
   * passing 0.
   */
  public final int drawName(Graphics g, int x, int y, int maxWidth,
          int anchor, boolean withCount) {
    int oldColor = g.getColor();
    int color = Basic.getPaletteColor(this.quality);
    g.setColor(color);
    String name = this.itemName;
    if (withCount) {
      name = name + "x" + this.quantity;
    }

    int width = Basic.measureWidth(name);
    int height;
    // Names that overflow scroll like a marquee. When the part left after scrollOffset would fit,
    // the offset goes back to 0. For example, width 120, maxWidth 80 and offset 45 gives 75, which
    // is less than 80, so the offset resets.
    if (width > maxWidth && maxWidth > 0) {
      if (width - this.scrollOffset < maxWidth) {
        this.scrollOffset = 0;
      }

      // drawClippedText returns the next scroll offset. It is stored so that the scroll moves on
      // across repeated draw calls.
      this.scrollOffset = Basic.drawClippedText(g, name, x, y,
              this.scrollOffset, maxWidth, true, anchor, color, (byte) 0, 0);
      g.setColor(oldColor);
      height = GameSystem.lineHeight;
    } else {
      height = Basic.drawTextWithFlags(g, name, x, y, maxWidth, anchor);
      g.setColor(oldColor);
    }

    return height;
  }

  /**
   * Chooses the icon set from the high bits of iconCode and the frame from the low seven bits. It
   * then lays out from the size of base icon frame 0 and stacks the quality background, the icon,
   * cooldown, count, bound, unusable and timed markers. For example, iconCode 0x2005 picks set 2
   * (baseIcons) and frame 5.
   */
  public final int drawIcon(Graphics g, int x, int y, int anchor,
              boolean showCount, boolean showCooldown) {
    int setIndex = this.iconCode >> 12 & 255;
    int frame = this.iconCode & 127;
    MIP icons;
    // Sets 3, 5 and 6 all use sharedIcons. Any other set number leaves icons null, so iconCode
    // must carry a set from 0 to 7.
    switch (setIndex) {
      case 0:
        icons = GameSystem.commonIcons;
        break;
      case 1:
        icons = GameSystem.equipIcons;
        break;
      case 2:
        icons = GameSystem.baseIcons;
        break;
      case 3:
        icons = GameSystem.sharedIcons;
        break;
      case 4:
        icons = GameSystem.extraIcons;
        break;
      case 5:
        icons = GameSystem.sharedIcons;
        break;
      case 6:
        icons = GameSystem.sharedIcons;
        break;
      case 7:
        icons = GameSystem.skillIcons;
        break;
      default:
        icons = null;
    }

    int width = GameSystem.baseIcons.frames[0].getWidth();
    int height = GameSystem.baseIcons.frames[0].getHeight();
    // The anchor bits follow the MIDP Graphics constants: 32 BOTTOM, 8 RIGHT, 1 HCENTER and 2
    // VCENTER. They move x and y to the icon's top-left corner.
    if ((anchor & 32) != 0) {
      y -= height;
    }

    if ((anchor & 8) != 0) {
      x -= width;
    }

    if ((anchor & 1) != 0) {
      x -= width / 2;
    }

    if ((anchor & 2) != 0) {
      y -= height / 2;
    }

    // The icon is inset by 3 pixels. The quality background sits one pixel up and left of it, and
    // quality 0 draws no background.
    if (this.quality != 0) {
      GameSystem.baseIcons.drawFrameUnclipped(g, this.quality - 1, x + 3 - 1, y + 3 - 1, 0);
    }

    icons.drawFrameUnclipped(g, frame, x + 3, y + 3, 0);
    if (this.skill != null && showCooldown) {
      this.skill.drawCooldown(g, x - 1, y,
              GameSystem.hudIcons.frames[33].getWidth() - 2, height - 2);
    }

    // Equipment (subType 2) never shows a count. Other items draw the quantity anchored at 40,
    // which is BOTTOM|RIGHT, just outside the icon's bottom-right corner.
    if (showCount && this.subType != 2) {
      Basic.drawBitmapText(g, this.quantity + "", (short) 21, x + width + 2, y + height + 4,
              40);
    }

    if (this.bound) {
      GameSystem.markIcons.drawFrameUnclipped(g, 2, x - 2, y - 2, 0);
    }

    if (!this.usable) {
      GameSystem.markIcons.drawFrame(g, 0, x + width + 2, y - 1 - 2, 24, 0);
    }

    if (this.expireTime != 0L) {
      GameSystem.markIcons.drawFrame(g, 3, x - 2, y + width - 1 + 2 + 1,
              36, 0);
    }

    return height;
  }

  /**
   * Thin public entry point with the same arguments and result as readFrom.
   */
  public final int read(byte[] data, int start, byte mask, int headerType) {
    return readFrom(data, start, mask, headerType);
  }

  /**
   * Parses the sections whose bits are set in mask, in a fixed order: header skip (1), quantity
   * (2), main record (4), title (8), info and set description (16), equipment stats (32), then a
   * trailing block (64). It returns the number of bytes consumed, so the caller can advance to the
   * next item. The buffer must contain the sections in this same order.
   */
  public final int readFrom(byte[] data, int start, byte mask, int headerType) {
    int offset = start;
    if ((mask & 1) != 0) {
      offset = start + 10;
      // Header type 8 carries two more header bytes, so 12 bytes are skipped instead of 10.
      if (headerType == 8) {
        offset += 2;
      }
    }

    if ((mask & 2) != 0) {
      this.quantity = (short) Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
    }

    if ((mask & 4) != 0) {
      this.itemId = Basic.readUnsignedInt(data, offset, 4);
      offset = offset + 4;
      // The name is a one-byte unsigned length, so at most 255 bytes, followed by that many UTF-8
      // bytes.
      int nameLength = data[offset++] & 255;
      this.itemName = Basic.decodeUtf8(data, offset, nameLength);
      offset += nameLength;
      this.iconCode = (short) Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      short flags = (short) Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      if ((flags & 1) != 0) {
        this.bound = true;
      }

      if ((flags & 2) != 0) {
        this.shattered = true;
      }

      if ((flags & 4) != 0) {
        this.special = true;
      }

      if ((flags & 8) != 0) {
        this.tradable = true;
      }

      if ((flags & 16) != 0) {
        this.sellable = true;
      }

      if ((flags & 32) != 0) {
        this.discardable = true;
      }

      if ((flags & 256) != 0) {
        this.flagRead = true;
      }

      if ((flags & 512) != 0) {
        this.flagKey = true;
      }

      this.requiredLevel = data[offset++];
      this.quality = data[offset++];
      this.sellPrice = Basic.readUnsignedInt(data, offset, 4);
      offset += 4;
      this.category = data[offset++];
      this.subType = data[offset++];
      // Flag bit 64 decides whether an 8-byte big-endian expiry time follows. Without it,
      // expireTime keeps its earlier value.
      if ((flags & 64) != 0) {
        this.expireTime = Basic.readLongBE(data, offset, 8);
        offset += 8;
      }

      int size;
      // Equipment payload: a 2-byte length and blob, forgeType, subIndex, then either the
      // soul-forge or the enhance level, the refine level, and a counted list of effects.
      if (this.subType == 2) {
        size = Basic.readUnsignedInt(data, offset, 2);
        offset += 2;
        if (size > 0) {
          this.extraData = new byte[size];
          System.arraycopy(data, offset, this.extraData, 0, size);
          offset += size;
        }

        this.forgeType = data[offset++];
        this.subIndex = data[offset++];
        if (this.forgeType == 3) {
          this.soulForgeLevel = data[offset++];
        } else {
          this.enhanceCurrent = data[offset++];
        }

        this.refineCurrent = data[offset++];
        // The state is checked here, before the stats section (bit 32) has read this call's
        // durability values, so broken and nearlyBroken may still reflect earlier values. refresh
        // can be called afterwards to recompute them.
        this.updateState(GameSystem.hero);
        size = data[offset++] & 255;
        if (size > 0) {
          if (this.equipEffect == null) {
            this.equipEffect = new EquipEffect();
          }

          // parseEffects returns the bytes it consumed. An existing equipEffect is reused, not
          // replaced.
          offset += this.equipEffect.parseEffects(size, data, offset);
        }
      }

      if (this.subType == 7) {
        size = Basic.readUnsignedInt(data, offset, 2);
        offset += 2;
        this.extraData = new byte[size];
        System.arraycopy(data, offset, this.extraData, 0, size);
        offset += size;
        this.updateState(GameSystem.hero);
      }

      if (this.subType == 8) {
        size = Basic.readUnsignedInt(data, offset, 2);
        offset += 2;
        this.extraData = new byte[size];
        System.arraycopy(data, offset, this.extraData, 0, size);
        offset += size;
        this.updateState(GameSystem.hero);
      }

      // Subtype 9 carries one byte that is skipped unread.
      if (this.subType == 9) {
        offset += 1;
      }

      // Usable-item payload: one extra byte and a 2-byte-length blob. The item is marked as
      // equippable, and flag bit 128 adds a skill record.
      if (this.subType == 1) {
        this.extraByte = data[offset++];
        size = Basic.readUnsignedInt(data, offset, 2);
        offset += 2;
        this.extraData = new byte[size];
        System.arraycopy(data, offset, this.extraData, 0, size);
        offset += size;
        this.updateState(GameSystem.hero);
        this.canEquip = true;
        if ((flags & 128) != 0) {
          int skillId = Basic.readUnsignedInt(data, offset, 4);
          offset += 4;
          short extraValue = (short) Basic.readUnsignedInt(data, offset, 2);
          offset += 2;
          boolean known = false;
          // The skill is looked up first among the hero's type-1 skills, then among type 10. known
          // ends up true when either lookup finds it, and only a newly created Skill is later
          // added to hero.skillList.
          this.skill = GameSystem.hero.findSkill(skillId, (byte) 1);
          if (this.skill == null) {
            this.skill = GameSystem.hero.findSkill(skillId, (byte) 10);
          } else {
            known = true;
          }

          if (this.skill == null) {
            this.skill = new Skill();
          } else {
            known = true;
          }

          this.skill.id = skillId;
          this.skill.extraValue = extraValue;
          byte skillFormat = data[offset++];
          // Format 1 hands the rest of the skill record to Skill.load. Format 2 reads only
          // cooldown data and records it in the static Skill.cooldowns map under cooldownKey. Any
          // other format reads nothing more.
          if (skillFormat == 1) {
            offset += this.skill.load(data, offset, (byte) 4);
          } else if (skillFormat == 2) {
            this.skill.cooldownTime = Basic.readUnsignedInt(data, offset, 4);
            offset += 4;
            this.skill.cooldownKey = (short) Basic.readUnsignedInt(data, offset, 2);
            offset += 2;
            int groupValue = Basic.readUnsignedInt(data, offset, 4);
            offset += 4;
            Skill.cooldowns.put(new Integer(this.skill.cooldownKey), new Integer(groupValue));
            this.skill.actionType = data[offset++];
            this.skill.hasExtra = data[offset++] != 0;
          }

          this.skill.enabled = true;
          // A skill without its own name takes the item's name, and its status icon is the item's
          // iconCode.
          if (this.skill.name == null) {
            this.skill.name = this.itemName;
          }

          this.skill.statusCode = this.iconCode;
          if (!known) {
            Basic.toUtf8Bytes(this.itemName);
            GameSystem.hero.skillList.add(this.skill);
          }
        }
      }
    }

    if ((mask & 8) != 0) {
      int titleLength = data[offset++] & 255;
      this.titleText = Basic.decodeUtf8(data, offset, titleLength);
      offset += titleLength;
      // A "|" splits the title: the text before it stays the title and the rest becomes descText.
      // For example, "A|B" gives title "A" and descText "B".
      if (this.titleText != null) {
        int separator = this.titleText.indexOf("|");
        if (separator != -1) {
          this.descText = this.titleText.substring(separator + 1);
          this.titleText = this.titleText.substring(0, separator);
        }
      }
    }

    if ((mask & 16) != 0) {
      int infoLength = data[offset++] & 255;
      this.infoText = Basic.decodeUtf8(data, offset, infoLength);
      offset += infoLength;
      int descLength = data[offset++] & 255;
      this.setDesc = Basic.decodeUtf8(data, offset, descLength);
      offset += descLength;
    }

    // Equipment stats: one skipped byte, an optional set id and label, max and current durability,
    // two skipped bytes, four level bytes, two 2-byte attributes, an effect list, and then entries
    // that are skipped.
    if ((mask & 32) != 0) {
      offset++;
      byte hasSet = data[offset++];
      if (hasSet == 1) {
        this.setId = (short) Basic.readUnsignedInt(data, offset, 2);
        offset += 2;
        int labelLength = data[offset++] & 255;
        this.setLabel = Basic.decodeUtf8(data, offset, labelLength);
        offset += labelLength;
      }

      this.maxDurability = (short) Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      this.durability = (short) Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      offset += 2;
      this.enhanceMax = data[offset++];
      this.refineLevel = data[offset++];
      this.soulForgeMax = data[offset++];
      this.soulForgeLevel = data[offset++];
      this.baseAttr = Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      this.extraAttr = Basic.readUnsignedInt(data, offset, 2);
      offset += 2;
      int effectCount = data[offset++] & 255;
      if (effectCount > 0) {
        if (this.equipEffect == null) {
          this.equipEffect = new EquipEffect();
        }

        offset += this.equipEffect.parseEffects(effectCount, data, offset);
      }

      int entryCount = data[offset++] & 255;

      // each entry: 5 bytes, a length-prefixed string, then 2 bytes
      for (int entry = 0; entry < entryCount; ++entry) {
        offset += 5;
        // The string's length byte sits at the current offset. For example, a length of 3 skips 3
        // + 1 + 2 = 6 bytes.
        offset += (data[offset] & 255) + 1 + 2;
      }
    }

    // Skips 4 bytes, then 1 byte, then a length-prefixed string, and then reads two 8-byte
    // big-endian values.
    if ((mask & 64) != 0) {
      offset += 4;
      offset++;
      offset += (data[offset] & 255) + 1;
      this.extraLong1 = Basic.readLongBE(data, offset, 8);
      offset += 8;
      this.extraLong2 = Basic.readLongBE(data, offset, 8);
      offset += 8;
    }

    return offset - start;
  }

  /**
   * Compares this item's attributes with other's, one line per attribute. An attribute both have
   * shows other's value, an arrow, then this item's value, coloured by this item's sign. An
   * attribute only this item has is shown plainly. With showRemoved, attributes only other has are
   * shown dropping to nothing. When other has no attribute list, this item's own list is returned
   * instead.
   */
  public final String diffEffectText(Item other, boolean showRemoved) {
    String text = "";
    if (other != null && other.equipEffect != null
            && other.equipEffect.commands != null) {
      if (this.equipEffect != null && this.equipEffect.commands != null) {
        for (int index = 0; index < this.equipEffect.commands.size; ++index) {
          SimpleComm own = (SimpleComm) this.equipEffect.commands.items[index];
          if (own != null) {
            SimpleComm match = null;
            // If no code matches, match is left at the last element scanned, so the code
            // comparison below is needed to tell a real match from a leftover.
            for (int otherIndex = 0; otherIndex < other.equipEffect.commands.size; ++otherIndex) {
              match = (SimpleComm) other.equipEffect.commands.items[otherIndex];
              if (match != null && match.code == own.code) {
                break;
              }
            }

            if (match != null && match.code == own.code) {
              // A fresh SimpleComm is formatted without a prefix, so the abs() in formatAttr
              // cannot change this item's stored value.
              SimpleComm changed = new SimpleComm();
              String line = formatAttr(match, true, true, true);
              changed.code = own.code;
              changed.count = own.count;
              changed.extraLength = own.extraLength;
              if (changed.extraLength >= 0) {
                line = line + "-><wcl=\"0x54C2F7\">";
              } else {
                line = line + "-><wcl=\"0xFF0000\">";
              }

              line = line
                      + formatAttr(changed, false, false, false) + "</w>";
              text = text + line + "\n";
            } else {
              text = text + formatAttr(own, true, true, true) + "\n";
            }
          }
        }

        if (showRemoved) {
          for (int index = 0; index < other.equipEffect.commands.size; ++index) {
            SimpleComm theirs = (SimpleComm) other.equipEffect.commands.items[index];
            SimpleComm match = null;

            for (int ownIndex = 0; ownIndex < this.equipEffect.commands.size; ++ownIndex) {
              match = (SimpleComm) this.equipEffect.commands.items[ownIndex];
              if (match.code == theirs.code) {
                break;
              }
            }

            // A missing attribute is shown as a zero value, then an arrow, then the magnitude of
            // other's value. For example, other holding 30 gives the name, "+0", an arrow, and 30
            // in the colour tag.
            if (match == null || theirs.code != match.code) {
              SimpleComm removed = new SimpleComm();
              removed.code = theirs.code;
              removed.count = theirs.count;
              removed.extraLength = 0;
              String line = formatAttr(removed, true, true, true);
              line = line + "-><wcl=\"0x54C2F7\">";
              removed.extraLength = -theirs.extraLength;
              line = line
                      + formatAttr(removed, false, false, false) + "</w>";
              text = text + line + "\n";
            }
          }
        }
      } else if (showRemoved) {
        for (int index = 0; index < other.equipEffect.commands.size; ++index) {
          SimpleComm theirs = (SimpleComm) other.equipEffect.commands.items[index];
          SimpleComm removed = new SimpleComm();
          removed.code = theirs.code;
          removed.count = theirs.count;
          removed.extraLength = 0;
          text = text + formatAttr(removed, true, true, true);
          text = text + "-><wcl=\"0x54C2F7\">";
          removed.extraLength = -theirs.extraLength;
          text = text + formatAttr(removed, false, false, false) + "</w>";
          text = text + "\n";
        }
      }
    } else {
      text = this.getSetAttrText();
    }

    return text;
  }

  public final void clearEffect() {
    this.equipEffect = null;
  }

  /**
   * Derives usability from the condition code of extraData, or from the level check when there is
   * no payload. It then rules out shattered items, sets the durability flags, and finally rules
   * out broken items. A call is needed after any change to the payload, durability or owner's camp
   * value.
   */
  public final void updateState(NPC owner) {
    int condition = Basic.checkCondition(this.extraData, 0);
    // Parsed as (category != 1 && high bits match) ? true : condition >= 0. For non-category-1
    // items, a masked code whose bits above 12 equal 2048 (for example 8388608) counts as usable
    // even when negative. Otherwise a negative condition means unusable.
    this.usable = this.category != 1
            && (condition & Integer.MAX_VALUE) >> 12 == 2048 ? true : condition >= 0;
    if (this.extraData == null || this.extraData.length == 0) {
      this.usable = (this.requiredLevel & 255) <= owner.camp;
    }

    this.usable = this.usable && !this.shattered;
    // Broken means zero durability on an item that has a durability limit. Items with max 0 never
    // break.
    if (this.durability == 0 && this.maxDurability != 0) {
      this.broken = true;
    } else {
      this.broken = false;
    }

    // Nearly broken means below one tenth of the maximum: with max 100, durability 9 sets it and
    // 10 does not.
    if (this.maxDurability > 0 && this.durability < this.maxDurability / 10) {
      this.nearlyBroken = true;
    } else {
      this.nearlyBroken = false;
    }

    // This is usable && !broken.
    this.usable = !this.usable || this.broken ? false : true;
  }

  /**
   * Sizes, places and draws a small hover box next to the cursor. The width is the largest of the
   * name, the price and the "press 0" hint, each plus 10, capped at 200. The height grows by one
   * line for each optional row. Compact mode draws only the name. The box flips above or to the
   * left of the cursor when it would overflow the area.
   */
  public final void drawTooltip(Graphics g, int x, int y,
              int areaX, int areaY, int areaWidth,
              int areaHeight, byte priceType, byte moneyType, boolean compact) {
    if (moneyType == -1) {
      moneyType = this.defaultLevel;
    }

    int cursorHeight = GameSystem.uiIcons.frames[46].getHeight() + 5;
    int contentWidth = Basic.measureWidth(this.itemName) + 10;
    int priceWidth = 0;
    int price = 0;
    // priceType 1 shows sellPrice in money type 0, or a "cannot sell" notice. priceType 2 shows
    // altPrice in moneyType. Any other positive value shows a price of 0.
    if (priceType > 0) {
      if (priceType == 1) {
        price = this.sellPrice;
      } else if (priceType == 2) {
        price = this.altPrice;
      }

      if (priceType == 1) {
        if (!this.sellable) {
          priceWidth = Basic.measureWidth("不可卖店");
        } else {
          priceWidth = GameSystem.moneyWidth(price, (byte) 0);
        }
      } else {
        priceWidth = GameSystem.moneyWidth(price, moneyType);
      }

      if (priceWidth + 10 > contentWidth) {
        contentWidth = priceWidth + 10;
      }
    }

    int boxWidth = Basic.measureWidth("按\"0\"查看") + 10;
    if (boxWidth <= contentWidth) {
      boxWidth = contentWidth;
    }

    if (boxWidth > 200) {
      boxWidth = 200;
    }

    // The two compact adjustments net out to 30 for compact and 2 × lineHeight + 30 otherwise. For
    // example, lineHeight 16 gives 62, or 78 with a price row.
    int boxHeight = GameSystem.lineHeight + 30;
    if (compact) {
      boxHeight -= GameSystem.lineHeight;
    }

    if (!compact) {
      boxHeight += GameSystem.lineHeight;
    }

    if (priceType > 0) {
      boxHeight += GameSystem.lineHeight;
    } else if (!this.usable && !compact) {
      boxHeight += GameSystem.lineHeight;
    }

    String upgradeText = null;
    // Only category-1 items get the enhance/refine/soul line, for example "强3炼2", and it costs one
    // extra line of height.
    if (this.category == 1) {
      if (this.enhanceCurrent != 0) {
        upgradeText = "强" + this.enhanceCurrent;
      }

      if (this.refineCurrent != 0) {
        if (upgradeText != null) {
          upgradeText = upgradeText + "炼" + this.refineCurrent;
        } else {
          upgradeText = "炼" + this.refineCurrent;
        }
      }

      if (this.forgeType == 3) {
        if (upgradeText != null) {
          upgradeText = upgradeText + "铸魂等级：" + this.soulForgeLevel + "\n</w>";
        } else {
          upgradeText = "铸魂等级：" + this.soulForgeLevel + "\n</w>";
        }
      }

      if (upgradeText != null) {
        boxHeight += GameSystem.lineHeight;
      }
    } else {
      upgradeText = null;
    }

    int frameAnchor;
    // Overflowing the bottom moves the box above the cursor (anchor BOTTOM). If that leaves y at
    // 15 or less, the box is centred vertically in the area (VCENTER).
    if (y + boxHeight > areaY + areaHeight) {
      y -= boxHeight + cursorHeight;
      frameAnchor = 32;
      if (y <= 15) {
        y = areaHeight / 2 + areaY - boxHeight / 2;
        frameAnchor = 2;
      }
    } else {
      frameAnchor = 16;
    }

    // Overflowing the right edge moves the box to the cursor's left (RIGHT). If x then falls to 5
    // or less, the box is centred on the screen and RIGHT is swapped for HCENTER.
    if (x + boxWidth > areaX + areaWidth) {
      x -= boxWidth;
      frameAnchor |= 8;
      if (x <= 5) {
        x = GameSystem.screenWidth / 2 - boxWidth / 2;
        frameAnchor = frameAnchor & ~8 | 1;
      }
    } else {
      frameAnchor |= 4;
    }

    GameSystem.drawPanel(g, x, y, boxWidth, boxHeight, 6);
    BigUIGame.drawTipFrame(g, x, y, boxWidth, boxHeight, 0, 12, frameAnchor);
    g.setColor(16777215);
    int left = x + 5;
    int lineY = y + 5;
    int innerWidth = boxWidth - 10;
    // Anchor 17 is TOP|HCENTER, so each row is centred in the inner width. Passing maxWidth 0
    // stops the name from scrolling.
    lineY += this.drawName(g, left + innerWidth / 2, lineY, 0, 17, false);
    if (!compact) {
      if (GameSystem.hero.camp < (this.requiredLevel & 255)) {
        g.setColor(13238552);
      } else {
        g.setColor(16777215);
      }

      lineY += Basic.drawTextWithFlags(g, (this.requiredLevel & 255)
              + "级", left + innerWidth / 2, lineY, 0, 17);
      // The reason row appears only when no price row is requested. Shattered takes priority over
      // broken, and any other unusable case shows a generic label.
      if (priceType == 0 && !this.usable) {
        g.setColor(13238552);
        String reason = "不可用";
        if (this.shattered) {
          reason = "已碎裂";
        } else if (this.broken) {
          reason = "0耐久";
        }

        lineY += Basic.drawTextWithFlags(g, reason, left + innerWidth / 2,
                lineY, 0, 17);
      }

      g.setColor(16777215);
      if (this.category == 1 && upgradeText != null) {
        g.setColor(59091);
        lineY += Basic.drawTextWithFlags(g, upgradeText, left + innerWidth / 2,
                lineY, 0, 17);
        g.setColor(16777215);
      }

      if (priceType > 0) {
        if (priceType == 1) {
          if (!this.sellable) {
            Basic.drawText(g, "不可卖店", (innerWidth - priceWidth) / 2
                    + left, lineY, 0);
          } else {
            GameSystem.drawMoney(g, left + (innerWidth - priceWidth) / 2,
                    lineY, price, (byte) 0, 4, false);
          }
        } else {
          GameSystem.drawMoney(g, left + (innerWidth - priceWidth) / 2, lineY,
                  price, moneyType, 4, false);
        }

        lineY += GameSystem.lineHeight;
      }

      Basic.drawTextWithFlags(g, "按\"0\"查看", left + innerWidth / 2,
              lineY, 0, 17);
    }

  }

  /**
   * A reduced tooltip drawn onto a Panel. Its height is 30, plus one line when there is upgrade
   * text, and it draws only the name. The vertical check uses areaHeight alone as the bottom edge.
   * Horizontal overflow clamps x to areaX instead of centring on the screen.
   */
  public final void drawTooltipInPanel(Graphics g, int x,
              int y, int areaX, int areaY,
              int areaWidth, int areaHeight, byte priceType, byte moneyType,
              boolean compact, Panel panel) {
    int cursorHeight = GameSystem.uiIcons.frames[46].getHeight() + 5;
    int contentWidth = Basic.measureWidth(this.itemName) + 10;
    int boxWidth = Basic.measureWidth("按\"0\"查看") + 10;
    if (boxWidth <= contentWidth) {
      boxWidth = contentWidth;
    }

    if (boxWidth > 200) {
      boxWidth = 200;
    }

    int boxHeight = GameSystem.lineHeight + 30 - GameSystem.lineHeight;
    boolean usableNow = this.usable;
    String upgradeText = null;
    if (this.category == 1) {
      if (this.enhanceCurrent != 0) {
        upgradeText = "强" + this.enhanceCurrent;
      }

      if (this.refineCurrent != 0) {
        if (upgradeText != null) {
          upgradeText = upgradeText + "炼" + this.refineCurrent;
        } else {
          upgradeText = "炼" + this.refineCurrent;
        }
      }

      if (upgradeText != null) {
        boxHeight += GameSystem.lineHeight;
      }
    }

    int frameAnchor;
    if (y + boxHeight > areaHeight + 0) {
      y -= boxHeight + cursorHeight;
      frameAnchor = 32;
      if (y <= 15) {
        y = areaHeight / 2 + 0 - boxHeight / 2;
        frameAnchor = 2;
      }
    } else {
      frameAnchor = 16;
    }

    if (x + boxWidth > areaX + areaWidth) {
      x -= boxWidth;
      frameAnchor |= 8;
      if (x <= areaX) {
        frameAnchor = frameAnchor & ~8 | 1;
        x = areaX;
      }
    } else {
      frameAnchor |= 4;
    }

    panel.drawTiled(g, x, y, boxWidth, boxHeight, 6);
    BigUIGame.drawTipFrame(g, x, y, boxWidth, boxHeight, 0, 12, frameAnchor);
    g.setColor(16777215);
    y += 5;
    this.drawName(g, x + 5 + (boxWidth - 10) / 2, y, 0,
            17, false);
  }

  /**
   * Only a usable, unexpired item can win. Any such item beats null. Otherwise both must share
   * subIndex, and this item needs a higher quality at an equal or higher level, or a higher level
   * at an equal or higher quality. For example, level 30 quality 3 beats 30/2, but 30/2 does not
   * beat 30/2.
   */
  public final boolean isBetterThan(Item other) {
    boolean better = false;
    if (this.usable
            && (this.expireTime == 0L || this.expireTime - GameSystem.currentTime > 0L)) {
      if (other == null) {
        better = true;
      } else if (this.subIndex == other.subIndex
              && ((this.requiredLevel & 255) >= (other.requiredLevel & 255)
              && this.quality > other.quality
              || (this.requiredLevel & 255) > (other.requiredLevel & 255)
              && this.quality >= other.quality)) {
        better = true;
      }
    }

    return better;
  }

  /**
   * Builds the full rich-text description: the name in its quality colour, the level and type, the
   * expiry countdown, bound and shattered state, durability, description, the upgrade levels and
   * this item's attributes with per-line highlighting, and then the detail text from buildDetail.
   */
  public final String getTooltipText() {
    StringBuffer buffer = new StringBuffer("");
    String text = "";
    int color = Basic.getPaletteColor(this.quality);
    String nameText = "<wcl=\"0x" + Integer.toHexString(color) + "\">"
            + this.itemName + "</w>";
    text = nameText + "\n";
    String typeText;
    if (this.subType == 2 && this.forgeType == 3) {
      typeText = "(器-" + soulNames[this.subIndex] + ")";
    } else {
      // bagTypeNames is indexed with category - 1, so the category must be at least 1.
      typeText = "(" + Const.bagTypeNames[this.category - 1];
      if (this.category == 1) {
        typeText = typeText + "-"
                + slotNames[GameSystem.slotIndexOf(this.subIndex)];
      } else if (this.category == 5) {
        if (this.subType == 2) {
          typeText = typeText + "-" + starNames[this.subIndex];
        } else {
          typeText = typeText + "-其他";
        }
      }

      typeText = typeText + ")";
    }

    // The level turns to a warning colour when the hero's camp value is below the required level,
    // matching the usability check.
    if ((this.requiredLevel & 255) > GameSystem.hero.camp) {
      text = text + "<wcl=\"0x" + Integer.toHexString(16718339) + "\">"
              + (this.requiredLevel & 255) + "级</w>";
    } else {
      text = text + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">"
              + (this.requiredLevel & 255) + "级</w>";
    }

    text = text + typeText;
    text = text + "\n";
    String part;
    if (this.expireTime != 0L) {
      part = "有效时间：";
      part = part + "\n";
      // The remaining milliseconds become whole seconds, which are split into days, hours and
      // minutes. For example, 90061 s gives 1 day, 1 hour and 1 minute. Under one minute is
      // rounded up to 1, so 30 s reads "1分钟". Units with a zero value are left out.
      long secondsLeft = (this.expireTime - GameSystem.currentTime) / 1000L;
      part = part + "<wcl=\"0xff0000\">";
      if (secondsLeft > 0L) {
        int minutes = (int) (secondsLeft / 60L % 60L);
        if (minutes == 0) {
          minutes = 1;
        }

        int hours = (int) (secondsLeft / 3600L % 24L);
        int days = (int) (secondsLeft / 3600L / 24L);
        if (days > 0) {
          part = part + "%N(0," + days + ")天";
        }

        if (hours > 0) {
          part = part + "%N(0," + hours + ")时";
        }

        if (minutes > 0) {
          part = part + "%N(0," + minutes + ")分钟";
        }

        part = part + "</w>";
      } else {
        part = part + "已过期</w>";
      }

      text = text + part + "\n";
    }

    if (this.bound) {
      text = text + "已绑定";
      text = text + "\n";
    } else {
      text = text + "未绑定";
      text = text + "\n";
    }

    if (this.shattered) {
      part = "<wcl=\"0x" + Integer.toHexString(16718339) + "\">碎裂";
      part = part + "</w>";
      text = text + part + "\n";
    }

    if (this.category == 1 && this.maxDurability != 0) {
      part = "耐久：";
      // Below one fifth of the maximum uses the warning colour, and full durability uses its own
      // colour. For example, with max 50, values up to 9 are warned.
      if (this.durability < this.maxDurability / 5) {
        part = part + "<wcl=\"0x" + Integer.toHexString(16718339) + "\">"
                + this.durability + "</w>";
      } else if (this.durability == this.maxDurability) {
        part = part + "<wcl=\"0x" + Integer.toHexString(2939913) + "\">"
                + this.durability + "</w>";
      } else {
        part = part + "<wcl=\"0x" + Integer.toHexString(16777215) + "\">"
                + this.durability + "</w>";
      }

      part = part + "/" + this.maxDurability;
      text = text + part + "\n";
    }

    if (this.descText != null) {
      text = text + this.descText + "\n";
    }

    if (this.enhanceMax != 0) {
      part = "<wcl=\"0x" + Integer.toHexString(59091) + "\">强化等级：";
      part = part + this.enhanceCurrent + "/" + this.enhanceMax + "</w>\n";
      text = text + part;
    }

    if (this.refineLevel != 0) {
      part = "<wcl=\"0x" + Integer.toHexString(59091) + "\">炼化等级：";
      part = part + this.refineCurrent + "/" + this.refineLevel
              + "</w>\n";
      text = text + part;
    }

    if (this.soulForgeMax != 0) {
      part = "<wcl=\"0x" + Integer.toHexString(59091) + "\">铸魂等级：";
      part = part + this.soulForgeLevel + "</w>\n";
      text = text + part;
    }

    String result = buffer.append(text).toString();
    if (this.equipEffect != null && this.equipEffect.commands != null) {
      result = result + formatAttrList(this.equipEffect.commands, false, 0);
    }

    result = result + this.buildDetail();
    return result;
  }

  /**
   * Returns only this item's attribute list, with per-line highlighting, or an empty string when
   * there is none. diffEffectText falls back to this.
   */
  public final String getSetAttrText() {
    String text = "";
    if (this.equipEffect != null && this.equipEffect.commands != null) {
      text = text + formatAttrList(this.equipEffect.commands, false, 0);
    }

    return text;
  }

  /**
   * Recomputes the derived flags against the current hero, for example after readFrom has filled
   * in the durability values.
   */
  public final void refresh() {
    this.updateState(GameSystem.hero);
  }
}
