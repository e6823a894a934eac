/*
 * Checks GameSystem's screen stack and action queue, QuestData's quest list, and GameSystem's
 * record readers. Each check uses fresh objects and hand-built byte arrays, with no server.
 */
package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import j2ab.android.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class GameSystemTest {

    /** Screens stack: push over the map, return to it, and the last screen never closes. */
    @Test
    public void screensStackAndReturn() {
        System.setProperty("MIDlet-Version", "1.5.0");
        GameSystem game = new GameSystem();
        game.changeMode(1100);
        game.pushScreen(1120, 1100);
        game.openScreen(1127);
        // After the push and the open, 1127 is on top and 1120 is below it. Notifying 1120 must
        // clear the ready flag of that lower screen.
        GameSystem.currentScreen.previous.ready = true;
        game.notify(1120);
        assertFalse(GameSystem.currentScreen.previous.ready);
        // Changing back to 1100 empties the stack, so nothing is left under the map.
        game.changeScreen(1100);
        assertEquals(1100, GameSystem.currentScreen.id);
        assertNull(GameSystem.currentScreen.previous);
        // Going back from the only screen leaves that screen in place.
        game.goBack();
        assertEquals(1100, GameSystem.currentScreen.id);
        // A queued action comes out once; after that the empty queue yields -1.
        game.queueAction(1158);
        assertEquals(1158, game.nextAction());
        assertEquals(-1, game.nextAction());
    }

    /** Quest givers: a list packet replaces the list, a later entry for the same NPC replaces it. */
    @Test
    public void questListReadsGiversByNpc() {
        QuestData quests = new QuestData();
        // A count byte of 2, then two 10-byte entries. Their 4-byte big-endian ids are 7 and 8,
        // with rewards 9 and 3.
        quests.readQuestList(new byte[] {2, 0, 0, 0, 7, 0, 0, 0, 9, 1, 2, 0, 0, 0, 8, 0, 0, 0, 3, 1, 0}, 0);
        assertEquals(9, quests.findQuest(7).rewardId);
        // One entry for id 7 with reward 4 and main type 3. It replaces the earlier entry and is
        // read back as a Gear.
        quests.readQuests(new byte[] {1, 0, 0, 0, 7, 0, 0, 0, 4, 3, 0}, 0);
        Gear gear = (Gear) quests.findQuest(7);
        assertEquals(4, gear.rewardId);
        assertEquals(3, gear.mainType);
        quests.remove(8);
        assertNull(quests.findQuest(8));
        // A list with count 0 replaces everything, so id 7 is gone too.
        quests.readQuestList(new byte[] {0}, 0);
        assertNull(quests.findQuest(7));
    }

    /** Records are kept whole (length included); a list starts with a count byte. */
    @Test
    public void actionRecordsKeepTheirBytes() {
        SkyVector out = new SkyVector();
        byte[] data = {9, 2, 0, 1, 5, 0, 2, 6, 7};
        // From offset 1: count 2, then {0,1,5} and {0,2,6,7}. Each record keeps its 2-byte length,
        // so the sizes are 3 and 4, and 8 bytes are consumed.
        assertEquals(8, GameSystem.readActionData(data, 1, out, true, (short) 0));
        assertEquals(2, out.size);
        assertEquals(4, ((byte[]) out.items[1]).length);
        SkyVector one = new SkyVector();
        // With false there is no count byte. From offset 2, the bytes 0, 1, 5 form one 3-byte
        // record.
        assertEquals(3, GameSystem.readVector(data, 2, one, false, 0));
        assertSame(byte[].class, one.items[0].getClass());
    }
}
