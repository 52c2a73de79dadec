/*
 * The four verdicts a pick can have, each tied to a string resource; toString returns that
 * resource's text through the application context, so it needs that context available.
 */
package com.velsalia.accabuddy;

public enum PickStatus
{
	
    NEUTRAL(R.string.pick_status_neutral                ),
    GREEN (R.string.pick_status_green                   ),
    YELLOW  (R.string.pick_status_yellow                ),
    RED  (R.string.pick_status_red                ),
    ;
    
    private int stringResId;
    
    private PickStatus(final int resId)
    {
        this.stringResId = resId;
    }
    
    @Override
    public final String toString()
    {
        return (AccaBuddy.getContext().getString(this.stringResId));
    }    
}
