/*
 * Describes a grid layout by its column count, row count and ordinal.
 */
package rs.launcher3.rs_settings.settings.cutsomizescreen;

public interface GridSize {
    int getColumns();
    int getRows();
    int getOrdinal();
}
