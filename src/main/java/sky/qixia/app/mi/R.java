package sky.qixia.app.mi;

public final class R {
}
