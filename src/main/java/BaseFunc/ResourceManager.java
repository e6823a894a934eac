/*
 * Caches game resources in two layers. The first layer holds decoded MIP and ASD objects and
 * dependency lists in instance arrays, indexed by the entries table. The second holds raw resource
 * bytes as in-memory blobs or as records in RMS stores named "aodata_N", indexed by 32 buckets of
 * int triples that are saved to the "aodata_id" store. Both load and the run thread's preloading
 * go through loadResource, which reads bytes via openResource (blob, then record store, then
 * packaged file) and evicts aged level-0 entries when totalSize nears capacity. storeSlot adds raw
 * bytes as blobs, and run later moves them into record stores with persistSlot and writes the
 * bucket table with saveIndex; absent ids gather in missingIds for buildMissingPacket. The
 * constructor creates the static hashtables, so static methods using them rely on an instance
 * having been built.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so startThread can run the preload and persistence loop on its own thread;
 * most of the state below is static and shared by every instance.
 */
public final class ResourceManager implements Runnable{
    
    /**
     * Bit 27 of an entries value: the loaded object needs no further completion. MIP entries
     * loaded with a data array lack it until a later call finds them complete, trimEntry clears
     * it, and setPriority skips queuing when it is set at a high enough level.
     */
    private static final int PERSIST_STORED = 0x08000000;
    /**
     * Bits 19 to 30 of a triple's flags word, the top value of its age stamp. Fresh and refreshed
     * triples get it, ageEntry lowers other stamps by 0x80000, and evictBlobs only takes words
     * below it. It is also the whole flags value of a cleared triple.
     */
    private static final int PERSIST_LOW    = 0x7FF80000;
    
    /**
     * Type bits 16 to 18 of the flags word; a triple with none of them set is treated as free and
     * its id word is zeroed.
     */
    private static final int PERSIST_TYPE_MASK  = 0x70000;
    /**
     * Bytes held in blobs[] at the index kept in the low 8 bits of the flags word.
     */
    private static final int PERSIST_TYPE_BLOB  = 0x10000;
    /**
     * Bytes held in record store "aodata_" plus flag bits 10 to 15, at the record id kept in the
     * low 16 bits of the triple's second word.
     */
    private static final int PERSIST_TYPE_STORE = 0x20000;
    /**
     * Set for entries from the packaged index in loadResourceIndex; with neither BLOB nor STORE
     * set, openResource opens the packaged stream.
     */
    private static final int PERSIST_TYPE_PEND  = 0x40000;
    
    /**
     * Loaded objects by slot index; the low 16 bits of an entries value give this index.
     */
    public MIP mips[];
    public ASD asds[];
    /**
     * For ids whose top nibble is 2, 0xB or 4, one dependency list per slot. keys, types and
     * payloads describe members loaded with an optional header each, and auxKeys and auxTypes
     * describe members loaded whole. A null keys[slot] marks the slot free.
     */
    public int keys[][], auxKeys[][];
    public byte types[][], auxTypes[][];
    public byte payloads[][][];
    
    /**
     * entries maps a Long key (type byte shifted left by 40, OR'd with the id) to a value with the
     * level in bits 28 to 31, the stored bit and the slot index. pendingKeys maps such keys to a
     * preload level, and missingIds maps absent ids to a send state (see buildMissingPacket). All
     * three are recreated by each constructor call.
     */
    private static Hashtable entries, pendingKeys, missingIds;
    /**
     * Byte budget for totalSize; loadResource and run evict level-0 entries when it is exceeded.
     */
    private static int capacity;
    /**
     * Byte budget for all in-memory blobs together, checked by storeBlob; setMemoryLimit keeps it
     * at 5000 or more.
     */
    public static int memoryLimit = 100000;
    
    /**
     * slots holds 32 buckets chosen by resId & 31, each a flat array of triples: the id (0 when
     * free), a second word whose high 16 bits come from the index data and whose low 16 bits hold
     * a record id, and a flags word. storeSizes holds each aodata store's size in its low 24 bits,
     * with bit 24 set once the store counts as full.
     */
    private static int slots[][], storeSizes[];
    /**
     * dirty bit 0 means buckets changed and all must be written; bit 1 only records ageEntry stamp
     * changes. busy is 1 while load runs, which holds back the preload loop in run.
     */
    private static byte dirty, busy;
    /**
     * Per bucket, the number of blobs added by storeSlot and not yet written to a record store;
     * persistSlot and run use it to pick work.
     */
    public static byte counts[];
    /**
     * Bytes of loaded MIP and ASD objects as adjusted by the load and unload paths; evictEntries
     * recomputes it when an eviction falls short.
     */
    private static int totalSize = 0;
    
    /**
     * 128 in-memory copies of resource bytes. Each starts with its 4-byte id, which readers
     * compare with the triple's id to detect an index that now holds another resource.
     */
    private static byte blobs[][];
    
    /**
     * Counts of objects loaded and entries removed by this instance.
     */
    public short loadCount, removeCount;
    
    /**
     * Sizes the object arrays, with the dependency arrays sharing asdCount as their length, resets
     * the shared tables and the budget, then loads the persistent index through init.
     */
    public ResourceManager(int mipCount, int asdCount, int memoryCapacity) {
        mips = new MIP[mipCount];
        asds = new ASD[asdCount];
        keys = new int[asdCount][];
        types = new byte[asdCount][];
        auxKeys = new int[asdCount][];
        auxTypes = new byte[asdCount][];
        payloads = new byte[asdCount][][];
        
        entries = new Hashtable();
        missingIds = new Hashtable();
        pendingKeys = new Hashtable();
        
        capacity = memoryCapacity;
        this.loadCount = 0;
        this.removeCount = 0;
        
        ResourceManager.init();
    }
    
    /**
     * Returns the raw entries value rather than only the level: the level in bits 28 to 31, the
     * stored bit 27 and the slot index in the low 16 bits, or -1 when absent. The type byte is
     * shifted left by 40 and OR'd with the id.
     */
    public static int lookupLevel(int resId, byte animId) {
        long entryKey = ((long)animId & 0xFF) << 8 << 32 | resId;
        return findEntry(new Long(entryKey));
    }
    
    /**
     * Public aliases that forward to the methods doing the work.
     */
    public static int find(int resId, byte animId) { return lookupLevel(resId, animId); }
    public static int release(int size, boolean persistence) { return evictBlobs(size, persistence); }
    public final void releaseGroup(byte type, int resId, boolean removeImmediately) { evictType(type, resId, removeImmediately); }
    public final int freeMemory(int size, int type) { return evictEntries(size, type); }
    public final int loadEntry(int resId, byte type, byte fmt, byte[] data, byte targetLevel) { return load(resId, type, fmt, data, targetLevel); }
    public final boolean isLoaded(int resId) { return isFullyCached(resId); }

    private static int findEntry(Long entryKey) {
        Integer entry = (Integer) entries.get(entryKey);
        return entry == null ? -1 : entry.intValue();
    }
    
    /**
     * Raises the level nibble to targetLevel but never lowers it, keeping the stored bit and the
     * slot. For example entry 0x18000005 with target 3 becomes 0x38000005. Returns the possibly
     * updated entry, or -1 so callers know to load fresh.
     */
    private static int raiseLevel(Long entryKey, byte targetLevel) {
        int entry = findEntry(entryKey);
        if(entry != -1 && entry >>> 28 < targetLevel) {
            entry = (entry & 0x0FFFFFFF)
                    | ((targetLevel & 0xF) << 28);
            entries.put(entryKey, new Integer(entry));
        }
        return entry;
    }
    
