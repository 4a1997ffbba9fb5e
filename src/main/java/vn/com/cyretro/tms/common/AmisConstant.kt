/*
 * Holds app-wide constants in one singleton object: keys for cached values and intent or bundle
 * extras, widget action names, HTTP header and cookie names, relative API paths, request codes,
 * limits, and a nested DateFormat object of date patterns. Every member except mimeTypes is const,
 * so its uses are inlined at compile time. Several constants share one string value, so at run
 * time they address the same stored entry or header and can be swapped for each other.
 */
package vn.com.cyretro.tms.common

object AmisConstant {
    var mimeTypes = arrayOf<String>(
        "image/*",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",  // .docx
        "application/msword",  // .doc
        "application/pdf"
    )
    /**
     * Key cache device
     */
    const val IS_INVOLVED = 1.0
    /**
     * Like IS_INVOLVED above, this is a Double rather than an Int or Boolean, so it compares
     * directly only with Double values.
     */
    const val NOT_IS_INVOLVED = 0.0
    const val DEVICE_ID = "DeviceId"
    const val DEVICE_TYPE = "DeviceType"
    const val DEVICE_OS = "DeviceOS"
    const val DEVICE_NAME = "DeviceName"
    const val Smartphone = "Smartphone"
    const val Launcher = "Launcher"
    const val VERSION_NAME = "VersionName"
    const val APP_VERSION_KEY = "AppVersion"
    const val ANDROID = "Android"
    /**
     * Same string as DEVICE_TYPE, so both names read and write the same entry.
     */
    const val DeviceType = "DeviceType"
    const val PERMISSION = "Permission"
    const val ProcessLink = "ProcessLink"
    /**
     * The text has no regex metacharacters, so as a pattern it matches exactly this opening of a
     * mention span. The same text appears inside REQUEST_COMMENT_MENTION right after its opening p
     * tag.
     */
    const val MENTION_START_REGEX = "<span class=\"dx-mention\""
    const val REQUEST_COMMENT_MENTION = "<p><span class=\"dx-mention\" spellcheck=\"false\" data-marker=\"@\" data-mention-value=\"%s\" data-id=\"%s\">\uFEFF<span contenteditable=\"false\">%s</span>\uFEFF</span> %s </p> "

    /**
     * Key cache đa ngôn ngữ
     */
    const val VN: String = "vi"
    const val EN: String = "en"
    const val DE: String = "de"
    const val PAGE_SIZE: Int = 20
    const val MISA_WEBSITE: String = "http://www.vendor.example"

    /**
     * url dữ liệu
     */
    const val LOGIN_URL = "/APIS/AuthenAPI/"
    /**
     * Same path as USER_INFO_URL. These are relative paths, so a base URL goes in front of them.
     * LOGIN_URL and these two use upper-case APIS, while TMS_URL uses lower-case apis; they are
     * kept as written.
     */
    const val PERMISSION_URL = "/APIS/managementapi/api/system/"
    const val USER_INFO_URL = "/APIS/managementapi/api/system/"
    const val TMS_URL = "/apis/TaskMobileAPI/"
    /**
     * Same value as APP_TMS_CODE and TASK.
     */
    const val APP_TASK_CODE: String = "Task"
    const val KEY_CACHE_LIST_ORGANIZATION: String = "KEY_CACHE_LIST_ORGANIZATION"
    const val CACHE_EXPAND_DEPARTMENT: String = "CACHE_EXPAND_DEPARTMENT"
    const val SAVE_DEPARTMENT_PARENT_ID: String = "SAVE_DEPARTMENT_PARENT_ID"
    /**
     * A Long, so it can be passed straight to parameters that take a Long.
     */
    const val TIME_DELAY_150: Long = 150
    const val WIDTH_IMAGE_FULL_DH = 1080
    const val KEY_SEND_URI = "KEY_SEND_URI"
    const val KEY_DOCUMENT_NAME = "KEY_DOCUMENT_NAME"
    const val KEY_IMAGE_DATA = "KEY_IMAGE_DATA"
    const val KEY_FILE_LIST = "KEY_FILE_LIST"
    const val KEY_FILE_TYPE = "KEY_FILE_TYPE"
    const val KEY_FILE_CLONE_LIST = "KEY_FILE_CLONE_LIST"
    const val KEY_FILE_CLONE_SELECTED_LIST = "KEY_FILE_CLONE_SELECTED_LIST"
    const val KEY_FILE_SIGN_ELECTRIC = "KEY_FILE_SIGN_ELECTRIC"
    const val KEY_SIGN_REQUEST_LIST = "KEY_SIGN_REQUEST_LIST"
    const val KEY_TASK_ID = "KEY_TASK_ID"
    const val KEY_isFromUpload = "KEY_isFromUpload"

