package unnamed;

import android.preference.Preference;

import com.velsalia.accabuddy.PrefsActivity;

/** Click on one of PrefsActivity's sub-screens: the sub-screen opens as usual. */
public class LegalInfoClickListener implements Preference.OnPreferenceClickListener {
    private final PrefsActivity activity;

    public LegalInfoClickListener(PrefsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
