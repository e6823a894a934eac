package j2ab.android.host;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * What the runtime and the game need from the activity that hosts the MIDlet.
 */
public interface ActivityHost {

	int getResourceId(String field);

	Handler getHandler();

	View inflate(int id);

	void payOnline(int goodsIndex, int time, int money);

	void invokeAndWait(Runnable task);

	void payWithCard(String cardNum, String cardPwd, int money, int id, int time, int type);

	byte[] getLoginData();

	int getViewHeight();

	int getViewWidth();

	InputMethodManager getInputMethodManager();

	boolean ensureLoggedIn();

	/** The host as the activity it is. */
	default Activity getActivity() {
		return (Activity) this;
	}

	/** getResourceId */
	default int getResId(String field) {
		return getResourceId(field);
	}

	/** payWithCard, with the game's argument order: server, player, card value, operator */
	default void sendRechargeCard(String cardNum, String cardPwd, int serverId, int playerId, int value, int operator) {
		payWithCard(cardNum, cardPwd, value, playerId, serverId, operator);
	}
}
