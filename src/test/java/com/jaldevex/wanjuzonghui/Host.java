package com.jaldevex.wanjuzonghui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.jaldevex.wanjuzonghui.push.PushService;
import com.jaldevex.wanjuzonghui.utils.DataCache;
import com.jaldevex.wanjuzonghui.utils.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Plays the host's part for the app under Robolectric: the stand-in server on the port of the
 * server_url setting, launching the activities and services the app asks for, and waiting on the
 * main looper for what the background calls deliver.
 */
public class Host
{
	/** The activity the host launched last: the screen on top. */
	public static Activity top;

	/**
	 * Resets the process state first. The port comes from server_url, which must name one, since
	 * getPort gives -1 otherwise.
	 */
	public static StandInServer startServer() throws Exception
	{
		restart();
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		return StandInServer.start(URI.create(url).getPort());
	}

	/**
	 * The launched activities in order; the last one is on top.
	 */
	private static final List<ActivityController<?>> running = new ArrayList<ActivityController<?>>();
	/** The screens started for a result: their request and the screen that asked (a tab's child in a shell). */
	private static final Map<Activity, Object[]> asked = new HashMap<Activity, Object[]>();

	/**
	 * A new start of the app (each test is one): the process-wide state of the last run is gone,
	 * what it kept on disk stays.
	 */
	public static void restart() throws Exception
	{
		running.clear();
		asked.clear();
		top = null;
		// Nulled so the next getInstance builds a new cache. DataCache keeps its instance and
		// loses only its entries.
		Field f = FileCache.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		f = DataCache.class.getDeclaredField("mData");
		f.setAccessible(true);
		((Map<?, ?>) f.get(DataCache.getInstance())).clear();
		// A static flag that would otherwise carry the last test's push state.
		PushService.HAVINGNEW = false;
	}

	/** Starts the activity on top of the current one, which stops as on a device. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent)
	{
		if (!running.isEmpty())
		{
			// The screen below pauses and stops before the new one is set up, the order a device
			// uses.
			running.get(running.size() - 1).pause().stop();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		running.add(c);
		top = c.get();
		return c.get();
	}

	/** Ends the activities that finished, as the system would; the one below the top comes back. */
	private static void endFinished()
	{
		// Walks from the top down, so removing by index skips nothing.
		for (int i = running.size() - 1; i >= 0; i--)
		{
			ActivityController<?> c = running.get(i);
			if (c.get().isFinishing())
			{
				// Only the top was still resumed; the others were stopped when they were covered.
				boolean wasTop = i == running.size() - 1;
				running.remove(i);
				if (wasTop)
				{
					c.pause().stop();
				}
				c.destroy();
				Object[] req = asked.remove(c.get());
				if (req != null)
				{
					ShadowActivity done = shadowOf(c.get());
					// The result reaches the asker before the screen below resumes, just as
					// onActivityResult comes before onResume on a device.
					shadowOf((Activity) req[1]).callOnActivityResult((Integer) req[0], done.getResultCode(), done.getResultIntent());
				}
				if (wasTop && !running.isEmpty())
				{
					running.get(running.size() - 1).restart().resume();
				}
				top = running.isEmpty() ? null : running.get(running.size() - 1).get();
			}
		}
	}

	/** Starts the activities and services the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void follow()
	{
		endFinished();
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
		{
			try
			{
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				// Each started service is a new instance given one start command (flags 0, start
				// id 1). None is stopped here.
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
		// Keyed by the Intent object itself, so only the very intent queued by a for-result start
		// matches its started record.
		Map<Intent, Integer> codes = new IdentityHashMap<Intent, Integer>();
		ShadowActivity.IntentForResult r;
		// Drained first so the request codes are known when the started activities are launched
		// below.
		while ((r = shadowOf(app).getNextStartedActivityForResult()) != null)
		{
			codes.put(r.intent, r.requestCode);
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
		{
			if (i.getComponent() == null)
			{
				continue; // another app's screen (dialer, browser, chooser)
			}
			try
			{
				// Taken before launch moves top; when the top is a shell, this is the tab's child.
				Activity asker = top == null ? null : shown(top);
				Activity a = launch((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
				// A negative request code is a plain start and gets no result.
				if (codes.containsKey(i) && codes.get(i) >= 0)
				{
					asked.put(a, new Object[] { codes.get(i), asker });
				}
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, and follows the app until the
	 * condition holds or the time is up.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			// The looper clock advances 50 ms, then the thread sleeps 50 ms of real time, so
			// delayed messages and background calls stay roughly in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			// Checked before the deadline, so the condition is tried at least once even with
			// millis 0.
			if (condition.getAsBoolean())
			{
				return true;
			}
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** Fails unless the condition holds within 10 s. */
	public static void await(BooleanSupplier condition)
	{
		assertTrue(waitFor(condition, 10000));
	}

	/** Runs the looper for the given time, as the user would wait. */
	public static void pause(long millis)
	{
		// The condition never holds, so this always runs the full time.
		waitFor(() -> false, millis);
	}

	/** The screen a user sees in the activity: a tab shell's current tab included. */
	public static Activity shown(Activity a)
	{
		// Recurses for nested groups. A group with no current child is itself the screen shown.
		if (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
		{
			return shown(((ActivityGroup) a).getLocalActivityManager().getCurrentActivity());
		}
		return a;
	}

	/** The texts of the visible text views under the view, in order. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/** Whether the activity's window shows the text. */
	public static boolean shows(Activity a, String text)
	{
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** Whether the screen on top shows the text. */
	public static boolean shows(String text)
	{
		return shows(top, text);
	}

	/** Taps the item of the list or gallery that shows the text (a list's header counts in the positions). */
	public static void tap(AdapterView<?> v, String text)
	{
		// Only laid-out children are searched, so an item scrolled out of view fails.
		for (int i = 0; i < v.getChildCount(); i++)
		{
			if (texts(v.getChildAt(i)).contains(text))
			{
				// The adapter position is the first visible position plus the child index, e.g. 1
				// for the first item below a header.
				v.performItemClick(v.getChildAt(i), v.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(v));
	}

	private static void collect(View v, List<String> out)
	{
		// GONE or INVISIBLE hides the whole subtree, its texts included.
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Empty text views add nothing, and a parent's text comes before its children's.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/<name>.png (needs GraphicsMode NATIVE). */
	public static File snapshot(Activity a, String name) throws Exception
	{
		View root = a.getWindow().getDecorView();
		// At least 1×1, because createBitmap throws on a zero size, as before the window's first
		// layout.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File f = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
