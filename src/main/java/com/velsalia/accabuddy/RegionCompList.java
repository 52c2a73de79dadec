/*
 * Gathers, for one region, a CompFixtureList for each competition that the schedule data source
 * returns for that region on a date value computed in the London zone. All the work happens in the
 * constructor: one query with the source opened and closed around it, then one CompFixtureList
 * built per competition in the order returned. The getters expose the region, the list and its
 * size, and dumpList passes the call on to every contained list.
 */
package com.velsalia.accabuddy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class RegionCompList
{
    private Region region                        = null;
    private List<CompFixtureList> compFxtList    = null;
    private Context context                      = null;
 
    public RegionCompList(final Context oContext, final Region oRegion)
    {
        this.context = oContext;
        this.region = oRegion;
        
        final DateTimeZone dbZone = DateTimeZone.forID("Europe/London");
         
        /* Instantiate competition fixture lists array */
        compFxtList = new ArrayList<CompFixtureList>();
        
        /* Get competition data source */
        ScheduleDataSource schDsource = new ScheduleDataSource(oContext);
        
        /* Calculate date for retrieving fixtures */
        long datevalue = 0;
        List<Competition> compList = new ArrayList<Competition>();
        LocalDate date = new LocalDate(dbZone);
        date.plusDays(1);
        // The date becomes the millisecond instant of its midnight in the same London zone it was
        // taken in, and that value keys the competition query.
        datevalue = date.toDateTimeAtStartOfDay(dbZone).getMillis();
        
        /* Get Competition array from schedule data source */
        schDsource.open();
        compList = schDsource.getCompetitionsForRegionAndDate(oRegion, datevalue);
        schDsource.close();
        
        /* Create comp/fixture object for each competition */
        final Iterator<Competition> iterator = compList.iterator();
        while(iterator.hasNext()) 
        {
            compFxtList.add(new CompFixtureList(oContext, iterator.next()));
        }
    }
    
    public Region getRegion()
    {
        return (this.region);
    }
    
    public List<CompFixtureList> getCompFxtList()
    {
        return (this.compFxtList);
    }
    
    public int getCompFxtCount()
    {
        return (this.compFxtList.size());
    }
    
    public void dumpList()
    {
        for (CompFixtureList list : this.compFxtList)
        {
            list.dumpList();
        }
    }
}
