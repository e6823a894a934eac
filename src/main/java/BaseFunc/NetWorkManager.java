package BaseFunc;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

/**
 * The game connection. Outgoing packets mirror the incoming framing: bytes 0-1 the whole length,
 * byte 2 the header type, bytes 3-4 the command, byte 5 a request sequence byte that the server
 * echoes in byte 5 of its reply, then the payload. Header type 2 (the builder that takes a session
 * id and a key) carries a 2-byte session id and a 4-byte key before the payload. Direct mode holds
 * one TCP stream (a socket:// connection of Connector); proxy mode posts the queued packets over
 * HTTP through Connector and reads the reply packets from the answer. Every received packet goes
 * to PacketDispatcher.
 */
public final class NetWorkManager implements Runnable {
    // Saved login servers ("set" record store) and the redirect list of packet 1018.
    static String[] serverList;
    static boolean rememberLogin;
    static boolean usesProxy;
    static String[] hostList;
    static int hostIndex = -1;
    static int loginState;
    static int activeConnections;
    public static Thread worker;

    // 0 closed, 1 connecting, 2 connected, 3 failed.
    int status;
    private final GameSystem game;
    private final PacketDispatcher dispatcher;
    private final Vector queue = new Vector();
    // Requests still waiting for their reply: {Byte seq, byte[] packet, Long deadline}.
    private final Vector waits = new Vector();
    private String host;
    // the mode the connection was opened in: posting (proxy) or its socket
    private boolean proxied;
    private StreamConnection socket;
    private OutputStream out;
    private byte sequence;
    private int maxQueueBytes = Integer.MAX_VALUE;
    private int maxQueueCount = Integer.MAX_VALUE;

    public NetWorkManager(GameSystem game) {
        this.game = game;
        this.dispatcher = new PacketDispatcher(game);
    }

    private byte[] frame(int type, int cmd, byte[] payload, int headerExtra) {
        int len = payload == null ? 0 : payload.length;
        byte[] packet = new byte[6 + headerExtra + len];
        Basic.writeLongBE(packet.length, 2, packet, 0);
        packet[2] = (byte) type;
        Basic.writeLongBE(cmd, 2, packet, 3);
        synchronized (this) {
            // 0 means "no request", so the counter skips it.
            if (++this.sequence == 0) {
                this.sequence = 1;
            }
            packet[5] = this.sequence;
        }
        if (len > 0) {
            System.arraycopy(payload, 0, packet, 6 + headerExtra, len);
        }
        return packet;
    }

    public final byte[] buildEmptyPacket(int cmd) {
        return frame(1, cmd, null, 0);
    }

    public final byte[] buildPacket(int cmd, int value) {
        return frame(1, cmd, Basic.longToBytes(value, 4), 0);
    }

    public final byte[] buildPacket(short sessionId, int key, byte[] payload, int cmd) {
        byte[] packet = frame(2, cmd, payload, 6);
        Basic.writeLongBE(sessionId, 2, packet, 6);
        Basic.writeLongBE(key, 4, packet, 8);
        return packet;
    }

    public final byte[] sendPacket(short sessionId, int key, byte[] payload, int cmd) {
        return buildPacket(sessionId, key, payload, cmd);
    }

    public final void sendPacket(int cmd, byte[] payload) {
        enqueue(frame(1, cmd, payload, 0));
    }

    public final void sendEvent(int cmd, int value) {
        enqueue(buildPacket(cmd, value));
    }

    public final void buildSimplePacket(int cmd, byte value) {
        sendPacket(cmd, new byte[] {value});
    }

    public final void requestEquipInfo(int slot, int equipSlot) {
        sendPacket(1564, new byte[] {(byte) slot, (byte) equipSlot});
    }

    public final void sendSkill(int type, int targetId, byte[] data) {
        int len = data == null ? 0 : data.length;
        byte[] payload = new byte[5 + len];
        payload[0] = (byte) type;
        Basic.writeLongBE(targetId, 4, payload, 1);
        if (len > 0) {
            System.arraycopy(data, 0, payload, 5, len);
        }
        sendPacket(1516, payload);
    }

