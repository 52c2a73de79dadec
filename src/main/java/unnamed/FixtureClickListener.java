package unnamed;

import android.view.View;

import com.velsalia.accabuddy.CompFxtAdapter;
import com.velsalia.accabuddy.Fixture;

/** A tap on a fixture row of CompFxtAdapter: hands the fixture to the adapter's callback. */
public class FixtureClickListener implements View.OnClickListener {
    private final CompFxtAdapter adapter;
    private final Fixture fixture;

    public FixtureClickListener(CompFxtAdapter adapter, Fixture fixture) {
        this.adapter = adapter;
        this.fixture = fixture;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onFixtureSelected(fixture);
    }
}
