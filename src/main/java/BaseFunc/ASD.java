/*
 * Loads an animation resource and draws its frames as placed parts, each drawn by a MIP set from
 * the static frameSets array. load must succeed first: after a 4-byte magic it decodes the stream
 * through MIP.decodeStream and fills the part table, frame bounds, sub-frame timings, optional
 * side tables and per-sub command bytes. draw, drawAnimation and drawAnimated funnel into
 * drawFrameWithParts, which resolves the frame number and a mirror flag and picks one of three
 * drawing routines. Each routine selects a sub-frame from the time, decodes commands into offset,
 * part and transform, and calls MIP.
 */
package BaseFunc;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ASD
{
    public final int indexOf(int frame)
    {
        return this.mapFrame(frame);
    }

    public final int bound(final int frame, final int index)
    {
        return this.getBound(frame, index);
    }

    /**
     * draw, drawAnimation and drawAnimated are identical pass-throughs; each returns the sub-frame
     * drawn, -1 when the frame is rejected or culled, or -2 when drawing threw.
     */
    public final int draw(final Graphics graphics, int frame, final int time, final int x, final int y, final short[] parts)
    {
        return this.drawFrameWithParts(graphics, frame, time, x, y, parts);
    }

    public final int getSize()
    {
        return this.size;
    }

    public final int drawAnimation(final Graphics graphics, int frame, final int time, final int x, final int y, final short[] parts)
    {
        return this.drawFrameWithParts(graphics, frame, time, x, y, parts);
    }

    public final int drawAnimated(final Graphics graphics, int frame, final int time, final int x, final int y, final short[] parts)
    {
        return this.drawFrameWithParts(graphics, frame, time, x, y, parts);
    }

    public final int drawAnimationFrame(final Graphics graphics, final int frame, final int time, final int x, final int y)
    {
        return this.drawFrame(graphics, frame, time, x, y);
    }

    public final int getMemorySize()
    {
        return this.getSize();
    }

    /**
     * Resolves a requested frame number to a stored one without drawing. A number above the limit
     * (map length, or frameCount without a map) keeps only its low 7 bits when bit 0x80 is set,
     * else becomes 256, which a map read with a one-byte length cannot index, so it is returned
     * unchanged. In-range numbers go through the map with the mirror bit dropped; e.g. limit 10
     * and 0x85 give 5, then map[5] & 0x7F. Unlike drawFrameWithParts, the mirror state is
     * discarded.
     */
    public final int mapFrame(int frame)
    {
        final int limit = (this.frameIndexMap != null) ? this.frameIndexMap.length : this.frameCount;
        if (frame > limit)
        {
            if ((frame & 0x80) != 0x0)
            {
                frame &= 0x7F;
            }
            else
            {
                frame = 256;
            }
        }
        if (this.frameIndexMap != null && frame < this.frameIndexMap.length)
        {
            frame = (this.frameIndexMap[frame] & 0x7F);
        }
        return frame;
    }

    /**
     * Reads one coordinate of a frame's box as stored by load, or 10 when no bounds were loaded.
     * index ^ 1 swaps entries 0 with 1 and 2 with 3. Narrow data holds four signed bytes per
     * frame, wide data four big-endian signed 16-bit values. Example: frame 2, index 0 reads
     * narrow byte 9, or wide bytes 18 and 19.
     */
    public final int getBound(final int frame, final int index)
    {
        int bound;
        if (this.frameBounds == null)
        {
            bound = 10;
        }
        else
        {
            final int slot = index ^ 0x1;
            if (this.wideFlag == 0)
            {
                bound = this.frameBounds[slot + (frame << 2)];
            }
            else
            {
                final int offset = (slot << 1) + (frame << 3);
                bound = (short)(((this.frameBounds[offset] & 0xFF) << 8) + (this.frameBounds[offset + 1] & 0xFF));
            }
        }
        return bound;
    }

    /**
     * Draws an already resolved stored frame, below frameCount, unmirrored with the instance's own
     * partIndex. Returns the sub index drawn, -1 when narrow bounds put the whole box outside the
     * clip area, or -2 after any exception, reported with code 11.
     */
    public final int drawFrame(final Graphics graphics, final int frame, final int time, final int x, final int y)
    {
        int sub = 0;
        try
        {
            // Picks the sub covering time modulo the frame's total length, scanning down from the
            // last sub. With sub lengths 3, 4, 5 and time 5: sub starts at 2, remaining 12-5-5=2
            // is positive, so sub becomes 1 and remaining 2-4=-2 ends the loop; time 5 lies in sub
            // 1's span 3..6. A zero total length throws into the catch.
            if (this.subCounts != null && this.subCounts[frame] != 0)
            {
                final int elapsed = time % this.frameLengths[frame];
                sub = (this.subCounts[frame] & 0xFF);
                for (int remaining = this.frameLengths[frame] - elapsed - this.subLengths[frame][sub]; sub > 0 && remaining > 0; --sub, remaining -= this.subLengths[frame][sub])
                {
                }
            }
            final byte[] data = this.frameData[frame][sub];
            if (this.wideFlag != 0)
            {
                this.drawState = MIP.currentTick;
                // Commands are read backwards: y (2 bytes), x (2 bytes), command byte.
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int yHighPos = pos - 1;
                    // High bytes come first and keep their sign, so offsets are signed 16-bit;
                    // bytes 0xFF, 0xF6 give -10.
                    final int partY = (data[pos] & 0xFF) | data[yHighPos] << 8;
                    final int xLowPos = yHighPos - 1;
                    final int partX = (data[xLowPos] & 0xFF) | data[xLowPos - 1] << 8;
                    final int commandPos = xLowPos - 1 - 1;
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    // commandMask bits of the command act as per-use flip flags; the other bits
                    // index the command tables built by load. The type's low 5 bits pick the part
                    // and its 0x60 bits carry the part's flip bits, so shifting right by 5 gives a
                    // transform of 0 to 7. Example: commandMask 0x40, command 0x45, type 0x23 give
                    // part 3 and transform (0x40 | 0x20) >> 5 = 3.
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = this.partIndex[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    // A negative partIndex entry, left when lookupLevel returned -1, skips this
                    // part.
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrame(graphics, this.commandChars[command & this.commandInvMask], x + partX, y + partY, transform);
                    }
                }
            }
            else
            {
                // Narrow bounds are compared as left, top, right and bottom against 0..clipWidth
                // and 0..clipHeight; a box wholly outside returns -1 before drawState is touched.
                final int base = frame << 2;
                if (x + this.frameBounds[base] > MIP.clipWidth || y + this.frameBounds[base + 1] > MIP.clipHeight || x + this.frameBounds[base + 2] < 0 || y + this.frameBounds[base + 2 + 1] < 0)
                {
                    return -1;
                }
                this.drawState = MIP.currentTick;
                // Commands are read backwards: y, x, command byte.
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int xPos = pos - 1;
                    final int partY = data[pos] + y;
                    final int commandPos = xPos - 1;
                    final int partX = data[xPos] + x;
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = this.partIndex[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrame(graphics, this.commandChars[command & this.commandInvMask], partX, partY, transform);
                    }
                }
            }
            return sub;
        }
        catch (Exception ex)
        {
            Basic.reportStatus((byte)11, Integer.toHexString(this.magic) + "," + frame + "," + sub + "," + ex.toString());
            return -2;
        }
    }

    /**
     * Resolves frame and mirror state, then dispatches. Numbers at or above the limit pass only
     * with bit 0x80 set, which is stripped and marks the frame mirrored; a negative map entry
     * toggles mirroring and its low 7 bits give the stored frame. Example: limit 10, frame 0x83,
     * map[3] = (byte) 0x85 yield stored frame 5, unmirrored. Frames at or beyond frameCount return
     * -1, which covers every frame after a failed load zeroes frameCount.
     */
    public final int drawFrameWithParts(final Graphics graphics, int frame, final int time, final int x, final int y, final short[] parts)
    {
        boolean mirrored = false;
        final int limit = (this.frameIndexMap != null) ? this.frameIndexMap.length : this.frameCount;
        if (frame >= limit)
        {
            if ((frame & 0x80) == 0x0)
            {
                return -1;
            }
            frame &= 0x7F;
            if (frame >= limit)
            {
                return -1;
            }
            mirrored = true;
        }
        if (this.frameIndexMap != null)
        {
            final int mapped = this.frameIndexMap[frame];
            if (mapped < 0)
            {
                mirrored = !mirrored;
                frame = (mapped & 0x7F);
            }
            else
            {
                frame = mapped;
            }
        }
        if (frame >= this.frameCount)
        {
            return -1;
        }
        if (mirrored)
        {
            return this.drawFrameMirrored(graphics, frame, time, x, y, parts);
        }
        // Unmirrored frames with a substitute part table go to drawFrameMirroredWithParts, which
        // adds offsets unflipped but reads parts from that table.
        if (parts == null)
        {
            return this.drawFrame(graphics, frame, time, x, y);
        }
        return this.drawFrameMirroredWithParts(graphics, frame, time, x, y, parts);
    }

    /**
     * Parses the whole resource in stream order, each section sized by counts and flags read
     * before it, and returns true. On any exception it zeroes frameCount, reports code 14 and
     * returns false. sets becomes the shared frameSets for all instances, and a positive fixed
     * overrides every part's level byte.
     */
    public final boolean load(InputStream inputStream, final MIP[] sets, final int fixed)
    {
        try
        {
            this.magic = ((inputStream.read() << 8 | inputStream.read()) << 8 | inputStream.read());
            this.magic = (this.magic << 8 | inputStream.read());
            this.drawState = MIP.currentTick;
            inputStream.skip(2L);
            inputStream = MIP.decodeStream(inputStream);
            // size is the decoded byte count plus 50, truncated to a short; getSize and
            // getMemorySize return it.
            this.size = (short)inputStream.available();
            this.size += (short)50;
            MIP.pause(2);
            ASD.frameSets = sets;
            // Flag bits: 0 wide coordinates, 1-2 mode, 3 frame index map present, 4-5 extraMode,
            // 6-7 commandMask; commandInvMask is its complement within 0xFF, so flags 0x41 give
            // wide data, mask 0x40 and inverse 0xBF.
            final int flags = inputStream.read();
            this.wideFlag = (byte)(flags & 0x1);
            this.mode = (byte)(flags >> 1 & 0x3);
            this.extraMode = (byte)(flags >> 4 & 0x3);
            this.commandInvMask = (short)(this.commandMask = (short)(flags & 0xC0));
            this.commandInvMask = (short)(this.commandInvMask ^ 0xFF);
            final boolean hasFrameIndexMap = (flags & 0x8) != 0x0;
            this.frameCount = inputStream.read();
            final int partCount = inputStream.read();
            // Commands of all parts are numbered consecutively into these 256-entry scratch
            // arrays, then trimmed; more than 256 in total throws and fails the load.
            final byte[] types = new byte[256];
            final byte[] chars = new byte[256];
            this.partIndex = new short[partCount];
            int commandCount = 0;
            for (int part = 0; part < partCount; ++part)
            {
                final int resourceId = ((inputStream.read() << 8 | inputStream.read()) << 8 | inputStream.read()) << 8 | inputStream.read();
                byte level = (byte)inputStream.read();
                if (fixed > 0)
                {
                    level = (byte)fixed;
                }
                final int flipMask = inputStream.read() & 0xC0;
                final int charMask = 0xFF ^ flipMask;
                final int commandTotal = inputStream.read();
                final byte pixelFormat = MIP.pixelFormat;
                // -1 from lookupLevel is kept so drawing skips the part; other results keep their
                // low 16 bits as a frameSets position.
                int index = ResourceManager.lookupLevel(resourceId, level);
                if (index != -1)
                {
                    index &= 0xFFFF;
                }
                this.partIndex[part] = (short)index;
                for (int j = 0; j < commandTotal; ++j, ++commandCount)
                {
                    // The command's flip-mask bits move down into 0x60 and join the part number,
                    // so decoding recovers only parts 0 to 31; the other bits become the character
                    // passed to MIP. Example: flipMask 0xC0, command 0x85, part 2 give type 0x42
                    // and char 0x05.
                    final int command = inputStream.read();
                    types[commandCount] = (byte)((command & flipMask) >> 1 | part);
                    chars[commandCount] = (byte)(command & charMask);
                }
            }
            this.commandTypes = new byte[commandCount];
            this.commandChars = new byte[commandCount];
            System.arraycopy(types, 0, this.commandTypes, 0, commandCount);
            System.arraycopy(chars, 0, this.commandChars, 0, commandCount);
            this.subCounts = new byte[this.frameCount];
            this.frameLengths = new short[this.frameCount];
            this.subLengths = new byte[this.frameCount][];
            if (this.mode != 1)
            {
                this.pixelTable = new byte[this.frameCount][];
            }
            if (this.extraMode != 0)
            {
                this.extraTable = new byte[this.frameCount][];
            }
            this.frameData = new byte[this.frameCount][][];
            if (this.wideFlag == 0)
            {
                this.frameBounds = new byte[this.frameCount << 2];
            }
            else
            {
                this.frameBounds = new byte[this.frameCount << 3];
            }
            MIP.pause(2);
            for (int frame = 0; frame < this.frameCount; ++frame)
            {
                // Each frame holds a sub count and bounds, then per sub a command count, a
                // duration byte, optional pixelTable and extraTable blocks and the command bytes.
                final int subCount = inputStream.read();
                if (this.wideFlag == 0)
                {
                    Basic.readFully(inputStream, this.frameBounds, frame << 2, 4);
                }
                else
                {
                    Basic.readFully(inputStream, this.frameBounds, frame << 3, 8);
                }
                if (this.mode == 0)
                {
                    this.pixelTable[frame] = new byte[12 * subCount << this.wideFlag];
                }
                else if (this.mode == 2)
                {
                    this.pixelTable[frame] = new byte[12 << this.wideFlag];
                }
                if (this.extraMode == 2)
                {
                    // Since + binds tighter than <<, mode 2 allocates subCount << (1 + wideFlag)
                    // bytes, two or four per sub, while mode 1 allocates one two- or four-byte
                    // entry.
                    this.extraTable[frame] = new byte[subCount << 1 + this.wideFlag];
                }
                else if (this.extraMode == 1)
                {
                    this.extraTable[frame] = new byte[1 + this.wideFlag << 1];
                }
                this.frameData[frame] = new byte[subCount][];
                final int lastSub = subCount - 1;
                // subCounts keeps the last sub index, not the count; 0 marks a single-sub frame,
                // which drawing treats as unanimated.
                this.subCounts[frame] = (byte)lastSub;
                if (lastSub > 0)
                {
                    this.subLengths[frame] = new byte[lastSub + 1];
                }
                for (int sub = 0; sub <= lastSub; ++sub)
                {
                    final int commands = inputStream.read();
                    // Only multi-sub frames keep per-sub durations; a single sub's duration goes
                    // straight into frameLengths.
                    if (lastSub > 0)
                    {
                        this.subLengths[frame][sub] = (byte)inputStream.read();
                        this.frameLengths[frame] += this.subLengths[frame][sub];
                    }
                    else
                    {
                        this.frameLengths[frame] += inputStream.read();
                    }
                    if (this.mode == 0 || (this.mode == 2 && sub == 0))
                    {
                        Basic.readFully(inputStream, this.pixelTable[frame], sub * 12 << this.wideFlag, 12 << this.wideFlag);
                    }
                    if (this.extraMode == 2 || (this.extraMode == 1 && sub == 0))
                    {
                        Basic.readFully(inputStream, this.extraTable[frame], sub * 2 << this.wideFlag, 2 << this.wideFlag);
                    }
                    // Each command holds x and y (1 or 2 bytes each) plus a command byte.
                    this.frameData[frame][sub] = new byte[commands * ((2 << this.wideFlag) + 1)];
                    Basic.readFully(inputStream, this.frameData[frame][sub], 0, this.frameData[frame][sub].length);
                }
                // A row of all zeros is dropped to null, so getExtra returns 0 for that frame.
                if (this.extraMode != 0)
                {
                    boolean nonZero = false;
                    for (int index = this.extraTable[frame].length; --index >= 0;)
                    {
                        if (this.extraTable[frame][index] != 0)
                        {
                            nonZero = true;
                            break;
                        }
                    }
                    if (!nonZero)
                    {
                        this.extraTable[frame] = null;
                    }
                }
            }
            if (hasFrameIndexMap)
            {
                this.frameIndexMap = new byte[inputStream.read()];
                Basic.readFully(inputStream, this.frameIndexMap, 0, this.frameIndexMap.length);
            }
            // If every frame has a single sub, the timing arrays are dropped: drawing uses sub 0,
            // and getFrameSpan and getSubCount return 1.
            boolean hasSubLengths = false;
            for (int frame = this.frameCount; --frame >= 0;)
            {
                if (this.subLengths[frame] != null)
                {
                    hasSubLengths = true;
                    break;
                }
            }
            if (!hasSubLengths)
            {
                this.subCounts = null;
                this.frameLengths = null;
                this.subLengths = null;
            }
            inputStream.close();
            return true;
        }
        catch (Exception ex)
        {
            this.frameCount = 0;
            Basic.reportStatus((byte)14, Integer.toHexString(this.magic) + "," + inputStream + "," + ex.toString());
            return false;
        }
    }

    /**
     * Returns the frame's total duration after map lookup with the mirror bit dropped, 1 once
     * timing arrays were dropped, or 0 when the number is past the map or at or beyond frameCount.
     */
    public final int getFrameSpan(int frame)
    {
        short span = 0;
        if (this.frameIndexMap != null)
        {
            if (frame >= this.frameIndexMap.length)
            {
                return span;
            }
            frame = (this.frameIndexMap[frame] & 0x7F);
        }
        if (frame < this.frameCount)
        {
            span = ((this.frameLengths == null) ? 1 : this.frameLengths[frame]);
        }
        return span;
    }

    /**
     * Draws a stored frame flipped horizontally: x offsets are subtracted from x, and parts go
     * through MIP.drawFrameFlipped. Sub selection matches drawFrame, a non-null parts replaces
     * partIndex, there is no clip check, and exceptions report code 13 and return -2.
     */
    public final int drawFrameMirrored(final Graphics graphics, final int frame, final int time, final int x, final int y, final short[] parts)
    {
        int sub = 0;
        short[] table = parts;
        try
        {
            if (this.subCounts != null && this.subCounts[frame] != 0)
            {
                final int elapsed = time % this.frameLengths[frame];
                sub = (this.subCounts[frame] & 0xFF);
                for (int remaining = this.frameLengths[frame] - elapsed - this.subLengths[frame][sub]; sub > 0 && remaining > 0; --sub, remaining -= this.subLengths[frame][sub])
                {
                }
            }
            if (parts == null)
            {
                table = this.partIndex;
            }
            final byte[] data = this.frameData[frame][sub];
            this.drawState = MIP.currentTick;
            if (this.wideFlag == 0)
            {
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int xPos = pos - 1;
                    final int partY = data[pos] + y;
                    final int commandPos = xPos - 1;
                    final int partX = x - data[xPos];
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = table[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrameFlipped(graphics, this.commandChars[command & this.commandInvMask], partX, partY, transform);
                    }
                }
            }
            else
            {
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int yHighPos = pos - 1;
                    final int partY = (data[pos] & 0xFF) | data[yHighPos] << 8;
                    final int xLowPos = yHighPos - 1;
                    final int partX = (data[xLowPos] & 0xFF) | data[xLowPos - 1] << 8;
                    final int commandPos = xLowPos - 1 - 1;
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = table[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrameFlipped(graphics, this.commandChars[command & this.commandInvMask], x - partX, partY + y, transform);
                    }
                }
            }
            return sub;
        }
        catch (Exception ex)
        {
            Basic.reportStatus((byte)13, Integer.toHexString(this.magic) + "," + frame + "," + sub + "," + table + "," + ex.toString());
            return -2;
        }
    }

    /**
     * Returns the stored last sub index, so a three-sub frame gives 2, or 1 when timing arrays
     * were dropped; the frame is not mapped first.
     */
    public final int getSubCount(final int frame)
    {
        int count = 1;
        if (this.subCounts != null)
        {
            count = this.subCounts[frame];
        }
        return count;
    }

    /**
     * Returns an x,y pair, per frame or per sub in mode 2, packed with dy in the high 16 bits and
     * dx in the low 16; a negative map entry negates dx. Returns 0 when extraMode is 0, the frame
     * is past the map or table, or the row was dropped. Example: dx -3, dy 5 give 0x0005FFFD.
     */
    public final int getExtra(final int frame, int sub)
    {
        int result = 0;
        if (this.extraMode != 0)
        {
            boolean mirrored = false;
            int index = frame;
            if (this.frameIndexMap != null)
            {
                if (frame >= this.frameIndexMap.length)
                {
                    return result;
                }
                mirrored = (this.frameIndexMap[frame] < 0);
                index = (this.frameIndexMap[frame] & 0x7F);
            }
            if (index < this.extraTable.length && this.extraTable[index] != null)
            {
                // Mode 1 stores a single entry per frame.
                if (this.extraMode == 1)
                {
                    sub = 0;
                }
                int dx;
                int dy;
                if (this.wideFlag == 0)
                {
                    dx = this.extraTable[index][sub << 1];
                    dy = this.extraTable[index][(sub << 1) + 1];
                }
                else
                {
                    // Wide entries are big-endian signed 16-bit pairs, four bytes per sub; narrow
                    // ones are two signed bytes per sub.
                    dx = this.extraTable[index][sub << 2] << 8 | (this.extraTable[index][(sub << 2) + 1] & 0xFF);
                    dy = (this.extraTable[index][(sub << 2) + 1 + 1] << 8 | (this.extraTable[index][(sub << 2) + 2 + 1] & 0xFF));
                }
                if (mirrored)
                {
                    dx = -dx;
                }
                result = ((dy & 0xFFFF) << 16 | (dx & 0xFFFF));
            }
        }
        return result;
    }

    /**
     * Adds offsets as drawFrame does but reads parts from the given table, or partIndex when null,
     * and calls MIP.drawFrameUnclipped without a clip check; exceptions report code 12 and return
     * -2.
     */
    public final int drawFrameMirroredWithParts(final Graphics graphics, final int frame, final int time, final int x, final int y, final short[] parts)
    {
        int sub = 0;
        short[] table = parts;
        try
        {
            if (this.subCounts != null && this.subCounts[frame] != 0)
            {
                final int elapsed = time % this.frameLengths[frame];
                sub = (this.subCounts[frame] & 0xFF);
                for (int remaining = this.frameLengths[frame] - elapsed - this.subLengths[frame][sub]; sub > 0 && remaining > 0; --sub, remaining -= this.subLengths[frame][sub])
                {
                }
            }
            if (parts == null)
            {
                table = this.partIndex;
            }
            final byte[] data = this.frameData[frame][sub];
            this.drawState = MIP.currentTick;
            if (this.wideFlag == 0)
            {
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int xPos = pos - 1;
                    final int partY = data[pos] + y;
                    final int commandPos = xPos - 1;
                    final int partX = data[xPos] + x;
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = table[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrameUnclipped(graphics, this.commandChars[command & this.commandInvMask], partX, partY, transform);
                    }
                }
            }
            else
            {
                for (int pos = data.length - 1; pos > 0;)
                {
                    final int yHighPos = pos - 1;
                    final int partY = (data[pos] & 0xFF) | data[yHighPos] << 8;
                    final int xLowPos = yHighPos - 1;
                    final int partX = (data[xLowPos] & 0xFF) | data[xLowPos - 1] << 8;
                    final int commandPos = xLowPos - 1 - 1;
                    final byte command = data[commandPos];
                    pos = commandPos - 1;
                    final int flipBits = this.commandMask & command;
                    final byte type = this.commandTypes[command & this.commandInvMask];
                    final int transformBits = flipBits | (type & 0x60);
                    final short part = table[this.commandTypes[command & this.commandInvMask] & 0x1F];
                    final int transform = transformBits >> 5;
                    if (part >= 0)
                    {
                        ASD.frameSets[part].drawFrameUnclipped(graphics, this.commandChars[command & this.commandInvMask], partX + x, partY + y, transform);
                    }
                }
            }
            return sub;
        }
        catch (Exception ex)
        {
            Basic.reportStatus((byte)12, Integer.toHexString(this.magic) + "," + frame + "," + sub + "," + table + "," + ex.toString());
            return -2;
        }
    }

    private byte[][] pixelTable;
    private byte[][] extraTable;
    private byte[] frameBounds;
    private byte[] commandTypes;
    private byte[] commandChars;
    /**
     * frameSets position per part, or -1 when lookup failed; drawing skips negatives.
     */
    public short[] partIndex;
    private short commandMask;
    private short commandInvMask;
    public int frameCount;
    /**
     * Last sub index per frame; null, with frameLengths and subLengths, when no frame has more
     * than one sub.
     */
    private byte[] subCounts;
    private short[] frameLengths;
    private byte[][] subLengths;
    private byte mode;
    private byte extraMode;
    /**
     * Requested frame number to stored frame; a negative entry marks that stored frame mirrored.
     */
    private byte[] frameIndexMap;
    /**
     * Command bytes per frame and sub: three per command, or five when wide.
     */
    private byte[][][] frameData;
    public int magic;
    private short size;
    /**
     * Set to MIP.currentTick on load and on each drawn frame.
     */
    public int drawState;
    /**
     * Shared by all instances and replaced by each load.
     */
    private static MIP[] frameSets;
    private byte wideFlag;
}
