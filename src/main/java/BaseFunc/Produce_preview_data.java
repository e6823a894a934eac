/*
 * Parses binary messages that describe a production preview (materials, duration, primary and
 * secondary result effects) into this object, and applies item updates to the slots of
 * GameSystem.hero. The four read and readResult entry points only forward to readPreviewBasic,
 * readPreview, applyItemState or applyItemUpdate, picking the parser by whether a message code is
 * given. Each parser moves a local cursor p through the buffer, reading bytes, 2- and 4-byte
 * integers through Basic.readUnsignedInt, and length-prefixed UTF-8 strings, so the field order
 * must match the sender byte for byte. Effect lists go to EquipEffect.parseEffects, whose returned
 * byte count moves p forward, and two paths also hand the primary effect to the open screen panel.
 */
package BaseFunc;

//预览制作结果返回示例
public class Produce_preview_data
{
    /**
     * Read as raw signed bytes, but in different wire orders: readPreview takes rarity before
     * category, readPreviewBasic takes category first, and applyItemUpdate reads category, tier,
     * rarity and then copies category into a slot's soulForgeLevel.
     */
    byte            category,                                  //类型
                    rarity,                                    //品质
                    tier,                                      //阶数
                    quality;                                   //品阶
    /**
     * Read as a 4-byte unsigned value into an int.
     */
    int             duration;                                  //消耗时间(gametime)
    /**
     * Only replaced when a message has at least one material, so a zero count leaves the array
     * from an earlier read in place.
     */
    Item[]          items;                                     //制作原料
    Item            primaryItem;                               //主制作结果
    Item            secondaryItem;                             //次制作结果
    
    
    String          title;                                     //名称
	
	/**
	 * Set only by applyItemState, from a trailing byte that is read only when the result is not
	 * enabled.
	 */
	boolean         flagged;
    /**
     * applyItemUpdate always sets this to true, while applyItemState takes it from the message's
     * first byte.
     */
    boolean         isEnabled;                                     //是否被选择

	/**
	 * Without a message code the basic layout is used, which has a title and no tier.
	 */
	public final void read(byte[] buf, int p) {
		readPreviewBasic(buf, p);
	}

	public final void read(short msgPK, byte[] buf, int p) {
		readPreview(msgPK, buf, p);
	}

	public final void readResult(byte[] buf, int p) {
		applyItemState(buf, p);
	}

	public final void readResult(short msgPK, byte[] buf, int p) {
		applyItemUpdate(msgPK, buf, p);
	}

