package rs.launcher3.rs_settings.settings.cutsomizescreen;

/**
 * The portrait grids of CustomizeScreenDialog; getOrdinal() is the index of the grid's view.
 * NOT_SET (no grid chosen, the device's own) is shown on the first view.
 */
public enum PortraitGridSizes implements GridSize {
    NOT_SET(0, 0, 0),
    GRID_3X4(3, 4, 0),
    GRID_4X4(4, 4, 1),
    GRID_5X5(5, 5, 2),
    GRID_5X6(5, 6, 3);

    private final int columns;
    private final int rows;
    private final int viewIndex;

    PortraitGridSizes(int columns, int rows, int viewIndex) {
        this.columns = columns;
        this.rows = rows;
        this.viewIndex = viewIndex;
    }

    @Override
    public int getColumns() {
        return columns;
    }

    @Override
    public int getRows() {
        return rows;
    }

    @Override
    public int getOrdinal() {
        return viewIndex;
    }
}
