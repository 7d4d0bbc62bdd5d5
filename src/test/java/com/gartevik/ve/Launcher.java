package com.gartevik.ve;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the system's part for the app under Robolectric, which starts no services and follows no
 * started activities by itself: opens the launcher activity, opens each activity the app starts
 * (delivering results back; one asked to reorder to the front is brought there), plays the camera,
 * creates and starts each service it starts, creates each service it binds that is not running (and
 * ends it with its last binding), hands a service's binder to bindService, keeps a Wi-Fi network up
 * (or down) and tells each receiver of its state, keeps the running tasks and services that
 * ActivityManager reports, gives the installed package its signing certificate, lets the main
 * looper's clock follow real
 * time, and prints each screen it shows (activity name and visible
 * texts, dialogs and toasts).
 */
public class Launcher {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new LinkedHashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final Set<Object> networkTold = new HashSet<>();
	private final Set<String> bound = new HashSet<>();
	private final Map<Service, IBinder> binders = new ConcurrentHashMap<>();
	private final List<Intent> toOtherApps = new ArrayList<>();
	private final Set<String> startedServices = new HashSet<>();
	/** The live bindings and the service each one binds. */
	private final Map<ServiceConnection, String> connections = new IdentityHashMap<>();
	/** Per service, the binds seen whose queued intent has not come yet. */
	private final Map<String, Integer> binds = new HashMap<>();
	private final PrintStream out;
	/** The launcher of the running test, whose services end with it. */
	private static Launcher current;
	private String shown = "";
	private CharSequence lastToast;
	private long clock = System.currentTimeMillis();

	public Launcher(PrintStream out) {
		this.out = out;
		current = this;
		shadowApp.setBindServiceCallsOnServiceConnectedDirectly(true);
		// the device plays whatever sound it is given, for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		setWifi(true);
		// a bind names the service it binds, so that a service that is not running can be created for it
		try {
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				ComponentName component = new ComponentName(info.packageName, info.name);
				shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, null);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Brings the Wi-Fi network up or down, and tells the receivers of the network state, as the system does. */
	public void network(boolean up) {
		setWifi(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	private void setWifi(boolean up) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// the installed package carries its signing certificate, as on a device
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(certificate("/signing-certificate.pem"))};
	}

	/** The DER bytes of a PEM certificate among the test resources (a self-signed debug certificate). */
	private static byte[] certificate(String resource) {
		try (InputStream in = Launcher.class.getResourceAsStream(resource)) {
			String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
			return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the services the app left running, as when its process ends, so that none outlives the test. */
	public static void endProcess() {
		if (current != null) {
			for (ServiceController<? extends Service> c : current.services.values()) {
				c.destroy();
			}
			current.services.clear();
			current = null;
		}
	}

	/** Opens the launcher activity as the home screen does, then follows the app until it rests. */
	public Activity start() {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		return settle();
	}

	/** Follows the app until nothing happened for a second (at most 20 seconds); returns the top activity. */
	public Activity settle() {
		long deadline = System.currentTimeMillis() + 20000, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1000) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return top();
	}

	/** Follows the app until the top activity is of the given class (at most 20 seconds). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls) {
		reach(cls);
		settle();
		if (!cls.isInstance(top())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, not " + name(top()));
		}
		return (T) top();
	}

	/**
	 * Follows the app until the top activity is of the given class (at most 20 seconds), without
	 * waiting for it to rest: for screens that keep changing, such as a countdown.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T reach(Class<T> cls) {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && !cls.isInstance(top())) {
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (!cls.isInstance(top())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, not " + name(top()));
		}
		return (T) top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The intents the app sent to other apps (no component of its own), oldest first. */
	public List<Intent> toOtherApps() {
		return toOtherApps;
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** One round: runs what is due on the main looper, then opens, finishes and starts what the app asked for. */
	private boolean step() {
		boolean changed = false;
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		Intent intent;
		// Robolectric queues the intent of each bind among the started services, after it records the
		// binding; a bind does not start a service
		List<Intent> asked = new ArrayList<>();
		while ((intent = shadowApp.getNextStartedService()) != null) {
			asked.add(intent);
		}
		List<ServiceConnection> live = new ArrayList<>(shadowApp.getBoundServiceConnections());
		for (ServiceConnection c : live) {
			Object data = ReflectionHelpers.<Map<ServiceConnection, Object>>getField(
					Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForServiceConnection").get(c);
			ComponentName component = data == null ? null : ReflectionHelpers.getField(data, "componentNameForBindService");
			if (!connections.containsKey(c) && component != null) {
				connections.put(c, component.getClassName());
				binds.merge(component.getClassName(), 1, Integer::sum);
			}
		}
		for (Intent i : asked) {
			if (notRun(component(i))) {
				continue;
			}
			String name = component(i).getClassName();
			ServiceController<? extends Service> c = create(i);
			if (binds.getOrDefault(name, 0) > 0) {
				binds.merge(name, -1, Integer::sum);
			} else {
				startedServices.add(name);
				// called directly: the controller would run the main looper, and with it what the
				// start sends (a broadcast that binds), before the binder is handed out below
				c.get().onStartCommand(i, 0, 1);
			}
			bind(c, i);
			// only now does ActivityManager report it running, so a bind it prompts finds its binder
			updateServices();
			changed = true;
		}
		// a service that was only bound goes when its last binding does
		for (ServiceConnection c : new ArrayList<>(connections.keySet())) {
			if (!live.contains(c)) {
				String name = connections.remove(c);
				if (!startedServices.contains(name) && !connections.containsValue(name) && services.containsKey(name)) {
					services.remove(name).destroy();
					bound.remove(name);
					updateServices();
				}
			}
		}
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = services.remove(component(intent).getClassName());
			startedServices.remove(component(intent).getClassName());
			bound.remove(component(intent).getClassName());
			if (c != null) {
				c.destroy();
				updateServices();
			}
		}
		for (String name : new ArrayList<>(services.keySet())) {
			// a service that stopped itself is destroyed; a later start creates and binds a new one
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				startedServices.remove(name);
				bound.remove(name);
				updateServices();
			}
		}
		ShadowActivity.IntentForResult started;
		while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
			shadowApp.getNextStartedActivity();
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
				takePicture(started.intent);
			} else if (started.intent.getComponent() == null) {
				// an intent for another app (market, installer, browser): the system hands it on
				toOtherApps.add(started.intent);
				out.println("  [to another app] " + started.intent);
			} else if (!notRun(started.intent.getComponent())) {
				open(started.intent, started.requestCode);
			} else if (started.requestCode >= 0) {
				shadowOf(top()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			}
			changed = true;
		}
		for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
			// the network state is a sticky broadcast: each new receiver of it gets it once, after registering
			if (w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) && networkTold.add(w.broadcastReceiver)) {
				w.broadcastReceiver.onReceive(w.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(i);
				changed = true;
			}
		}
		return show() || changed;
	}

