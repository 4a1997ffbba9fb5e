/*
 * Lets a list item tell an adapter which view type its row uses.
 */
package vn.com.cyretro.tms.customview.bottomsheet;

public interface IBaseItem {
    int getViewType();
}
