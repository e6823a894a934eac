/*
 * Union holds one guild-like group decoded from byte buffers. read parses the sections chosen by a
 * flag mask, readInfo parses a header and then calls read, and readChange patches link records in
 * place. Each parser returns the number of bytes it consumed, so callers can chain reads on one
 * buffer. Members, requests and links are each kept as parallel SkyVectors that share one index.
 * indexOf finds that index, removeMember deletes from all the lists of a group together, and
 * clearLists drops them all.
 */
package BaseFunc;

public class Union {

	/**
	 * Index 0 is the no-rank entry. The per-rank arrays below have one slot per rank 1 to 6, at
	 * rank minus one.
	 */
	public static final String[] labels = { "暂无", // 0
			"帮众", // 1
			"掌令使", // 2
			"护法", // 3
			"长老", // 4
			"副帮主", // 5
			"帮主" };

	public static final String[] statNames = { "等级", "游戏币", "工资", "帮贡",
			"战争积分", "帮会总积分" };

	byte statusCode;

	byte typeCode; 

	byte kind; 

	int id;

	String name;

	int level;

	boolean summaryOnly;

	boolean loaded;

	int funds;

	/**
	 * The wage allocation of each rank, indexed by rank minus one like rankCounts.
	 */
	int[] allocations = new int[labels.length - 1];

	int memberCount;

	/**
	 * A rank byte outside 1 to 6 in a 0x80 section would index outside this array.
	 */
	short[] rankCounts = new short[labels.length - 1];

	short[] rankMaxCounts = new short[labels.length - 1];

	String noticeText;

	String statusText;

	String ownerName;

	int ownerId;

	String descText;

	boolean active;

	long timestamp;

	int count;

	long sizeValue;

	long longValue;

	long[] longValues;

	int points;

	SkyVector memberIds;

	SkyVector memberNames;

	SkyVector members;

	SkyVector memberVocations;

	SkyVector memberTimes;

	SkyVector requestIds;

	SkyVector requestNames;

	SkyVector requestFlags;

	SkyVector linkIds;

	SkyVector linkNames;

	SkyVector linkData;

	SkyVector memberFlags;

	public Union() {
	}

	/**
	 * Type 1 searches members, 2 requests and 3 links. The scan runs from the end, so it returns
	 * the last match; for ids [5, 9, 5] and id 5 it returns 2. It returns -1 for any other type,
	 * for a list that has not been read, or when the id is absent.
	 */
	final int indexOf(int id, byte type) {
		SkyVector list = null;
		int i;
		if (type == 1) {
			list = this.memberIds;
		} else if (type == 2) {
			list = this.requestIds;
		} else if (type == 3) {
			list = this.linkIds;
		}
		if (list != null) {
			i = list.size;
			do {
				if (--i < 0) {
					return -1;
				}
			} while (((Integer) list.items[i]).intValue() != id);
			return i;
		}
		return -1;
	}

	/**
	 * Header layout: one type byte, a two-byte level and a summary flag. When the flag is zero, a
	 * skipped byte follows, then a two-byte count, two eight-byte longs, and read with mask 512.
	 * That mask parses only the link section, with 11-byte records.
	 */
	public final int readInfo(byte[] data, int start) {
		int offset = start;
		typeCode = data[offset++];
		level = Basic.readUnsignedInt(data, offset, 2);
		offset += 2;
		summaryOnly = data[offset++] != 0;
		if (!summaryOnly) {
			// one byte before the count is skipped
			offset++;
			count = Basic.readUnsignedInt(data, offset, 2);
			offset += 2;
			timestamp = Basic.readLongBE(data, offset, 8);
			offset += 8;
			sizeValue = Basic.readLongBE(data, offset, 8);
			offset += 8;
			offset += read(data, offset, 512);
		}
		return offset - start;
	}

