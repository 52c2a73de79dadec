package com.velsalia.accabuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The feed server for a test: serves the feed files the test writes from 127.0.0.1, with the
 * app's feed host setting pointed at it. Also plays Android's part in running a started service.
 */
final class FeedServer implements AutoCloseable {

	static final String TODAY = new LocalDate(TestSupport.LONDON).toString("yyyyMMdd");

	private final HttpServer server;
	private final Path folder;

	FeedServer() throws IOException {
		folder = Files.createTempDirectory("feeds");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty(Config.FEED_HOST_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Writes one feed file, e.g. fixtures.xml */
	FeedServer put(String name, String xml) throws IOException {
		Files.write(folder.resolve(name), xml.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	@Override
	public void close() {
		server.stop(0);
		System.clearProperty(Config.FEED_HOST_SETTING);
	}

	/** A fixtures feed with one region and competition; each match is "homeid,awayid,kickoff,home,away" */
	static String fixtures(String... matches) {
		StringBuilder xml = new StringBuilder("<fixtures><filecheck>OK</filecheck><fixtureversion>2</fixtureversion>"
				+ "<region><regioncode>ENG</regioncode><regionname>England</regionname>"
				+ "<competition><compcode>PL</compcode><compname>Premier League</compname>");
		for (String match : matches) {
			String[] m = match.split(",");
			xml.append("<match><matchdate>").append(TODAY).append("</matchdate><hometeamid>").append(m[0])
					.append("</hometeamid><awayteamid>").append(m[1]).append("</awayteamid><kickoff>").append(m[2])
					.append("</kickoff><hometeam>").append(m[3]).append("</hometeam><awayteam>").append(m[4])
					.append("</awayteam></match>");
		}
		return xml.append("</competition></region></fixtures>").toString();
	}

	/** A scores feed of PL matches; each is "homeid,awayid,homescore,awayscore,status" */
	static String scores(String... matches) {
		StringBuilder xml = new StringBuilder("<scores><filecheck>OK</filecheck><scoreversion>2</scoreversion>");
		for (String match : matches) {
			String[] m = match.split(",");
			xml.append("<match><competition>PL</competition><hometeam>").append(m[0]).append("</hometeam><awayteam>")
					.append(m[1]).append("</awayteam><homescore>").append(m[2]).append("</homescore><awayscore>")
					.append(m[3]).append("</awayscore><matchstatus>").append(m[4]).append("</matchstatus></match>");
		}
		return xml.append("</scores>").toString();
	}

	/**
	 * Runs the next service the app started, as Android would: creates it, and waits for the
	 * worker thread it starts and for what it broadcasts.
	 */
	static Service runStartedService() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
		Service service = Robolectric.buildService(type, started).create().get();
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == Thread.class) {
				field.setAccessible(true);
				Thread worker = (Thread) field.get(service);
				if (worker != null)
					worker.join(30000);
			}
		}
		TestSupport.idle();
		return service;
	}

	/** Lets the app's queued broadcasts run, then forgets the services they started */
	static void forgetStartedServices() {
		TestSupport.idle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// dropped
		}
	}

	/** The alarm set for the given request action, or null */
	static ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		}
		return null;
	}

	/** Minutes from now to the alarm set for the given action */
	static long minutesToAlarm(String action) {
		return Math.round((alarmFor(action).getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
	}
}
