/*
 * Builds one chat line as display text wrapped in a colour tag. The line comes either from a
 * server packet through parse, from separate fields through set and setMessage, or as a
 * timestamped line through setTimeMessage. Channel codes map to display types through typeByCode,
 * and the type picks the name prefix from Const.channelPrefixes, while the colour is chosen from
 * the channel code itself. The text of each line is measured against the screen width less 30.
 */
package BaseFunc;

import java.util.Calendar;
import java.util.Date;

public class ChatRecord {
    /**
     * Maps a channel code to a display type, with codes 0, 2 and 8 giving type 0; codeByType is
     * its exact inverse, e.g. code 3 gives type 5 and type 5 gives code 3.
     */
    public static final byte[] typeByCode = new byte[10];
    public static final byte[] codeByType;
    int colorValue;
    byte senderType;
    int fontSize;
    byte typeCode;
    SkyVector parts;
    String text;
    int width;
    byte colorType;
    String senderName;
    int senderId;
    String target;
    /**
     * Set from the packet's last byte, true when that byte is 1.
     */
    boolean flag = false;

 static {
  ChatRecord.typeByCode[1] = 1;
  ChatRecord.typeByCode[3] = 5;
  ChatRecord.typeByCode[4] = 4;
  ChatRecord.typeByCode[5] = 6;
  ChatRecord.typeByCode[6] = 2;
  ChatRecord.typeByCode[7] = 3;
  ChatRecord.typeByCode[9] = 7;
  byte[] codes = new byte[8];
  codes[1] = 1;
  codes[2] = 6;
  codes[3] = 7;
  codes[4] = 4;
  codes[5] = 3;
  codes[6] = 5;
  codes[7] = 9;
  codeByType = codes;
 }

 /**
  * Reads, in order: a 4-byte sender id, a 1-byte unsigned name length and the UTF-8 name, a sender
  * type byte, a channel code byte, a 2-byte text length and the UTF-8 text, then one flag byte.
  * Returns the bytes consumed, e.g. 26 for a 6-byte name and a 10-byte text.
  */
 public final int parse(byte[] data, int offset) {
  int pos = offset;
  this.senderId = Basic.readUnsignedInt(data, pos, 4);
  pos += 4;
  int nameLength = data[pos] & 255;
  pos++;
  this.senderName = Basic.decodeUtf8(data, pos, nameLength);
  pos += nameLength;
  this.senderType = data[pos];
  pos++;
  this.typeCode = data[pos];
  this.colorType = colorTypeOf(this.typeCode);
  pos++;
  int textLength = Basic.readUnsignedInt(data, pos, 2);
  pos += 2;
  this.text = Basic.decodeUtf8(data, pos, textLength);
  this.parts = TextFunction.parseTags(this.text);
  pos += textLength;

  // Walking backwards means the first font-size tag (type 4) and the first colour tag (type 10) in
  // the text win.
  for (int index = this.parts.size - 1; index >= 0; index--) {
   TextFunction part = (TextFunction) this.parts.items[index];
   if (part.attributeType == 4) {
    this.fontSize = part.value;
   } else if (part.attributeType == 10) {
    this.colorValue = part.value;
   }
  }
  // whispers from others also carry the local player's name as target
  if (this.typeCode != 5 || this.senderId == GameSystem.hero.id) {
   setMessage(this.text, this.typeCode, this.senderId, this.senderType, this.senderName, null);
  } else {
   setMessage(this.text, this.typeCode, this.senderId, this.senderType, this.senderName, GameSystem.hero.roleName);
  }

  this.flag = data[pos] == 1;
  pos++;
  return pos - offset;
 }

 public final void set(String message, byte channel, int id, byte sender, String name, String targetName) {
  setMessage(message, channel, id, sender, name, targetName);
 }

 public final void setContent(String message, long time, int id, String name) {
  setTimeMessage(message, time, id, name);
 }