	/**
	 * Each mask bit selects one section, and sections are always read in bit order (1, 2, 4, 8,
	 * 16, 0x20/0x1000, 64, 128, 0x100/0x200, 0x400, 0x800). The mask must therefore match what the
	 * buffer holds, or every later offset shifts. Names use a one-byte length and the notice and
	 * description use a two-byte length. For example, mask 3 reads the header and then the status.
	 */
	public final int read(byte[] data, int start, int flags) {
		int offset = start;
		int len;
		if ((flags & 1) != 0) {
			id = Basic.readUnsignedInt(data, offset, 4);
			offset += 4;
			len = data[offset++] & 0xff;
			name = Basic.decodeUtf8(data, offset, len);
			offset += len;
			typeCode = data[offset++];
			kind = data[offset++];
			memberCount = Basic.readUnsignedInt(data, offset, 2);
			offset += 2;
			level = Basic.readUnsignedInt(data, offset, 2);
			offset += 2;
		}

		if ((flags & 2) != 0) {
			statusCode = data[offset++];
			len = data[offset++] & 0xff;
			statusText = Basic.decodeUtf8(data, offset, len);
			offset += len;
		}
		if ((flags & 4) != 0) {
			ownerId = Basic.readUnsignedInt(data, offset, 4);
			offset += 4;
			len = data[offset++] & 0xff;
			ownerName = Basic.decodeUtf8(data, offset, len);
			offset += len;
		}
		if ((flags & 8) != 0) {
			len = Basic.readUnsignedInt(data, offset, 2);
			offset += 2;
			noticeText = Basic.decodeUtf8(data, offset, len);
			offset += len;
		}
		int n;
		if ((flags & 16) != 0) {
			len = Basic.readUnsignedInt(data, offset, 2);
			offset += 2;
			descText = Basic.decodeUtf8(data, offset, len);
			offset += len;
		}
		// Either bit replaces all member lists. 0x1000 also adds an eight-byte time per member, so
		// memberTimes exists only after such a read.
		if ((flags & 0x20) != 0 || (flags & 0x1000) != 0) {
			memberIds = new SkyVector();
			memberNames = new SkyVector();
			members = new SkyVector();
			memberVocations = new SkyVector();
			memberFlags = new SkyVector();
			if ((flags & 0x1000) != 0) {
				memberTimes = new SkyVector();
			}
			// The count is one unsigned byte, so at most 255 entries per read.
			n = data[offset++] & 0xff;
			while (n > 0) {
				int id = Basic.readUnsignedInt(data, offset, 4);
				offset += 4;
				memberIds.add(new Integer(id));
				len = data[offset++] & 0xff;
				String memberName = Basic.decodeUtf8(data, offset, len);
				offset += len;
				memberNames.add(memberName);

				// The four-byte and two-byte member fields are stored raw, unparsed.
				byte[] b = new byte[4];
				java.lang.System.arraycopy(data, offset, b, 0, 4);
				offset += 4;
				members.add(b);
				len = data[offset++] & 0xff;
				String vocation = Basic.decodeUtf8(data, offset, len);
				offset += len;
				memberVocations.add(vocation);

				b = new byte[2];
				java.lang.System.arraycopy(data, offset, b, 0, 2);
				offset += 2;
				memberFlags.add(b);
				if ((flags & 0x1000) != 0) {
					b = new byte[8];
					java.lang.System.arraycopy(data, offset, b, 0, 8);
					offset += 8;
					memberTimes.add(b);
				}
				n--;
			}
		}

		if ((flags & 64) != 0) {
			requestIds = new SkyVector();
			requestNames = new SkyVector();
			requestFlags = new SkyVector();
			n = data[offset++] & 0xff;
			while (n > 0) {
				int id = Basic.readUnsignedInt(data, offset, 4);
				offset += 4;
				requestIds.add(new Integer(id));
				len = data[offset++] & 0xff;
				String charName = Basic.decodeUtf8(data, offset, len);
				offset += len;
				requestNames.add(charName);
				byte[] b = new byte[2];
				java.lang.System.arraycopy(data, offset, b, 0, 2);
				requestFlags.add(b);
				n--;
				offset += 2;
			}
		}
		if ((flags & 128) != 0) {
			n = data[offset++] & 0xff;
			while (n > 0) {
				// idx is a signed byte naming the rank, stored at idx - 1.
				byte idx = data[offset++];
				rankCounts[idx - 1] = (short) Basic.readUnsignedInt(data,
						offset, 2);
				offset += 2;
				rankMaxCounts[idx - 1] = (short) Basic.readUnsignedInt(data,
						offset, 2);
				n--;
				offset += 2;
			}
		}

		if ((flags & 0x100) != 0 || (flags & 0x200) != 0) {
			linkIds = new SkyVector();
			linkNames = new SkyVector();
			linkData = new SkyVector();
			n = data[offset++] & 0xff;
			while (n > 0) {

				int id = Basic.readUnsignedInt(data, offset, 4);
				offset += 4; 

				linkIds.add(new Integer(id));
				len = data[offset++] & 0xff;
				String friendName = Basic.decodeUtf8(data, offset, len);
				offset += len;
				linkNames.add(friendName);

				// Records are 11 bytes with 0x200 and 7 otherwise. readChange writes 4 bytes
				// starting at byte 3, which fits both sizes.
				int sub = ((flags & 0x200) != 0) ? 11 : 7;
				byte[] b = new byte[sub];
				java.lang.System.arraycopy(data, offset, b, 0, sub);
				linkData.add(b);
				n--;
				offset += sub;
			}
		}

		// Reads sizeValue plus five longs, 48 bytes in all.
		if ((flags & 0x400) != 0) {
			longValues = new long[5];
			sizeValue = Basic.readLongBE(data, offset, 8);
			offset += 8;
			for (int i = 0; i < longValues.length; i++) {
				longValues[i] = Basic.readLongBE(data, offset, 8);
				offset += 8;
			}
		}
		if ((flags & 0x800) != 0) {
			longValue = Basic.readLongBE(data, offset, 8);
			offset += 8;
		}
		return offset - start;
	}