    /**
     * Loads or completes the object named by id, branching on the id's top nibble: 0 for a MIP,
     * 0xA for an ASD, and 2, 0xB or 4 for a dependency list whose members are loaded recursively
     * through loadResourceKey. Returns the slot index or -1. With fromPreload true, a failed
     * member does not abort the list. An out-of-memory error triggers eviction and a lower blob
     * budget, and any other Throwable yields -1.
     */
    private synchronized int loadResource(Long entryKey, int id, byte type,
            byte fmt, byte[] data, byte targetLevel, boolean fromPreload) {
        try {
            int slot, auxCount;
            boolean isNew;
            int entry;
            
            // keep 1000 bytes of headroom
            if (ResourceManager.totalSize + 1000 > capacity) {
                // Example: capacity 500000 with totalSize 499500 evicts 500 bytes of level-0 MIP
                // entries before loading.
                evictEntries(ResourceManager.totalSize + 1000 - capacity, 0);
            }
            
            switch(id >>> 28) {
                case 0x0://MIP
                    // Raising the level first keeps an existing MIP out of evictEntries when
                    // targetLevel is above 0, since that method only takes level-0 entries.
                    slot = raiseLevel(entryKey, targetLevel);
                    if(slot != -1) {
                        if ((slot & ResourceManager.PERSIST_STORED) == 0) {
                            // Entries already marked stored need nothing more and return their
                            // index directly.
                            int nIndex = slot & 0xFFFF;
                            // isComplete(data) decides whether the parts named by data are
                            // present. If they are not, the same MIP loads again from a fresh
                            // stream and totalSize grows by the difference in byte count.
                            if(!mips[nIndex].isComplete(data)) {
                                InputStream raw = ResourceManager.openResource(id);
                                if (raw == null) {
                                    return -1;
                                }
                                MIP ms = mips[nIndex];
                                auxCount = ms.getByteCount();
                                ms.load(raw, type, true, fmt, false, data);
                                ResourceManager.totalSize = ms.getByteCount() - auxCount + ResourceManager.totalSize;
                                this.loadCount++;
                            }
                            else if(data == null || mips[nIndex].isComplete((byte[])null)) {
                                slot = ResourceManager.PERSIST_STORED | slot;
                                entries.put(entryKey, new Integer(slot));
                            }
                        }
                        return slot & 0xFFFF;
                    }
                    else {
                        slot = -1;
                        // Searches for a free slot from the top; with none, evictEntries frees one
                        // level-0 MIP and returns its index.
                        for (int i = mips.length; --i >= 0;) {
                            if (mips[i] == null) {
                                slot = i;
                                break;
                            }
                        }
                        if(slot < 0) {
                            slot = evictEntries(1, 0);
                        }
                        if(slot >= 0) {
                            InputStream raw = ResourceManager.openResource(id);
                            if (raw == null) {
                                return -1;
                            }
                            MIP ms = new MIP();
                            // The new MIP is installed only if its load succeeded and the slot is
                            // still empty; otherwise it is dropped and -1 returned.
                            if(ms.load(raw, type,
                                    true, fmt, false, data) && mips[slot] == null) {
                                mips[slot] = ms;
                                auxCount = ResourceManager.totalSize;
                                ResourceManager.totalSize = ms.getByteCount() + auxCount;
                                // A load limited by data is entered without the stored bit, so a
                                // later call can complete it.
                                if(data == null) {
                                    entry = slot | ResourceManager.PERSIST_STORED
                                            | (targetLevel & 0xF) << 28;
                                    entries.put(entryKey, new Integer(entry));
                                }
                                else {
                                    entries.put(entryKey,
                                            new Integer((targetLevel & 0xF) << 28 | slot));
                                }
                                this.loadCount++;
                                return slot;
                            }
                            else {
                                return -1;
                            }
                        }
                        else {
                            // slot is -1 here because no free or evictable MIP slot exists.
                            return slot;
                        }
                    }
                case 0xA://ASD
                    // ASDs are keyed like MIPs; when all slots are used, evicting a level-0 entry
                    // of kind 0xA frees one.
                    entry = raiseLevel(entryKey, targetLevel);
                    isNew = (entry == -1);
                    if(isNew) {
                        slot = asds.length;
                        while(--slot >= 0) {
                            if(asds[slot] == null) break;
                        }
                        if(slot < 0) {
                            slot = evictEntries(1, 10);
                        }
                    }
                    else {
                        slot = entry & 0xFFFF;
                    }
                    // An existing ASD is reloaded only when a nonzero level is asked for; with
                    // level 0 its slot is returned as it is. totalSize grows only when a new slot
                    // is filled.
                    if(slot >= 0 && (isNew || targetLevel != 0)) {
                        InputStream raw = ResourceManager.openResource(id);
                        if (raw == null) {
                            return -1;
                        }
                        ASD ad = new ASD();
                        // A failed load, or a new slot that was filled meanwhile, sets slot to -1
                        // and the result to -1.
                        if(!ad.load(raw, mips, type)
                                || (isNew && asds[slot] != null)) {
                            slot = -1;
                        }
                        else {
                            asds[slot] = ad;
                            if(isNew) {
                                ResourceManager.totalSize += ad.getSize();
                            }
                            entries.put(entryKey, new Integer((targetLevel & 0xF) << 28
                                    | slot | ResourceManager.PERSIST_STORED));
                            this.loadCount++;
                            return slot;
                        }
                    }
                    return slot;
                case 0x2:
                case 0xB:
                case 0x4:
                    InputStream raw;
                    int i;
                    // Dependency lists: the list is parsed once, then each member is checked and
                    // loaded if needed.
                    slot = raiseLevel(entryKey, targetLevel);
                    if(slot == -1) {
                        raw = ResourceManager.openResource(id);
                        if (raw == null) {
                            return -1;
                        }
                        slot = keys.length;
                        while (--slot >= 0) {
                            if (keys[slot] == null) {
                                break;
                            }
                        }
                        // With no free list slot, evicting one level-0 ASD also clears the list
                        // whose key is the ASD's key with bit 28 set (see unloadEntry), so the
                        // search is repeated.
                        if (slot < 0) {
                            evictEntries(1, 10);
                            slot = keys.length;
                            while (--slot >= 0 && keys[slot] != null) {
                            }
                        }
                        if (slot >= 0) {
                            try {
                                keys[slot] = new int[0];
                                // After the 6 skipped bytes, decoded by MIP.decodeStream: a count
                                // byte, then per member a 4-byte big-endian id, a type byte, one
                                // ignored byte, a length byte and that many payload bytes. A
                                // second count follows, then per member a 4-byte id, a type byte
                                // and one ignored byte.
                                raw.skip(6);
                                raw = MIP.decodeStream(raw);
                                int num = raw.read();
                                keys[slot] = new int[num];
                                types[slot] = new byte[num];
                                payloads[slot] = new byte[num][];
                                for (i = 0; i < num; i++) {
                                    keys[slot][i] = (raw.read() << 24)
                                            | (raw.read() << 16)
                                            | (raw.read() << 8)
                                            | raw.read();
                                    types[slot][i] = (byte) raw.read();
                                    raw.read();
                                    int n = raw.read();
                                    payloads[slot][i] = new byte[n];
                                    Basic.readFully(raw, payloads[slot][i], 0, payloads[slot][i].length);
                                }
                                num = raw.read();
                                auxKeys[slot] = new int[num];
                                auxTypes[slot] = new byte[num];
                                // Auxiliary members fill the arrays from the last index down.
                                while (--num >= 0) {
                                    auxKeys[slot][num] = (raw.read() << 24)
                                            | (raw.read() << 16)
                                            | (raw.read() << 8)
                                            | raw.read();
                                    auxTypes[slot][num] = (byte) raw.read();
                                    raw.read();
                                }
                                raw.close();
                                // The list itself is complete once parsed, so it is entered with
                                // the stored bit.
                                entries.put(entryKey, new Integer((targetLevel & 0xF) << 28
                                        | slot | ResourceManager.PERSIST_STORED));
                                this.loadCount++;
                            } catch (Exception e) {
                                try {
                                    raw.close();
                                } catch (Exception e2) {
                                }
                                keys[slot] = null;
                                types[slot] = null;
                                payloads[slot] = null;
                                auxKeys[slot] = null;
                                auxTypes[slot] = null;
                                Basic.logError(44, new StringBuffer().append(id).
                                        append(",").append(e.toString()).toString());
                                return -1;
                            }
                        }
                        else {
                            // No list slot could be freed; slot is -1 here.
                            try {
                                raw.close();
                            } catch (Exception e) {
                            }
                            return slot;
                        }
                    }
                    // Runs for new and existing lists alike, passing targetLevel on to every
                    // member.
                    if(slot != -1) {
                        slot &= 0xFFFF;
                        i = keys[slot].length;
                        while(--i >= 0) {
                            // A member whose payload was cleared and that is already in entries is
                            // finished. A zero-length payload is passed as null, asking for a full
                            // load. After a successful load the payload is nulled, so
                            // isFullyCached and later calls treat the member as done.
                            if(payloads[slot][i] == null && lookupLevel(keys[slot][i],
                                    types[slot][i]) != -1) {
                                continue;
                            }
                            byte[] hdr = payloads[slot][i];
                            if(hdr != null && hdr.length == 0) hdr = null;
                            if(loadResourceKey(keys[slot][i], types[slot][i],
                                    MIP.pixelFormat, hdr, targetLevel, fromPreload) >= 0) {
                                payloads[slot][i] = null;
                            }
                            else if(!fromPreload) {
                                return -1;
                            }
                        }
                        i = auxKeys[slot].length;
                        // Auxiliary members are loaded whole, and only when they have no entry at
                        // all.
                        while(--i >= 0) {
                            if(lookupLevel(auxKeys[slot][i], auxTypes[slot][i]) == -1
                                    && loadResourceKey(auxKeys[slot][i],
                                    auxTypes[slot][i], MIP.pixelFormat,
                                    null, targetLevel, fromPreload) < 0
                                    && !fromPreload) {
                                return -1;
                            }
                        }
                    }
                    return slot;
                default:
                    return -1;
            }
        }
        catch (OutOfMemoryError e) {
            // Evicts level-0 MIP entries for 10 bytes, lowers the blob budget by 1000 and collects
            // garbage; the caller still gets -1.
            evictEntries(10, 0);
            setMemoryLimit(ResourceManager.memoryLimit - 1000);
            Basic.logError(49, new StringBuffer().append(ResourceManager.totalSize).
                    append(",").append(e.toString()).toString());
            System.gc();
        }
        catch (Throwable e) {
        }
        
        return -1;
    }
    