    public final void sendItemOp(int ownerId, byte bagUsed, Item item, boolean quick, boolean confirm, boolean hasTarget,
            byte mode, byte targetPage, Item target, int cmd) {
        byte[] payload = new byte[hasTarget ? 23 : 17];
        Basic.writeLongBE(ownerId, 4, payload, 0);
        payload[4] = bagUsed;
        Basic.writeLongBE(item.itemId, 4, payload, 5);
        Basic.writeLongBE(item.slotIndex, 2, payload, 9);
        payload[11] = (byte) (quick ? 1 : 0);
        payload[12] = (byte) (confirm ? 1 : 0);
        payload[13] = (byte) (hasTarget ? 1 : 0);
        payload[14] = mode;
        payload[15] = targetPage;
        if (hasTarget) {
            Basic.writeLongBE(target.itemId, 4, payload, 17);
            Basic.writeLongBE(target.slotIndex, 2, payload, 21);
        }
        sendPacket(cmd, payload);
    }

    /** Sends a built packet and waits up to timeout ms for the reply that echoes seq (or its acknowledgement). */
    public final void sendPacket(int cmd, byte seq, byte[] packet, int timeout) {
        if (seq != 0) {
            waits.addElement(new Object[] {new Byte(seq), packet, new Long(System.currentTimeMillis() + timeout), new Integer(timeout)});
        }
        enqueue(packet);
    }

    public final void send(int cmd, byte seq, byte[] packet, int timeout) {
        sendPacket(cmd, seq, packet, timeout);
    }

    /** Ends the wait of the request with this sequence number. */
    public final void acknowledge(int seq) {
        synchronized (waits) {
            for (int i = waits.size() - 1; i >= 0; i--) {
                if (((Byte) ((Object[]) waits.elementAt(i))[0]).byteValue() == (byte) seq) {
                    waits.removeElementAt(i);
                }
            }
        }
    }

    public final void onWaitTimeout(int seq) {
        acknowledge(seq);
    }

    private void enqueue(byte[] packet) {
        synchronized (queue) {
            queue.addElement(packet);
            trim();
            queue.notify();
        }
    }

    private void trim() {
        int bytes = 0;
        for (int i = 0; i < queue.size(); i++) {
            bytes += ((byte[]) queue.elementAt(i)).length;
        }
        while (queue.size() > 0 && (queue.size() > maxQueueCount || bytes > maxQueueBytes)) {
            bytes -= ((byte[]) queue.elementAt(0)).length;
            queue.removeElementAt(0);
        }
    }

    /** Caps the packets waiting to be sent; the oldest beyond the caps are dropped. */
    public final void setLimits(int maxBytes, int maxCount) {
        synchronized (queue) {
            maxQueueBytes = maxBytes;
            maxQueueCount = maxCount;
            trim();
        }
    }

    /** Connects to the next host: the list of packet 1018, else the configured login server, else the saved ones. */
    public final void reconnect() {
        close();
        String[] hosts = hostList;
        if (hosts == null) {
            String first = Basic.getProperty("Game-Host");
            hosts = first != null ? new String[] {first} : serverList;
        }
        if (hosts == null || hosts.length == 0) {
            status = 3;
            return;
        }
        hostIndex = (hostIndex + 1) % hosts.length;
        host = hosts[hostIndex];
        // the port of the host: the session id that type-2 packet headers carry
        game.sessionId = (short) Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        // Requests still waiting are sent again on the new connection.
        synchronized (waits) {
            for (int i = waits.size() - 1; i >= 0; i--) {
                Object[] w = (Object[]) waits.elementAt(i);
                w[2] = new Long(System.currentTimeMillis() + ((Integer) w[3]).intValue());
                if (!queue.contains(w[1])) {
                    queue.insertElementAt(w[1], 0);
                }
            }
        }
        status = 1;
        proxied = usesProxy;
        Thread sender = new Thread(this);
        GameSystem.sender = sender;
        if (!usesProxy) {
            worker = new Thread(this);
            worker.start();
        }
        sender.start();
    }

    public final void disconnect() {
        close();
        status = 0;
    }

    private void close() {
        worker = null;
        GameSystem.sender = null;
        synchronized (queue) {
            queue.notify();
        }
        try {
            if (socket != null) {
                socket.close();
                activeConnections--;
            }
        } catch (Exception e) {
        }
        socket = null;
        out = null;
    }

