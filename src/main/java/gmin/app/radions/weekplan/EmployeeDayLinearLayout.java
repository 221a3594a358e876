/*
 * LinearLayout inflated from XML whose isSelected always reports false, whatever setSelected was
 * given.
 */
package gmin.app.radions.weekplan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmployeeDayLinearLayout extends LinearLayout {

    public EmployeeDayLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
