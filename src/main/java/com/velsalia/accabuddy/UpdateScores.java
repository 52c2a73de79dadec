/*
 * Downloads a football score feed as XML on a background daemon thread started when the service is
 * created, then checks that the feed is valid and updates the stored fixtures from it. Each match
 * element is turned into a match id made from its competition, today's London date and both team
 * names, and that id is used to look up a stored fixture. The fixture's score, play time and state
 * are then rewritten. Picked fixtures whose score changed are collected for a goal notification.
 * Finally the next update is scheduled through the alarm service, a completion broadcast is sent
 * and the service stops itself.
 */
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateScores extends Service implements Runnable {
	
	/**
	 * Worker created in onCreate; because the service is its own Runnable, the whole update in
	 * run() executes on this thread rather than the main thread.
	 */
	private Thread thread = null;
	
	/**
	 * Reset at the start of run() and set true only after the feed has been parsed, so a failed
	 * download skips all validation and fixture work.
	 */
	private boolean xmlLoaded = false;
	
	// XML elements from file
	private String currentDate = null;
	/**
	 * These fields and currentDate above hold the values of the match element currently being
	 * read; each loop iteration overwrites them, and only the worker thread touches them.
	 */
	private String competition = null;
	private String hometeam = null;
	private String awayteam = null;
	private String matchId = null;
	private Long homeScore = null;
	private Long awayScore = null;
	private String matchStatus = null;
	private String playTime = null;
	private MatchState matchState;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported: any bind request gets this exception, so the service has to be
		// started instead.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onCreate () {
		super.onCreate();
		thread = new Thread(this, "UpdateScoresThread");
		try  {
			// Marked as a daemon so it does not keep the process alive; if that throws, onCreate
			// returns before start(), so no update, alarm or completion broadcast happens.
			thread.setDaemon(true);
		} 
	    catch(SecurityException e) {
	    	trace(AccaBuddy.getTracePrefix(this)+" : SecurityException");
	        return;
	    }
		trace(AccaBuddy.getTracePrefix(this)+"Starting new thread");
		thread.start();
		trace(AccaBuddy.getTracePrefix(this)+"<");
	}
	
	@Override
	public void run() {
		trace(AccaBuddy.getTracePrefix(this)+"Starting Score update");
		Info info = Info.getInstance(this);
		xmlLoaded = false;
		List<String> addedFixtures = new ArrayList<String>();
		Document doc = null;
		
		try {
			trace(AccaBuddy.getTracePrefix(this)+"Opening connection to server");
			URL url = Config.feedUrl(Config.SCORE_URL);
			URLConnection urlConnection = url.openConnection();
			// Waits up to 10 s to connect and 15 s for data; a timeout lands in the catch below
			// and leaves xmlLoaded false.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not expand entity references from the downloaded file
			dbf.setExpandEntityReferences(false);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    trace(AccaBuddy.getTracePrefix(this)+"Reading XML file");
			// Any network or parse exception skips the next line, so doc is only read when
			// xmlLoaded is true.
			doc = db.parse(urlConnection.getInputStream());
			trace(AccaBuddy.getTracePrefix(this)+"Reading XML file complete");
		    xmlLoaded = true;
		} 
		catch (Exception e) {
			trace(AccaBuddy.getTracePrefix(this)+"Unable to get fixtures file, exception: "+e.toString());
			e.printStackTrace();
		}
		
		boolean fileOkay = false;
		if (xmlLoaded) {
			trace(AccaBuddy.getTracePrefix(this)+"Validating XML file");
			// The feed is accepted only if the first filecheck text, trimmed, equals OK in any
			// case and a scoreversion tag exists whose number is no greater than
			// Config.MAX_SCORE_XML_VERSION; every other path leaves fileOkay false.
			NodeList fileCheck = doc.getElementsByTagName("filecheck");
			if (fileCheck.getLength() > 0) {
				String validation = fileCheck.item(0).getTextContent().trim();
				if (validation.equalsIgnoreCase("OK")) {
					trace(AccaBuddy.getTracePrefix(this)+"File validated");
					int scores_file_ver = 0;
					NodeList scores_ver = doc.getElementsByTagName("scoreversion");
					if (scores_ver.getLength() > 0) {
						scores_file_ver = Integer.parseInt(scores_ver.item(0).getTextContent().trim());
						if (scores_file_ver > Config.MAX_SCORE_XML_VERSION) {
							trace(AccaBuddy.getTracePrefix(this)+"File version not supported, reported version = " + scores_file_ver + ", max supported version = " + "2");
							fileOkay = false;
						}
						else {
							trace(AccaBuddy.getTracePrefix(this)+"Valid XML File, version = " + scores_file_ver);
							fileOkay = true;
						}
					}
					else {
						trace(AccaBuddy.getTracePrefix(this)+"File validation failed, no version tag found");
						fileOkay = false;
					}
				}
				else {
					trace(AccaBuddy.getTracePrefix(this)+"File validation failed, validation tag did not match");
					fileOkay = false;
				}
			}
			else {
				trace(AccaBuddy.getTracePrefix(this)+"File validation failed, no validation tag found");
				fileOkay = false;
			}
			if (fileOkay) {
				// Fixtures file is okay, so setup to process
				
				// Get current date for building the match IDs
				DateTimeZone zone = DateTimeZone.forID("Europe/London");
				// Today's date in the Europe/London zone as eight digits (year, month, day);
				// stored fixtures must carry the same date in their match id to be found.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMdd").withZone(zone);
				LocalDate localDate = new LocalDate(zone);
				currentDate = localDate.toString(dtf);
				trace(AccaBuddy.getTracePrefix(this)+"Current date : "+currentDate);
				
				// Picks are read and their source closed before the fixtures are opened; they are
				// used only to build the list of picked fixtures.
				PickDataSource dataSource = new PickDataSource(getApplicationContext());
				dataSource.open();
				List<Pick> picks = dataSource.getAllPicks();
				dataSource.close();
				
				ScheduleDataSource fixtureDataSource = new ScheduleDataSource(getApplicationContext());
				fixtureDataSource.open();
				List<Fixture> pickedfixtures = new ArrayList<Fixture>();
				// contains() relies on Fixture equality, so a fixture with several picks is added
				// once.
				for (Pick p : picks) {
					Fixture f = fixtureDataSource.getFixture(p.getFixture_id());
					if (!pickedfixtures.contains(f)) {
						trace(AccaBuddy.getTracePrefix(this)+"Adding "+f.toString()+" to picked list");
						pickedfixtures.add(f);
					}
				}
				trace(AccaBuddy.getTracePrefix(this)+pickedfixtures.size()+" fixtures added to picked list");
				
				List<Fixture> updatedPickedFixtures = new ArrayList<Fixture>();
				NodeList matchlist = doc.getElementsByTagName("match");
				int max = matchlist.getLength();
				trace(AccaBuddy.getTracePrefix(this)+"Matches found in update: "+max);
				// A RuntimeException in one match is caught inside the loop, so the remaining
				// matches are still processed.
				for (int x = 0; x < max; x++) {
					// A match with a score or time that is not a number, or without a tag that
					// it needs, is skipped; the other matches are still updated
					try {
						Element match = (Element)matchlist.item(x);
						competition = match.getElementsByTagName("competition").item(0).getTextContent();
						hometeam = match.getElementsByTagName("hometeam").item(0).getTextContent();
						awayteam = match.getElementsByTagName("awayteam").item(0).getTextContent();
						// For example competition C, home team H and away team A give C, then the
						// date digits, then -H-A; team names are not trimmed, so surrounding
						// whitespace in the feed yields an id that matches no fixture.
						matchId = competition+currentDate+"-"+hometeam+"-"+awayteam;
						trace(AccaBuddy.getTracePrefix(this)+"Generated MatchID for update: "+matchId);
					
						// Matches with no stored fixture are skipped before their scores are
						// parsed.
						Fixture matchFixture = fixtureDataSource.getFixtureByMatchId(matchId);
						if (matchFixture != null) {
							trace(AccaBuddy.getTracePrefix(this)+"Fixture "+matchFixture.getMatch_id() + " exists in DB, updating");
							// Score text must be plain digits, or parseLong throws
							// NumberFormatException and the match is skipped.
							homeScore = Long.parseLong(match.getElementsByTagName("homescore").item(0).getTextContent().trim());
							awayScore = Long.parseLong(match.getElementsByTagName("awayscore").item(0).getTextContent().trim());
							matchStatus = match.getElementsByTagName("matchstatus").item(0).getTextContent().trim();
						
							// decode match state
							if (matchStatus.contains(":")) {
								matchState = MatchState.MATCH_NOT_STARTED;
								playTime = "0";
							} 
							else if (matchStatus.contains("FT")) {
								matchState = MatchState.MATCH_ENDED;
								playTime = "90";
							} 
							else if (matchStatus.contains("HT")) {
								matchState = MatchState.MATCH_STARTED_HT;
								playTime = "45";
							} 
							else if (matchStatus.contains("P")) {
								matchState = MatchState.MATCH_POSTPONED;
								playTime = "0";
							} 
							else if (matchStatus.contains("A")) {
								// An abandoned match keeps the play time it was stopped at
								matchState = MatchState.MATCH_ABANDONED;
								// With no new play time in the feed, the fixture keeps the one
								// already stored.
								playTime = matchFixture.getPlaytime();
							}
							else if (matchStatus.contains("\'")) {
								// match is playing, determine how long 
								playTime = matchStatus;
								// Takes the text before the first apostrophe and then before any
								// plus sign: 67' gives 67, 45+2' gives 45, 90+3' gives 90;
								// non-numeric text throws NumberFormatException, which the
								// per-match catch handles.
								StringTokenizer st = new StringTokenizer(matchStatus, "\'");
								String time = st.nextToken();
								Long pt = 0L;
							
								if (time != null) {
									if (time.contains("+")) {
										st = new StringTokenizer(time, "+");
										time = st.nextToken();
										pt = Long.parseLong(time);
									} 
									else {
										pt = Long.parseLong(time);
									}
									// Thresholds: below 46 is the first half, 46 to 90 the second
									// half, 91 or more extra time; so 45+2' stays first half and
									// 90+3' second half.
									if (pt != null && pt < 46L) {
										matchState = MatchState.MATCH_STARTED_1H;
									}
									else if (pt != null && pt < 91L) {
										matchState = MatchState.MATCH_STARTED_2H;
									}
									else if (pt != null) {
										matchState = MatchState.MATCH_STARTED_ET;
									}
									else {
										matchState = matchFixture.getMatchstate();
									}
								}
								else {
									trace(AccaBuddy.getTracePrefix(this)+"Cannot determine match time - no time before \' character");
									matchState = matchFixture.getMatchstate();
								}
							}
							else {
								// Status text that matches no rule resets the play time to 0 with
								// an unknown state.
								trace(AccaBuddy.getTracePrefix(this)+"Unable to determine match state");
								playTime = "0";
								matchState = MatchState.MATCH_STATE_UKN;
							}
							boolean newGoals = false;
							// Compares the stored scores with the new ones before the setters
							// below overwrite them, so this check must stay ahead of them; any
							// difference, even a lower score, counts as new goals, and only picked
							// fixtures are considered.
							if (pickedfixtures.contains(matchFixture) && 
									(matchFixture.getHomescore() != homeScore.longValue() || matchFixture.getAwayscore() != awayScore.longValue())) {
								trace(AccaBuddy.getTracePrefix(this)+"Picked fixture "+matchFixture.toString()+" has new goals");
								newGoals = true;
							}
							// Setup fixture with the new information
							matchFixture.setHomescore(homeScore);
							matchFixture.setAwayscore(awayScore);
							matchFixture.setPlaytime(playTime);
							matchFixture.setMatchstate(matchState);
							// Update the fixture in the DB
							Fixture f = fixtureDataSource.updateFixture(matchFixture);
							if (newGoals) {
								trace(AccaBuddy.getTracePrefix(this)+"Adding update picked fixture "+matchFixture.toString()+" to updated list");
								updatedPickedFixtures.add(f);
							}
							addedFixtures.add(matchId);
							trace(AccaBuddy.getTracePrefix(this)+"Fixture updated: "+f.toString()+", "+homeScore+"-"+awayScore+", "+playTime+", "+matchState.toShortString());
						}
						else {
							trace(AccaBuddy.getTracePrefix(this)+"Fixture " + matchId + " not found in DB. Ignoring.");
						}
					} catch (RuntimeException e) {
						trace(AccaBuddy.getTracePrefix(this)+"Match " + x + " could not be read, skipped: "+e.toString());
					}
				}
				// Closed only after every match has been looked up and updated through this
				// source.
				fixtureDataSource.close();
				// Send a Goal notification to the user if they will appreciate it...
				if (info.isGoalNotificationsEnabled() && updatedPickedFixtures.size() > 0) {
					// Reached only when the user allows goal notifications and at least one picked
					// fixture changed score.
					trace(AccaBuddy.getTracePrefix(this)+"Notifying user of goals");
					createGoalNotification(updatedPickedFixtures);
				}
			} // fixture file corrupt
		} // fixture file could not be loaded or read
		// Get the next time we need to get the scores
		Calendar c = getNextScoreUpdateTime();
		// Runs whether or not the feed loaded or validated; an alarm is set only with automatic
		// updates enabled and a time returned.
		if (info.isAutoScoreUpdate() && c != null) {
			Locale locale = getResources().getConfiguration().locale;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
			trace(AccaBuddy.getTracePrefix(this)+"Next score update request at "+sdf.format(c.getTime()));
			
			Intent intent = new Intent("com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE");
			// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
			// action, so an alarm set through it no longer fires; RTC_WAKEUP fires at wall-clock
			// time even if the device is asleep.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(AccaBuddy.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) AccaBuddy.getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
		}
		// Tell anyone waiting that we have finished updating now scores
		trace(AccaBuddy.getTracePrefix(this)+"Score update complete - broadcasting SCORE_UPDATE_COMPLETE event");
		// Sent at the end of every run that gets this far, so listeners hear of completion even
		// after a failed download.
		sendBroadcast(new Intent("com.earthstorm.accabuddy.SCORE_UPDATE_COMPLETE"));
		trace(this +" : "+ "Score update completed");
		// tidy up and stop the service, everything is complete
		trace(AccaBuddy.getTracePrefix(this)+"<");
		// The worker stops the service once its single pass is done; a later alarm must start it
		// again, which creates a new thread.
		this.stopSelf();
	}

	/**
	 * Returns null when no fixture is in play and none is waiting to kick off. The first in-play
	 * fixture found gives now plus the user's interval and ends the scan. Otherwise the earliest
	 * kickoff among not-started fixtures decides. If it is past, or less than 300000 ms (5 min)
	 * away, the result is now plus the interval. Otherwise it is five minutes before kickoff: for
	 * a 15:00 kickoff at 14:00 the result is 14:55.
	 */
	private Calendar getNextScoreUpdateTime () {
		trace(AccaBuddy.getTracePrefix(this)+"Calculating time for next score update");
		Calendar rc = null;
		boolean matchInFlight = false;
		// First, if there is a match "In-Flight" then we should set an
		// update for the score based on the update interval set
		// by the user.
		Info info = Info.getInstance(this);
		
		// Now, if there is no match in flight, we need to check for the
		// match that will start next...
		DateTime earliestKickOff = null;
		
		Calendar score_update = Calendar.getInstance();
		DateTimeZone londonZone = DateTimeZone.forID("Europe/London");
		DateTimeZone systemDTZone = DateTimeZone.getDefault();
		
		// First, get the dates to calculate...
		ScheduleDataSource dataSource = new ScheduleDataSource(AccaBuddy.getContext());
		List<Fixture> allfixtures = new ArrayList<Fixture>();
		dataSource.open();
		allfixtures = dataSource.getAllFixtures();
		dataSource.close();
		
		score_update.setTime(new Date());
		
		for (Fixture f : allfixtures) {
			if (f.getMatchstate() == MatchState.MATCH_STARTED_1H || 
					f.getMatchstate() == MatchState.MATCH_STARTED_HT || 
					f.getMatchstate() == MatchState.MATCH_STARTED_2H || 
					f.getMatchstate() == MatchState.MATCH_STARTED_ET) {
				
				trace(AccaBuddy.getTracePrefix(this)+"Match is in flight, get scores in "+
				info.getScoreUpdateInterval()+"minute(s)");
				score_update.add(Calendar.MINUTE, info.getScoreUpdateInterval());
			
				matchInFlight = true;
				break;
			}
			// check future matches kick off times and find the earliest that has not started
			if (f.getMatchstate() == MatchState.MATCH_NOT_STARTED) {
				// Kickoff times are read as London time and moved into the device zone; isBefore
				// compares instants, so the move only changes the zone of the traced text and of
				// the Calendar built below.
				DateTime dt = new DateTime(f.getKickofftime(), londonZone);
				dt = dt.withZone(systemDTZone);
				if (earliestKickOff == null) {
					earliestKickOff = dt;
					trace(AccaBuddy.getTracePrefix(this)+"Earliest Kick off set to: "+earliestKickOff.toDateTime());
				}
				else if (dt.isBefore(earliestKickOff)) {
					earliestKickOff = dt;
					trace(AccaBuddy.getTracePrefix(this)+"Earliest Kick off updated to: "+earliestKickOff.toDateTime());
				}
			}
		}
		// Skipped once an in-play fixture set the time, or when no fixture is waiting to start,
		// which leaves the result null.
		if (!matchInFlight && earliestKickOff != null) {
			// have not matches in flight, so check earliest start time...
			DateTime  nowDateTime = new DateTime(systemDTZone);
			score_update.setTime(new Date());
			trace(AccaBuddy.getTracePrefix(this)+"Time now is: "+nowDateTime.toDateTime());
			if (earliestKickOff.isBefore(nowDateTime)) {
				// Kickoff time has already passed
				trace(AccaBuddy.getTracePrefix(this)+"Match should have already started, getting scores in 1 minute");
				score_update.add(Calendar.MINUTE, info.getScoreUpdateInterval());
				matchInFlight = true;
			}
			else if ((earliestKickOff.getMillis() - nowDateTime.getMillis()) < 300000) {
				// kickoff is less than 5 mins away
				trace(AccaBuddy.getTracePrefix(this)+"Match starts in less than 5 minutes, getting scores in 1 minute");
				score_update.add(Calendar.MINUTE, info.getScoreUpdateInterval());
				matchInFlight = true;
			}
			else {
				// kick off is more than 5 min away, check for scores 5 min before
				trace(AccaBuddy.getTracePrefix(this)+" Match in more than 5 minutes time, getting scores 5 minutes before kickoff");
				// The Calendar keeps the device zone given to the DateTime above; the locale only
				// sets calendar conventions.
				score_update = earliestKickOff.minusMinutes(5).toCalendar(getResources().getConfiguration().locale);
				matchInFlight = true;
			}
		}
		
		if (matchInFlight) {
			rc = score_update;
		}
		trace(AccaBuddy.getTracePrefix(this)+"<");
		return rc;
	}

	/**
	 * Lists up to five fixtures, one per line as home team, home score, dash, away score, away
	 * team. With six or more, the first five are listed and the rest are summed up, so seven
	 * fixtures give five lines plus " + 2 more...". The short content text carries the full count.
	 */
	public void createGoalNotification (List<Fixture> fixtures) {
		// Prepare the text listing the updated fixtures
		String notificationText = new String();
		if (fixtures.size() < 6) {
			for (Fixture f : fixtures) {
				notificationText = notificationText+f.getHometeam()+" "+f.getHomescore()+" - "+f.getAwayscore()+" "+f.getAwayteam();
				notificationText = notificationText.concat(System.getProperty("line.separator"));
			}
		}
		else {
			for (int x = 0; x < 5; x++) {
				Fixture f = fixtures.get(x);
				notificationText = notificationText+f.getHometeam()+" "+f.getHomescore()+" - "+f.getAwayscore()+" "+f.getAwayteam();
				notificationText = notificationText.concat(System.getProperty("line.separator"));
			}
			notificationText = notificationText.concat(" + "+(fixtures.size()-5)+" more...");
		}
		
		
		// Prepare intent which is triggered if the notification is selected
	    Intent intent = new Intent(this, AccaListActivity.class);
	    // Tapping the notification opens AccaListActivity with its parent activities on the back
	    // stack, so Back goes to the parent rather than leaving the app.
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    // Adds the back stack for the Intent (but not the Intent itself)
	    stackBuilder.addParentStack(AccaListActivity.class);
	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(intent);
	    PendingIntent mGetScoresPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Build notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_notification)
			.setContentTitle(getString(R.string.score_notification_title))
			.setContentText(getString(R.string.score_notification_body_text, fixtures.size()))
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.setContentIntent(mGetScoresPendingIntent)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText)); 
			
		// The notification always uses id 1, so each new goal notification replaces the previous
		// one instead of adding another; auto-cancel removes it once tapped.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the notification and issues it.
		manager.notify(1, mBuilder.build());
	}

	// Debug trace messages are built but not written anywhere
	private void trace(String message) {
	}

	/**
	 * Binder that only holds the UpdateScores instance passed to its constructor.
	 */
	public static class LocalBinder extends Binder {
	    final UpdateScores service;

	    public LocalBinder(UpdateScores service) {
	        this.service = service;
	    }
	}
}