    /**
     * Removes the entries key, subtracts the object's size from totalSize, nulls the slot and
     * returns the bytes freed. type 0 means a MIP and any other value an ASD. An ASD has its magic
     * field zeroed, and the list entry whose key also has bit 28 set is removed with its arrays;
     * an id with top nibble 0xA thus pairs with the same id under 0xB.
     */
    private int unloadEntry(Long entryKey, int resIndex, int type) {
        int freedSize = 0;
        entries.remove(entryKey);
        this.removeCount++;
        if(type == 0x0) {
            if(mips[resIndex] != null) {
                freedSize = mips[resIndex].getByteCount();
                ResourceManager.totalSize -= freedSize;
            }
            mips[resIndex] = null;
        }
        else {
            if(asds[resIndex] != null) {
                freedSize = asds[resIndex].getSize();
                ResourceManager.totalSize -= freedSize;
                asds[resIndex].magic = 0;
            }
            asds[resIndex] = null;
            entryKey |= 0x10000000l;
            Long shpKey = new Long(entryKey);
            Integer shpRid = (Integer) entries.remove(shpKey);
            if(shpRid != null) {
                int shpIndex = shpRid.intValue() & 0xFFFF;
                keys[shpIndex] = null;
                types[shpIndex] = null;
                auxKeys[shpIndex] = null;
                auxTypes[shpIndex] = null;
                payloads[shpIndex] = null;
            }
        }
        return freedSize;
    }
    
    /**
     * Returns roughly the percentage of the 4-byte ids in refData that are not in missingIds, or
     * 100 when none is missing or refData is null or empty. Each id is worth 6400 divided by the
     * length, and the sum is shifted right by 4. Example: 8 bytes with one id missing give a unit
     * of 800, a cost of 800 and a result of 50.
     */
    public static int estimateCost(byte[] refData) {
        if(refData == null || refData.length == 0) return 100;
        int unit = refData.length == 0 ? 0 : (100 * 64) / refData.length;
        int cost = 0;
        boolean allCached = true;
        // Reads ids from the end in steps of 4, so leading bytes past a multiple of 4 are ignored.
        for (int i = refData.length - 4; i >= 0; i -= 4) {
            if (missingIds.get(new Integer(Basic.readInt(refData, i, 4))) == null) {
                cost += unit;
            }
            else {
                allCached = false;
            }
        }
        return allCached ? 100 : cost >> 4;
    }
    
    /**
     * Writes one blob to the open store storeFile for the triple at entryOffset in bucket slot,
     * and only when that triple has BLOB without STORE. Returns the store to keep using, or null
     * once the store was closed for being full or failing, which makes persistSlot pick a store
     * again.
     */
    private static synchronized RecordStore writeBlobToStore(int slot, int entryOffset,
            byte[] blobData, int storeNum, RecordStore storeFile) {
        int[] cacheSlot = slots[slot];
        if((cacheSlot[entryOffset + 2] & (ResourceManager.PERSIST_TYPE_BLOB
                | ResourceManager.PERSIST_TYPE_STORE)) == ResourceManager.PERSIST_TYPE_BLOB) {
            int blobSlot = cacheSlot[entryOffset + 2] & 0xFF;
            // The blob index may now hold other bytes. The write happens only if it still holds
            // this exact array, starting with the triple's id; otherwise the triple is cleared.
            if(blobs[blobSlot] == blobData
                    && cacheSlot[entryOffset] == Basic.readInt(blobs[blobSlot], 0, 4)) {
                int size = blobData.length;
                // A write that would pass 198000 bytes closes the store instead; findStoreSlot
                // uses the same limit.
                if(storeSizes[storeNum] + size > 198000) {
                    try {
                        storeFile.closeRecordStore();
                    }
                    catch (Exception e) {
                    }
                    storeFile = null;
                }
                else {
                    try {
                        int recordId = storeFile.addRecord(blobData, 0, size);
                        storeSizes[storeNum] = storeSizes[storeNum] + blobData.length;
                        // Example: a store at 190000 that gains a 6000-byte record reaches 196000,
                        // over 195000. Bit 24 is then set, and findStoreSlot, which needs size
                        // plus request below 198000, never picks that store again.
                        if (storeSizes[storeNum] > 195000
                                || storeFile.getSizeAvailable() < 10000) {
                            storeSizes[storeNum] |= (1 << 24);
                        }
                        // The record id goes into the low 16 bits of the second word, and the
                        // flags gain STORE and the store number in bits 10 to 15. Clearing bits 18
                        // and 19 drops PEND and takes the stamp below PERSIST_LOW, so evictBlobs
                        // can now drop the in-memory copy, which keeps its BLOB bit.
                        cacheSlot[entryOffset + 1] &= ~0xffff;
                        cacheSlot[entryOffset + 1] |= recordId;
                        cacheSlot[entryOffset + 2] &= ~0xCFC00;
                        cacheSlot[entryOffset + 2] |= PERSIST_TYPE_STORE
                                | (storeNum << 10);
                        // One fewer unsaved blob in this bucket.
                        counts[slot]--;
                    }
                    catch (Exception e) {
                        try {
                            storeFile.closeRecordStore();
                        } catch (Exception e2) {
                        }
                        Basic.logError(48,
                                new StringBuffer().append(storeNum).append(",").
                                append(storeSizes[storeNum]).
                                append(",").append(e.toString()).toString());
                        // On a write error, frees stored records in proportion to the blob's size
                        // and returns null.
                        evictBlobs(size, false);
                        storeFile = null;
                        return storeFile;
                    }
                    dirty |= 0x1;
                }
            }
            else {
                // Stale blob: the triple is cleared and the blob index released.
                cacheSlot[entryOffset] = 0;
                cacheSlot[entryOffset + 1] = 0;
                cacheSlot[entryOffset + 2] = PERSIST_LOW;
                blobs[blobSlot] = null;
                dirty |= 0x1;
            }
        }
        
        return storeFile;
    }
    
    public static void init() {
        // Allocates the 128 blob slots, discarding any blobs held so far, then loads or rebuilds
        // the bucket index and clears dirty.
        ResourceManager.blobs = new byte[128][];
        openIndex();
        ResourceManager.dirty = 0;
    }
    
    /**
     * Queues a preload request for run, keeping the highest priority asked so far. With check,
     * nothing is queued when the object is already loaded with the stored bit at that level or
     * above.
     */
    public static void setPriority(int resId, byte resType, byte priority, boolean check) {
        
        Long entryKey = new Long(((long)resType & 0xFF) << 8 << 32 | resId);
        
        if (check) {
            int entry = findEntry(entryKey);
            if (entry != -1 && (entry
                    & ResourceManager.PERSIST_STORED) != 0
                    && entry >>> 28 >= priority) {
                return;
            }
        }
        
        Integer pendingRid = (Integer) pendingKeys.get(entryKey);
        if(pendingRid == null || pendingRid.intValue() < priority) {
            pendingKeys.put(entryKey, new Integer(priority));
        }
    }
    
    /**
     * Checks one bucket's triples against their backing data. With refresh false, a BLOB bit whose
     * blob is gone or carries another id is cleared, and a STORE record that cannot be read or
     * carries another id is deleted and its bit cleared. Store checks run only while the current
     * screen id is 12. With refresh true, only PEND bits are cleared. Triples left without type
     * bits are freed.
     */
    public static synchronized void flushSlots(int slot, boolean refresh) {
        int[] cacheSlot = slots[slot];
        for (int offset = cacheSlot.length; (offset -= 3) >= 0;) {
            if(cacheSlot[offset] != 0) {
                int persistType = cacheSlot[offset + 2];
                if(!refresh) {
                    int fileIndex;
                    if((persistType & ResourceManager.PERSIST_TYPE_BLOB) != 0) {
                        fileIndex = persistType & 0xFF;
                        if(blobs[fileIndex] == null
                                || Basic.readInt(blobs[fileIndex], 0, 4)
                                != cacheSlot[offset]) {
                            cacheSlot[offset + 2] &= ~ResourceManager.PERSIST_TYPE_BLOB;
                            blobs[fileIndex] = null;
                            dirty |= 0x1;
                        }
                    }
                    if((persistType & ResourceManager.PERSIST_TYPE_STORE) != 0) {
                        // On any other screen the scan stops at the first STORE triple and leaves
                        // the rest of the bucket as it is.
                        if(GameSystem.currentScreen.id != 12) return;
                        boolean invalid;
                        RecordStore mid = null;
                        try {
                            mid = RecordStore.openRecordStore("aodata_"
                                    + ((persistType >> 10) & 63), false);
                            byte[] fileData = mid.getRecord(cacheSlot[offset + 1] & 0xFFFF);
                            mid.closeRecordStore();
                            invalid = Basic.readInt(fileData, 0, 4) != cacheSlot[offset];
                        }
                        catch (Exception e) {
                            try {
                                mid.closeRecordStore();
                            } catch (Exception e2) {
                            }
                            invalid = true;
                        }
                        if(invalid) {
                            cacheSlot[offset + 2] &= ~ResourceManager.PERSIST_TYPE_STORE;
                            dirty |= 0x1;
                            updateStoreSize((persistType >> 10) & 63,
                                    cacheSlot[offset + 1] & 0xFFFF);
                        }
                        // Yields after each record read so other threads keep running during the
                        // scan.
                        Thread.yield();
                    }
                }
                else {
                    if((persistType & ResourceManager.PERSIST_TYPE_PEND) != 0) {
                        cacheSlot[offset + 2] &= ~PERSIST_TYPE_PEND;
                        dirty |= 0x1;
                    }
                }
                if((cacheSlot[offset + 2]
                        & ResourceManager.PERSIST_TYPE_MASK) == 0) {
                    cacheSlot[offset] = 0;
                    cacheSlot[offset + 1] = 0;
                    cacheSlot[offset + 2] = ResourceManager.PERSIST_LOW;
                }
            }
        }
    }
    