    const val PROJECT_LOG_ID = "PROJECT_LOG_ID"

    const val CACHE_ExpiresInSeconds: String = "CACHE_ExpiresInSeconds"
    const val ACCESS_TOKEN: String = "ACCESS_TOKEN"
    const val CACHE_REFRESH_TOKEN: String = "CACHE_REFRESH_TOKEN"

    const val CACHE_TOKEN: String = "CACHE_TOKEN"
    const val PERMISSION_TOKEN = "PERMISSION_TOKEN"
    const val KEY_TOTAL_GRID_TABLE = "TotalGridTable"
    const val DIRECTIONAL_ACTIVITY: String = "DIRECTIONAL_ACTIVITY"

    const val NUMBER_TASK_WIDGET: String = "NUMBER_TASK_WIDGET"
    const val LIST_TASK_WIDGET: String = "LIST_TASK_WIDGET"
    const val ITEM_TASK_WIDGET: String = "ITEM_TASK_WIDGET"
    const val ACTION_ADD_TASK_WIDGET: String = "ADD_TASK_WIDGET"
    const val ACTION_CHANGE_WIDGET: String = "ACTION_CHANGE_WIDGET"
    const val ACTION_CHANGE_WIDGET_TODO: String = "ACTION_CHANGE_WIDGET_TODO"
    const val ACTION_CHANGE_WIDGET_APPROVAL: String = "ACTION_CHANGE_WIDGET_APPROVAL"
    const val ACTION_OPEN_APP_WIDGET: String = "ACTION_OPEN_APP_WIDGET"

    const val ACTION_LOGIN_TASK_WIDGET: String = "LOGIN_TASK_WIDGET"
    const val ACTION_RELOAD_TASK_TO_DO_WIDGET = "RELOAD_TASK_TO_DO_WIDGET"
    const val IS_LOGIN_WIDGET: String = "IS_LOGIN_WIDGET"

    const val COOKIE: String = "COOKIE"
    /**
     * Cookie name with its trailing equals sign, for building or searching a cookie string such as
     * x-sessionid=value. SESSION_ID below is the bare name.
     */
    const val X_SESSIONID: String = "x-sessionid="
    const val SESSION_ID: String = "x-sessionid"
    /**
     * Same value as SET_COOKIE; both name the HTTP response header that sets cookies.
     */
    const val HEADER_COOKIE: String = "Set-Cookie"
    const val CONTENT_TYPE: String = "Content-Type"
    const val MAX_UPLOAD_IMAGE = 40
    const val MAXSIZE_UPLOAD_VIDEO = 25
    /**
     * Page indexes start at 1 by default, not 0.
     */
    const val PAGE_INDEX_DEFAULT: Int = 1

    /**
     * Kiểm tra thiết bị đăng ký
     */

    const val NEED_REGISTER_DEVICE: String = "NEED_REGISTER_DEVICE"
    const val TENANT_ID: String = "TENANT_ID"

    const val LOGIN_DATA: String = "LOGIN_DATA"
    const val RESPONSE_LOGIN: String = "RESPONSE_LOGIN"

    const val SET_COOKIE: String = "Set-Cookie"
    const val ActionViewDueDateProcessFromTMS: String = "ActionViewDueDateProcessFromTMS"
    const val ActionViewProcessFromTMS: String = "ActionViewProcessFromTMS"
    const val PERMISSION_CODE_DEEP_LINK: String = "PERMISSION_CODE_DEEP_LINK"
    const val HIDE_TWO_FACTOR_AUTH: String = "HIDE_TWO_FACTOR_AUTH"

