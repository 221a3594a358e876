/*
 * Shows a styled, cancelable dialog for editing one text value, prefilled with the old value
 * trimmed and with its label hidden. Cancel only closes the dialog. OK sends the trimmed text in a
 * message's obj, with the OK button's id in arg1, to a new handler on the callback, then closes
 * it. The caller gets the result only through that callback.
 */
package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.radions.R;
import app.ui.StyledDialog;

public class NameEditDialogs {

	static public void showNameEditDialog(Context ctx, String title, String oldValue, final Handler.Callback callback) {
		
		final StyledDialog dlg = new StyledDialog(ctx, R.style.custom_dialog_style);
		dlg.setContentView(R.layout.name_edit_dlg);
		dlg.setTitle(title);
		UiUtils.applyTitleStyle(dlg);
		dlg.setCancelable(true);
		((TextView) dlg.findViewById(R.id.et_lbl)).setVisibility(View.GONE);
		
		// Titles that start with either password label make the field visible-password text with a
		// hint and a 32-character cap; other titles keep the layout's input settings.
		if(title.startsWith(ctx.getString(R.string.text_NewPasswordC))
				|| title.startsWith(ctx.getString(R.string.text_PasswordC))){ 
			((EditText) dlg.findViewById(R.id.name_edit))
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			((EditText) dlg.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
			((EditText) dlg.findViewById(R.id.name_edit))
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		}
				
				
		((EditText) dlg.findViewById(R.id.name_edit)).setText(oldValue.trim());

		dlg.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Handler handler = new Handler(callback);
				Message m = new Message();
				m.arg1 = v.getId();
				// The text is read when OK is clicked, so it holds the user's edits, with leading
				// and trailing whitespace trimmed.
				m.obj = ((EditText) dlg.findViewById(R.id.name_edit)).getText().toString().trim();
				handler.sendMessage(m);
				dlg.dismiss();
			}
		});

		dlg.show();
	}
}
