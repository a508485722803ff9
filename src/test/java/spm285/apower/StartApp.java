/*
 * run moves through splash, hub, then each hub tab. Every screen it reaches goes through open,
 * which builds the activity named by an intent using that same intent so its extras arrive, and
 * then through shot, which renders the window's decor view to a PNG. Pictures are named by the
 * activity's simple class name, so a screen reached twice overwrites its earlier picture.
 */
package spm285.apower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from Welcome under Robolectric, which plays the phone: it creates the app's data
 * folders, calls the splash surface's callback (Robolectric never does), lets the splash hand over to
 * the hub, then opens each hub tab. Each screen shown is saved as target/screens/NAME.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static final File SHOTS = new File("target/screens");

	@Test
	public void run() throws Exception {
		new File("/data/data/stt.spm285.apower").mkdirs();
		new File("/data/data/aione.aione").mkdirs();
		SHOTS.mkdirs();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		MySurfaceView splash = (MySurfaceView) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		shot(welcome.getWindow().getDecorView(), "Welcome");
		splash.surfaceCreated(splash.getHolder());
		Intent next = null;
		// Polls every 50 ms in real time until Welcome has started its next activity, because the
		// splash hands over from its own thread.
		while (next == null) {
			Thread.sleep(50);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		Activity hub = open(next);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
		// Each child of the hub's first content view is tried as a tab; a child that handles no
		// click returns false and is skipped.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (!tabs.getChildAt(i).performClick())
				continue;
			Dialog chooser = ShadowDialog.getLatestDialog();
			// A tab that opens a list dialog instead of a screen is captured, its first entry is
			// chosen, and the dialog is dismissed so a later tab does not find it still showing.
			if (chooser instanceof AlertDialog && chooser.isShowing()) {
				shot(chooser.getWindow().getDecorView(), "MainActivity_dialog");
				shadowOf(((AlertDialog) chooser).getListView()).performItemClick(0);
				chooser.dismiss();
			}
			Intent screen = shadowOf(hub).getNextStartedActivity();
			if (screen != null)
				open(screen);
		}
	}

	static Activity open(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		shot(a.getWindow().getDecorView(), type.getSimpleName());
		return a;
	}

	static void shot(View v, String name) throws Exception {
		// An exact 480 by 800 measure and layout give every capture the same size, whatever size
		// the view would choose for itself.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(new File(SHOTS, name + ".png"))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + name);
	}
}