    /**
     * An Int, unlike the Long TIME_DELAY_150, so passing it where a Long is required needs
     * toLong().
     */
    const val TIME_SHOW_CLICK: Int = 1500

    /**
     * Key cache
     */

    const val CACHE_MISA_ID: String = "CACHE_MISA_ID"
    const val CACHE_MISA_ID_TOKEN: String = "CACHE_MISA_ID_TOKEN"
    const val CACHE_USER: String = "CACHE_USER"
    const val CACHE_TENANT_ID: String = "CACHE_TENANT_ID"
    const val USER_ID: String = "USER_ID"
    const val COMPANY_NAME: String = "COMPANY_NAME"
    const val COMPANY_TAX_CODE: String = "COMPANY_TAX_CODE"
    /**
     * Same value as APP_TASK_CODE and TASK.
     */
    const val APP_TMS_CODE: String = "Task"
    const val COMPANY_CODE: String = "COMPANY_CODE"
    const val BUNDLE_LOGIN: String = "BUNDLE_LOGIN"
    const val CACHE_PASSWORD: String = "CACHE_PASSWORD"
    const val APP_PERMISSION_TOKEN: String = "APP_PERMISSION_TOKEN"
    const val APP_JSON_TOKEN: String = "APP_JSON_TOKEN"
    /**
     * Stored as text, so comparing versions needs parsing first: as strings, "79" sorts after
     * "100".
     */
    const val APP_VERSION: String = "79"
    const val APP_CODE: String = "AppCode"
    const val DEFAULT_CONTENT_TYPE: String = "DEFAULT_CONTENT_TYPE"
    /**
     * Request codes for activity results. The values 1000, 1111, 1112 and 2505 are all distinct,
     * so a result handler can tell them apart.
     */
    const val CAMERA_REQUEST_CODE: Int = 1000
    const val PICKFILE_REQUEST_CODE: Int = 1111
    const val PICKIMAGE_RESULT_CODE: Int = 1112
    /**
     * Private, so unlike the other codes it is visible only inside AmisConstant.
     */
    private const val PICKFILE_RESULT_CODE: Int = 2505

    const val SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE: String = "SAVE_CACHE_COUNT_TASK_BY_EMPLOYEE"
    const val FIRST_GET_LIST_PROJECT_REPORT_SUM_TASK_EMPLOYEE: String = "FIRST_GET_LIST_PROJECT_REPORT_SUM_TASK_EMPLOYEE"
    const val CACHE_LIST_PROJECT_REPORT_STATUS: String = "CACHE_LIST_PROJECT_REPORT_STATUS"
    const val CACHE_LIST_PROJECT_REPORT_STATUS_SELECT_CHECK_ALL: String = "CACHE_LIST_PROJECT_REPORT_STATUS_SELECT_CHECK_ALL"
    const val CACHE_LIST_DEPARTMENT_REPORT_STATUS_SELECT_CHECK_ALL: String = "CACHE_LIST_DEPARTMENT_REPORT_STATUS_SELECT_CHECK_ALL"
    const val CACHE_LIST_DEPARTMENT_REPORT_STATUS: String = "CACHE_LIST_DEPARTMENT_REPORT_STATUS"
    const val CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS: String = "CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS"
    const val CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS_CHECK_ALL: String = "CACHE_LIST_PROJECT_SELECT_SUM_TASK_STATUS_CHECK_ALL"
    const val CACHE_RECRUITMENT_BOARD = "CACHE_RECRUITMENT_BOARD"
    const val CACHE_PROJECT_SETTING_DISPLAY: String = "CACHE_PROJECT_SETTING_DISPLAY"
    const val SAVE_CACHE_SETTING_TODAY: String = "SAVE_CACHE_SETTING_TODAY"
    const val SAVE_CACHE_SETTING_NEED_TASK: String = "SAVE_CACHE_SETTING_NEED_TASK"
    const val SAVE_CACHE_SETTING_STATUS_TASK: String = "SAVE_CACHE_SETTING_STATUS_TASK"
    const val SAVE_CACHE_FILTER_LIST: String = "SAVE_CACHE_FILTER_LIST"
    const val CACHE_CLOSE_NPS_DATE: String = "CACHE_CLOSE_NPS_DATE"
    const val SHOW_GRID_PROJECT: String = "SHOW_GRID_PROJECT"
    const val LIST_APP_ENABLE: String = "LIST_APP_ENABLE"
    const val LIST_PROJECTS_OF_USER: String = "LIST_PROJECTS_OF_USER"

