/*
 * Holds keyed values up to a maximum entry count and a maximum total size, measuring each value in
 * the way chosen by sizeType. get counts the reads of each entry. age ends a counting period by
 * moving that count into the previous slot. evict drops the entries whose previous count plus
 * priority is lowest. put recomputes the total size after every store and evicts any excess, while
 * a null value removes the key. usedSize is shared by put, evict, age and hasRoom, and must track
 * the stored values for hasRoom to answer correctly.
 */
package BaseFunc;

import java.util.Enumeration;
import java.util.Hashtable;

public class Cache {
    // each entry is {value, byte[]{hits, previous hits, priority}}
    private Hashtable entries = new Hashtable();
    private int maxSize;
    /**
     * Sum of sizeOf over the stored values; put recomputes it from scratch, and the other paths
     * subtract what they remove.
     */
    private int usedSize;
    private byte sizeType;
    private short maxCount;
    /**
     * In mode 0 age keeps every entry; in mode 1 it also drops idle ones. Set through setMode.
     */
    private byte mode;

    public Cache(int maxCount, int maxSize, byte sizeType) {
        this.maxSize = maxSize;
        this.usedSize = 0;
        this.sizeType = sizeType;
        this.maxCount = (short) maxCount;
        this.mode = 0;
    }

    /**
     * Each entry scores previous hits plus priority, with current hits breaking ties, and lower
     * scores go first. The scan keeps only an entry that beats the current lowest and pushes it to
     * the front of a five-slot list, so slot 0 holds the lowest score seen and the later slots
     * hold earlier minima. The 255 sentinels let the first entry in. Candidates are then removed
     * from slot 0 onward until amount size units are freed, recursing on any shortfall. Returns
     * the size freed, which can exceed amount.
     */
    private int evict(int amount) {
        int[] priorities = new int[5];
        int[] hitCounts = new int[5];
        Object[] candidates = new Object[5];
        int slot = 5;
        while (--slot >= 0) {
            priorities[slot] = 255;
            hitCounts[slot] = 255;
        }
        Enumeration keys = this.entries.keys();
        int remaining = amount;
        while (keys.hasMoreElements() && remaining > 0) {
            Object key = keys.nextElement();
            Object[] entry = (Object[]) this.entries.get(key);
            byte[] stats = (byte[]) entry[1];
            int priority = stats[1] + stats[2];
            if (priority >= priorities[0] && (priority != priorities[0] || stats[0] >= hitCounts[0])) {
                continue;
            }
            // entries unused since the last aging pass are dropped at once
            if (priority <= -128 && stats[0] == Byte.MIN_VALUE) {
                remaining -= sizeOf(entry[0]);
                this.entries.remove(key);
                continue;
            }
            for (int index = 4; index > 0; index--) {
                priorities[index] = priorities[index - 1];
                hitCounts[index] = hitCounts[index - 1];
                candidates[index] = candidates[index - 1];
            }
            priorities[0] = priority;
            hitCounts[0] = stats[0];
            candidates[0] = key;
        }
        for (int index = 0; index < 5 && remaining > 0; index++) {
            if (candidates[index] != null) {
                Object[] removed = (Object[]) this.entries.remove(candidates[index]);
                if (removed != null) {
                    remaining -= sizeOf(removed[0]);
                }
            }
        }
        // freed counts both the direct drops and the candidate removals, so usedSize falls by
        // exactly what left the table.
        int freed = amount - remaining;
        this.usedSize -= freed;
        return remaining > 0 ? freed + evict(remaining) : freed;
    }

