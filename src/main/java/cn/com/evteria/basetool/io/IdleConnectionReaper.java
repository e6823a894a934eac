/*
 * Background thread that every 30 seconds closes expired connections and those idle over 25
 * seconds in its manager's pool. At most one runs at a time: startReaper creates it only while the
 * static instance is null, and the thread clears instance and ends once the pool is empty or it is
 * interrupted, so a later connection request starts a new one.
 */
package cn.com.evteria.basetool.io;

import java.util.concurrent.TimeUnit;

class IdleConnectionReaper extends Thread {

    private static IdleConnectionReaper instance = null;
    private final IdleCloseConnManager connManager;
    private final int idleTimeout;
    private final int checkInterval;

    public IdleConnectionReaper(IdleCloseConnManager connManager, int idleTimeout, int checkInterval) {
        this.connManager = connManager;
        this.idleTimeout = idleTimeout;
        this.checkInterval = checkInterval;
    }

    
    public static synchronized void startReaper(IdleCloseConnManager connManager, int idleTimeout, int checkInterval) {
        if (instance == null) {
            instance = new IdleConnectionReaper(connManager, 25, 30);
            instance.start();
        }
    }

    
    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    // Waits checkInterval seconds on this thread's own monitor before each sweep.
                    this.wait(checkInterval * 1000);
                }

                this.connManager.closeExpiredConnections();
                this.connManager.closeIdleConnections(this.idleTimeout, TimeUnit.SECONDS);

                // This is the class lock startReaper holds, so a request cannot find instance
                // still set just as this thread decides to exit.
                synchronized (IdleConnectionReaper.class) {
                    if (this.connManager.getConnectionsInPool() == 0) {
                        instance = null;
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            instance = null;
        }
    }
}