    //Tên môi trường
    const val CACHE_IS_ENVIRONMENT: String = "CACHE_IS_ENVIRONMENT"

    //Url môi trường
    const val URL_ENVIRONMENT: String = "URL_ENVIRONMENT"
    const val SCALE_FACTOR_DEFAULT: Int = 1
    const val CHOOSE_WIDGET_TASK_TODO: String = "CHOOSE_WIDGET_TASK_TODO"

    const val CACHE_LAST_TIME_LOGIN: String = "CACHE_LAST_TIME_LOGIN"
    const val FIRST_TIME_DATE_CACHE: String = "FIRST_TIME_DATE_CACHE"

    const val CACHE_CHECK_UPDATE: String = "CACHE_CHECK_UPDATE"


    /**
     * Check Login
     */
    const val IS_LOGIN: String = "IS_LOGIN"
    const val IS_RELOGIN: String = "IS_RELOGIN"
    const val CACHE_SHOW_LICENSE_5_T0_30_DAYS: String = "CACHE_SHOW_LICENSE_5_T0_30_DAYS"

    //Cache filter group
    const val CACHE_FILTER_DEPARTMENT_PROJECT_FRAGMENT: String = "CACHE_FILTER_DEPARTMENT_PROJECT_FRAGMENT"

    //Cache filter project
    const val CACHE_FILTER_PROJECT: String = "CACHE_FILTER_PROJECT"

    //Cache filter report
    const val CACHE_FILTER_REPORT: String = "CACHE_FILTER_REPORT"

    //Cache filter report project
    const val CACHE_FILTER_PROJECT_BY_PROJECT_TEAM: String = "CACHE_FILTER_PROJECT_BY_PROJECT_TEAM"

    //Cache Kanban
    const val CACHE_FILTER_KANBAN: String = "CACHE_FILTER_KANBAN"
    const val CACHE_FILTER_KANBAN_TASK: String = "CACHE_FILTER_KANBAN_TASK"
    const val CACHE_INDEX_KANBAN: String = "CACHE_INDEX_KANBAN"


    //Cache check app task
    const val IS_NOTIFICATION_UPDATE: String = "IS_NOTIFICATION_UPDATE"

    /**
     * The stored key ends in _1, unlike the constant's name. Changing this value would leave
     * entries saved under the old key unread.
     */
    const val CACHE_FILTER_REPORT_EMPLOYEE: String = "CACHE_FILTER_REPORT_EMPLOYEE_1"

    const val LINK_HELP_EXPORT_TEMPLATE_TASK: String = "https://help.vendor.example/kb/xuat-khau-cong-viec-theo-bieu-mau/"
    const val CACHE_VIEW_TYPE_DOCUMENT: String = "CACHE_VIEW_TYPE_DOCUMENT"

    //custom File
    const val FileMicrosoft: String = "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf"
    /**
     * Semicolon-separated, lower-case extensions without dots, so a check splits on ; and compares
     * a lower-cased extension. The list begins with every entry of FileMicrosoft and adds types
     * such as zip, png, html, mp3 and mp4.
     */
    const val FileUploadExtention = "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k;mp3;m4a;aac;amr;mp4;mov"

    //link
    const val LINK_FORGOT_PASSWORD: String = "https://id.vendor.example/account/forgotpassword?returnUrl=%2Fconnect&username="

    //Permission
    const val TASK: String = "Task"

    //platform
    const val PLATFORM_PACKAGE_NAME = "vn.com.cyretro.amis.platform"
    const val TMS_PACKAGE_NAME = "vn.com.cyretro.tms"
    const val ROOM_BOOKING_PACKAGE_NAME = "vn.com.cyretro.roombooking"
    const val RECRUITMENT_PACKAGE_NAME = "vn.com.cyretro.amisrecuitment"

    const val DEEP_LINK = "DEEP_LINK"

    const val CACHE_PROJECT_ID_CREATE: String = "CACHE_PROJECT_ID_CREATE"

