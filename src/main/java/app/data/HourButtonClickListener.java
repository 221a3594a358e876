/*
 * Opens a profile picker dialog when clicked and hands the chosen profile back to the
 * ActEditScheduleItem it was built with. onClick shows the dialog first, then loads volume
 * profiles through ScheduleDao, filters them against ActEditScheduleItem.audioVolMode and adds one
 * ScheduleItemButton per kept profile to items_list_ll. Each button gets a
 * DismissWithResultListener built from the dialog, the itemPicker callback and the profile id.
 * itemPicker stores a non-null Long taken from the message as the static selectedProfileId and
 * then calls refreshSelectedProfile.
 */
package app.data;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import app.ui.StyledDialog;
import app.radio.ResourceIntegers;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.ActEditScheduleItem;

import java.util.ArrayList;

public class HourButtonClickListener
        implements View.OnClickListener
{
  public final ActEditScheduleItem scheduleItem;

  public HourButtonClickListener(ActEditScheduleItem si)
  {
    scheduleItem = si;
  }

  @Override
  public void onClick(View v)
  {
    final int TSMASK = ActEditScheduleItem.audioVolMode;
    final Activity ACTIVITY = scheduleItem.activity;
    final DatabaseHelper DB_HELPER = scheduleItem.dbHelper;
    Handler.Callback itemPicker = new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message msg)
      {
        Object obj = msg.obj;
        // A message without an object leaves the current selection untouched.
        if( obj == null )
          return false;
        ActEditScheduleItem.selectedProfileId = ( Long ) obj;
        scheduleItem.refreshSelectedProfile();
        return false;
      }
    };
    StyledDialog dlg;
    final int LAYOUT_RESOURCE;

    // The custom style applies from SDK 20 on, but the newer layout is used from SDK 19, so SDK 19
    // gets the new layout with the default dialog style.
    if( Build.VERSION.SDK_INT >= 20 )
    {
      dlg = new StyledDialog(ACTIVITY, R.style.custom_dialog_style);
    } else
    {
      dlg = new StyledDialog(ACTIVITY);
    }
    LAYOUT_RESOURCE = ( Build.VERSION.SDK_INT > 18 )? R.layout.dlg_pick_profile : R.layout.dlg_pick_profile_41;
    dlg.setContentView(LAYOUT_RESOURCE);
    dlg.setTitle(ACTIVITY.getResources().getText(R.string.text_Group));
    UiUtils.applyTitleStyle(dlg);
    dlg.setCancelable(true);
    dlg.show();

    ArrayList< ProfileEntry > profiles;
    profiles = ScheduleDao.listVolProfiles(- 1, ACTIVITY, DB_HELPER);
    // With no profiles the dialog stays open with only what its layout holds, because it was shown
    // before the query.
    if( profiles.size() == 0 )
    {
      return;
    }

    LinearLayout itemsListLl = (LinearLayout) dlg.findViewById(R.id.items_list_ll);
    itemsListLl.removeAllViews();

    LayoutParams lParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Side margins are twice the dialog margin and the bottom margin equals it; with an 8px margin
    // each row gets 16px left and right and 8px below.
    lParams.leftMargin = lParams.rightMargin = ( int ) (ACTIVITY.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 2.0f);
    lParams.bottomMargin = ( int ) (ACTIVITY.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 1.0f);
    lParams.topMargin = 0;

    LayoutParams lpSpacer = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lpSpacer.rightMargin = lpSpacer.leftMargin = 0;
    lpSpacer.topMargin = lpSpacer.bottomMargin = 0;
    lpSpacer.height = ( int ) (ACTIVITY.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 1.0f);
    Button itemBtn;

    for( int i = 0; i < profiles.size(); i++ )
    {
      int type = ResourceIntegers.getIntegerFromResource(ACTIVITY, R.string.tc_vp_type, profiles.get(i).values);
      int tsm = ResourceIntegers.getIntegerFromResource(ACTIVITY, R.string.tc_vp_is4audiovol, profiles.get(i).values);
      // Type 0 profiles are always listed; any other type is listed only when its is4audiovol
      // value equals the editor's audioVolMode, so a type 2 profile with value 1 is skipped while
      // audioVolMode is 0.
      if( type != 0 && TSMASK != tsm )
        continue;

      long id = profiles.get(i).id;
      String pName = profiles.get(i).values.getAsString(ACTIVITY.getString(R.string.tc_vp_name));
      double minHeight = ACTIVITY.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
      int b = ResourceIntegers.getIntegerFromResource(ACTIVITY, R.string.tc_vp_color_b, profiles.get(i).values);
      int sc = ResourceIntegers.getIntegerFromResource(ACTIVITY, R.string.tc_vp_color_s, profiles.get(i).values);
      // Buttons span the list width and are 1.3 times the item minimum height, so 40px gives 52px.
      itemBtn = new ScheduleItemButton(ACTIVITY, id, LayoutParams.MATCH_PARENT, ( int ) (minHeight * 1.3), b, sc, 1.0F, pName, false, 0);
      itemBtn.setMinimumWidth(ACTIVITY.getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
      itemBtn.setTextColor(Color.BLACK);
      itemBtn.setText("XXXX");
      itemBtn.setOnClickListener(new DismissWithResultListener(dlg, itemPicker, id));

      // The spacer depends on index 0, so when the first profile is filtered out no spacer is
      // added.
      if( i == 0 ) //add spacer view at the beginning of list
      {
        Button spacer = new Button(ACTIVITY);
        spacer.setBackgroundColor(0x112233);
        spacer.setPadding(0, 0, 0, 0);
        ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).addView(spacer, lpSpacer);
      }

      ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).addView(itemBtn, lParams);
    }
    ((ImageButton) dlg.findViewById(R.id.srvc_sel_dialog_cancel_btn)).setOnClickListener(new DismissDialogListener(dlg));
  }
}
