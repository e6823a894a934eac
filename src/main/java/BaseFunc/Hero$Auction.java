package BaseFunc;

public class Hero$Auction {

	int auctionId;
	byte quality;
	byte status;
	byte tier;
	int itemCount;
	byte category;
	String title;
	SkyVector pendingItems;
	byte payloadLength;
	byte rank;
	byte[] payload;
	SkyVector activeItems;
	SkyVector endedItems;
	final Hero owner;
	int[] prices;
	short[] slotLevels;
	short[] slotScales;
	short[] slotFlags;
	boolean resetOnFirst;

	public Hero$Auction(Hero owner) {
		this.owner = owner;
		this.prices = new int[3];
		this.slotLevels = new short[3];
		this.slotScales = new short[]{(short)1, (short)1, (short)1};
		this.slotFlags = new short[3];
		this.resetOnFirst = false;
	}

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
		listIndex = (lists = new SkyVector[]{this.pendingItems, this.endedItems}).length;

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
			this.owner.auction.prices[2]--;
		}

	}

	public final void readEndedItems(byte[] data, int offset) {
		this.endedItems = new SkyVector();
		int position = offset + 1;
		int count = (data[offset] & 255);

		for(int i = 0; i < count; ++i) {
			AuctionItem item = new AuctionItem();
			position += item.parse(data, position);
			this.endedItems.add(item);
		}

	}

	public final void readSection(byte[] data, int offset, int k) {
		int position;
		int i = 0;
		if (this.resetOnFirst && k == 0) {
			this.slotLevels[k] = 0;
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
		this.payloadLength = data[position++];
		if (this.payloadLength != 0) {
			this.payload = new byte[this.payloadLength];

			for(int j = 0; j < this.payloadLength; ++j) {
				this.payload[j] = data[position++];
			}
		}

		this.prices[k] = Basic.readUnsignedInt(data, position, 4);
		position += 4;
		short stamp = (short)Basic.readUnsignedInt(data, position, 2);
		position += 2;
		boolean append;
		if (stamp < this.slotLevels[k]) {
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
			if (this.pendingItems == null) {
				this.pendingItems = new SkyVector();
			}
			set = this.pendingItems;
		} else {
			if (this.endedItems == null) {
				this.endedItems = new SkyVector();
			}
			set = this.endedItems;
		}

		if (append && set.size > this.itemCount) {
			set.removeRange(0, this.itemCount);
		}

		set.clear();
		if (this.itemCount > 0) {
			for(; i < this.itemCount; ++i) {
				AuctionItem item = new AuctionItem();
				position += item.parse(data, position);
				if (append) {
					set.add(item);
				} else {
					set.insert(item, i);
				}
			}
		}
	}

	public final void sendAuctionRequest(int cmd, int param) {
		int rowHeight = GameSystem.listIcons.frames[0].getHeight() + 2;
		int rowStep = GameSystem.fontHeight > rowHeight ? GameSystem.fontHeight : rowHeight;
		int headerHeight = GameSystem.uiIcons.frames[143].getHeight();
		// rows that fit below the header, and the page holding the current selection
		this.owner.gameSystem.rowsPerPage = (byte)((GameSystem.screenHeight - 60 - (headerHeight + 2) - GameSystem.fontHeight * 4) / rowStep);
		this.owner.gameSystem.pageIndex = (byte)(this.owner.gameSystem.selectedIndex / this.owner.gameSystem.rowsPerPage);
		byte[] request;
		if (cmd == 0) {
			if ((request = this.owner.gameSystem.requestBuffer) == null) {
				request = new byte[4];
			}

			Basic.writeLongBE(param, 2, request, 0);
			request[2] = (byte)(this.owner.gameSystem.pageIndex * this.owner.gameSystem.rowsPerPage);
			this.owner.auction.activeItems = null;
			request = GameSystem.connection.buildPacket((short)this.owner.gameSystem.sessionId, this.owner.chatTargetId, request, 1661);
			GameSystem.connection.send(1661, request[5], request, 30000);
			this.owner.pendingRequestIds[0] = request[5];
			this.owner.gameSystem.listLoaded = false;
		}

		if (cmd == 1 || cmd == 2) {
			request = new byte[10];
			Basic.writeLongBE(param, 2, request, 0);
			request[2] = (byte)(this.owner.gameSystem.pageIndex * this.owner.gameSystem.rowsPerPage);
			request[3] = 1;
			if (cmd == 1) {
				request[9] = 1;
				this.owner.auction.pendingItems = null;
			} else if (cmd == 2) {
				request[8] = 1;
				this.owner.auction.endedItems = null;
			}

			byte[] packet = GameSystem.connection.buildPacket((short)this.owner.gameSystem.sessionId, this.owner.chatTargetId, request, 1661);
			GameSystem.connection.send(1661, packet[5], packet, 30000);
			this.owner.pendingRequestIds[cmd] = packet[5];
			this.owner.gameSystem.listLoaded = false;
		}
	}
}
