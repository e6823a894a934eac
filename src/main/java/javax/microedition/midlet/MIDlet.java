package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import java.util.Properties;

import j2ab.android.host.ActivityHost;

/**
 * A MIDlet run by an Android activity. The activity sets the static fields before it builds the
 * MIDlet and again when a new activity takes it over.
 */
public abstract class MIDlet {

	/** The activity the MIDlet runs on. */
	public static Activity activity;
	/** The activity as the host of the MIDlet. */
	public static ActivityHost host;
	/** The application properties (ao.cfg). */
	public static Properties properties;
	/** The MIDlet last built. */
	public static MIDlet instance;

	/** The assets of the activity, where the MIDlet's resources are. */
	public AssetManager assets;

	protected MIDlet() {
		instance = this;
		assets = MIDlet.activity.getAssets();
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	/** Starts or resumes the MIDlet. */
	public void start() {
		startApp();
	}

	/** Pauses the MIDlet. */
	public void pause() {
		pauseApp();
	}

	/** Moves the MIDlet to a new host activity. */
	public void setHost(ActivityHost host) {
		MIDlet.host = host;
		MIDlet.activity = (Activity) host;
		assets = MIDlet.activity.getAssets();
	}

	/** The host of the MIDlet. */
	public ActivityHost getHost() {
		return host;
	}

	/** The context of the MIDlet. */
	public Context getContext() {
		return MIDlet.activity;
	}

	public void notifyDestroyed() {
		MIDlet.activity.finish();
	}

	public boolean platformRequest(String url) {
		MIDlet.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public String getAppProperty(String key) {
		return properties.getProperty(key);
	}
}
