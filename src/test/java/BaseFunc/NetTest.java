package BaseFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import j2ab.android.J2meTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class NetTest {

    @Before
    public void version() {
        // Read by Const's constructor; a system property wins over the (absent) MIDlet's.
        System.setProperty("MIDlet-Version", "1.5.0");
        Basic.setScreenSize(480, 800);
        // the direct mode, whatever network type a test before chose
        NetWorkManager.usesProxy = false;
    }

    /** An incoming packet: [u16 length][u8 type 1][u16 cmd][u8 seq][payload]. */
    static byte[] packet(int cmd, int seq, byte[] payload) {
        byte[] p = new byte[6 + payload.length];
        Basic.writeLongBE(p.length, 2, p, 0);
        p[2] = 1;
        Basic.writeLongBE(cmd, 2, p, 3);
        p[5] = (byte) seq;
        System.arraycopy(payload, 0, p, 6, payload.length);
        return p;
    }

    static byte[] bytes(Object... parts) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (Object x : parts) {
            if (x instanceof String) {
                byte[] s = ((String) x).getBytes("UTF-8");
                o.writeByte(s.length);
                o.write(s);
            } else if (x instanceof Byte) {
                o.writeByte((Byte) x);
            } else if (x instanceof Short) {
                o.writeShort((Short) x);
            } else {
                o.writeInt((Integer) x);
            }
        }
        return b.toByteArray();
    }

    /** Commands up to 1600 and above go to their own switch; a too-long declared length or a type-0 acknowledgement is not dispatched. */
    @Test
    public void framingAndDispatchByRange() throws Exception {
        GameSystem game = new GameSystem();
        PacketDispatcher d = new PacketDispatcher(game);
        GameSystem.refreshInterval = 0;
        GameSystem.awaitingResponse = false;
        byte[] p = packet(2021, 0, bytes(7));
        p[1]++;
        d.handlePacket(p);
        assertEquals(0, GameSystem.refreshInterval);
        byte[] ack = new byte[] {0, 11, 0, 7, (byte) 229, 0, 3, 0, 0, 0, 9};
        d.handlePacket(ack);
        assertEquals(0, GameSystem.refreshInterval);
        d.handlePacket(packet(2021, 0, bytes(7)));
        assertEquals(7000, GameSystem.refreshInterval);

        // Login: 1010 lists the servers and picks the default one.
        d.handlePacket(packet(1010, 0, bytes(0, 0, (byte) 2, (byte) 2,
                (byte) 1, "A", "127.0.0.1:1", (short) 100, (byte) 0, (byte) 1,
                (byte) 2, "B", "127.0.0.1:2", (short) 1200, (byte) 0, (byte) 1)));
        assertEquals(2, game.serverList.length);
        assertEquals("127.0.0.1:2", game.selectedServer.address);
        assertEquals(1200, game.selectedServer.version);
        assertEquals(51, GameSystem.gameState);
    }

    /**
     * While screen 30 waits, other replies leave the wait; 1303 cancels it, back to the screen the
     * request came from, and the expected reply ends it. Two messages in a row (1303) stand one
     * below the other.
     */
    @Test
    public void waitForReplyAndCancelBy1303() throws Exception {
        GameSystem game = new GameSystem();
        PacketDispatcher d = new PacketDispatcher(game);
        // no message left standing by a test before
        GameSystem.tipList.clear();
        game.changeMode(13);
        game.waitFor(1661, 0, "x");
        d.handlePacket(packet(2021, 0, bytes(1)));
        assertTrue(GameSystem.awaitingResponse);
        d.handlePacket(packet(1303, 0, bytes((byte) 2, (short) 1, (short) 1, (byte) 'x')));
        assertFalse(GameSystem.awaitingResponse);
        assertEquals(13, GameSystem.currentScreen.id);

        game.waitFor(2021, 0, "x");
        d.handlePacket(packet(2021, 0, bytes(1)));
        assertFalse(GameSystem.awaitingResponse);
        d.handlePacket(packet(1303, 0, bytes((byte) 2, (short) 1, (short) 1, (byte) 'y')));
        Tips first = (Tips) GameSystem.tipList.items[GameSystem.tipList.size - 2];
        Tips second = (Tips) GameSystem.tipList.items[GameSystem.tipList.size - 1];
        assertTrue(second.posY - second.height / 2 > first.posY + first.height / 2);
    }

    /**
     * 1018 redirects to its host list and asks for the characters; a request that waits past its
     * timeout is sent again on a new connection, and the reply that echoes its sequence byte ends
     * the wait and is dispatched.
     */
    @Test(timeout = 10000)
    public void redirectTimeoutResendAndReply() throws Exception {
        GameSystem game = new GameSystem();
        NetWorkManager net = new NetWorkManager(game);
        GameSystem.connection = net;
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(3000);
            int port = server.getLocalPort();
            new PacketDispatcher(game).handlePacket(packet(1018, 0, bytes((byte) 1, 127 << 24 | 1, (short) port)));
            Socket first = server.accept();
            assertEquals(1605, Basic.readInt(read(first), 3, 2));
            byte[] request = net.buildPacket(1607, 42);
            net.sendPacket(1607, request[5], request, 1000);
            assertEquals(1607, Basic.readInt(read(first), 3, 2));
            Socket second = server.accept();
            byte[] again = read(second);
            assertEquals(request[5], again[5]);
            second.getOutputStream().write(packet(2021, again[5], bytes(3)));
            server.setSoTimeout(800);
            try {
                server.accept();
                assertTrue("resent after the reply", false);
            } catch (SocketTimeoutException expected) {
            }
            assertEquals(3000, GameSystem.refreshInterval);
            first.close();
            second.close();
        } finally {
            net.disconnect();
            NetWorkManager.hostList = null;
        }
    }

    /** Characters, map, items and social: one packet per area read to its layout. */
    @Test
    public void parsersPerArea() throws Exception {
        GameSystem game = new GameSystem();
        PacketDispatcher d = new PacketDispatcher(game);
        GameSystem.hero = new Hero(5, game);

        // Characters: 1618 deletes the character with that id.
        game.characters = new Hero[] {new Hero(4), new Hero(9)};
        game.characterCount = 2;
        d.handlePacket(packet(1618, 0, bytes(9)));
        assertNull(game.characters[1]);
        assertEquals(1, game.characterCount);

        // Map: 1638 lists the teleport points of an NPC.
        d.handlePacket(packet(1638, 0, bytes((short) 12, "T", (byte) 2, (short) 1, "a", 100, (short) 2, "bb", 200)));
        assertEquals("T", game.npcTitle);
        assertEquals("bb", game.teleportPoints[1].pointName);
        assertEquals(200, game.teleportPoints[1].pointValue);

        // Items: 1945 opens a stall of 11-byte records; a stall count of 0 empties that stall slot.
        GameSystem.hero.slotCounts[0] = 2;
        GameSystem.hero.itemSlots[0] = new Item[8];
        GameSystem.hero.itemSlots[0][3] = new Item();
        GameSystem.hero.itemSlots[0][4] = new Item();
        d.handlePacket(packet(1945, 0, bytes((byte) 1, (byte) 2,
                (byte) 0, (byte) 4, (short) 1, (short) 0, (byte) 0, 0,
                (byte) 0, (byte) 3, (short) 6, (short) 2, (byte) 1, 77)));
        assertNull(GameSystem.hero.stallItems[0]);
        assertEquals(2, GameSystem.hero.stallItems[1].quantity);
        assertEquals(6, GameSystem.hero.itemSlots[0][3].quantity);

        // Social: 1302 carries several chat lines, each read after the one before.
        d.handlePacket(packet(1302, 0, bytes((byte) 2, 7, "Al", (byte) 0, (byte) 1, (short) 2, (byte) 'h', (byte) 'i', (byte) 0,
                8, "Bo", (byte) 0, (byte) 1, (short) 2, (byte) 'y', (byte) 'o', (byte) 0)));
        assertEquals(2, game.chatRecords.size);
        assertEquals("Bo", ((ChatRecord) game.chatRecords.items[1]).senderName);
    }

    static byte[] read(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        int len = in.readUnsignedShort();
        byte[] p = new byte[len];
        in.readFully(p, 2, len - 2);
        return p;
    }
}
