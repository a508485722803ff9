/*
 * Checks three start-up paths under Robolectric: Welcome handing over to MainActivity, each hub
 * tab starting its own screen, and register2 deriving a dial code from the SIM country. The
 * screens are built rather than driven by a user, and each test inspects the intents a screen
 * starts through its shadow.
 */
package spm285.apower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import spm285.apower.addsmardo.addSmardoVC;
import spm285.apower.alertmsg.alertMsg;
import spm285.apower.help.helpimg;
import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** The splash fades on its own thread, then Welcome hands over to the hub. */
	@Test
	public void welcomeReachesMainActivity() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		MySurfaceView splash = (MySurfaceView) ((android.view.ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric does not call the surface callback itself, so it is called by hand to start
		// the splash.
		splash.surfaceCreated(splash.getHolder());
		Intent next = null;
		// Up to 100 polls of 50 ms, about 5 s of real time, for Welcome to start an activity.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void hubTabsOpenTheirScreens() {
		MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.tab_dashboard, R.id.tab_add, R.id.tab_alert, R.id.tab_register, R.id.tab_privacy, R.id.tab_terms };
		Class<?>[] screens = { Dashboard.class, addSmardoVC.class, alertMsg.class, register.class, privacy.class, termofuse.class };
		// tabs and screens pair up by index; getNextStartedActivity takes the intent off the
		// queue, so each check sees only what its own click started.
		for (int i = 0; i < tabs.length; i++) {
			hub.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
		hub.findViewById(R.id.tab_help).performClick();
		ListView topics = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The help tab opens a topic list instead; choosing entry 4 must start helpimg with
		// position 4, and the -1 default would reveal a missing extra.
		shadowOf(topics).performItemClick(4);
		Intent help = shadowOf(hub).getNextStartedActivity();
		assertEquals(helpimg.class.getName(), help.getComponent().getClassName());
		assertEquals(4, help.getIntExtra("position", -1));
	}

	@Test
	public void register2FillsDialCodeFromSimCountry() {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM country of "tw" must fill the dial code field with "886".
		shadowOf(tm).setSimCountryIso("tw");
		register2 form = Robolectric.buildActivity(register2.class).setup().get();
		assertEquals("886", ((EditText) form.findViewById(R.id.con_code)).getText().toString());
	}
}