    /**
     * Measures a value by sizeType: 0 is the byte array length, 1 the string's char count, 2 the
     * scaled image pixels, 3 the short array's bytes (length times 2), and 4 and 5 the object's
     * own memory size; null and any other type count 0.
     */
    private int sizeOf(Object obj) {
        int length;
        if (obj == null) {
            length = 0;
        } else if (this.sizeType == 0) {
            length = ((byte[]) obj).length;
        } else if (this.sizeType == 1) {
            length = ((String) obj).length();
        } else if (this.sizeType == 2) {
            javax.microedition.lcdui.Image image = (javax.microedition.lcdui.Image) obj;
            // The product of getHeight() and getWidth(), scaled by MIP.unitScale over 16. With unitScale 16 it
            // equals the plain product.
            length = ((image.getHeight() * image.getWidth()) * MIP.unitScale) >> 4;
        } else {
            length = this.sizeType == 3 ? ((short[]) obj).length << 1 : this.sizeType == 4 ? ((MIP) obj).getMemorySize() : this.sizeType == 5 ? ((ASD) obj).getMemorySize() : 0;
        }
        return length;
    }

    /**
     * Each read raises the hit count, capped at 127 so the byte cannot wrap around.
     */
    public final Object get(Object key) {
        Object value = null;
        Object[] entry = (Object[]) this.entries.get(key);
        if (entry != null) {
            byte[] stats = (byte[]) entry[1];
            if (stats[0] < Byte.MAX_VALUE) {
                stats[0] = (byte) (stats[0] + 1);
            }
            value = entry[0];
        }
        return value;
    }

    public final Object put(Object key, Object value, byte priority) {
        Object previous = null;
        if (value != null) {
            Object[] entry = (Object[]) this.entries.get(key);
            // Replacing an existing key keeps its hit counts and only updates the priority; the
            // entry count stays the same.
            if (entry != null) {
                previous = entry[0];
                entry[0] = value;
                ((byte[]) entry[1])[2] = priority;
            } else {
                // At full count, room is made by evicting at least one size unit. A new entry
                // starts with both counts at 127, so it scores high until it is aged.
                if (this.entries.size() == this.maxCount) {
                    evict(1);
                }
                Object[] newEntry = new Object[]{value, new byte[]{Byte.MAX_VALUE, Byte.MAX_VALUE, priority}};
                this.entries.put(key, newEntry);
            }
            // The total is summed over every entry rather than adjusted, which also accounts for
            // the size of a replaced value; e.g. maxSize 100 with a total of 130 evicts 30.
            Enumeration elements = this.entries.elements();
            int total = 0;
            while (elements.hasMoreElements()) {
                total = sizeOf(((Object[]) elements.nextElement())[0]) + total;
            }
            this.usedSize = total;
            int excess = total - this.maxSize;
            if (excess > 0) {
                evict(excess);
            }
            return previous;
        }
        // A null value removes the key: the old value is returned and its size taken off usedSize.
        Object[] removed = (Object[]) this.entries.remove(key);
        if (removed != null) {
            previous = removed[0];
            this.usedSize -= sizeOf(removed[0]);
        }
        return previous;
    }

    /**
     * Ends a counting period: the current hits move to the previous slot and restart at -128. In
     * mode 1, an entry whose two counts are both -128, unread for two periods, is removed instead;
     * any other mode changes nothing.
     */
    public final void age() {
        byte[] stats;
        if (this.mode == 0) {
            Enumeration elements = this.entries.elements();
            while (elements.hasMoreElements()) {
                stats = (byte[]) ((Object[]) elements.nextElement())[1];
                stats[1] = stats[0];
                stats[0] = -128;
            }
        } else if (this.mode == 1) {
            Enumeration keys = this.entries.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object[] entry = (Object[]) this.entries.get(key);
                stats = (byte[]) entry[1];
                if (stats[0] == Byte.MIN_VALUE && stats[1] == Byte.MIN_VALUE) {
                    this.usedSize -= sizeOf(entry[0]);
                    this.entries.remove(key);
                } else {
                    stats[1] = stats[0];
                    stats[0] = -128;
                }
            }
        }
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * True only when one more entry fits under maxCount and size more units fit under maxSize.
     */
    public final boolean hasRoom(int size) {
        return this.maxCount > this.entries.size() && this.maxSize - this.usedSize >= size;
    }

    public final void clear() {
        this.entries.clear();
        this.usedSize = 0;
    }
}
