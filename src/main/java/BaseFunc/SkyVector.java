/*
 * Growable object list whose items and size fields are public, and callers such as Skill walk them
 * directly. items stays null until the first add or insert, and goes back to null whenever the
 * list empties through removeFirst, removeAt or clear. When the array must grow, it is reallocated
 * to size + 10.
 */
package BaseFunc;

public class SkyVector {
    public Object[] items;
    public int size;

    /**
     * Creates an array only when none exists; an existing array is never resized.
     */
    public final void allocate(int capacity) {
        if (this.items == null) {
            this.items = new Object[capacity];
        }
    }

    // Drops the first count elements; start is not used.
    public final void removeFirst(int start, int count) {
        // Acts only when count is between 1 and size. For example, size 5 and count 2 move items 2
        // to 4 into slots 0 to 2 and null slots 3 and 4.
        int end = count + 0;
        if (this.size > 0 && end <= this.size && end > 0) {
            this.size -= count;
            if (this.size > 0) {
                System.arraycopy(this.items, end, this.items, 0, this.size + 0);
                for (int i = this.size; i < this.size + count; i++) {
                    this.items[i] = null;
                }
            } else if (this.size == 0) {
                this.items = null;
            }
        }
    }

    public final void ensureCapacity(int capacity) {
        allocate(capacity);
    }

    public final void removeRange(int start, int count) {
        removeFirst(start, count);
    }

    public final void add(Object obj) {
        if (this.items == null) {
            this.items = new Object[5];
        }
        if (this.items.length <= this.size) {
            Object[] objArr = new Object[this.size + 10];
            System.arraycopy(this.items, 0, objArr, 0, this.size);
            this.items = objArr;
        }
        Object[] objArr2 = this.items;
        int index = this.size;
        this.size = index + 1;
        objArr2[index] = obj;
    }

    public final void insert(Object obj, int index) {
        if (this.items == null) {
            this.items = new Object[5];
        }
        if (index <= this.size) {
            // Reallocates when the array is full, and also whenever the index lies in the front
            // half; otherwise the tail shifts in place. An index past size is ignored.
            if (this.items.length <= this.size || index < this.size >> 1) {
                Object[] objArr = new Object[this.size + 10];
                System.arraycopy(this.items, 0, objArr, 0, index);
                System.arraycopy(this.items, index, objArr, index + 1, this.size - index);
                this.items = objArr;
            } else {
                System.arraycopy(this.items, index, this.items, index + 1, this.size - index);
            }
            this.items[index] = obj;
            this.size++;
        }
    }

    public final void remove(Object obj) {
        int index = indexOf(obj);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public final Object removeAt(int index) {
        Object obj = null;
        // An index at or beyond size returns null and changes nothing. Removing from the front
        // half copies into a fresh array, while other removals shift the tail down in place.
        if (index < this.size) {
            obj = this.items[index];
            this.items[index] = null;
            this.size--;
            if (index < this.size) {
                if (index < this.size >> 1) {
                    Object[] objArr = new Object[this.size + 10];
                    System.arraycopy(this.items, 0, objArr, 0, index);
                    System.arraycopy(this.items, index + 1, objArr, index, this.size - index);
                    this.items = objArr;
                } else {
                    System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
                }
            } else if (this.size == 0) {
                this.items = null;
            }
        }
        return obj;
    }

    public final void clear() {
        this.size = 0;
        this.items = null;
    }

    /**
     * Searches from the end with equals, skipping nulls, so a duplicate reports its last position.
     */
    public final int indexOf(Object obj) {
        int index = this.size;
        while (true) {
            index--;
            if (index < 0) {
                return -1;
            }
            if (this.items[index] != null && this.items[index].equals(obj)) {
                return index;
            }
        }
    }

    public final void set(Object obj, int index) {
        // An index at or beyond size is ignored; set never grows the list.
        if (index < this.size) {
            this.items[index] = obj;
        }
    }
}
