/*
 * One row of a bottom sheet list. The constructor takes the value and icon from a
 * BottomSheetAddDocument entry and uses the context to look up its display text.
 */
package vn.com.cyretro.tms.customview.bottomsheet;

import android.content.Context;

import vn.com.cyretro.tms.common.CommonEnums;

public class BottomsheetItem implements IBaseItem {
    public String title;
    public String description;
    /**
     * -1 means no icon, and BottomSheetAdapter hides the image for it.
     */
    public int srcImage = -1;
    public boolean isCheck;
    public int value;
    private int type;

    public BottomsheetItem(CommonEnums.BottomSheetAddDocument type, Context mContext) {
        this.value = type.getValue();
        this.srcImage = type.getDrawableImage();
        this.title = CommonEnums.BottomSheetAddDocument.Companion.getContent(this.value, mContext);
    }

    @Override
    public int getViewType() {
        return this.type;
    }
}