	/**
	 * Layout: an optional header, quality, duration, materials, primary effects, an optional
	 * secondary name block, then secondary effects; the 0x7c7 code adds the header and drops the
	 * name block.
	 */
	public final void readPreview(short msgPK, byte[] buf, int p) {
		// Only 0x7c7 carries these three header bytes; for other codes reading starts at quality
		// and rarity, category and tier keep their old values.
		if(msgPK == 0x7c7){
			this.rarity = buf[p ++];
			this.category = buf[p ++];
			this.tier = buf[p ++];
		}
		this.quality = buf[p ++];
        this.duration = Basic.readUnsignedInt(buf, p, 4); p += 4;
        // Masking with 0xff gives a count of 0 to 255, so a byte of 0x85 means 133 materials
        // instead of -123.
        int bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.items = new Item[bufCnt];
        }
        for (int i = 0; i < bufCnt; i ++){
			this.items[i] = new Item();
            // Each material record takes 8 bytes plus its name length: a 4-byte id, a 1-byte name
            // length, the name, a 1-byte quantity and a 2-byte icon; a 6-byte name makes the
            // record 14 bytes.
            this.items[i].itemId = Basic.readUnsignedInt(buf, p, 4); p += 4;
            int last = buf[p ++] & 0xff;
            this.items[i].itemName = Basic.decodeUtf8(buf, p, last);
            p += last;
            this.items[i].quantity = (short)(buf[p ++] & 0xff);
            // The 2-byte value is cast to short, so icon codes above 32767 are stored as negative
            // numbers.
            this.items[i].iconCode = (short)Basic.readUnsignedInt(buf, p, 2); p += 2;
        }
        bufCnt = buf[p ++] & 0xff;
		if(bufCnt > 0){
			this.primaryItem = new Item();
			this.primaryItem.equipEffect = new EquipEffect();
			// The count of bytes consumed must be added to p, or every field read after the
			// effects would be misaligned.
			p += this.primaryItem.equipEffect.parseEffects(bufCnt, buf, p);
			// When a panel is open it gets the new effect object directly, so it shows this
			// preview's effects.
			if(GameSystem.currentScreen.panel != null){
				GameSystem.currentScreen.panel.effect = primaryItem.equipEffect;
			}
		}
        // Codes other than 0x7c7 put the secondary item's name, quality and icon before its effect
        // list.
        if(msgPK != 0x7c7){
	        int last = buf[p ++] & 0xff;
	        this.secondaryItem = new Item();
	        this.secondaryItem.itemName = Basic.decodeUtf8(buf, p, last);
	        p += last;
	        this.secondaryItem.quality = buf[p ++];
	        this.secondaryItem.iconCode = (short)Basic.readUnsignedInt(buf, p, 2); p += 2;
        }
        bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	// Reuses the Item made just above so its name and icon are kept; with 0x7c7 an Item
        	// left from an earlier read may be reused instead.
        	if(this.secondaryItem == null){
        		this.secondaryItem = new Item();
        	}
        	this.secondaryItem.equipEffect = new EquipEffect();
        	p += this.secondaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        }
    }
	
	/**
	 * Layout: category, rarity, quality, duration, materials, a length-prefixed title, then
	 * primary and secondary effect lists.
	 */
	public final void readPreviewBasic(byte[] buf, int p) {
		this.category = buf[p ++];
		this.rarity = buf[p ++];
		this.quality = buf[p ++];
        this.duration = Basic.readUnsignedInt(buf, p, 4); p += 4;
        int bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.items = new Item[bufCnt];
        }
        for (int i = 0; i < bufCnt; i ++){
			this.items[i] = new Item();
            this.items[i].itemId = Basic.readUnsignedInt(buf, p, 4); p += 4;
            int last = buf[p ++] & 0xff;
            this.items[i].itemName = Basic.decodeUtf8(buf, p, last);
            p += last;
            this.items[i].quantity = (short)(buf[p ++] & 0xff);
            this.items[i].iconCode = (short)Basic.readUnsignedInt(buf, p, 2); p += 2;
        }
        int last = buf[p ++] & 0xff;
        this.title = Basic.decodeUtf8(buf, p, last);
        p += last;
        bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.primaryItem = new Item();
        	this.primaryItem.equipEffect = new EquipEffect();
        	p += this.primaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        }
        bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.secondaryItem = new Item();
        	this.secondaryItem.equipEffect = new EquipEffect();
        	// The consumed length is not added to p because nothing is read after this list.
        	this.secondaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        }
    }
    /**
     * Layout: a slot type byte, one byte stored for that type, a slot index, a visibility byte,
     * three more bytes only for 0x7c9, a body that depends on the code, then the primary effect
     * list.
     */
    public final void applyItemUpdate(short msgPK, byte[] buf, int p) {
        this.isEnabled = true;
        int type = buf[p ++] & 0xff;
        int idx;
        // Types past bagUsed still carry one byte: 255 stores it as the hero's weaponType, and any
        // other type skips it to keep the cursor aligned.
        if(type >= GameSystem.hero.bagUsed.length){
        	if(type == 255){
        		GameSystem.hero.weaponType = buf[p ++];
        	}else{
        		p ++;
        	}
        }else{
        	GameSystem.hero.bagUsed[type] = buf[p ++];
        }
        
        idx = buf[p ++] & 0xff;
        boolean shown = buf[p ++] != 0;
        // These three bytes are read before any slot lookup, so they are consumed even when no
        // slot matches.
        if(msgPK == 0x7c9){
        	this.category = buf[p ++];
        	this.tier = buf[p ++];
        	this.rarity = buf[p ++];
        }
        // Checks that the type and index are in range and the slot is filled before writing, so a
        // bad pair never indexes out of bounds.
        if(type < GameSystem.hero.itemSlots.length && idx < GameSystem.hero.itemSlots[type].length && GameSystem.hero.itemSlots[type][idx] != null){
        	GameSystem.hero.itemSlots[type][idx].visible = shown;
        	if(msgPK == 0x7c9){
        		// The three bytes read above are copied as soulForgeLevel, quality and tier.
        		GameSystem.hero.itemSlots[type][idx].soulForgeLevel = this.category;
        		GameSystem.hero.itemSlots[type][idx].quality = this.rarity;
        		GameSystem.hero.itemSlots[type][idx].tier = this.tier;
        	}else if(msgPK == 0x7cd){
        		// 0x7cd carries a full item record, which the slot parses over itself; the
        		// returned length moves p past it.
        		p += GameSystem.hero.itemSlots[type][idx].readFrom(buf, p, (byte) 60, 0);
        	}else if(msgPK == 0x7d1){
        		int bufCnt = buf[p ++] & 0xff;
        		GameSystem.hero.itemSlots[type][idx].itemName = Basic.decodeUtf8(buf, p, bufCnt);
        		p += bufCnt;
        	}
        }else if(type == 255 && idx < GameSystem.hero.equipSlots.length && GameSystem.hero.equipSlots[idx] != null){
        	if(idx < GameSystem.hero.equipSlots.length && GameSystem.hero.equipSlots[idx] != null){
        		if(msgPK == 0x7c9){
	        		GameSystem.hero.equipSlots[idx].soulForgeLevel = this.category;
	        		GameSystem.hero.equipSlots[idx].quality = this.rarity;
	        		GameSystem.hero.equipSlots[idx].tier = this.tier;
	        	}else if(msgPK == 0x7cd){
	        		p += GameSystem.hero.equipSlots[idx].readFrom(buf, p, (byte) 60, 0);
	        	}else if(msgPK == 0x7d1){
	        		int bufCnt = buf[p ++] & 0xff;
	        		GameSystem.hero.equipSlots[idx].itemName = Basic.decodeUtf8(buf, p, bufCnt);
	        		p += bufCnt;
	        	}
        	}
        }else if(msgPK == 0x7cd){
        	// With no matching slot, the item data is still parsed into a
        	// discarded Item, and the name is skipped, so the effect count below is read at the
        	// right offset.
        	Item item = new Item();
        	p += item.readFrom(buf, p, (byte) 60, 0);
        }else if(msgPK == 0x7d1){
        	int bufCnt = buf[p ++] & 0xff;
        	p += bufCnt;
        }
        int bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.primaryItem = new Item();
        	this.primaryItem.equipEffect = new EquipEffect();
        	// The consumed length is not added to p because this list is the last field read.
        	this.primaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        	if(GameSystem.currentScreen.panel != null){
				GameSystem.currentScreen.panel.effect = primaryItem.equipEffect;
			}
        }
    }
    /**
     * Layout: an enabled byte, a slot type, one byte for that type, a slot index, a visibility
     * byte, category, rarity, two effect lists and an optional flag byte.
     */
    public final void applyItemState(byte[] buf, int p) {
        // Only a value of exactly 1 enables; any other byte disables.
        if(buf[p ++] == 1){
        	this.isEnabled = true;
        }else{
        	this.isEnabled = false;
        }
        final int type = buf[p ++] & 0xff;
        // Unlike applyItemUpdate, type 255 gets no special handling here; any out-of-range type
        // just skips its byte.
        if(type < GameSystem.hero.bagUsed.length){
        	GameSystem.hero.bagUsed[type] = buf[p ++];
        }else{
        	p ++;
        }
        final int idx = buf[p ++] & 0xff;
        final boolean shown = buf[p ++] != 0;
        if(type < GameSystem.hero.itemSlots.length && idx < GameSystem.hero.itemSlots[type].length && GameSystem.hero.itemSlots[type][idx] != null){
        	GameSystem.hero.itemSlots[type][idx].visible = shown;
        }
        // Read whether or not a slot matched, since the bytes are always present.
        this.category = buf[p ++];
        this.rarity = buf[p ++];
        int bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
            this.primaryItem = new Item();
            this.primaryItem.equipEffect = new EquipEffect();
            p += this.primaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        }
        bufCnt = buf[p ++] & 0xff;
        if(bufCnt > 0){
        	this.secondaryItem = new Item();
        	this.secondaryItem.equipEffect = new EquipEffect();
        	p += this.secondaryItem.equipEffect.parseEffects(bufCnt, buf, p);
        }
        if(!this.isEnabled){
        	// The trailing byte is read only if it lies inside the buffer; when it is absent,
        	// flagged keeps its previous value.
        	if(p <= buf.length - 1){
        		this.flagged = buf[p] == 1;
        	}
        }
    }
}