    /**
     * Records a resource in the bucket index. The id is the 4 bytes at idOffset, and the 2 bytes
     * after it go into the high half of the second word. External entries only get PEND; otherwise
     * resSize bytes from idOffset are copied into a blob and counted as unsaved, and the id leaves
     * missingIds.
     */
    public static synchronized void storeSlot(byte[] idData, int idOffset,
            int resSize, boolean isExternal) {
        int resId = Basic.readInt(idData, idOffset, 4);
        int resOffset = findIndex(resId);
        int slot = resId & 31;
        int[] cacheSlots = slots[slot];
        
        // A new id takes a free triple; an existing id with a STORE record has that record deleted
        // first, since the new bytes replace it.
        if(resOffset < 0 || cacheSlots[resOffset] != resId) {
            resOffset = findFreeSlot(slot);
            // findFreeSlot grows a full bucket by adding free triples at the front, and the offset
            // it returns then points at a moved triple that is in use. Repeating until the id word
            // is zero lands on a free one.
            while(slots[slot][resOffset] != 0) {
                resOffset = findFreeSlot(slot);
            }
            cacheSlots = slots[slot];
            cacheSlots[resOffset] = resId;
            cacheSlots[resOffset + 2] = 0;
        }
        else if((cacheSlots[resOffset + 2] &
                ResourceManager.PERSIST_TYPE_STORE) != 0) {
            cacheSlots[resOffset + 2] &= ~(
                    ResourceManager.PERSIST_TYPE_STORE);
            updateStoreSize((cacheSlots[resOffset + 2] >> 10) & 63,
                    cacheSlots[resOffset + 1] & 0xFFFF);
        }
        
        if(isExternal) {
            cacheSlots[resOffset + 1] = Basic.readInt(idData, idOffset + 4, 2) << 16;
            cacheSlots[resOffset + 2] = ResourceManager.PERSIST_LOW
                    | ResourceManager.PERSIST_TYPE_PEND;
        }
        else {
            byte[] blob = new byte[resSize];
            System.arraycopy(idData, idOffset, blob, 0, blob.length);
            int blobIndex;
            // An id that already owns a blob index reuses it; otherwise storeBlob looks for room
            // within memoryLimit.
            if((cacheSlots[resOffset + 2]
                    & ResourceManager.PERSIST_TYPE_BLOB) != 0) {
                blobIndex = cacheSlots[resOffset + 2] & 0xFF;
                blobs[blobIndex] = blob;
            }
            else {
                blobIndex = storeBlob(blob);
            }
            // With no room, the highest-numbered bucket that has unsaved blobs is written to a
            // store and saved. This lowers those blobs' stamps so they become evictable, and then
            // the store is retried. If every count is 0, the loop stops at bucket 0.
            if(blobIndex < 0) {
                int i;
                // highest slot that still holds unsaved blobs
                for (i = 31; i > 0 && counts[i] == 0; i--) {
                }
                persistSlot(i);
                saveIndex(false, 1 << i);
                blobIndex = storeBlob(blob);
            }
            if(blobIndex >= 0) {
                counts[slot]++;
                cacheSlots[resOffset + 1] = Basic.readInt(idData, idOffset + 4, 2) << 16;
                cacheSlots[resOffset + 2] = PERSIST_LOW
                        | PERSIST_TYPE_BLOB | blobIndex;
                Integer ri = new Integer(resId);
                Integer missingBucket = (Integer) missingIds.get(ri);
                if(missingBucket != null) {
                    missingIds.remove(new Integer(resId));
                }
            }
        }
    }
    
    /**
     * Writes the bucket index to the aodata_id store: record 1 holds storeSizes, and records 2 to
     * 33 hold buckets 0 to 31. Runs only when dirty is set and either fullSync is true or dirty
     * bit 0 is set. Bit 0 writes all 32 buckets; otherwise only those whose bit is set in
     * lastPersist are written. An error frees 30000 bytes of stored records and returns false.
     */
    public static synchronized boolean saveIndex(boolean fullSync, int lastPersist) {
        boolean saved = true;
        if(ResourceManager.dirty != 0
                && (fullSync || (ResourceManager.dirty & 0x1) != 0)) {
            RecordStore index = null;
            int slot, prev;
            try {
                index = RecordStore.openRecordStore("aodata_id", true);
                if(index.getSizeAvailable() < 3000) {
                    // Frees at least 3000 bytes of stored records when the index store is nearly
                    // out of space.
                    evictBlobs(3000, false);
                }
                
                // Pads with empty records while getNumRecords() is below 33, before records 1 to 33 are
                // written.
                while (index.getNumRecords() < 33) {
                    index.addRecord(new byte[0], 0, 0);
                }
                
                // -1 has all 32 bits set, so every bucket is written.
                if ((ResourceManager.dirty & 0x1) != 0) lastPersist = -1;
                ResourceManager.dirty = 0;
                
                byte[] record = intsToBytes(storeSizes);
                index.setRecord(1, record, 0, record.length);
                for (slot = 2; slot <= 33; slot++) {
                    prev = slot - 2;
                    if(((lastPersist >>> prev) & 1) != 0) {
                        record = intsToBytes(slots[prev]);
                        index.setRecord(slot, record, 0, record.length);
                    }
                }
                
                index.closeRecordStore();
            }
            catch (Exception e) {
                Basic.logError(47, new StringBuffer().append(fullSync).
                        append(",").append(e.toString()).toString());
                try {
                    index.closeRecordStore();
                }
                catch (Exception e2) {
                }
                evictBlobs(30000, false);
                saved = false;
            }
        }
        return saved;
    }
    
