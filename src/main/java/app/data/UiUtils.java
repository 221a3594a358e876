/*
 * Shared UI helpers for dialog title styling, screen size and orientation, keyboard hiding, theme
 * selection and two ready-made dialogs. The theme helpers share the int stored under "ati" in the
 * private "athp" preferences: applyTheme and applyDialogTheme map 0 to 6 onto matching styles,
 * applyTheme stores 1 when nothing is saved, and the attribute lookups resolve against whatever
 * theme the context currently has, so applyTheme has to run before setContentView for themed
 * attributes to take effect.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.StyledDialog;
import gmin.app.radions.R;

public class UiUtils {

    static public void applyTitleStyle(Dialog dlg) {

        // Dialogs whose window has no android.R.id.title view are left untouched.
        if (dlg.findViewById(android.R.id.title) == null) {
            return;
        }
        // setTextAppearance(int) exists only from API 23; older versions need the overload that
        // takes a Context.
        if ( Build.VERSION.SDK_INT < 23 ) {
            ((TextView) dlg.findViewById(android.R.id.title)).setTextAppearance(dlg.getContext(), R.style.dialog_menu_item_style);
        }
        else
            ((TextView) dlg.findViewById(android.R.id.title)).setTextAppearance(R.style.dialog_menu_item_style);

    }

    // Returns 0 for landscape, 1 for portrait
    static public int getScreenOrientation(Activity activity) {
        // Size comes from the default display through the application context's WindowManager and
        // follows rotation; a square screen, x equal to y, counts as portrait.
        Point scrSize = new Point();
        WindowManager wm =
                (WindowManager)activity.getApplicationContext().
                        getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(scrSize);

        if(scrSize.x > scrSize.y) {
            return 0;
        }
        return 1;
    }

    static public int getScreenWidth(Activity activity) {

            // Returns the default display's width in pixels, which swaps with the height when the
            // device rotates.
            Point scrSize = new Point();
            WindowManager wm =
                    (WindowManager)activity.getApplicationContext().
                    getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(scrSize);
            return  scrSize.x;
    }




    /**
     * Returns the stored "ati" int, 0 when none is stored, or -1 if reading preferences throws;
     * before applyTheme first runs it therefore reports 0 although applyTheme will pick 1.
     */
    static public int getThemeIndex(Context context) {
        int curTheme = -1;
        try {
            SharedPreferences preferences = context.getSharedPreferences("athp", Context.MODE_PRIVATE);
            curTheme = preferences.getInt("ati", 0);
        }
        catch ( Exception _x) {
           return  -1;
        }
        return curTheme;
    }

    static public int getThemeAttrResourceId(Context context, int attr) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("athp", Context.MODE_PRIVATE);
            preferences.getInt("ati", 0);

            // Looks attr up in the context's current theme; getResourceId gives 0 when the
            // attribute is absent or not a reference, and any exception also yields 0. The
            // TypedArray is recycled before returning.
            TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {attr});
            int attributeResourceId = array.getResourceId(0, 0);
            array.recycle();
            return  attributeResourceId;
        }
        catch ( Exception _x) {
            return  0;
        }
    }

    static public int getThemeAttrColor(Context context, int attr) {
        int attrColor = 0;
        try {
            SharedPreferences preferences = context.getSharedPreferences("athp", Context.MODE_PRIVATE);
            preferences.getInt("ati", 0);

            TypedArray array = context.getTheme().obtainStyledAttributes(new int[] {attr});
            // The inner catch lets recycle still run when the attribute cannot be read as a
            // colour, leaving the result at 0.
            try {
                attrColor = array.getColor(0,0);
            } catch ( Exception _x) {}
            array.recycle();
        }
        catch ( Exception _x) {}
        return  attrColor;
    }

    static public void hideKeyboard(Context context, View views) {
        // context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        // Acts only when the focused view is an EditText or AutoCompleteTextView; the window token
        // is taken from views, which must be attached to a window, and views then loses focus.
        if ( activity.getCurrentFocus() != null &&
                ( activity.getCurrentFocus() instanceof EditText
                        ||  activity.getCurrentFocus() instanceof AutoCompleteTextView
                )
             ) {
            InputMethodManager imm = (InputMethodManager) context.
                    getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
            views.clearFocus();
        }

    }

    static public void applyDialogTheme(Activity activity) {
        try {
            // A missing value maps to 0 here, the black dialog theme, and an index outside 0 to 6
            // leaves the theme unchanged; setTheme only affects views inflated afterwards.
            SharedPreferences preferences = activity.getSharedPreferences("athp", Context.MODE_PRIVATE);
            int curTheme = preferences.getInt("ati", 0);

            switch ( curTheme ) {
                case 0 :
                    activity.setTheme(R.style.Local_CUSTOM_BLACK_DLG);
                    return;
                case 1:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_BLUE_DLG);
                    return;
                case 2:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_GREEN_DLG);
                    return;
                case 3:
                    activity.setTheme(R.style.Local_CUSTOM_DARK_PURPLE_DLG);
                    return;
                case 4:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE_DLG);
                    return;
                case 5:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2_DLG);
                    return;
                case 6:
                    activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3_DLG);
                    return;
            }
        }
        catch ( Exception _x) {
        }
    }


    static public void applyTheme(Activity activity) {
        try {
                SharedPreferences preferences = activity.getSharedPreferences("athp", Context.MODE_PRIVATE);
                // Unlike applyDialogTheme, a missing value reads as -1 and is replaced by 1,
                // committed synchronously so later getThemeIndex or applyDialogTheme calls see it;
                // on first launch this selects the dark blue theme.
                int curTheme = preferences.getInt("ati", -1);
                if ( curTheme == -1 ) {
                    curTheme = 1;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("ati", 1);
                    editor.commit();
                }

                    // An index outside 0 to 6 falls through and keeps the activity's existing
                    // theme; exceptions are swallowed the same way.
                    switch ( curTheme ) {
                        case 0 :
                            activity.setTheme(R.style.Local_CUSTOM_BLACK);
                            return;
                        case 1:
                            activity.setTheme(R.style.Local_CUSTOM_DARK_BLUE);
                            return;
                        case 2:
                            activity.setTheme(R.style.Local_CUSTOM_DARK_GREEN);
                            return;
                        case 3:
                            activity.setTheme(R.style.Local_CUSTOM_DARK_PURPLE);
                            return;
                        case 4:
                            activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE);
                            return;
                        case 5:
                            activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2);
                            return;
                        case 6:
                            activity.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3);
                            return;
                    }
        }
        catch ( Exception _x) {
        }
    }



    /**
     * Shows a title-less hint dialog with up to two texts; a null or empty text hides its
     * TextView.
     */
    static public void showUsageHint(Context ctx, String whiteHint, String blueHint, final Handler.Callback callback) {

        final StyledDialog dialog;
        if ( Build.VERSION.SDK_INT >= 20  ) {
            dialog = new StyledDialog(ctx, R.style.custom_dialog_style);
        } else {
            dialog = new StyledDialog(ctx);
        }
        // FEATURE_NO_TITLE has to be requested before setContentView, which is why this precedes
        // the layout choice.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // API 19 and up use usage_hint_dlg; API 18 and below get the _41 layout.
        if (android.os.Build.VERSION.SDK_INT > 18)
            dialog.setContentView(R.layout.usage_hint_dlg);
        else
            dialog.setContentView(R.layout.usage_hint_dlg_41);
        dialog.findViewById(R.id.dnsa_rl).setVisibility(View.GONE);


        dialog.setCancelable(true);
        if ( whiteHint == null || whiteHint.isEmpty()) {
            dialog.findViewById(R.id.hint_tv_white).setVisibility(View.GONE);
        } else {
            ((TextView)dialog.findViewById(R.id.hint_tv_white)).setText(whiteHint);
        }
        if ( blueHint == null || blueHint.isEmpty()) {
            dialog.findViewById(R.id.hint_tv_blue).setVisibility(View.GONE);
        } else {
            ((TextView)dialog.findViewById(R.id.hint_tv_blue)).setText(blueHint);
            dialog.findViewById(R.id.hint_tv_blue).setVisibility(View.VISIBLE);
        }

        final StyledDialog dismissDialog = dialog;
        dialog.findViewById(R.id.ok_btn).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a callback, OK posts arg1 = 1 before dismissing; dismissing also fires the
                // dismiss listener below, so the callback receives 1 and then 0.
                if (callback != null) {
                    Handler h1 = new Handler(callback);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    h1.sendMessage(msg);
                }
                dismissDialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dlg) {
                // Every close, by OK or by cancelling, posts arg1 = 0, so a callback that sees 0
                // without a preceding 1 knows the hint was cancelled.
                if ( callback != null ) {
                    Handler h1 = new Handler(callback);
                    Message msg = new Message();
                    msg.arg1 = 0;
                    h1.sendMessage(msg);
                }
            }
        });
        dialog.show();
    }


    static public Dialog showTimedMessage(final Context ctx, String msg) {

        // Shows msg in a non-cancelable, title-less dialog that cancels itself after 2200 ms; the
        // dialog is returned so a caller can close it sooner.
        final StyledDialog dialog = new StyledDialog(ctx, R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.tmessage);
        // Any exception while hiding the title, such as a missing title view, is ignored.
        try {
            ((TextView) dialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
        } catch (Exception _x) {
        }
        applyTitleStyle(dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text1)).setText(msg);

        dialog.show();

        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread, normally the UI thread; cancel runs there after 2200 ms even if the dialog was
        // already closed.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        };
        handler.postDelayed(runnable, 2200 );

        return  dialog;

    }

}
