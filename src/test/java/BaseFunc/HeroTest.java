/*
 * Checks Hero's character-summary reader, NPC's sectioned update reader and Hero's relation list.
 * The byte input is built by a helper that writes each number in the width given after it, and
 * each string with a one-byte length. The relation list is built from entries made by a small
 * factory.
 */
package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class HeroTest {

    /** Integers are written big-endian in the given byte width; strings with a 1-byte length. */
    static byte[] bytes(Object... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof String) {
                byte[] s = ((String) parts[i]).getBytes("UTF-8");
                // The length counts UTF-8 bytes, not chars.
                o.writeByte(s.length);
                o.write(s);
            } else {
                long v = ((Number) parts[i]).longValue();
                // Each number is followed by its width; ++i consumes the width so the loop does
                // not treat it as a value.
                int width = (Integer) parts[++i];
                // Writes the highest byte first, and writeByte keeps only the low 8 bits. For
                // example, 70001 at width 4 becomes 0, 1, 17, 113.
                for (int k = width - 1; k >= 0; k--) {
                    o.writeByte((int) (v >> (8 * k)));
                }
            }
        }
        return b.toByteArray();
    }

    @Test
    public void characterEntryIsReadToItsLayout() throws Exception {
        // id, name, job, level, faction, then one appearance part (part 2, present, 2 bytes)
        byte[] data = bytes(9, 1, 70001, 4, "Lan", 3, 1, 150, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 7, 1, 9, 1);
        Hero hero = new Hero(0);
        // Reading starts past the leading byte 9 and returns the count of bytes consumed, which is
        // everything after that byte.
        assertEquals(data.length - 1, hero.readSummary(data, 1));
        assertEquals(70001, hero.id);
        assertEquals("Lan", hero.name);
        // 150 is written as the single byte 0x96, so this passes only if the level byte is read
        // unsigned.
        assertEquals(150, hero.level);
        assertEquals(2, hero.faction);
        // The part is stored under its index 2 and holds the two bytes 7 and 9.
        assertEquals(2, hero.parts[2].length);
    }

    @Test
    public void npcUpdateReadsOnlyTheSectionsItsTypeNames() throws Exception {
        NPC npc = new NPC(null, 5, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1, (byte) 1);
        // type 1|2: name, kind, flags, level, camp; then x, y, direction
        byte[] data = bytes("Wolf", 3, 1, 8, 1, 12, 1, 0, 1, 300, 2, 400, 2, 16, 1);
        // Type 3 names both sections: 5 name bytes, 4 single bytes, two 2-byte coordinates and a
        // direction byte, 14 bytes in all.
        assertEquals(data.length, npc.applyUpdate(data, 0, (byte) 3));
        assertEquals("Wolf", npc.name);
        assertEquals(3, npc.kind);
        assertEquals(12, npc.level);
        assertEquals(300, npc.x);
        assertEquals(400, npc.targetY);
        // a position-only update keeps the name and moves the target, not the drawn position
        npc.applyUpdate(bytes(310, 2, 390, 2, 0, 1), 0, (byte) 2);
        // Type 2 reads only the position section, so the name from the earlier update stays.
        assertEquals("Wolf", npc.name);
        assertEquals(300, npc.x);
        assertEquals(310, npc.targetX);
    }

    @Test
    public void relationListKeepsOnlineEntriesFirst() {
        Hero hero = new Hero(1);
        relationShip offline = relation(11, false);
        relationShip online = relation(12, true);
        hero.insertRelation(offline, (byte) 2);
        // Although it is inserted second, the active entry is placed ahead of the inactive one.
        hero.insertRelation(online, (byte) 2);
        assertSame(online, hero.positiveRelations[0]);
        assertEquals(1, hero.findRelationIndex(11, (byte) 2));
        // Removal returns the removed entry and moves the remaining one up to index 0.
        assertSame(online, hero.removeRelation(12, 2));
        assertSame(offline, hero.positiveRelations[0]);
        assertEquals(1, hero.positiveRelationCount);
        // Removing an id that is no longer listed returns null.
        assertNull(hero.removeRelation(12, 2));
    }

    /**
     * Only the id and the active flag are set; the list code under test reads nothing else.
     */
    private static relationShip relation(int id, boolean active) {
        relationShip ship = new relationShip();
        ship.id = id;
        ship.active = active;
        return ship;
    }
}
