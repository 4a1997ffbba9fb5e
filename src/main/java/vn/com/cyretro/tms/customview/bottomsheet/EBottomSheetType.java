package vn.com.cyretro.tms.customview.bottomsheet;

/**
 * Row types of the option bottom sheets (BaseBottomSheetAdapter). The code is the RecyclerView
 * view type of the row.
 */
public enum EBottomSheetType {
    TEXT(1),
    TEXT_WITH_ICON(2),
    TEXT_ICON_CHECK(3),
    ICON_TEXT_TEXT(4),
    TEXT_WITH_CHECK(5),
    TEXT_WITH_DESC(6),
    TWO_TEXT_AVATAR(7);

    private final int code;

    EBottomSheetType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
