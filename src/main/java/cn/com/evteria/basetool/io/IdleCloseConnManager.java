/*
 * Pooled thread-safe connection manager that, on every connection request, makes sure an
 * idle-connection reaper thread is running before handing the request to the pool. The reaper it
 * starts uses a 25-second idle limit and a 30-second check period.
 */
package cn.com.evteria.basetool.io;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

class IdleCloseConnManager extends ThreadSafeClientConnManager {

    public IdleCloseConnManager(HttpParams params, SchemeRegistry schemeRegistry) {
        super(params, schemeRegistry);
    }

    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
        IdleConnectionReaper.startReaper(this, 25, 30);
        return super.requestConnection(route, state);
    }
}