    /**
     * Serialises one bucket for sending: a 2-byte big-endian count, then 6 bytes per triple that
     * has a type bit and a nonzero id, namely the id's 4 bytes and 2 bytes of the second word.
     * Example: three such triples give 20 bytes, with a count of (20 - 2) / 6 = 3.
     */
    public static synchronized byte[] exportSlot(int slot) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        bs.write(0);
        bs.write(0);
        int[] cacheSlots = slots[slot];
        // i points at the flags word; i - 2 is the id and i - 1 the second word.
        for (int i = cacheSlots.length - 1; i >= 0; i -= 3) {
            if((cacheSlots[i] & ResourceManager.PERSIST_TYPE_MASK) != 0
                    && cacheSlots[i - 2] != 0) {
                bs.write(Basic.toBytes((long)cacheSlots[i - 2], 4), 0, 4);
                bs.write(Basic.toBytes((long)cacheSlots[i - 1], 4), 0, 2);
            }
        }
        byte[] b = bs.toByteArray();
        try {
            bs.close();
        } catch (Exception e) {
        }
        b[0] = (byte)((((b.length - 2) / 6)) >> 8);
        b[1] = (byte)((((b.length - 2) / 6)));
        return b;
    }
    
    /**
     * Reads a resource's reference list and returns the 4-byte ids that are neither missing nor
     * stored, marking each one missing as it goes; null on error. After 6 skipped bytes and
     * decoding, up to five groups follow, numbered 4 down to 0. Each group is a count byte and
     * then entries: a 4-byte id, plus 2 more bytes in groups 1 to 4, plus a length byte and that
     * many bytes in groups 4 and 2. A count of -1 ends the read early.
     */
    public static byte[] readEntryData(InputStream source) {
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        byte[] b = null;
        try {
            source.skip(6);
            source = MIP.decodeStream(source);
            byte[] buf = new byte[4];
            
            for (int type = 4; type >= 0; type--) {
                int num = source.read();
                if (num < 0) {
                    break;
                }
                while (num > 0) {
                    Basic.readFully(source, buf, 0, buf.length);
                    if (type != 0) {
                        source.skip(2);
                        if ((type & 1) == 0) {
                            source.skip(source.read());
                        }
                    }
                    
                    // tryMarkMissing both tests and marks, so an id repeated in the list is
                    // returned once.
                    if(tryMarkMissing(Basic.readInt(buf, 0, 4))) {
                        cache.write(buf);
                    }
                    num--;
                }
            }
            b = cache.toByteArray();
            cache.close();
            source.close();
        } catch (Exception e) {
            Basic.logError(43, e.toString());
            try {
                source.close();
                cache.close();
            } catch (Exception e2) {
            }
        }
        
        return b;
    }
    
    /**
     * Applies the same filter as readEntryData to an int array scanned from the end, skipping
     * zeros; null on error.
     */
    public static byte[] packInts(int[] data) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        byte[] b = null;
        
        try {
            for (int i = data.length; --i >= 0;) {
                if(data[i] != 0 && tryMarkMissing(data[i])) {
                    bs.write(Basic.toBytes((long)data[i], 4), 0, 4);
                }
            }
            b = bs.toByteArray();
            bs.close();
        } catch (Exception e) {
        }
        
        return b;
    }
    
    public static int getTotalSize() {
        return totalSize;
    }
    
    /**
     * Bytes held by all in-memory blobs, compared with memoryLimit.
     */
    private static int totalBlobBytes() {
        int used = 0;
        if (blobs != null) {
            int i = blobs.length;
            while (--i >= 0) {
                if (blobs[i] != null) {
                    used += blobs[i].length;
                }
            }
        }
        return used;
    }
    
    /**
     * New missing ids start as 0x80400000: bit 31 marks them as not yet sent, and bits 20 to 23
     * hold a counter of 4 that buildMissingPacket lowers.
     */
    private static void markMissing(int resId) {
        Integer ri = new Integer(resId);
        Integer missingBucket = (Integer) missingIds.get(ri);
        if(missingBucket == null) {
            missingBucket = new Integer(0x80400000);
            missingIds.put(ri, missingBucket);
        }
    }
    
    /**
     * Returns a stream over a resource's bytes, or null. A matching triple is served from its
     * blob, or else from its STORE record, which is then copied into a blob; both paths age the
     * triple. A stale blob, or a record that cannot be read or does not match, clears the bit or
     * the triple and marks the id missing. Ids with no triple or only PEND open from the packaged
     * path; for example, 0x0001A2B3 is in bucket 19 and opens "/03/0001A2B3".
     */
    public static synchronized InputStream openResource(int resId) {
        int slot = resId & 31;
        int resOffset = findIndex(resId);
        int[] cacheSlots = slots[slot];
        
        if(resOffset >= 0 && cacheSlots[resOffset] == resId) {
            int persistType = cacheSlots[resOffset + 2];
            if((persistType & ResourceManager.PERSIST_TYPE_BLOB) != 0) {
                int fileIndex = persistType & 0xFF;
                if(blobs[fileIndex] != null
                        && Basic.readInt(blobs[fileIndex], 0, 4) == resId) {
                    ageEntry(slot, resOffset);
                    return new ByteArrayInputStream(blobs[fileIndex]);
                }
                // A blob index that now holds another id: the BLOB bit is dropped and null
                // returned even when a STORE record exists, and a later call then reads that
                // record.
                cacheSlots[resOffset + 2] &= ~ResourceManager.PERSIST_TYPE_BLOB;
                blobs[fileIndex] = null;
                if ((cacheSlots[resOffset + 2]
                        & ResourceManager.PERSIST_TYPE_STORE) == 0) {
                    cacheSlots[resOffset] = 0;
                    cacheSlots[resOffset + 2] = ResourceManager.PERSIST_LOW;
                    markMissing(resId);
                }
                return null;
            }
            else if((persistType & ResourceManager.PERSIST_TYPE_STORE) != 0) {
                RecordStore mid = null;
                byte[] tempData = null;
                try {
                    mid = RecordStore.openRecordStore("aodata_" + ((persistType >> 10) & 63), false);
                    tempData = mid.getRecord(cacheSlots[resOffset + 1] & 0xFFFF);
                    mid.closeRecordStore();
                    if(Basic.readInt(tempData, 0, 4) != resId) {
                        throw new Exception("RMS Error");
                    }
                    
                    int blobSlot = storeBlob(tempData);
                    if(blobSlot >= 0) {
                        // The triple's id is checked again before the triple is pointed at the new
                        // blob; if it no longer matches, the blob is released.
                        if(cacheSlots[resOffset] == resId) {
                            // Clears the old blob index before the new one is OR'd in.
                            cacheSlots[resOffset + 2] &= ~0xFF;
                            cacheSlots[resOffset + 2] |= ResourceManager.PERSIST_TYPE_BLOB | blobSlot;
                        }
                        else {
                            blobs[blobSlot] = null;
                        }
                    }
                    ageEntry(slot, resOffset);
                    return new ByteArrayInputStream(tempData);
                }
                catch (Exception e) {
                    try {
                        mid.closeRecordStore();
                    }
                    catch (Exception e1) {
                    }
                    cacheSlots[resOffset] = 0;
                    cacheSlots[resOffset + 2] = ResourceManager.PERSIST_LOW;
                    updateStoreSize((persistType >> 10) & 63,
                            cacheSlots[resOffset + 1] & 0xFFFF);
                    markMissing(resId);
                    Basic.logError(45, new StringBuffer().append(resId).
                            append(",").append(e.toString()).toString());
                    return null;
                }
            }
        }
        
        // Zero-pads the upper-case hex id to 8 characters for the file name.
        String resName = Integer.toHexString(resId).toUpperCase();
        while(resName.length() < 8) {
            resName = "0" + resName;
        }
        
        InputStream r = Basic.openStream("/0"
                + Integer.toHexString(slot & 15).toUpperCase()
                + "/" + resName);
        
        if(r == null) {
            markMissing(resId);
        }
        return r;
    }
    
    /**
     * Rebuilds index entries from the packaged stream "/FF": a 2-byte count n, then n 2-byte
     * values read into id, then n 4-byte resource ids read into data. Each resource id is stored
     * as an external entry through storeSlot. Errors are swallowed, which keeps whatever was
     * stored before them.
     */
    public static synchronized void loadResourceIndex() {
        Basic.indexTimestamp = 0;
        InputStream in = null;
        try {
            in = Basic.openStream("/FF");
            int i;
            int num = (in.read() << 8) + in.read();
            byte[] id = new byte[num * 2];
            Basic.readFully(in, id, 0, id.length);
            byte[] data = new byte[num * 4 + 2];
            Basic.readFully(in, data, 0, data.length - 2);
            in.close();
            // storeSlot wants a 4-byte id followed by its 2 bytes, so each pair is written just
            // after its id, over the first two bytes of the next id. Walking from the last id down
            // means that next id was already used, and the 2 spare bytes at the end take the last
            // pair. Example with n = 2: i = 4 writes data[8] and data[9], then i = 0 writes
            // data[4] and data[5].
            for (i = data.length - 2 - 4; i >= 0; i -= 4) {
                data[i + 4] = id[i >> 1];
                data[i + 5] = id[(i >> 1) + 1];
                storeSlot(data, i, 6, true);
            }
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception e2) {
            }
        }
    }
    
    /**
     * Returns the offset of the first triple in bucket offset whose id is 0. With none, it grows
     * the bucket by 10 triples placed at the front with flags set to PERSIST_LOW, moves the old
     * content up by 30 and returns the old length.
     */
    private static int findFreeSlot(int offset) {
        int dataSize;
        for (dataSize = 0; dataSize < slots[offset].length; dataSize += 3) {//0, 3 ...
            if(slots[offset][dataSize] == 0) {
                return dataSize;
            }
        }
        //increase data size if there are no blank space
        dataSize = slots[offset].length;
        int[] nSlot = new int[dataSize + 10 * 3];
        for (int i = 10 * 3 - 1; i > 0; i -= 3) {
            nSlot[i] = ResourceManager.PERSIST_LOW;
        }
        if(dataSize > 0) {
            System.arraycopy(slots[offset], 0, nSlot, 10 * 3, dataSize);
        }
        slots[offset] = nSlot;
        
        return dataSize;
    }
    
    /**
     * Returns the last store with room for size bytes below 198000; stores whose bit 24 is set
     * never qualify. With none, it adds a new store number, up to 63 stores in all, since the
     * flags word keeps 6 bits for it. At that limit it frees eight times size in stored records
     * and returns -1.
     */
    private static synchronized int findStoreSlot(int size) {
        int i;
        for (i = storeSizes.length; --i >= 0;) {
            if(storeSizes[i] + size < 198000) {
                return i;
            }
        }
        
        if(storeSizes.length == 63) {
            evictBlobs(size << 3, false);
            i = -1;
        }
        else {
            i = storeSizes.length;
            int[] narray = new int[i + 1];
            System.arraycopy(storeSizes, 0, narray, 0, i);
            storeSizes = narray;
        }
        
        return i;
    }
    
    /**
     * Loads storeSizes and the 32 buckets from aodata_id. Blob bits and indexes are cleared
     * because blobs live only in memory, and triples left with no type bit are freed. With fewer
     * than 33 records or any error, every record store except "login" is deleted, and the index is
     * rebuilt from the packaged list and saved in full.
     */
    private static synchronized void openIndex() {
        RecordStore index = null;
        slots = new int[32][];
        counts = new byte[32];
        
        try {
            index = RecordStore.openRecordStore("aodata_id", false);
            int count = index.getNumRecords();
            if(count < 33) {
                throw new Exception();
            }
            storeSizes = bytesToInts(index.getRecord(1));
            for (int i = 0; i < count - 1; i++) {
                byte[] b = index.getRecord(i + 2);
                slots[i] = bytesToInts(b);
                for (int j = slots[i].length - 1; j >= 0; j -= 3) {
                    slots[i][j] &= ~(PERSIST_TYPE_BLOB | 0xFF);
                    if((slots[i][j]
                            & ResourceManager.PERSIST_TYPE_MASK) == 0) {
                        slots[i][j - 2] = 0;
                        slots[i][j] = ResourceManager.PERSIST_LOW;
                    }
                }
            }
            
            index.closeRecordStore();
        } catch (Exception e) {
            try {
                index.closeRecordStore();
            } catch (Exception e2) {
            }
            resetStores();
            storeSizes = new int[1];
            storeSizes[0] = 0;
            slots = new int[32][0];
            ResourceManager.loadResourceIndex();
            ResourceManager.dirty |= 1;
            saveIndex(true, -1);
        }
    }
    
    /**
     * Searches the id's bucket from the end; -1 when absent.
     */
    private static int findIndex(int resId) {
        int slot = resId & 31;
        int resOffset;
        for (resOffset = slots[slot].length; (resOffset -= 3) >= 0;) {
            if(slots[slot][resOffset] == resId) {
                return resOffset;
            }
        }
        return -1;//not found
    }
    
    /**
     * Forgets all missing ids, so they can be found missing and reported again.
     */
    public static void clearMissing() {
        missingIds.clear();
    }
    
    /**
     * Total of all store sizes with the full bit and anything above it masked off.
     */
    public static int storedBytes() {
        int total = 0;
        
        int i = storeSizes.length;
        while (--i >= 0) {
            total += storeSizes[i] & 0xFFFFFF;
        }
        
        return total;
    }
    
    /**
     * Calls deleteRecord(record) on store fileNum and reloads storeSizes[fileNum] from getSize(), so
     * bit 24 ends up clear. Returns the drop in getSize() when it is at least 10, else 10, and 100 on
     * error.
     */
    private static int updateStoreSize(int fileNum, int record) {
        RecordStore storeFile = null;
        int saved = 10;
        try {
            storeFile = RecordStore.openRecordStore("aodata_" + fileNum, false);
            int before = storeFile.getSize();
            storeFile.deleteRecord(record);
            storeSizes[fileNum] = storeFile.getSize();
            int freed = before - storeSizes[fileNum];
            
            if(storeSizes[fileNum] <= 195000
                    && storeFile.getSizeAvailable() >= 10000) {
                storeSizes[fileNum] &= 0xfeffffff;
            }
            
            storeFile.closeRecordStore();
            
            // Results under 10 are raised to 10, and errors give 100, so eviction loops that
            // subtract the result always shrink their target.
            if(freed >= 10) saved = freed;
        } catch (Exception e) {
            saved = 100;
            Basic.logError(42, new StringBuffer().append(fileNum).
                    append(",").append(record).append(",").
                    append(e.toString()).toString());
            try {
                storeFile.closeRecordStore();
            } catch (Exception e2) {
            }
        }
        
        return saved;
    }
    
    /**
     * True when the id has a triple with any type bit, including PEND for packaged resources.
     */
    public static boolean isStored(int resId) {
        int slot = resId & 31;
        int resOffset = findIndex(resId);
        return (resOffset >= 0 && slots[slot][resOffset] == resId &&
                (slots[slot][resOffset + 2]
                & ResourceManager.PERSIST_TYPE_MASK) != 0);
    }
    
    /**
     * Builds a packet of missing ids: a 2-byte header of zero and the count, then 4 bytes per id,
     * up to 129 ids, or null when none qualify. An id goes out when includeAll is set, when it has
     * not been sent, or when the seed is more than 70000 past its stamp in the low 20 bits. An id
     * whose counter is 0 at that point is dropped instead. Each send lowers the counter and stamps
     * the seed, so with a seed below 2^20 a fresh id is sent 4 times before removal.
     */
    public static byte[] buildMissingPacket(int seed, boolean includeAll) {
        if(!missingIds.isEmpty()) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            p.write(0);
            p.write(0);
            Enumeration e = missingIds.keys();
            Integer key;
            byte[] b;
            int bucket, matchCount = 0;
            
            while (e.hasMoreElements()) {
                key = (Integer) e.nextElement();
                bucket = ((Integer) missingIds.get(key)).intValue();
                boolean condition;
                
                if(includeAll || (bucket & (1 << 31)) != 0) {
                    condition = true;
                }
                else {
                    // The difference wraps in 20 bits: a stamp of 0xFFF00 and a seed of 0x10000
                    // give 0x10100, which is 65792, not enough to resend.
                    if(((seed + (1 << 20) - (bucket & 0xFFFFF)) & 0xFFFFF) > 70000) {
                        if((bucket & (0xF << 20)) == 0) {
                            missingIds.remove(key);
                            condition = false;
                        }
                        else {
                            condition = true;
                        }
                    }
                    else {
                        condition = false;
                    }
                }
                if(condition) {
                    b = Basic.toBytes((long)key.intValue(), 4);
                    p.write(b, 0, 4);
                    // Keeps only the counter nibble, lowers it by one and adds seed as the new
                    // stamp, which clears bit 31.
                    missingIds.put(key, new Integer(
                            (bucket & (0xF << 20)) - (1 << 20) + seed));
                    if(++matchCount > 128) break;
                }
            }
            
            b = p.toByteArray();
            b[0] = 0;
            b[1] = (byte)(matchCount);
            try {
                p.close();
            } catch (Exception e2) {
            }
            return matchCount > 0 ? b: null;
        }
        return null;
    }
    
    /**
     * Turns a record into ints, 4 bytes each, filled from the end.
     */
    private static int[] bytesToInts(byte[] b) {
        // An empty record reads as null (an empty bucket).
        if (b == null) {
            return new int[0];
        }
        int[] ia = new int[b.length >> 2];
        int ib = ia.length;
        for (int bb = b.length - 4; bb >= 0; bb -= 4) {
            ia[--ib] = Basic.readInt(b, bb, 4);
        }
        return ia;
    }
    
    /**
     * Total unsaved blobs over all buckets, with counts read as unsigned.
     */
    public static int sumCounts() {
        int n = 0;
        for (int i = 31; i >= 0; i--) {
            n += counts[i] & 0xFF;
        }
        return n;
    }
    
    /**
     * Builds the entries key the same way load does and goes through loadResource.
     */
    private int loadResourceKey(int id, byte type,
            byte fmt, byte[] data, byte targetLevel, boolean fromPreload) {
        Long entries_key = new Long(id | ((long)type & 0xFF) << 8 << 32);
        return loadResource(entries_key, id, type, fmt, data, targetLevel, fromPreload);
    }
    
    /**
     * Frees at least size bytes by repeatedly picking, over all buckets, the triple with the
     * lowest flags word below PERSIST_LOW that carries BLOB (persistence true) or STORE (false).
     * BLOB eviction drops the in-memory copy, and STORE eviction deletes the record. Returns the
     * last blob index freed, or -1 for STORE eviction or when nothing was eligible.
     */
    public static synchronized int evictBlobs(int size, boolean persistence) {
        int biggestSlot = 0;
        int biggestOffset = -1;
        while(size > 0 && biggestSlot >= 0) {
            int requiredFlag = persistence ?
                PERSIST_TYPE_BLOB : PERSIST_TYPE_STORE;
            int biggestValue = PERSIST_LOW;
            biggestSlot = -1;
            for (int i = 31; i >= 0; i--) {
                for (int j = slots[i].length - 1; j >= 0; j -= 3) {
                    if((slots[i][j] & requiredFlag) != 0
                            && slots[i][j] < biggestValue) {
                        biggestValue = slots[i][j];
                        biggestSlot = (i << 16) + j;
                    }
                }
            }
            if(biggestSlot < 0) {
                return biggestOffset;
            }
            
            // biggestSlot packs the bucket into the high 16 bits and the flags offset into the low
            // 16.
            int iSlot = biggestSlot >> 16, jOff = biggestSlot & 0xFFFF;
            if(persistence) {
                biggestOffset = slots[iSlot][jOff] & 0xFF;
                slots[iSlot][jOff] &= ~(PERSIST_TYPE_BLOB | 0xFF);
                if(blobs[biggestOffset] != null) {
                    size -= blobs[biggestOffset].length;
                    blobs[biggestOffset] = null;
                }
            }
            else {
                // updateStoreSize reports at least 10 per deletion, so the loop ends even for
                // small records.
                size -= ResourceManager.updateStoreSize(
                        (slots[iSlot][jOff] >> 10) & 63,
                        slots[iSlot][jOff - 1] & 0xFFFF);
                slots[iSlot][jOff] &= ~PERSIST_TYPE_STORE;
                ResourceManager.dirty |= 1;
            }
            
            // A triple that lost its last type bit is freed.
            if((slots[iSlot][jOff] & PERSIST_TYPE_MASK) == 0) {
                slots[iSlot][jOff - 2] = 0;
                slots[iSlot][jOff] = PERSIST_LOW;
            }
        }
        return biggestOffset;
    }
    
    /**
     * Puts b in a free blob index within memoryLimit and returns the index, or -1. Example: a
     * limit of 100000 with 98000 held and a 5000-byte blob gives a need of 3000, so 3000 bytes of
     * older blobs are evicted and the last freed index is used. With room but no free index, one
     * blob is evicted.
     */
    private static int storeBlob(byte[] b) {
        int blobSlot;
        int need = b.length - (memoryLimit - totalBlobBytes());
        if(need <= 0) {
            blobSlot = blobs.length;
            while(--blobSlot >= 0) {
                if(blobs[blobSlot] == null) break;
            }
            if(blobSlot < 0) {
                blobSlot = evictBlobs(1, true);
            }
        }
        else {
            blobSlot = evictBlobs(need, true);
        }
        // The index from evictBlobs is used only if it is actually empty.
        if(blobSlot >= 0 && blobs[blobSlot] == null) {
            blobs[blobSlot] = b;
        }
        else {
            blobSlot = -1;
        }
        return blobSlot;
    }
    
    /**
     * Sets the blob budget, never below 5000, and evicts older blobs at once if the bytes held
     * exceed it.
     */
    public static void setMemoryLimit(int newLimit) {
        if(newLimit < 5000) newLimit = 5000;
        
        int totalBlob = totalBlobBytes();
        if(totalBlob > newLimit) {
            evictBlobs(totalBlob - newLimit, true);
        }
        memoryLimit = newLimit;
    }
    
    /**
     * Runs when a resource is read. Unless this triple's flags lie between 0x7F800000 and
     * PERSIST_LOW inclusive, each used triple that does not hold only a blob and whose flags
     * exceed 0x80FFFFFF loses 0x80000 of stamp; for example 0x7FF30005 becomes 0x7FEB0005. This
     * triple then gets the full stamp, and dirty bit 1 records the change.
     */
    private static void ageEntry(int slot, int entryOffset) {
        // lower the stamp of the other stored entries and refresh this one
        if(slots[slot][entryOffset + 2] < 0x7F800000
                || slots[slot][entryOffset + 2] > ResourceManager.PERSIST_LOW) {
            for (int i = 31; i >= 0; i--) {
                for (int j = slots[i].length - 1; j >= 0; j -= 3) {
                    if((slots[i][j] & PERSIST_TYPE_MASK) != PERSIST_TYPE_BLOB
                            && slots[i][j - 2] != 0
                            && slots[i][j] > 0x80FFFFFF) {
                        slots[i][j] -= 0x80000;
                    }
                    
                }
            }
            // ORing PERSIST_LOW sets the stamp bits back to their top value and leaves the other
            // bits as they are.
            slots[slot][entryOffset + 2] |= PERSIST_LOW;
            ResourceManager.dirty |= 2;
        }
    }
    
    /**
     * Writes each int as 4 bytes, most significant first.
     */
    private static byte[] intsToBytes(int[] b) {
        byte[] bb = new byte[b.length << 2];
        int bbb = bb.length;
        for (int i = b.length; --i >= 0;) {
            bb[--bbb] = (byte)(b[i]);
            bb[--bbb] = (byte)(b[i] >>> 8);
            bb[--bbb] = (byte)(b[i] >>> 16);
            bb[--bbb] = (byte)(b[i] >>> 24);
        }
        return bb;
    }
    
    /**
     * Drops all queued preload requests.
     */
    public static void clearPending() {
        pendingKeys.clear();
    }
    
    /**
     * Marks the id missing only when it is neither already missing nor stored; the result tells
     * whether it was newly marked.
     */
    public static boolean tryMarkMissing(int resId) {
        Integer ri = new Integer(resId);
        if (!missingIds.containsKey(ri) && !isStored(resId)) {
            markMissing(resId);
            return true;
        }
        return false;
    }
    
    /**
     * Deletes every record store except "login", logging failures, and clears dirty; openIndex
     * rebuilds the index after calling this.
     */
    public static void resetStores() {
        String[] resList = RecordStore.listRecordStores();
        if(resList != null) {
            for (int i = resList.length; --i >= 0;) {
                if(resList[i].equals("login")) continue;
                try {
                    RecordStore.deleteRecordStore(resList[i]);
                } catch (Exception e) {
                    Basic.logError(41, new StringBuffer(resList[i]).append(",")
                    .append(e.toString()).toString());
                }
            }
        }
        ResourceManager.dirty = 0;
    }
    
    /**
     * Forgets an id: deletes its STORE record, frees its blob and clears its triple.
     */
    public static synchronized void releaseEntry(int resId) {
        int resOffset = findIndex(resId);
        int slot = resId & 31;
        if(resOffset >= 0 && slots[slot][resOffset] == resId) {
            if((slots[slot][resOffset + 2]
                    & ResourceManager.PERSIST_TYPE_STORE) != 0) {
                updateStoreSize((slots[slot][resOffset + 2] >> 10) & 63,
                        slots[slot][resOffset + 1] & 0xFFFF);
            }
            
            if((slots[slot][resOffset + 2]
                    & ResourceManager.PERSIST_TYPE_BLOB) != 0) {
                int blobSlot = slots[slot][resOffset + 2] & 0xFF;
                
                blobs[blobSlot] = null;
            }
            
            slots[slot][resOffset] = 0;
            slots[slot][resOffset + 2] = ResourceManager.PERSIST_LOW;
            dirty |= 1;
        }
    }
    
    /**
     * Writes the bucket's unsaved blobs (BLOB without STORE, nonzero id) into a record store
     * chosen by findStoreSlot and opened once, closing it at the end. Returns how many such blobs
     * were seen, written or not; when none were seen, the bucket's count is reset.
     */
    private static synchronized int persistSlot(int slot) {
        int[] cacheSlot = slots[slot];
        int processed = 0;
        int offset;
        
        int sNum = 0, sDataLength = 0;
        byte[] sData = null;
        RecordStore targetStore = null;
        
        for (offset = cacheSlot.length - 1; offset >= 0; offset -= 3) {
            sData = null;
            if((cacheSlot[offset] & (ResourceManager.PERSIST_TYPE_BLOB
                    | ResourceManager.PERSIST_TYPE_STORE)) == ResourceManager.PERSIST_TYPE_BLOB
                    && cacheSlot[offset - 2] != 0) {
                sData = blobs[cacheSlot[offset] & 0xFF];
            }
            if(sData != null) {
                // A store that filled or failed comes back null from writeBlobToStore, so
                // findStoreSlot is asked again for the next blob.
                if(targetStore == null) {
                    sNum = findStoreSlot(sData.length);
                    if (sNum >= 0) {
                        try {
                            targetStore = RecordStore.openRecordStore(
                                "aodata_" + sNum, true);
                            // storeSizes is refreshed from the store's real size before writing.
                            sDataLength = targetStore.getSize();
                            storeSizes[sNum] = sDataLength;
                        }
                        catch (Exception e) {
                            evictBlobs(1000, false);
                            targetStore = null;
                        }
                    }
                }
                if(targetStore != null) {
                    targetStore = writeBlobToStore(slot,
                        offset - 2, sData, sNum, targetStore);
                    MIP.pause(1);
                }
                processed++;
            }
        }
        if(targetStore != null) {
            try {
                targetStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        if (processed == 0) counts[slot] = 0;
        return processed;
    }
    
    /**
     * Calls load with direct false, so a failed member aborts a dependency list.
     */
    public final int load(int resId, byte type,
            byte fmt, byte[] data, byte targetLevel) {
        return load(resId, type, fmt, data, targetLevel, false);
    }
    
    /**
     * Sets busy around loadResource so the run thread's preload loop waits; direct is passed as
     * fromPreload.
     */
    public final int load(int resId, byte type,
            byte fmt, byte[] data, byte targetLevel, boolean direct) {
        Long entries_key = new Long(resId | ((long)type & 0xFF) << 8 << 32);
        ResourceManager.busy = 1;
        int resIndex = loadResource(entries_key, resId, type,
                fmt, data, targetLevel, direct);
        ResourceManager.busy = 0;
        return resIndex;
    }
    
    /**
     * Evicts level-0 entries whose id kind (key bits 28 to 31) equals type, 0 for MIPs and 0xA for
     * ASDs, until size bytes are freed. An entry's age is the time Basic.now() >>> 10, kept to 28
     * bits, minus the object's frameTime or drawState. Entries older than 600 go first, then the
     * oldest remaining one, repeating. Returns the slot index freed last, or -1.
     */
    public final int evictEntries(int size, int type) {
        int tenthOfSecs = (int)((Basic.now() >>> 10) & 0xFFFFFFFL);
        int preTrimmedResIndex = -1;
        Enumeration e = entries.keys();
        Long biggestKey = null;
        int timeSpan = 1;
        while(size > 0 && e.hasMoreElements()) {
            Long entryKey = (Long)e.nextElement();
            if((int)((entryKey.longValue() >>> 28) & 0xF) == type) {
                Integer entryRidObject = (Integer) entries.get(entryKey);
                if(entryRidObject != null) {
                    int entryRid = entryRidObject;
                    int entryKeyLevel = entryRid >>> 28;
                    if(entryKeyLevel == 0) {
                        int resIndex = entryRid & 0xFFFF;
                        boolean removable;
                        int oldTimeSpan = -1;
                        
                        if(type == 0) {
                            // Adding 0x10000000 and masking keeps the difference correct across
                            // wraparound: a time of 5 and a frameTime of 0xFFFFFF0 give 21.
                            oldTimeSpan = (0x10000000 + tenthOfSecs - mips[resIndex].frameTime) & 0xfffffff;
                        }
                        else {
                            oldTimeSpan = (0x10000000 + tenthOfSecs - asds[resIndex].drawState) & 0xfffffff;
                        }
                        // Example: a time of 1000 and a stamp of 300 give an age of 700, over 600,
                        // so the entry goes at once.
                        removable = oldTimeSpan > 10 * 60;
                        
                        if(removable) {
                            size -= unloadEntry(entryKey, resIndex, type);
                            preTrimmedResIndex = resIndex;
                        }
                        else if(timeSpan < oldTimeSpan) {
                            biggestKey = entryKey;
                            timeSpan = oldTimeSpan;
                        }
                        
                    }
                }
            }
        }
        
        // When not enough was freed, the oldest remaining level-0 entry is dropped and the method
        // recurses for the rest.
        if(size > 0 && biggestKey != null) {
            Integer resIndex = (Integer) entries.get(biggestKey);
            if(resIndex != null) {
                preTrimmedResIndex = resIndex.intValue() & 0xFFFF;
                size -= unloadEntry(biggestKey, preTrimmedResIndex, type);
            }
            if(size > 0) {
                evictEntries(size, type);
            }
        }
        // If the request still could not be met, totalSize is recomputed from the live objects.
        if(size > 0) {
            if(mips != null) {
                int total = 0;
                int i = mips.length;
                while (--i >= 0) {
                    if (mips[i] != null) {
                        total += mips[i].getByteCount();
                    }
                }
                i = asds.length;
                while (--i >= 0) {
                    if (asds[i] != null) {
                        total += asds[i].getSize();
                    }
                }
                ResourceManager.totalSize = total;
            }
            else {
                ResourceManager.totalSize = 0;
            }
        }
        
        return preTrimmedResIndex;
    }
    
    /**
     * Handles each entry whose level (bits 28 to 31 of its value) equals type. With
     * removeImmediately, or for any non-MIP kind, the entry is removed and its object or list
     * freed. Otherwise the MIP entry's level is reset to 0, keeping its stored bit and slot, so
     * evictEntries can take it later.
     */
    public final void evictType(byte type, int resId, boolean removeImmediately) {
        Enumeration e = entries.keys();
        Long entries_key;
        while (e.hasMoreElements()) {
            entries_key = (Long)e.nextElement();
            int rid = ((Integer) entries.get(entries_key)).intValue();
            int entryType = (int)((entries_key >>> 28) & 0xF);
            if(rid >>> 28 == type) {
                if(removeImmediately
                        || entryType != 0) {
                    entries.remove(entries_key);
                    this.removeCount++;
                    int resIndex = rid & 0xFFFF;
                    if(entryType == 0) {
                        ResourceManager.totalSize -= mips[resIndex].getByteCount();
                        mips[resIndex] = null;
                    }
                    else if(entryType == 0xA) {
                        ResourceManager.totalSize -= asds[resIndex].getSize();
                        asds[resIndex].magic = 0;
                        asds[resIndex] = null;
                    }
                    else {
                        keys[resIndex] = null;
                        types[resIndex] = null;
                        auxKeys[resIndex] = null;
                        auxTypes[resIndex] = null;
                        payloads[resIndex] = null;
                    }
                }
                else {
                    entries.put(entries_key, new Integer(rid & 0xFFFFFFF));
                }
            }
        }
    }
    
    /**
     * Removes one frame from the MIP under the key and adjusts totalSize. An emptied MIP is
     * dropped; otherwise the stored bit is cleared so the next load checks completeness again.
     */
    public final void trimEntry(int id, byte type, int trimResIndex) {
        Long entry_key = new Long(((long)type & 0xFF) << 8 << 32 | id);
        int entry = findEntry(entry_key);
        
        if(entry != -1) {
            int nIndex = entry & 0xFFFF;
            int before = mips[nIndex].getByteCount();
            mips[nIndex].removeFrame(trimResIndex);
            ResourceManager.totalSize = (ResourceManager.totalSize
                + mips[nIndex].getByteCount() - before);
            if(mips[nIndex].getByteCount() == 0) {
                mips[nIndex] = null;
                entries.remove(entry_key);
            }
            else if((entry & ResourceManager.PERSIST_STORED) != 0) {
                // 0xF7FFFFFF clears only bit 27, PERSIST_STORED.
                entries.put(entry_key,
                        new Integer(entry & 0xF7FFFFFF));
            }
        }
    }
    
    /**
     * True when the list loaded under type byte 0 for this id has each auxiliary member loaded,
     * and each member loaded with its payload consumed.
     */
    public final boolean isFullyCached(int resIndex) {
        int num;
        boolean flag = false;
        int flyRid = lookupLevel(resIndex, (byte) 0);
        if(flyRid >= 0) {
            int i = flyRid & 0xFFFF;
            num = auxKeys[i].length;
            while(--num >= 0) {
                if(lookupLevel(auxKeys[i][num], auxTypes[i][num]) == -1) {
                    return flag;
                }
            }
            num = keys[i].length;
            while(--num >= 0) {
                if(payloads[i][num] != null || lookupLevel(keys[i][num],
                        types[i][num]) == -1) {
                    return flag;
                }
            }
            return true;
        }
        return flag;
    }
    
    /**
     * Starts run on a new thread, which stops once GameSystem.resourceManager no longer points at
     * this instance.
     */
    public final void startThread() {
        Thread si = new Thread(this);
        si.start();
    }
    
    /**
     * Background loop with one pass every 100 ms, or 200 in slow mode. A pass preloads up to three
     * queued requests; when idle, it writes one bucket's unsaved blobs to a store and saves that
     * bucket's index record. It also sheds loaded objects when the heap is short.
     */
    public final void run() {
        long idleTime = 0;
        byte payload = 0;
        int entriesCount = -1;
        int refreshSlots = 0;
        byte offset = 0;
        while (GameSystem.resourceManager == this) {
            try {
                if(GameSystem.preloadEnabled != 0) {
                    int remaining = 3;
                    Enumeration e = ResourceManager.pendingKeys.keys();
                    while (remaining > 0 && e.hasMoreElements()) {
                        // While a foreground load holds busy, this loop retries without advancing
                        // the enumeration.
                        if (ResourceManager.busy <= 0) {
                            Long key = (Long)e.nextElement();
                            int j = (int) key.longValue();
                            // Only ids that have a bucket triple are preloaded, and only while
                            // under capacity; others stay queued. The type byte comes from key
                            // bits 40 to 47.
                            if(j != 0 && totalSize < capacity
                                    && isStored(j)) {
                                Integer levelObject = (Integer) pendingKeys.get(key);
                                if(levelObject == null) {
                                    continue;
                                }
                                byte level = (byte) levelObject.intValue();
                                int result2 = loadResource(key, j, (byte)
                                    (key.longValue() >>> 40),
                                    MIP.pixelFormat, null, level, false);
                                if(result2 < 0) {
                                    markMissing(j);
                                }
                                ResourceManager.pendingKeys.remove(key);
                                --remaining;
                            }
                            // Over capacity, MIPs are evicted first, then ASDs, and the batch ends
                            // if that was not enough.
                            if(totalSize > capacity) {
                                evictEntries(totalSize - capacity, 0);
                                if(totalSize > capacity) {
                                    evictEntries(totalSize - capacity, 10);
                                    break;
                                }
                            }
                        }
                    }
                    // The number of loads done this pass; it keeps its last value when preloading
                    // is off, starting from -1.
                    entriesCount = 3 - remaining;
                }
                // Persistence runs only on a pass that loaded nothing, with no foreground load, on
                // a screen id below 1100, on screen 50, or when GameSystem.idleTime exceeds 10000.
                if(entriesCount == 0 && busy == 0
                        && (GameSystem.currentScreen.id < 1100
                        || GameSystem.currentScreen.id == 50
                        || GameSystem.idleTime > 10000)) {
                    // offset walks the 32 buckets, one per pass.
                    if (counts[offset] != 0) {
                        persistSlot(offset);
                        saveIndex(false, 1 << offset);
                    }
                    else {
                        // payload wraps to 0 once every 256 passes over buckets with no unsaved
                        // blobs. The bucket is then persisted anyway and saved in full if it had
                        // blobs, or else checked by flushSlots under the listed conditions.
                        // offset-- cancels the advance below, so the same bucket comes next.
                        payload++;
                        if (payload == 0) {
                            if(persistSlot(offset) != 0) {
                                saveIndex(true, 1 << offset);
                            }
                            else if (GameSystem.idleTime > 1000 &&
                                    NetWorkManager.activeConnections > 0 && refreshSlots != -1 &&
                                    GameSystem.currentScreen.id == 12) {
                                flushSlots(offset, false);
                                // refreshSlots collects flushed buckets; once all 32 bits are set
                                // it equals -1 and no more flushes happen.
                                refreshSlots |= 1 << offset;
                            }
                            offset--;
                        }
                    }
                    offset = (byte)((byte)(offset + 1) & 31);
                }
                // After a pass that loaded something, with Basic.memoryKb below 4096, free heap
                // under 50000 bytes triggers garbage collection. If it is still under 100000 after
                // that, MIPs are evicted for the shortfall, plus 3000 bytes of ASDs.
                if(entriesCount > 0 && Basic.memoryKb < 4096) {
                    entriesCount = 0;
                    if(Runtime.getRuntime().freeMemory() < 50000L) {
                        System.gc();
                        long free = Runtime.getRuntime().freeMemory();
                        if(free < 100000L && GameSystem.resourceManager != null) {
                            GameSystem.resourceManager.evictEntries((int)(
                                100000L - free), 0);
                            GameSystem.resourceManager.evictEntries(3000, 10);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                if (GameSystem.resourceManager != null) {
                    GameSystem.resourceManager.evictEntries(100000, 0);
                    GameSystem.resourceManager.evictEntries(3000, 10);
                    setMemoryLimit(ResourceManager.memoryLimit - 1000);
                }
                Basic.logError(46,
                        new StringBuffer().append(ResourceManager.totalSize).
                        append(",").append(e.toString()).toString());
            } catch (Exception e) {
                Basic.logError(46,
                        new StringBuffer().append(entriesCount).append(";").append(
                        GameSystem.currentScreen.id).append(",").
                        append(GameSystem.idleTime).append(",").append(e.toString()).
                        toString());
            }
            // Restarts the wait when frames are fast on screens 1100 and up, so the next pass
            // comes a full period later.
            if(MainCanvas.frameDelay <= 80 && GameSystem.currentScreen.id >= 1100)
                idleTime = Basic.currentTime();
            Thread.yield();
            int period = GameSystem.slowMode > 0 ? 200 : 100;
            // Sleeps until period has passed since idleTime, then restarts the clock.
            while (true) {
                long elapsed = Basic.currentTime() - idleTime;
                if(elapsed >= period) {
                    idleTime = Basic.currentTime();
                    break;
                }
                try {
                    Thread.sleep(period - elapsed);
                } catch (Exception e4) {
                }
            }
        }
    }
    
}
