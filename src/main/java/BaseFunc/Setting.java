/*
 * Holds one game setting read from a server record: its name, flags, type, current value and a
 * list of option values with names. readFrom parses the record and sets selectedIndex to the
 * option matching the value, after replacing the value from a local field of Basic when flag bit 1
 * is set. choose changes the selection and writes it either to the matching Basic field, saving
 * and applying settings, or to the server. selectByValue only moves selectedIndex.
 */
package BaseFunc;

//游戏设置
public class Setting
{
    /**
     * Bit 1 of flags marks a setting kept locally in Basic instead of on the server.
     */
    byte            flags,
                    value;       //游戏设置的值
    int    type;        //设置类型
    String name;        //设置名称
    /**
     * optionCount is a signed byte, so a wire value above 127 is negative and no options are read;
     * selectedIndex keeps its old value if no option matches.
     */
    byte optionCount, selectedIndex, optionValues[];         //可选值数量, 选中项下标, 可选值
    String optionNames[];    			  //选项名称
    
	/**
	 * Returns the number of bytes consumed, so the caller can move on to the next record.
	 */
	public final int readFrom(byte[] buf, int p) {
		final int start = p;
		int last = buf[p ++] & 0xFF;
		this.name = Basic.decodeUtf8(buf, p, last);
		p += last;
		this.flags = buf[p ++];
		this.type = buf[p ++];
		this.value = buf[p ++];
		// 标志位1表示值取自本地设置
		if((this.flags & 1) == 1){
			switch (this.type) {
			case 1:
				this.value = Basic.classFlag;
				break;
			case 2:
				this.value = Basic.intFlag;
				break;
			case 3:
				// Type 3 reports 1 when paintFlag is 0 or indexFlag is nonzero, else 0.
				this.value = Basic.paintFlag == 0 || Basic.indexFlag != 0 ? (byte)1 : (byte)0;
				break;
			case 4:
				this.value = Basic.readFlag;
				break;
			case 5:
				this.value = Basic.lengthFlag;
				break;
			case 6:
				this.value = Basic.objectFlag;
				break;
			default:
				break;
			}
		}
	
		this.optionCount = buf[p ++];
		if(this.optionCount > 0){
			optionValues = new byte[this.optionCount];
			this.optionNames = new String[this.optionCount];
			for (int i = 0; i < this.optionCount; i ++) {
				this.optionValues[i] = buf[p ++];
				// With duplicate option values, the last match wins.
				if(this.value == this.optionValues[i]){
					this.selectedIndex = (byte)i;
				}
				last = buf[p ++] & 0xFF;
				this.optionNames[i] = Basic.decodeUtf8(buf, p, last);
				p += last;
			}
		}
		return p - start;
	}
	/**
	 * Picks option index of this setting. A local setting (flag bit 1) is kept by Basic, as
	 * readFrom reads it back, and saved with the other settings; any other is sent to the server as
	 * one 1857 pair, whose 1856 answer applies it.
	 */
	public final void choose(int index) {
		this.selectedIndex = (byte)index;
		// index must be within 0 to optionCount-1, since it indexes optionValues directly.
		this.value = this.optionValues[index];
		if((this.flags & 1) == 1){
			switch (this.type) {
			case 1:
				Basic.classFlag = this.value;
				break;
			case 2:
				Basic.intFlag = this.value;
				break;
			case 3:
				// Choosing 0 sets paintFlag to 1 and indexFlag to 0, which readFrom reads back as
				// 0; any other value sets paintFlag to 0, which reads back as 1.
				Basic.paintFlag = (byte)(this.value == 0 ? 1 : 0);
				Basic.indexFlag = this.value == 0 ? 0 : Basic.indexFlag;
				break;
			case 4:
				Basic.readFlag = this.value;
				break;
			case 5:
				Basic.lengthFlag = this.value;
				break;
			case 6:
				Basic.objectFlag = this.value;
				break;
			default:
				break;
			}
			Basic.saveSettings();
			Basic.applySettings();
		} else {
			// The payload is three bytes: 1, the setting type and the new value.
			GameSystem.connection.sendPacket(1857, new byte[] {1, (byte)this.type, this.value});
		}
	}

	public final void selectByValue(int val){
		for(int i = 0; i < this.optionCount; i ++){
			if(val == this.optionValues[i]){
				this.selectedIndex = (byte)i;
				return;
			}
		}
		// When no option holds the value, the selection falls back to the first option.
		this.selectedIndex = 0;
	}
}
