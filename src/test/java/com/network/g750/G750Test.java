/*
 * Robolectric tests of the g750 router screens against a router object answering on HOST. found()
 * runs the network search, checks its result list and opens the setup screen with the chosen
 * address. The tests then drive setting Wi-Fi values and rebooting, an address that cannot be
 * reached, and a router that never answers.
 */
package com.network.g750;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spm285.apower.DeviceScreens.until;

import android.content.Intent;

import java.net.DatagramSocket;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stt.spm285.apower.R;

@RunWith(RobolectricTestRunner.class)
public class G750Test {
	static final String HOST = "127.0.0.2";
	StandInRouter router;

	@Before
	public void start() throws Exception {
		router = new StandInRouter(HOST);
		// The search address is set as a system property before any screen is built.
		System.setProperty("g750.search", HOST);
	}

	@After
	public void stop() {
		router.stop();
	}

	MainActivity found() throws Exception {
		g750scan scan = Robolectric.buildActivity(g750scan.class).setup().get();
		scan.findViewById(R.id.srchbyNetbtn).performClick();
		DatagramSocket first = g750scan.DATA_SOCKET;
		// The first socket is saved before the second search so the test can check that starting a
		// new search closed it.
		scan.findViewById(R.id.srchbyNetbtn).performClick(); // searched again: the first search's socket is closed
		assertTrue(first.isClosed());
		ListView list = (ListView) scan.findViewById(R.id.srchtutksmardoLView);
		// The row appears only after the router's answer comes back, so the count is awaited
		// rather than read once.
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(HOST, list.getAdapter().getItem(0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// A long press must start nothing; only a plain item click opens the setup screen.
		assertNull(shadowOf(scan).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		Intent setup = shadowOf(scan).getNextStartedActivity();
		assertEquals(HOST, setup.getStringExtra("scanip"));
		return Robolectric.buildActivity(MainActivity.class, setup).setup().get();
	}

	@Test
	public void searchFindsTheRouterWhichTakesTheNewSettingsAndReboots() throws Exception {
		MainActivity setup = found();
		((EditText) setup.findViewById(R.id.ssidedit)).setText("Kitchen AP");
		((EditText) setup.findViewById(R.id.pwdedit)).setText("secret123");
		((Spinner) setup.findViewById(R.id.chselect)).setSelection(5);
		setup.findViewById(R.id.setbtn).performClick();
		until(() -> "Successfully,please reconnect your AP".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Kitchen AP", router.ssid);
		// Spinner position 5 is expected to reach the router as channel "6".
		assertEquals("6", router.channel);
		assertEquals("secret123", router.key);
		setup.findViewById(R.id.rebootbtn).performClick();
		until(() -> "Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, router.reboots);
	}

	@Test
	public void aRouterThatCannotBeReachedFails() throws Exception {
		MainActivity setup = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("scanip", "127.0.0.3")).setup().get();
		setup.findViewById(R.id.setbtn).performClick();
		until(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
		// The toast count is noted so the second wait needs a new "Failed" toast, not the one the
		// set button left.
		int shown = ShadowToast.shownToastCount();
		setup.findViewById(R.id.rebootbtn).performClick();
		until(() -> ShadowToast.shownToastCount() > shown && "Failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRouterThatDoesNotAnswerTimesOut() throws Exception {
		// Set before the search, so the router is still found, yet the set request ends in
		// Timeout.
		router.hung = true;
		MainActivity setup = found();
		setup.findViewById(R.id.setbtn).performClick();
		until(() -> "Timeout".equals(ShadowToast.getTextOfLatestToast()));
	}
}
