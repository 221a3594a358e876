/*
 * Runnable that resizes the spare area above the hour buttons: its padding is 0.6 of the dialog
 * margin divided by scale, so 10px at scale 2 gives 3px.
 */
package app.data;

import android.app.Activity;
import android.view.ViewGroup;

import gmin.app.radions.R;

public class LayoutResizer
        implements Runnable
{
  public final Activity activity;
  public final float  scale;

  public LayoutResizer(Activity act, float sc)
  {
    activity = act;
    scale = sc;
  }

  @Override
  public void run()
  {
    int mg = ( int ) ((activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 0.60f) / scale);
    activity.findViewById(R.id.hour_btns_topSpare_ll).setPadding(mg, mg, mg, mg);

    // Above scale 1 the height is the date button height divided by 0.75 times scale, so 48px at
    // scale 2 becomes 32px; otherwise it keeps the full date button height.
    if( scale > 1 )
    {
      (activity.findViewById( R.id.hour_btns_topSpare_ll)).getLayoutParams().height = ( int ) (activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight ) / (scale * 0.75f) );
    }
    else
    {
      (activity.findViewById( R.id.hour_btns_topSpare_ll)).getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight );
    }
  }
}
