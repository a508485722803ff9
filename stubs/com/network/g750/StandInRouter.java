/*
 * Stand-in for a G750 hotspot router (a device): on one loopback address it answers the UDP search
 * ("STT INFO SEARCH" on port 15500) and serves the router's two HTTP pages on port 80: the
 * VAPcfg form, whose SSID, channel and WPA2 key it keeps, and wait-reboot.html, which reboots it.
 * A run or a test starts it; hung makes it take requests without answering.
 */
package com.network.g750;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class StandInRouter {
	public volatile String ssid = "G750", channel = "1", key = "";
	public volatile int reboots;
	public volatile boolean hung;
	private final DatagramSocket udp;
	private final HttpServer http;

	public StandInRouter(String host) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		udp = new DatagramSocket(new InetSocketAddress(address, 15500));
		Thread search = new Thread(() -> {
			byte[] buf = new byte[256];
			while (!udp.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					udp.receive(p);
					if (new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).equals("STT INFO SEARCH")) {
						byte[] reply = ("STT INFO G750 " + ssid).getBytes(StandardCharsets.US_ASCII);
						udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
					return;
				}
			}
		});
		search.setDaemon(true);
		search.start();
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/cgi-bin/VAPcfg", this::configure);
		http.createContext("/wait-reboot.html", ex -> {
			// This only counts the reboot. A real router goes offline while it restarts, but this
			// one keeps answering at once.
			reboots++;
			answer(ex, "Rebooting");
		});
		http.start();
	}

	private void configure(HttpExchange ex) throws IOException {
		if (hung)
			return; // the request stays open: the client times out
		String form;
		try (InputStream in = ex.getRequestBody()) {
			form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals("AP_SSID"))
				ssid = v;
			else if (kv[0].equals("AP_PRIMARY_CH"))
				channel = v;
			else if (kv[0].equals("PSK_KEY"))
				key = v;
		}
		answer(ex, "Done");
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public void stop() {
		udp.close();
		http.stop(0);
	}
}
