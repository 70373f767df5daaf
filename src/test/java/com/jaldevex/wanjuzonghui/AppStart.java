package com.jaldevex.wanjuzonghui;

import android.app.Activity;

import com.jaldevex.wanjuzonghui.main.MainIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.StandInServer;

/**
 * The app's start, not a test: `mvn -q test -Dtest=AppStart [-Dtheme=N]`. Starts the stand-in
 * server, launches the launcher activity as the host would, waits until the first screen of the
 * chosen shell shows its data, prints the texts on screen and writes target/start-theme<N>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		StandInServer server = Host.startServer();
		try
		{
			String theme = System.getProperty("theme");
			// An empty or absent property keeps the theme already stored.
			if (theme != null && !theme.isEmpty())
			{
				WiseSiteApplication.getContext().setWiseTheme(theme);
			}
			// Read back so the printed name and the file name match the theme in effect, e.g.
			// target/start-theme2.png for theme 2.
			theme = WiseSiteApplication.getContext().getWiseTheme();
			Host.launch(MainIndexActivity.class, null);
			// The first screen is ready when its texts stop changing.
			final List<?>[] last = { null };
			// One-element arrays let the lambda update them. With last null, the first poll always
			// starts the count.
			final long[] stableSince = { 0 };
			Host.waitFor(() -> {
				List<String> now = Host.texts(Host.shown(Host.top).getWindow().getDecorView());
				if (!now.equals(last[0]))
				{
					last[0] = now;
					stableSince[0] = System.currentTimeMillis();
				}
				// A shell showing fewer than two texts has not loaded its tab yet. Otherwise the
				// screen is ready after 3 s unchanged, and the wait gives up at 30 s.
				return !(Host.top instanceof MainIndexActivity && now.size() < 2)
						&& System.currentTimeMillis() - stableSince[0] > 3000;
			}, 30000);
			Activity shell = Host.top;
			System.out.println("theme " + theme + ": " + shell.getClass().getName() + " showing "
					+ Host.shown(shell).getClass().getName());
			for (String t : Host.texts(shell.getWindow().getDecorView()))
			{
				System.out.println("  " + t.replace('\n', ' '));
			}
			System.out.println("screen: " + Host.snapshot(shell, "start-theme" + theme).getAbsolutePath());
		}
		finally
		{
			server.stop();
		}
	}
}
