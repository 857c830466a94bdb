/*
 * Stand-in for the UC (Jiuyou) game SDK entry point (cn.uc.gamesdk.UCGameSdk). It keeps the registered
 * SDKEventReceivers and delivers each SDK event, on the main thread, to every receiver method marked
 * @Subscribe with that event id. Its screens are dialogs over the game: sign-in signs in this device's
 * stand-in UC account (derived from ANDROID_ID) with a new session id, or fails on "Cancel"; pay is a billing
 * stand-in whose "Pay" answers unpaid (the user leaves the pay page without an order, event 8) unless a test
 * called setPaid(true), when UC makes the order (event 7); exit asks to confirm. verifySession stands in for
 * UC's server-side session check, which the 3K server stand-in asks.
 */
package cn.uc.gamesdk;

import static standin.Digests.sha256;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

	private static final String TAG = "UCGameSdk";
	private static final int INIT_SUCC = 1, INIT_FAILED = 2, LOGIN_SUCC = 4, LOGIN_FAILED = 5, CREATE_ORDER_SUCC = 7,
			PAY_USER_EXIT = 8, LOGOUT_SUCC = 13, LOGOUT_FAILED = 14, EXIT_SUCC = 15, EXIT_CANCELED = 16;

	/** UC's server-side sessions: session id -> account id. */
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	private static UCGameSdk instance;

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
	private ParamInfo gameParams;
	private String sid;
	private boolean paid;

	public static synchronized UCGameSdk defaultSdk() {
		if (instance == null) {
			instance = new UCGameSdk();
		}
		return instance;
	}

	/** For tests only: the billing stand-in answers paid when true, unpaid (the default) when false. */
	public static void setPaid(boolean isPaid) {
		defaultSdk().paid = isPaid;
	}

	/** UC's server check of a session id: its account id, "" for an unknown or ended session. */
	public static String verifySession(String sid) {
		String account = sid == null ? null : SESSIONS.get(sid);
		return account == null ? "" : account;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	/** Succeeds (event 1) with gameParams naming a game id, else fails (event 2). */
	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		Object gameParams = params == null ? null : params.get("gameParams");
		if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
			this.gameParams = (ParamInfo) gameParams;
			post(INIT_SUCC);
		} else {
			post(INIT_FAILED, "gameParams with a game id missing");
		}
	}

	public void login(final Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		String seed = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String account = String.valueOf(100000000L + Long.parseLong(sha256("uc|" + (TextUtils.isEmpty(seed) ? Build.FINGERPRINT : seed))
				.substring(0, 12), 16) % 900000000L);
		new AlertDialog.Builder(activity)
				.setTitle("UC account")
				.setMessage("Sign in as uc_" + account.substring(account.length() - 6) + "?")
				.setPositiveButton("Sign in", (d, which) -> {
					sid = UUID.randomUUID().toString().replace("-", "");
					SESSIONS.put(sid, account);
					post(LOGIN_SUCC, sid);
				})
				.setNegativeButton("Cancel", (d, which) -> post(LOGIN_FAILED, "login cancelled"))
				.setOnCancelListener(d -> post(LOGIN_FAILED, "login cancelled"))
				.show();
	}

	/** Ends the session (event 13); without one it fails (event 14). */
	public void logout(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		if (sid == null) {
			post(LOGOUT_FAILED);
		} else {
			SESSIONS.remove(sid);
			sid = null;
			post(LOGOUT_SUCC);
		}
	}

	/** The pay page for the order in params (amount in yuan, cpOrderId, sign). */
	public void pay(Activity activity, final SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		for (String key : new String[]{"amount", "cpOrderId", "accountId", "sign"}) {
			if (TextUtils.isEmpty((CharSequence) params.get(key))) {
				throw new IllegalArgumentException("pay: " + key + " missing");
			}
		}
		final String amount = (String) params.get("amount");
		new AlertDialog.Builder(activity)
				.setTitle("UC pay")
				.setMessage("Order " + params.get("cpOrderId") + ": " + amount + " yuan")
				.setPositiveButton("Pay", (d, which) -> {
					if (!paid) {
						Log.i(TAG, "pay: not paid");
						post(PAY_USER_EXIT, (Object) null);
					} else {
						String orderId = "UC" + sha256(params.get("cpOrderId") + "|" + sid).substring(0, 24);
						post(CREATE_ORDER_SUCC, new OrderInfo(orderId, Float.parseFloat(amount), 1, "UC balance"));
					}
				})
				.setNegativeButton("Cancel", (d, which) -> post(PAY_USER_EXIT, (Object) null))
				.setOnCancelListener(d -> post(PAY_USER_EXIT, (Object) null))
				.show();
	}

	/** Reports the role to UC (here: its log, tag UCGameSdk). */
	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		Log.i(TAG, "submitRoleData " + new TreeMap<>(params));
	}

	public void exit(Activity activity, String params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		new AlertDialog.Builder(activity)
				.setTitle("UC")
				.setMessage("Exit the game?")
				.setPositiveButton("Exit", (d, which) -> post(EXIT_SUCC, "exit"))
				.setNegativeButton("Cancel", (d, which) -> post(EXIT_CANCELED, "exit cancelled"))
				.setOnCancelListener(d -> post(EXIT_CANCELED, "exit cancelled"))
				.show();
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (gameParams == null) {
			throw new AliNotInitException();
		}
	}

	/** Delivers the event on the main thread to each registered receiver's methods subscribed to it. */
	private void post(final int event, final Object... args) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (SDKEventReceiver receiver : receivers) {
				for (Class<?> c = receiver.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
					for (Method m : c.getDeclaredMethods()) {
						Subscribe s = m.getAnnotation(Subscribe.class);
						if (s == null || s.event() != event) continue;
						m.setAccessible(true);
						try {
							m.invoke(receiver, Arrays.copyOf(args, m.getParameterTypes().length));
						} catch (InvocationTargetException e) {
							throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		});
	}
}
