package app.layout;

import java.util.ArrayList;

/**
 * The state of one time cell of a day while the week grid lays out overlapping items.
 */
public class SlotColumn {

    public int itemCount;
    public int columnCount;
    public int spareCount;
    public ArrayList<Integer> usedColumns;

    public SlotColumn(int capacity) {
        usedColumns = new ArrayList<Integer>(capacity);
    }
}