	private void open(Intent intent, int requestCode) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (ActivityController<? extends Activity> running : stack) {
				if (running.get().getClass() == activityClass(intent) && !running.get().isFinishing()) {
					// the running one is brought to the front and given the intent
					if (running == below) {
						running.newIntent(intent);
					} else {
						below.pause();
						stack.remove(running);
						stack.add(running);
						updateTasks();
						running.newIntent(intent).restart().start().resume().postResume();
						below.saveInstanceState(new Bundle()).stop();
					}
					show();
					return;
				}
			}
		}
		if (below != null) {
			below.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
		stack.add(c);
		requestCodes.put(c, requestCode);
		updateTasks();
		c.setup();
		show();
		if (below != null && !below.get().isFinishing()) {
			below.saveInstanceState(new Bundle()).stop();
		}
	}

	private void close(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		boolean wasTop = index == stack.size();
		Activity finished = c.get();
		if (wasTop) {
			c.pause();
		}
		c.stop().destroy();
		int requestCode = requestCodes.remove(c);
		updateTasks();
		if (requestCode >= 0 && index > 0) {
			// the result goes to the activity that asked for it, also when another one opened above meanwhile
			ShadowActivity shadow = shadowOf(finished);
			shadowOf(stack.get(index - 1).get()).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().start().resume().postResume();
		}
	}

	/**
	 * PayPal's own payment screen and service are not run here (they need PayPal's servers): the
	 * screen answers RESULT_CANCELED at once, as when the user leaves it, and the service stays off.
	 */
	private static boolean notRun(ComponentName component) {
		return component != null && component.getClassName().startsWith("com.paypal.android.sdk.");
	}

	/** The device's camera: takes a picture into the intent's EXTRA_OUTPUT and answers RESULT_OK. */
	private void takePicture(Intent intent) {
		Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.DKGRAY);
		try (OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
				: app.getContentResolver().openOutputStream(uri)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent());
	}

	/** The service an intent names, by class or by the action its manifest declares. */
	private ComponentName component(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
		return new ComponentName(info.packageName, info.name);
	}

	/** The service an intent names, created if it is not running. */
	private ServiceController<? extends Service> create(Intent intent) {
		String name = component(intent).getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(serviceClass(name), intent).create();
			services.put(name, c);
		}
		return c;
	}

	private void bind(ServiceController<? extends Service> c, Intent intent) {
		ComponentName component = component(intent);
		String name = component.getClassName();
		if (bound.add(name)) {
			// whoever binds it by action or by class gets the running service's binder, asked for
			// once per running service
			IBinder binder = new Binder() {
				@Override
				public IInterface queryLocalInterface(String descriptor) {
					ServiceController<? extends Service> running = services.get(name);
					IBinder own = running == null ? null : binders.computeIfAbsent(running.get(), service -> service.onBind(intent));
					return own == null ? null : own.queryLocalInterface(descriptor);
				}
			};
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(intent).setComponent(null), component, binder);
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c.get().getClass()), component, binder);
			for (Map.Entry<ServiceConnection, String> e : connections.entrySet()) {
				if (e.getValue().equals(name)) {
					e.getKey().onServiceConnected(component, binder);
				}
			}
		}
	}

	/** What ActivityManager reports: one task holding the live activities, and the running services. */
	private void updateTasks() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(app, stack.get(stack.size() - 1).get().getClass());
			task.baseActivity = new ComponentName(app, stack.get(0).get().getClass());
			task.numActivities = task.numRunning = stack.size();
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private void updateServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** Prints the top screen, its dialog and the latest toast when any of them changed. */
	private boolean show() {
		Activity top = top();
		StringBuilder screen = new StringBuilder("== ").append(name(top)).append(" ==");
		if (top != null) {
			texts(top.getWindow().getDecorView(), screen);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("\n  [dialog]");
			texts(dialog.getWindow().getDecorView(), screen);
		}
		boolean changed = !screen.toString().equals(shown);
		if (changed) {
			shown = screen.toString();
			out.println(shown);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			out.println("  [toast] " + toast);
		}
		return changed;
	}

	/** The texts of the visible views under root, one line each. */
	public static String texts(View root) {
		StringBuilder b = new StringBuilder();
		texts(root, b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0) {
				t = ((TextView) v).getHint();
			}
			if (t != null && t.length() > 0) {
				b.append("\n  ").append(t);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	private static String name(Activity a) {
		return a == null ? "(no activity)" : a.getClass().getSimpleName();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