 /**
  * Null names become empty strings, so the built text never contains null.
  */
 public final void setMessage(String message, byte channel, int id, byte sender, String name, String targetName) {
  if (targetName == null) {
   targetName = "";
  }
  if (name == null) {
   name = "";
  }
  this.colorType = colorTypeOf(channel);

  this.senderId = id;
  this.senderName = name;
  this.target = targetName;
  // For the local player's own lines, senderName holds the hero's role name.
  if (this.senderId == GameSystem.hero.id) {
   this.senderName = GameSystem.hero.roleName;
  }
  // The prefixes follow the types (colorTypeOf), not the channel codes.
  String prefix = Const.channelPrefixes[this.colorType];
  if (channel == 5) {
   if (this.senderId == GameSystem.hero.id) {
    this.text = new StringBuffer(String.valueOf("你对")).append(targetName).append("说:").append(message).toString();
   } else {
    this.text = new StringBuffer(String.valueOf(name)).append("对你说:").append(message).toString();
   }
  } else {
   this.text = new StringBuffer(String.valueOf(name)).append(":").append(message).toString();
  }
  String typeName = GameSystem.getTypeName((byte) 2, sender, true);
  String tag;
  if (typeName.equals("未知")) {
   tag = "";
  } else {
   tag = new StringBuffer("[").append(typeName).append("]").toString();
  }

  // Final layout is the colour tag, the prefix, an optional [type] tag, then the sender part and
  // the message, closed by </w>.
  this.text = new StringBuffer(String.valueOf(prefix)).append(tag).append(this.text).toString();
  int color;
  // The colour follows the raw channel code. On channel 6 the special colour applies only when
  // sender equals the hero's camp; otherwise the line is white, as on unknown channels.
  switch (channel) {
   case 1:
    color = 8900351;
    break;
   case 3:
    color = 16777215;
    break;
   case 4:
    color = 655327;
    break;
   case 5:
    color = 16290847;
    break;
   case 6:
    color = 16774665;
    if (sender != GameSystem.hero.camp) {
     color = 16777215;
    }
    break;
   case 7:
    color = 195610;
    break;
   case 9:
    color = 16321548;
    break;
   default:
    color = 16777215;
    break;
  }
  // toHexString drops leading zeros, so 655327 becomes 0x9ffdf, with five digits.
  String colorTag = new StringBuffer("<wcl=\"0x").append(Integer.toHexString(color)).append("\">").toString();
  this.text = new StringBuffer(String.valueOf(colorTag)).append(this.text).append("</w>").toString();
  // The width is measured on the full tagged text, with a limit of the screen width minus 30.
  this.width = Basic.measureLength(this.text, GameSystem.screenWidth - 30);
 }

 private static byte colorTypeOf(byte code) {
  // Negative or out-of-range codes give type 0.
  return code >= 0 && code < typeByCode.length ? typeByCode[code] : 0;
 }

 /**
  * Builds a timestamped line: always white, with target cleared to null and colorType left
  * unchanged.
  */
 public final void setTimeMessage(String message, long time, int id, String name) {
  this.senderId = id;
  this.senderName = name;
  this.target = null;
  Date date = new Date();
  date.setTime(time);
  Calendar instance = Calendar.getInstance();
  instance.setTime(date);
  // Calendar months start at 0
  byte month = (byte) (instance.get(2) + 1);
  // Fields 5, 11 and 12 are the day of the month, the 24-hour hour and the minute; none is
  // zero-padded, so 9:05 shows as 9 and 5.
  byte day = (byte) instance.get(5);
  byte hour = (byte) instance.get(11);
  byte minute = (byte) instance.get(12);
  String colorTag = new StringBuffer("<wcl=\"0x").append(Integer.toHexString(16777215)).append("\">").toString();
  // The sender name is joined straight onto the message with no separator.
  this.text = new StringBuffer(String.valueOf(colorTag)).append(month).append("月").append(day).append("日").append(hour).append("时").append(minute).append("分:").append(this.senderName).append(message).append("</w>").toString();
  this.width = Basic.measureLength(this.text, GameSystem.screenWidth - 30);
 }
}
