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
	public static Activity String;
	/** The activity as the host of the MIDlet. */
	public static ActivityHost for_;
	/** The application properties (ao.cfg). */
	public static Properties equals;
	/** The MIDlet last built. */
	public static MIDlet run;

	/** The assets of the activity, where the MIDlet's resources are. */
	public AssetManager assets;

	protected MIDlet() {
		run = this;
		assets = MIDlet.String.getAssets();
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	/** Starts or resumes the MIDlet. */
	public void run() {
		startApp();
	}

	/** Pauses the MIDlet. */
	public void for_() {
		pauseApp();
	}

	/** Moves the MIDlet to a new host activity. */
	public void I(ActivityHost host) {
		for_ = host;
		MIDlet.String = (Activity) host;
		assets = MIDlet.String.getAssets();
	}

	/** The host of the MIDlet. */
	public ActivityHost I1() {
		return for_;
	}

	/** The context of the MIDlet. */
	public Context ll() {
		return MIDlet.String;
	}

	public void notifyDestroyed() {
		MIDlet.String.finish();
	}

	public boolean platformRequest(java.lang.String url) {
		MIDlet.String.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	public java.lang.String getAppProperty(java.lang.String key) {
		return equals.getProperty(key);
	}
}
