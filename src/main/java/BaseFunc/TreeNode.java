/*
 * Holds one node of a tree parsed from a byte buffer. read takes an id with a name and a code
 * string. load takes a node with its count, level and a flat list of direct children, each linked
 * back to it as parent.
 */
package BaseFunc;

public class TreeNode
{
    private TreeNode parent;
    /**
     * Stays null until load finds at least one child.
     */
    private SkyVector children;
    int id;
    int index;
    int level;
    /**
     * Starts at 1 from the constructor, unless load reads a value.
     */
    int count;
    /**
     * load sets 1 for the node itself and reads one byte for each child.
     */
    byte kind;
    String name;
    String code;
    int childCount;
    
    TreeNode(final int id) {
        this.parent = null;
        this.children = null;
        this.id = id;
        this.count = 1;
    }
    
    /**
     * Reads a 4-byte id, a name with a 1-byte length and a code with a 2-byte length. It returns
     * the number of bytes consumed, not the end position.
     */
    final int read(final byte[] buf, final int pos) {
        int p = pos;
        this.id = Basic.readUnsignedInt(buf, p, 4);
        p += 4;
        int len = buf[p++] & 0xFF;
        this.name = Basic.decodeUtf8(buf, p, len);
        p += len;
        len = Basic.readUnsignedInt(buf, p, 2);
        p += 2;
        this.code = Basic.decodeUtf8(buf, p, len);
        p += len;
        return p - pos;
    }
    
    public final TreeNode getParent() {
        return this.parent;
    }
    
    public final SkyVector getChildren() {
        return this.children;
    }
    
    /**
     * Reads a 4-byte id, a name with a 1-byte length, a 2-byte count, a 2-byte level and a 1-byte
     * child count. Then, for each child, it reads a kind byte, a 4-byte id and a name with a
     * 1-byte length. Children get no count, level or code, and nothing is returned.
     */
    public final void load(final byte[] buf, final int pos) {
        this.id = Basic.readUnsignedInt(buf, pos, 4);
        this.kind = 1;
        int p = pos + 4;
        final int len = buf[p++] & 0xFF;
        this.name = Basic.decodeUtf8(buf, p, len);
        p += len;
        this.count = Basic.readUnsignedInt(buf, p, 2);
        p += 2;
        this.level = Basic.readUnsignedInt(buf, p, 2);
        p += 2;
        this.childCount = (buf[p++] & 0xFF);
        // With no children, the vector is left as it was (null on a fresh node), so getChildren
        // can return null.
        if (this.childCount > 0) {
            this.children = new SkyVector();
            for (int i = 0; i < this.childCount; ++i) {
                final TreeNode node = new TreeNode(0);
                node.kind = buf[p++];
                node.id = Basic.readUnsignedInt(buf, p, 4);
                p += 4;
                final int strLen = buf[p++] & 0xFF;
                node.name = Basic.decodeUtf8(buf, p, strLen);
                p += strLen;
                node.parent = this;
                // index records the child's position in the parent's vector, 0 for the first.
                node.index = this.children.size;
                this.children.add(node);
            }
        }
    }
}
