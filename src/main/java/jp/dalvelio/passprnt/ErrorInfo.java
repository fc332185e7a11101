/*
 * Maps a fixed set of numbered errors to a code, an upper-case name, and a title and description
 * looked up as string resources by key name. ErrorInfo copies these from one ErrorCode at
 * construction, so the strings are resolved once against the given Context. Later locale changes
 * do not affect an existing instance. A key with no matching resource is used as the text itself.
 */
package jp.dalvelio.passprnt;

import android.content.Context;
import android.content.res.Resources;

public class ErrorInfo {

    /**
     * Each constant's number matches its position, from 0 to 16. getCode reports this stored
     * number, not the ordinal.
     */
    public enum ErrorCode {

        CODE_00(0,  "SUCCESS",
                "errorCode_00_Title", "errorCode_00_description"),
        CODE_01(1,  "ERROR_INVALID_PATH",
                "errorCode_01_Title", "errorCode_01_description"),
        CODE_02(2,  "ERROR_INVALID_CALLBACK_DATA",
                "errorCode_02_Title", "errorCode_02_description"),
        CODE_03(3,  "ERROR_INVALID_DATA_LENGTH",
                "errorCode_03_Title", "errorCode_03_description"),
        CODE_04(4,  "ERROR_GETPORT_FAILURE",
                "errorCode_04_Title", "errorCode_04_description"),
        CODE_05(5,  "ERROR_DEVICE_OFFLINE_BEGINCHECKEDBLOCK",
                "errorCode_05_Title", "errorCode_05_description"),
        CODE_06(6,  "ERROR_WRITE_FAILURE",
                "errorCode_06_Title", "errorCode_06_description"),
        CODE_07(7,  "ERROR_DEVICE_OFFLINE_ENDCHECKEDBLOCK",
                "errorCode_07_Title", "errorCode_07_description"),
        CODE_08(8,  "ERROR_PORTEXCEPTION",
                "errorCode_08_Title", "errorCode_08_description"),
        CODE_09(9,  "ERROR_INVALID_RECEIPT_DATA",
                "errorCode_09_Title", "errorCode_09_description"),
        CODE_10(10, "ERROR_PROCESS_CANCELED",
                "errorCode_10_Title", "errorCode_10_description"),
        CODE_11(11, "ERROR_ILLEGALARGUMENT_EXCEPTION",
                "errorCode_11_Title", "errorCode_11_description"),
        CODE_12(12, "ERROR_OUTOFMEMORY_ERROR",
                "errorCode_12_Title", "errorCode_12_description"),
        CODE_13(13, "ERROR_BLACKMARK_DETECTION",
                "errorCode_13_Title", "errorCode_13_description"),
        CODE_14(14, "ERROR_NONSUPPORTED_FILEFORMAT",
                "errorCode_14_Title", "errorCode_14_description"),
        CODE_15(15, "ERROR_INSUFFICIENT_SETTINGS",
                "errorCode_15_Title", "errorCode_15_description"),
        CODE_16(16, "ERROR_DOWNLOAD_DATA_FAILURE",
                "errorCode_16_Title", "errorCode_16_description");

        private final int code;
        private final String name;
        private final String titleKey;
        private final String descriptionKey;

        ErrorCode(int code, String name, String titleKey, String descriptionKey) {
            this.code = code;
            this.name = name;
            this.titleKey = titleKey;
            this.descriptionKey = descriptionKey;
        }

        private int getCode() { return this.code; }

        /**
         * Upper-cases with the default locale. The stored names are already upper case, so for
         * example "ERROR_WRITE_FAILURE" comes back unchanged.
         */
        private String getNameUpper() {
            return this.name.toUpperCase();
        }

        /**
         * getIdentifier searches the app's own package for a string resource named by titleKey and
         * returns 0 if there is none. In that case the key itself, for example
         * "errorCode_04_Title", is returned as the title.
         */
        private String resolveTitle(Context context) {
            Resources res = context.getResources();
            int id = res.getIdentifier(this.titleKey, "string", context.getPackageName());
            return id != 0
                    ? res.getString(id)
                    : this.titleKey;
        }

        /**
         * Same lookup as resolveTitle, keyed by descriptionKey, with the same fallback to the raw
         * key.
         */
        private String resolveDescription(Context context) {
            Resources res = context.getResources();
            int id = res.getIdentifier(this.descriptionKey, "string", context.getPackageName());
            return id != 0
                    ? res.getString(id)
                    : this.descriptionKey;
        }
    }

    private int code;       // Error code.
    private String name;    // Name.
    private String title;   // Title.
    private String description; // Error description.

    /**
     * Both strings are resolved here, so the Context must be able to reach resources at this
     * point. The instance keeps no reference to the Context.
     */
    ErrorInfo(Context context, ErrorCode errorCode) {
        this.code = errorCode.getCode();
        this.name = errorCode.getNameUpper();
        this.title = errorCode.resolveTitle(context);
        this.description = errorCode.resolveDescription(context);
    }

    public int getCode() { return this.code; }
    public String getName() { return this.name; }
    public String getDescription() { return this.description; }
    public String getTitle() { return this.title; }
}
