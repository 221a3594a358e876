/*
 * When an item is clicked, loads its schedule row and the volume profile it points to, then fills
 * the footer bar with that item's details and shows the bar. Ordinary items (is4audiovol 0) show
 * the profile name, title, description and link buttons. Volume items hide the links and show
 * either the profile name alone (profile type 2) or a music volume percentage. Both kinds then get
 * the time, the radio-on icon, the audio volume percent and a darkened profile color. Views one
 * branch leaves untouched keep what a previous click set, so each branch resets what it does not
 * use.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.radio.ResourceIntegers;

import gmin.app.radions.R;

/*
 * Listen for action to refresh footer content in the week plan view according to selected item.
 */
public class FooterRefreshListener implements View.OnClickListener {

    public final Activity activity;
    /**
     * Row id of the schedule item whose details the footer shows.
     */
    public final long scheduleId;

    public FooterRefreshListener(Activity activity, long id) {
        this.activity = activity;
        this.scheduleId = id;
    }

    @Override
    public void onClick(View v) {
        // Amount subtracted from each color channel to darken the time strip's background.
        final int COLOR_MULT = 33;
        // A fresh helper is created for each click, and both lookups below share it.
        DatabaseHelper dbHlp = new DatabaseHelper(activity);

        ContentValues scheduleVals = ScheduleDao.getScheduleValues(scheduleId, activity, dbHlp);
        Long volProfileId = scheduleVals.getAsLong(activity.getString(R.string.tc_sch_profile_id));

        ContentValues volProfileVals = ScheduleDao.getVolProfileValues(volProfileId, activity, dbHlp);
        // With no profile row, the footer stays exactly as the previous click left it, including
        // its visibility.
        if (volProfileVals.size() == 0) {
            return;
        }

        // A value of 0 marks an ordinary schedule item; any other value takes the volume-item
        // branch below.
        if (ResourceIntegers.getIntegerFromResource(activity, R.string.tc_sch_is4audiovol, scheduleVals) == 0) {
            ((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(volProfileVals.getAsString(activity.getString(R.string.tc_vp_name)));
            // The profile web button is wired only when a home URL is set. An empty URL hides the
            // button, so a previous item's link is not left clickable.
            if (!volProfileVals.getAsString(activity.getString(R.string.tc_vp_home_url)).isEmpty()) {
                activity.findViewById(R.id.fotter_profile_www_btn).setOnClickListener(new OpenHomeUrlClick(volProfileVals, activity));
                activity.findViewById(R.id.fotter_profile_www_btn).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.fotter_profile_www_btn).setVisibility(View.GONE);
            }
            if (scheduleVals.getAsString(activity.getString(R.string.tc_sch_name)).isEmpty()) {
                activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
            } else {
                ((TextView) activity.findViewById(R.id.fotter_title_tv)).setText(scheduleVals.getAsString(activity.getString(R.string.tc_sch_name)));
                activity.findViewById(R.id.fotter_title_tv).setVisibility(View.VISIBLE);
            }
            ((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText(scheduleVals.getAsString(activity.getString(R.string.tc_sch_desc)));
            if (scheduleVals.getAsString(activity.getString(R.string.tc_sch_item_url)).isEmpty()) {
                activity.findViewById(R.id.fotter_www_btn).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.fotter_www_btn).setOnClickListener(new OpenItemUrlClick(scheduleVals, activity));
                activity.findViewById(R.id.fotter_www_btn).setVisibility(View.VISIBLE);
            }
        } else {
            // A volume item has no links, so the link buttons of a previous item are hidden.
            activity.findViewById(R.id.fotter_www_btn).setVisibility(View.GONE);
            activity.findViewById(R.id.fotter_profile_www_btn).setVisibility(View.GONE);
            // Profile type 2 shows only the profile name; the title is cleared as well as hidden.
            if (ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_type, volProfileVals) == 2) {
                ((TextView) activity.findViewById(R.id.fotter_title_tv)).setText("");
                activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(volProfileVals.getAsString(activity.getString(R.string.tc_vp_name)));
            } else {
                // Returning here leaves the time, icons and color from the previous click in
                // place.
                AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    return;
                }
                // Stays empty when music is disabled, which blanks the profile name line.
                String music = "";
                if (1 == ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_music_enabled, volProfileVals)) {
                    int musicVol = ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_vol_music, volProfileVals);
                    // Scaled to a percentage of the music stream maximum and truncated. For
                    // example, 7 of 15 gives 700 / 15 = 46.67, shown as 46 %.
                    int percentMusic = (int) ((float) musicVol * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    music = "   " + activity.getString(R.string.text_MusicC) + "    " + percentMusic + " %";
                }
                if (volProfileVals.getAsString(activity.getString(R.string.tc_vp_name)).isEmpty()) {
                    activity.findViewById(R.id.fotter_title_tv).setVisibility(View.GONE);
                } else {
                    ((TextView) activity.findViewById(R.id.fotter_title_tv)).setText(volProfileVals.getAsString(activity.getString(R.string.tc_vp_name)));
                    activity.findViewById(R.id.fotter_title_tv).setVisibility(View.VISIBLE);
                }
                ((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText(music);
            }
            ((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText("");

            ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vol_noty_ico, 0, 0, 0);
            ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText("");
            // Volume items reuse the reminder button as a volume icon with no text. The
            // ordinary-item block at the end never runs for them, so the icon stays.
            activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.VISIBLE);
        }

        ((TextView) activity.findViewById(R.id.fotter_hrMin_tv)).setText(TimeFormat.formatTimeValue(activity, scheduleVals.getAsInteger(activity.getString(R.string.tc_sch_hrmin))));

        if (1 == scheduleVals.getAsInteger(activity.getString(R.string.tc_sch_turnRadioON))) {
            activity.findViewById(R.id.fotter_radioON_iv).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.fotter_radioON_iv).setVisibility(View.GONE);
        }

        // Same percentage rule as the music volume: a volume of 10 with a maximum of 15 gives 66
        // %.
        if (1 == ResourceIntegers.getIntegerFromResource(activity, R.string.tc_sch_audioVolEnabled, scheduleVals)) {
            int volume = ResourceIntegers.getIntegerFromResource(activity, R.string.tc_sch_audioVol, scheduleVals);
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            int percentMax = (int) ((float) (volume * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ((Button) activity.findViewById(R.id.fotter_audiovol_btn)).setText(percentMax + " %");
            activity.findViewById(R.id.fotter_audiovol_btn).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.fotter_audiovol_btn).setVisibility(View.GONE);
        }

        // Each channel is lowered by 33 only when the result stays above zero. So 200 becomes 167,
        // while 33 or 20 are left unchanged rather than clamped.
        int color2 = ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_color_b, volProfileVals);
        int red = Color.red(color2);
        if (red - COLOR_MULT > 0) {
            red -= COLOR_MULT;
        }
        int green = Color.green(color2);
        if (green - COLOR_MULT > 0) {
            green -= COLOR_MULT;
        }
        int blue = Color.blue(color2);
        if (blue - COLOR_MULT > 0) {
            blue -= COLOR_MULT;
        }
        ((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setBackgroundColor(Color.rgb(red, green, blue));

        // Applies to ordinary items only. A reminder time of -1 hides the button; any other value
        // shows the formatted time with the bell icon, replacing a volume icon a previous volume
        // item may have left.
        if (scheduleVals.getAsInteger(activity.getString(R.string.tc_sch_is4audiovol)) == 0) {
            if (-1 == ResourceIntegers.getIntegerFromResource(activity, R.string.tc_sch_rmd_hrmin, scheduleVals)) {
                activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.GONE);
            } else {
                ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText(TimeFormat.formatTimeValue(activity, scheduleVals.getAsInteger(activity.getString(R.string.tc_sch_rmd_hrmin))));
                ((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.bell, 0, 0, 0);
                activity.findViewById(R.id.fotter_rmd_hrMin_btn).setVisibility(View.VISIBLE);
            }
        }
        ((LinearLayout) activity.findViewById(R.id.fotter_bar_ll)).setVisibility(View.VISIBLE);
    }
}
