/*
 * Plain public fields with no logic; whatever code binds a row fills and reads them directly.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one PickDisplayAdapter row. */
public class PickViewHolder {
    public TextView matchTimeValueTextView;
    public TextView homeTeamValueTextView;
    public TextView scoreValueTextView;
    public TextView awayTeamValueTextView;
    public TextView predictionValueTextView;
    public ImageView accaDeleteImageView;
}