	/**
	 * Only the lists and longValues are dropped; scalar fields keep their values. Afterwards
	 * indexOf returns -1 for every type.
	 */
	final void clearLists() {
		if (this.memberIds != null) {
			this.memberIds = null;
		}
		if (this.memberNames != null) {
			this.memberNames = null;
		}
		if (this.members != null) {
			this.members = null;
		}
		if (this.memberVocations != null) {
			this.memberVocations = null;
		}
		if (this.memberFlags != null) {
			this.memberFlags = null;
		}
		if (this.memberTimes != null) {
			this.memberTimes = null;
		}
		if (this.requestIds != null) {
			this.requestIds = null;
		}
		if (this.requestNames != null) {
			this.requestNames = null;
		}
		if (this.requestFlags != null) {
			this.requestFlags = null;
		}
		if (this.longValues != null) {
			this.longValues = null;
		}
		if (this.linkIds != null) {
			this.linkIds = null;
		}
		if (this.linkNames != null) {
			this.linkNames = null;
		}
		if (this.linkData != null) {
			this.linkData = null;
		}
	}

	/**
	 * Bit 1 reads sizeValue after 8 skipped bytes. Bit 2 reads 12-byte entries and updates the
	 * link with that id. An entry whose id is not found is skipped, but its bytes are still
	 * consumed so later entries stay aligned.
	 */
	public final int readChange(byte[] data, int start, int mask) {
		int offset = start;
		int i;
		if ((mask & 1) != 0) {
			// the first 8 bytes are skipped
			offset += 8;
			sizeValue = Basic.readLongBE(data, offset, 8);
			offset += 8;
		}
		if ((mask & 2) != 0) {
			i = data[offset++] & 0xff;
			while (i > 0) {

				int friendId = Basic.readUnsignedInt(data, offset, 4);
				offset += 4;
				// 4 bytes between the id and the value are skipped
				offset += 4;
				int value = Basic.readUnsignedInt(data, offset, 4);
				offset += 4;
				int idx = indexOf(friendId, (byte) 3);
				if (idx != -1) {
					byte[] arr = (byte[]) linkData.items[idx];
					// value is written into the link's raw record from byte 3 on, using 4 bytes.
					Basic.writeLongBE(value, 4, arr, 3);
				}
				i--;
			}
		}

		return offset - start;
	}

	/**
	 * The same index is removed from every list of the group so the parallel lists stay aligned.
	 * memberTimes is checked first because it exists only after a 0x1000 read. Only member removal
	 * lowers memberCount.
	 */
	final void removeMember(int id, byte type) {
		int idx = indexOf(id, type);
		if (idx != -1) {
			if (type == 1) {
				memberIds.removeAt(idx);
				memberNames.removeAt(idx);
				members.removeAt(idx);
				memberVocations.removeAt(idx);
				memberFlags.removeAt(idx);
				if (memberTimes != null && idx < memberTimes.size) {
					memberTimes.removeAt(idx);
				}
				memberCount--;
			} else if (type == 2) {
				requestIds.removeAt(idx);
				requestNames.removeAt(idx);
				requestFlags.removeAt(idx);
			} else if (type == 3) {
				linkIds.removeAt(idx);
				linkNames.removeAt(idx);
				linkData.removeAt(idx);
			}
		}
	}
}