    public final void run() {
        Thread me = Thread.currentThread();
        try {
            if (me == worker) {
                receive(me);
            } else {
                transmit(me);
            }
        } catch (Exception e) {
            if (me == worker || me == GameSystem.sender) {
                status = 3;
                Basic.reportError(101, host + ":" + e.toString());
            }
        }
    }

    private void receive(Thread me) throws Exception {
        StreamConnection s = (StreamConnection) Connector.open("socket://" + host);
        if (me != worker) {
            s.close();
            return;
        }
        socket = s;
        activeConnections++;
        DataInputStream in = new DataInputStream(s.openInputStream());
        synchronized (queue) {
            out = s.openOutputStream();
            status = 2;
            queue.notify();
        }
        while (me == worker) {
            int len = in.readUnsignedShort();
            byte[] packet = new byte[len];
            packet[0] = (byte) (len >> 8);
            packet[1] = (byte) len;
            in.readFully(packet, 2, len - 2);
            dispatch(packet);
        }
    }

    private void dispatch(byte[] packet) {
        // A type-1 reply echoes the sequence byte of its request.
        if (packet.length > 5 && packet[2] == 1) {
            acknowledge(packet[5]);
        }
        synchronized (game) {
            dispatcher.handlePacket(packet);
        }
    }

    private void transmit(Thread me) throws Exception {
        while (me == GameSystem.sender) {
            if (usesProxy != proxied) {
                switchMode();
                return;
            }
            byte[] packet = null;
            synchronized (queue) {
                if ((out == null && !proxied) || queue.isEmpty()) {
                    queue.wait(proxied ? 1000 : 500);
                }
                if (me != GameSystem.sender) {
                    return;
                }
                if ((out != null || proxied) && !queue.isEmpty()) {
                    packet = (byte[]) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
            }
            if (proxied) {
                post(packet);
            } else if (packet != null) {
                out.write(packet);
                out.flush();
            }
            checkWaits();
        }
    }

    /**
     * The network type changed during play (TextInput 17): the same host again in the mode the flag
     * names. In the game the new connection first names the session and the character (a type-2
     * header on 1504, where the hero stands), so the server carries on with it.
     */
    private void switchMode() {
        if (GameSystem.hero != null) {
            byte[] packet = buildPacket(game.sessionId, GameSystem.hero.chatTargetId, null, 1504);
            waits.insertElementAt(new Object[] {new Byte(packet[5]), packet, null, new Integer(60000)}, 0);
        }
        hostIndex--;
        reconnect();
    }

    // A wait past its deadline means the connection is lost: connect again and resend.
    private void checkWaits() {
        long now = System.currentTimeMillis();
        boolean expired = false;
        synchronized (waits) {
            for (int i = 0; i < waits.size(); i++) {
                expired |= ((Long) ((Object[]) waits.elementAt(i))[2]).longValue() < now;
            }
        }
        if (expired) {
            reconnect();
        }
    }

    // Proxy mode: one HTTP POST per packet (an empty one polls); the answer holds the reply packets.
    private void post(byte[] packet) throws Exception {
        HttpConnection conn = (HttpConnection) Connector.open("http://" + host + "/");
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-Online-Host", host);
            conn.setRequestProperty("content-type", "application/octet-stream");
            byte[] body = packet == null ? new byte[0] : packet;
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream o = conn.openDataOutputStream();
            o.write(body);
            o.flush();
            if (conn.getResponseCode() != 200) {
                throw new Exception("code = " + conn.getResponseCode());
            }
            status = 2;
            DataInputStream in = new DataInputStream(conn.openInputStream());
            int len;
            while ((len = readLength(in)) > 0) {
                byte[] reply = new byte[len];
                reply[0] = (byte) (len >> 8);
                reply[1] = (byte) len;
                in.readFully(reply, 2, len - 2);
                dispatch(reply);
            }
        } finally {
            conn.close();
        }
    }

    private static int readLength(InputStream in) throws Exception {
        int hi = in.read();
        return hi < 0 ? -1 : hi << 8 | in.read();
    }
}
