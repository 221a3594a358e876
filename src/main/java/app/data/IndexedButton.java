/*
 * Plain button that also holds a row, a column and a group index, set at construction and public
 * for later reads or changes.
 */
package app.data;

import android.content.Context;
import android.widget.Button;

public class IndexedButton extends Button {
    public int row;
    public int col;
    public int groupIndex;
    public IndexedButton(Context context, int row_index, int col_index, int buttongroup_index) {
        super(context);
        row = row_index;
        col = col_index;
        groupIndex = buttongroup_index;
    }
}
