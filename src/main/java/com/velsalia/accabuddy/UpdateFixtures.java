/*
 * Downloads a fixtures XML feed, merges its regions, competitions and matches into the local
 * schedule database, and then schedules its own next run. Creating the service starts a daemon
 * worker thread whose run method does all the work and ends by stopping the service. A run first
 * checks the feed's "filecheck" marker and "fixtureversion" number, then finds or creates each
 * region and competition by code before inserting new matches or updating the times of known ones.
 * Info records whether the stored fixture data is valid, which decides whether the next alarm is a
 * one-minute retry or a four-hour refresh.
 */
package com.velsalia.accabuddy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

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

public class UpdateFixtures extends Service implements Runnable {
    private Thread workerThread = null;
    /**
     * Scratch values that run overwrites for each region, competition and match as it walks the
     * XML; only the worker thread writes them.
     */
    private String regionCode = null;
    private String regionName = null;
    private String competitionCode = null;
    private String competitionName = null;
    private String matchId = null;
    private String matchDate = null;
    private String homeTeamName = null;
    private String homeTeamId = null;
    private String awayTeamName = null;
    private String awayTeamId = null;
    private String kickoffTime = null;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new Thread(this,"UpdateFixtureThread");
        try {
            // If the thread cannot be marked as a daemon, onCreate returns without starting it, so
            // no update runs.
            workerThread.setDaemon(true);
        } catch (SecurityException sE) {
            return;
        }
        workerThread.start();
    }

    @Override
    public void run() {
        Info info = Info.getInstance(this);
        boolean valid = false;
        Document doc = null;
        int reportedVersion = 0;

        // The database stays open for the whole run and is closed only after the purge at the end,
        // whether or not the download worked.
        ScheduleDataSource dbSource = new ScheduleDataSource(getApplicationContext());

        dbSource.open();

        try {
            //Connect to DS
            URL fixturesXmlLink = Config.feedUrl(Config.FIXTURE_URL);
            URLConnection fixturesXmlLinkConnection = fixturesXmlLink.openConnection();
            fixturesXmlLinkConnection.setConnectTimeout(10000);
            fixturesXmlLinkConnection.setReadTimeout(15000);
            //TODO Check connection OK

            //Read XML files
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not expand entity references from the downloaded document
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // Any failure to connect, read or parse lands in the catch below and leaves valid
            // false, which sends the run straight to purging and scheduling a retry.
            doc = docBuilder.parse(fixturesXmlLinkConnection.getInputStream());
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (valid) {
            // A file with a bad number or date, or without a tag that it needs, is read no further;
            // the run still closes the database, schedules the next update and reports it complete
            try {
                boolean validFile = false;
                NodeList elements = doc.getElementsByTagName("filecheck");
                if (elements.getLength()>0) {
                    if (elements.item(0).getTextContent().trim().equalsIgnoreCase("OK")) {
                        //Check version
                        elements = doc.getElementsByTagName("fixtureversion");
                        if (elements.getLength()>0) {
                            reportedVersion = Integer.parseInt(elements.item(0).getTextContent().trim());
                            // A version above the supported maximum leaves validFile false and
                            // does not touch Info, so the scheduling below falls back on whatever
                            // validity the last good run recorded.
                            if (reportedVersion>Config.MAX_FIXTURE_XML_VERSION) {
                                // Version not supported by this implementation
                            } else {
                                validFile = true;
                            }
                        }
                    }
                }
                if (validFile) {
                    // Marked invalid before any writes and set valid again only after every match
                    // is stored, so an exception partway through leaves it false and the
                    // scheduling below takes the retry path.
                    info.setValidFixtureData(false);

                    //Read regions
                    NodeList regionsList = doc.getElementsByTagName("region");
                    for (int r=0;r<regionsList.getLength();r++) {
                        Region fileRegion = null;

                        Element region = (Element)regionsList.item(r);
                        regionCode = region.getElementsByTagName("regioncode").item(0).getTextContent();
                        Region dbRegion = dbSource.getRegionByCode(regionCode);

                        NodeList compsList = region.getElementsByTagName("competition");
                        if (dbRegion != null) {
                            fileRegion = dbRegion;
                        } else {
                            // A region not yet in the database is created only if it has
                            // competitions; otherwise fileRegion stays null, but the competition
                            // loop then runs zero times, so it is never used.
                            if (compsList.getLength()!=0) {
                                regionName = region.getElementsByTagName("regionname").item(0).getTextContent();

                                fileRegion = new Region();
                                fileRegion = dbSource.createRegion(regionName, regionCode);
                            }
                        }

                        //Read Competitions for region
                        for (int c=0;c<compsList.getLength();c++){
                            Competition fileCompetition = null;

                            Element competition = (Element)compsList.item(c);
                            competitionCode = competition.getElementsByTagName("compcode").item(0).getTextContent();
                            Competition dbCompetition = dbSource.getCompetitionByCode(competitionCode);
                            if (dbCompetition != null) {
                                fileCompetition = dbCompetition;
                            } else {
                                competitionName = competition.getElementsByTagName("compname").item(0).getTextContent();

                                fileCompetition = dbSource.createCompetition(competitionName, fileRegion.getId(), competitionCode);
                            }

                            //Read Matches from Xml
                            NodeList matches = competition.getElementsByTagName("match");
                            for (int m=0;m<matches.getLength();m++) {
                                Element curMatch = (Element)matches.item(m);
                                matchDate = curMatch.getElementsByTagName("matchdate").item(0).getTextContent();
                                homeTeamId = curMatch.getElementsByTagName("hometeamid").item(0).getTextContent();
                                awayTeamId = curMatch.getElementsByTagName("awayteamid").item(0).getTextContent();

                                // The match key joins competition code, match date and both team
                                // ids; for example, code X1 with home id 10 and away id 20 gives
                                // X1 followed by the date string and "-10-20".
                                matchId = competitionCode + matchDate+"-"+homeTeamId+"-"+awayTeamId;

                                DateTimeZone london = DateTimeZone.forID("Europe/London");

                                DateTimeFormatter dtf_matchDate = DateTimeFormat.forPattern("yyyyMMdd").withZone(london);
                                LocalDate matchDate_ld = DateTime.parse(matchDate,dtf_matchDate).toLocalDate();
                                // Dates are taken as calendar days in London and stored as the
                                // millis of that day's start there, so the same feed date always
                                // maps to the same instant whatever the device's zone.
                                DateTime matchDate_dt = matchDate_ld.toDateTimeAtStartOfDay(london);
                                long matchDateMillis = matchDate_dt.getMillis();

                                kickoffTime = curMatch.getElementsByTagName("kickoff").item(0).getTextContent().trim();

                                DateTimeFormatter dtf_kickoffTime = DateTimeFormat.forPattern("yyyyMMdd HH:mm").withZone(london);
                                DateTime kickoffTime_dt = DateTime.parse(matchDate + " " + kickoffTime, dtf_kickoffTime);
                                // A kickoff before 06:00 is taken to belong to the night after the
                                // listed match date; 01:30 moves to 01:30 on the next day, while
                                // 19:45 stays on the listed day.
                                if (kickoffTime_dt.getHourOfDay()<6) {
                                    //Shift one day forward
                                    kickoffTime_dt = kickoffTime_dt.plusDays(1);
                                }
                                long kickoffTimeMillis = kickoffTime_dt.getMillis();

                                Fixture existingFixture = dbSource.getFixtureByMatchId(matchId);
                                // Team names are read only for new fixtures; for existing ones
                                // only the date and kickoff are replaced, and everything else
                                // stored is kept.
                                if (existingFixture==null) {
                                    homeTeamName = curMatch.getElementsByTagName("hometeam").item(0).getTextContent();
                                    awayTeamName = curMatch.getElementsByTagName("awayteam").item(0).getTextContent();

                                    // New fixtures start with zeroed numeric fields, the string
                                    // "0" and the not-started state.
                                    dbSource.createFixture(fileCompetition.getId(),matchId,matchDateMillis,kickoffTimeMillis,homeTeamName,0L,awayTeamName,0L,"0",MatchState.MATCH_NOT_STARTED);
                                } else {
                                    //Existing fixture: update timings
                                    existingFixture.setMatchdate(matchDateMillis);
                                    existingFixture.setKickofftime(kickoffTimeMillis);
                                    dbSource.updateFixture(existingFixture);
                                }
                            }
                        }
                    }

                    // The count is taken after every insert and update, so Info reflects the
                    // merged table and not just this feed.
                    int tmpFixtures = dbSource.countFixtures();
                    info.setCurNumOfFixtures(tmpFixtures);
                    info.setValidFixtureData(true);

                    // Score updates are requested only after a complete, valid merge.
                    Intent intent = new Intent("com.earthstorm.accabuddy.REQUEST_SCORE_UPDATE");
                    sendBroadcast(intent);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // Old fixtures are purged on every run, even when the download or parse failed.
        dbSource.purgeOldFixtures();

        dbSource.close();

        //Set Time for next retry/refresh
        Calendar cal = Calendar.getInstance();
        if ((!info.isValidFixtureData()) || (!valid)) {
            // While under the retry limit, a failed run retries after one minute and bumps the
            // counter; once the limit is reached, it waits four hours like a successful run.
            if (info.getUpdateFixtureRetryCount() < Config.DATA_MAX_RETRIES) {
                info.incrementUpdateFixtureRetryCount();
                cal.add(Calendar.MINUTE, 1);
            } else {
                cal.add(Calendar.HOUR_OF_DAY, 4);
            }
        } else {
            cal.add(Calendar.HOUR_OF_DAY, 4);
        }

        //Set the next update to happen at the configured time
        Intent i = new Intent("com.earthstorm.accabuddy.REQUEST_FIXTURE_UPDATE");
        // FLAG_CANCEL_CURRENT replaces any pending intent that has this same action and request
        // code 0, so only one future fixture update stays scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(AccaBuddy.getContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT );
        AlarmManager am = (AlarmManager)AccaBuddy.getContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock time computed above and wakes the device if it is
        // asleep.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

        Intent intent = new Intent("com.earthstorm.accabuddy.FIXTURE_UPDATE_COMPLETE");
        // This completion broadcast is sent on every run, whether or not the feed was valid.
        sendBroadcast(intent);

        // The service's life is one update; stopping here after the alarm is set leaves the next
        // broadcast to start a fresh run.
        stopSelf();
    }

    public static class LocalBinder extends Binder {

        /**
         * Holds the service instance passed to the constructor.
         */
        final UpdateFixtures service;

        public LocalBinder(UpdateFixtures service){
            this.service = service;
        }
    }
}
