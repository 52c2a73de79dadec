package com.velsalia.accabuddy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Started service that fetches the remote XML config on a daemon worker thread and applies advert,
 * app-version and message data to Info. It then schedules its next run by alarm, broadcasts
 * completion and stops itself.
 */
public class UpdateConfig extends Service implements Runnable {

	// Worker Thread to manage update operations
	private Thread updateThread = null;

	// Values read from the config file
	private String advertId = null;
	private String advertName = null;
	private String smallBannerUrl = null;
	private String largeBannerUrl = null;
	private String latestVersion = null;
	private String latestVersionLabel = null;
	private String forceUpdate = null;
	private String updateBefore = null;
	private String messageId = null;
	private String messageDate = null;
	private String messageTitle = null;
	private String messageText = null;

	// Constructor
	public UpdateConfig() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported. The service is only started, through UpdateController.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		// Construct SuperClass
		super.onCreate();
		// Construct and start new Thread to manage download activity
		updateThread = new Thread(this, "UpdateConfigThread");
		// If setDaemon throws, the thread is never started, so this start does no fetch, sets no
		// new alarm and sends no completion broadcast.
		try {
			updateThread.setDaemon(true);
		} catch (SecurityException e) {
			return;
		}

		// Start thread to perform state update process
		updateThread.start();
	}

	/**
	 * Runs on the worker thread, so the network and parsing work stays off the main thread. It
	 * always ends with stopSelf.
	 */
	@Override
	public void run() {
		// Get Latest information on current app state
		Info info = Info.getInstance(this);

		// Set flag
		boolean readFile = true;

		// Declare DOM document object
		Document doc = null;

		try {
			// Open connection to server
			URL url = Config.feedUrl(Config.CONFIG_URL);
			URLConnection con = url.openConnection();
			// Connect times out after 10 s and reads after 15 s. A timeout throws and is handled
			// below as a failed read.
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(con.getInputStream());
		} catch (Exception e) {
			// Any failure here, whether network, XML or parser setup, leaves readFile false and
			// leads to the one-minute retry path below.
			e.printStackTrace();
			readFile = false;
		}

		if (readFile) {
			// A file with a bad number or date, or without a tag that it needs, counts as not valid:
			// the rest of it is not read and the next update comes at the regular time
			try {
				// Declare working object
				NodeList nl;
				Node n;
				Element e;

				/*
				 * Sanity check that this is the correct file by looking for the
				 * filecheck node, amd if it looks ok then read the config data
				 */
				// To be valid, the first filecheck element must read "OK" (case and surrounding
				// whitespace ignored), and the first configversion must exist and be at most 1.
				nl = doc.getElementsByTagName("filecheck");
				boolean validFile = false;
				if (nl.getLength() > 0) {
					n = nl.item(0);
					e = (Element) n;
					if (e.getTextContent().trim().equalsIgnoreCase("OK")) {
						nl = doc.getElementsByTagName("configversion");
						if (nl.getLength() > 0) {
							n = nl.item(0);
							e = (Element) n;
							// A non-numeric configversion throws NumberFormatException, which the
							// catch below takes as a file that is not valid.
							int reportedVersion = Integer.parseInt(e.getTextContent()
									.trim());
							// Only versions above 1 are rejected. 1, 0 and negative values all pass.
							if (reportedVersion > Config.MAX_CONFIG_XML_VERSION) {
								// Version not supported by this implementation
								validFile = false;
							} else {
								validFile = true;
							}
						}
					}
				}

				/*
				 * If file has been read ok and appears good, then read the config
				 * information from it
				 */
				if (validFile) {
					/*
					 * Read advert information from XML file
					 */
					nl = doc.getElementsByTagName("advert");
					// The feed's adverts replace the previous ones
					info.getAdvertList().clear();
					for (int ix = 0; ix < nl.getLength(); ix++) {
						// Get next advert element
						Element advertElement = (Element) nl.item(ix);
						// Each child is taken as the first matching tag. If a child is missing,
						// item(0) is null and getTextContent throws NullPointerException.
						advertId = advertElement
								.getElementsByTagName("id").item(0)
								.getTextContent();
						advertName = advertElement
								.getElementsByTagName("name").item(0)
								.getTextContent();
						smallBannerUrl = advertElement.getElementsByTagName(
								"smallbanner").item(0).getTextContent();
						largeBannerUrl = advertElement.getElementsByTagName(
								"largebanner").item(0).getTextContent();
						// Construct new advert with details and add to info list
						Advert ad = new Advert(advertId, advertName, smallBannerUrl,
								largeBannerUrl);
						info.getAdvertList().add(ad);
					}

					/*
					 * Read app update information fromn XML file
					 */
					nl = doc.getElementsByTagName("android");
					// If several android elements exist, each is applied in turn and the version check
					// runs each time, so the last one's values remain in Info.
					for (int ix = 0; ix < nl.getLength(); ix++) {
						// Get next app update element
						Element androidElement = (Element) nl.item(ix);
						latestVersion = androidElement.getElementsByTagName(
								"latestversion").item(0).getTextContent();
						latestVersionLabel = androidElement
								.getElementsByTagName("latestversionlabel").item(0)
								.getTextContent();

						// Boolean.valueOf yields true only for "true" in any case; any other text
						// means false.
						forceUpdate = androidElement.getElementsByTagName(
								"forceupdate").item(0).getTextContent();

						updateBefore = androidElement.getElementsByTagName(
								"updatebefore").item(0).getTextContent();

						// Set time zone to UTC
						DateTimeZone timeZone = DateTimeZone.forID("UTC");

						// Create formatter and set timezone to UTC
						DateTimeFormatter dtf = DateTimeFormat.forPattern(
								"yyyyMMdd").withZone(timeZone);
						// updatebefore is parsed as yyyyMMdd at midnight UTC. Text in any other shape
						// throws IllegalArgumentException.
						DateTime updateDate = DateTime.parse(updateBefore, dtf);

						// Update latest available version information
						info.setLatestAppInfo(latestVersion, latestVersionLabel,
								Boolean.valueOf(forceUpdate), updateDate);

						// Check app version against reported values
						info.checkLatestAppVersion(this);

					}

					/*
					 * Read message information from XmL File
					 */
					nl = doc.getElementsByTagName("message");
					for (int ix = 0; ix < nl.getLength(); ix++) {
						// Get Next Message Element
						Element messageElement = (Element) nl.item(ix);

						// Extract Message Data from message element
						messageId = messageElement
								.getElementsByTagName("messageid").item(0)
								.getTextContent();

						messageDate = messageElement
								.getElementsByTagName("messagedate").item(0)
								.getTextContent();

						messageTitle = messageElement
								.getElementsByTagName("messagetitle").item(0)
								.getTextContent();

						messageText = messageElement
								.getElementsByTagName("messagetext").item(0)
								.getTextContent();

						// Set time zone to UTC
						DateTimeZone timeZone = DateTimeZone.forID("UTC");

						// Create formatter and set timezone to UTC
						DateTimeFormatter dtf = DateTimeFormat.forPattern(
								"yyyyMMddHHmm").withZone(timeZone);
						// messagedate is parsed as yyyyMMddHHmm in UTC, giving minute precision.
						DateTime mdateTime = DateTime.parse(messageDate, dtf);

						// messageid must parse as an int. With several message elements, the last one
						// set remains.
						info.setMessageInfo(Integer.parseInt(messageId), mdateTime,
								messageTitle, messageText);
					}

					/*
					 * Record successful config update in Info object
					 */
					info.setLastSuccessfulConfigUpdate(new DateTime());

					/*
					 * Check messages and alert user that a new message has been
					 * received if required
					 */
					if (info.getMessageId() != 0
							&& info.getMessageId() > info.getLastKnownMessageId()) {
						// New message received, check if alert required
						if (info.isMessageNotificationsEnabled()) {
							// Alert user to new message
							// Reached only when the stored message id is non-zero and greater than the
							// last known id, and notifications are enabled.
							Info messageInfo = Info.getInstance(this);
							Intent notificationIntent = new Intent(this,
									AccaListActivity.class);
							// This custom action lets AccaListActivity tell a notification launch from
							// a normal start.
							notificationIntent.setAction("MESSAGE_NOTIFICATION");
							TaskStackBuilder stackBuilder = TaskStackBuilder
									.create(this);
							// The back stack is built from the declared parent chain, so Back from the
							// opened list follows that chain.
							stackBuilder.addParentStack(AccaListActivity.class);
							stackBuilder.addNextIntent(notificationIntent);
							// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching
							// PendingIntent and updates its extras.
							PendingIntent notificationPendingIntent = stackBuilder
									.getPendingIntent(0,
											PendingIntent.FLAG_UPDATE_CURRENT);
							// Notify
							NotificationCompat.Builder builder = new NotificationCompat.Builder(
									this)
									.setSmallIcon(R.drawable.ic_stat_logo_white)
									.setContentTitle(
											getString(R.string.notification_new_message_title))
									.setContentText(messageInfo.getMessageTitle())
									.setDefaults(Notification.DEFAULT_ALL)
									.setAutoCancel(true)
									.setContentIntent(notificationPendingIntent)
									.setStyle(
											new NotificationCompat.BigTextStyle()
													.bigText(messageInfo
															.getMessageText()));
							NotificationManager notificationManager = (NotificationManager) this
									.getSystemService(Context.NOTIFICATION_SERVICE);
							// The fixed id 2 makes each new-message notification replace the previous
							// one instead of stacking.
							notificationManager.notify(
									2,
									builder.build());
						}
					}

				}

			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}

		// Create Calendar object to determine next update time
		Calendar updateCal = Calendar.getInstance();

		// Only a failed download or parse triggers a retry. A file that downloads but fails
		// validation takes the 6-hour path. Retries run one minute apart until DATA_MAX_RETRIES,
		// then fall back to 6 hours; the count is not reset here.
		if ((!readFile)
				&& (info.getUpdateConfigRetryCount() < Config.DATA_MAX_RETRIES)) {
			// If unable to get config, reschedule update
			info.incrementUpdateConfigRetryCount();
			updateCal.add(Calendar.MINUTE, 1);
		} else {
			// Schedule next regular update
			updateCal.add(Calendar.HOUR_OF_DAY, 6);
		}

		Intent updateConfigIntent = new Intent(
				"com.earthstorm.accabuddy.REQUEST_CONFIG_UPDATE");
		// Same action, request code 0 and FLAG_CANCEL_CURRENT replace any earlier PendingIntent,
		// so at most one config alarm stays pending.
		PendingIntent pUpdateConfigIntent = PendingIntent.getBroadcast(
				AccaBuddy.getContext(), 0, updateConfigIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager update_config_alarm_manager = (AlarmManager) AccaBuddy
				.getContext().getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		update_config_alarm_manager.set(AlarmManager.RTC_WAKEUP,
				updateCal.getTimeInMillis(), pUpdateConfigIntent);

		// Broadcast Config Update Complete Event
		Intent i = new Intent("com.earthstorm.accabuddy.CONFIG_UPDATE_COMPLETE");
		// Sent whether or not the update succeeded. UpdateController saves Info when it receives
		// this.
		this.sendBroadcast(i);

		// The service stops after every run. The next run comes only from the alarm set above.
		this.stopSelf();
	}

	/**
	 * Binder holding the service instance. onBind never returns one.
	 */
	public static class LocalBinder extends Binder {

		final UpdateConfig service;

		public LocalBinder(UpdateConfig service) {
			this.service = service;
		}
	}
}