    /**
     * Int codes for a single notification versus a group; the two values must stay distinct.
     */
    const val TYPE_NOTIFICATION_SINGLE = 1
    const val TYPE_NOTIFICATION_GROUP = 2

    //screen witdh
    const val CACHE_SCREEN_WIDTH:String = "CACHE_SCREEN_WIDTH"

    const val CACHE_LANGUAGE = "CACHE_LANGUAGE"

    //mở dịch vụ nền
    const val USING_BACKGROUND = "USING_BACKGROUND"

    /**
     * Pattern strings in the letter syntax shared by SimpleDateFormat and DateTimeFormatter. Names
     * printed by EEEE, MMMM and LLLL depend on the Locale given to the formatter.
     */
    object DateFormat {
        /**
         * ngày sinh của contact
         */
        const val CONTACT_LIST_BIRTHDATE_FORMAT: String = "yyyyMMdd"

        /**
         * móc time date format qốc tế
         */
        const val YEAR_MONTH_DAY: String = "yyy-MM-dd"
        /**
         * YEAR_MONTH_DAY above writes yyy. Any year width other than two prints the full year, so
         * it formats like yyyy; this variant uses slashes.
         */
        const val YEAR_MONTH_DAY_V2: String = "yyyy/MM/dd"
        const val DATE_YEAR_MONTH_DAY: String = "EEEE, yyy-MM-dd"
        const val MONTH_DAY_YEAR: String = "MM/dd/yyyy"
        const val DATE_MONTH_DAY_YEAR: String = "EEEE, MM/dd/yyyy"

        /**
         * móc time date format việt nam
         */
        const val DAY_MONTH_YEAR: String = "dd/MM/yyyy"
        const val DAY_MONTH_YEAR_V2: String = "dd-MM-yyyy"
        const val DAY_MONTH: String = "dd/MM"
        const val DATE_DAY_MONTH_YEAR: String = "EEEE, dd/MM/yyyy"
        /**
         * HH is the 0–23 hour, unlike the hh in ISO and ISO_AM below.
         */
        const val DDMMYYYY_HHMMSS: String = "dd/MM/yyyy HH:mm:ss"
        const val MMDDYYYY_HHMMSS: String = "MM/dd/yyyy HH:mm:ss"

        /**
         * móc time Tháng năm
         */
        const val MONTH_YEAR: String = "LLLL, yyyy"
        /**
         * MONTH_YEAR above uses LLLL, the stand-alone month name. Some locales spell that
         * differently from MMMM, the in-date form used by the LONGMONTH patterns.
         */
        const val MONTH_DAY: String = "MM/dd"
        const val MONTH: String = "MM"
        const val LONGMONTH_YEAR_VN: String = "MMMM/yyyy"
        const val LONGMONTH_YEAR_EN: String = "MMMM yyyy"

        /**
         * mốc time khác
         */
        const val DAY_MONTH_YEAR_MINUS: String = "dd-MM-yyyy-HH-mm-ss"
        const val YEAR: String = "yyyy"
        const val HHMM_DAY_MONTH_YEAR: String = "HH:mm - dd/MM/yyyy"
        const val DAY_MONTH_YEAR_HHMM: String = "dd/MM/yyyy HH:mm"
        const val HHMM: String = "HH:mm"
        const val HHMMSS: String = "HH:mm:ss"
        /**
         * Year comes first with fixed widths and a 24-hour clock, so strings in this format sort
         * in time order.
         */
        const val SQL: String = "yyyy-MM-dd HH:mm:ss"
        const val SQL_DATE: String = "yyyy-MM-dd"
        const val YEAR_MONTH: String = "yyyy/MM"
        const val DAY: String = "dd"
        const val WEEKDAY: String = "EEEE"

        /**
         * móc time khác
         */
        const val ISO_V1: String = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        /**
         * This pattern puts the month first and uses a 12-hour hh clock with the a marker for AM
         * or PM. ISO_V1 above has a quoted literal T, milliseconds SSS, and Z, which prints the
         * offset as a sign and four digits with no colon.
         */
        const val ISO: String = "MM/dd/yyyy hh:mm:ss a"
        const val ISO_AM: String = "dd/MM/yyyy hh:mm a"
    }
}
