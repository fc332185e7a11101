/*
 * Keeps a fixed table of thirty printer models. Each row holds a command emulation, two names,
 * regular expressions for firmware, NIC, USB product and USB accessory names, and four feature
 * flags. The static block builds every row through the mask constructor, whose bits null out
 * patterns or clear flags before the full constructor stores them. The companion's lookups scan
 * the table in order and return the key of the first row whose pattern matches the whole given
 * name, or whose name equals it, and Unknown otherwise. The printer classes in this package set
 * their model through these lookups.
 */
package app.printer.emulation;

import com.starmicronics.stario10.GalsaRioEmulation;
import com.starmicronics.stario10.GalsaRioModel;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class PrinterModelInfo {
    /**
     * Shared holder of the lookups, reached as PrinterModelInfo.companion.
     */
    public static final Companion companion = new Companion();
    /**
     * Built once by the static block; iteration follows the order of the pairs array, so an
     * earlier row wins when two patterns match the same name.
     */
    public static final Map<GalsaRioModel, PrinterModelInfo> models;

    public final GalsaRioEmulation emulation;
    /**
     * Exact key for findByName; it can differ from the enum key, as with POP10 for mPOP.
     */
    public final String name;
    public final String starXpandCommandParserModelName;
    /**
     * Never null, so findByFirmwareName needs no null check on it.
     */
    public final String firmwareNamePattern;
    /**
     * This and the next two patterns may be null, either passed that way or cleared by the mask; a
     * lookup skips a row whose pattern is null.
     */
    public final String nicModelPattern;
    public final String usbProductNamePattern;
    public final String usbAccessoryModelPattern;
    /**
     * True after masking for every StarLine row, SP700 and the TSP100U, TSP100GT and TSP100ECO
     * rows, and false for the rest.
     */
    public final boolean legacyUsb;
    /**
     * Survives masking only for TSP100IV, mC-Print2 and mC-Print3.
     */
    public final boolean autoSwitchInterfaceSupport;
    /**
     * True for TSP100IV, mPOP and both mC-Print rows; displaySupport is true for those four plus
     * TSP100IIU+ and TSP100IIIU.
     */
    public final boolean inputDeviceSupport;
    public final boolean displaySupport;

    /**
     * Stateless lookups over models; each starts from Unknown and replaces it only on a match.
     */
    public static final class Companion {
        // Matches a USB accessory model name; a null name gives Unknown.
        public final GalsaRioModel findByDeviceNamePattern(String deviceName) {
            GalsaRioModel model = GalsaRioModel.Unknown;
            if (deviceName != null) {
                for (Map.Entry<GalsaRioModel, PrinterModelInfo> entry : PrinterModelInfo.models.entrySet()) {
                    String pattern = entry.getValue().usbAccessoryModelPattern;
                    // Regex.matches needs the whole name to match. After masking only the TSP100IV
                    // row keeps an accessory pattern, so the result is TSP100IV or Unknown; for
                    // example "Star TSP143IV" gives TSP100IV.
                    if (pattern != null && new Regex(pattern).matches(deviceName)) {
                        model = entry.getKey();
                        break;
                    }
                }
            }
            return model;
        }

        // Matches a NIC device model name; a null name gives Unknown.
        public final GalsaRioModel findByModelNamePattern(String modelName) {
            GalsaRioModel model = GalsaRioModel.Unknown;
            if (modelName != null) {
                for (Map.Entry<GalsaRioModel, PrinterModelInfo> entry : PrinterModelInfo.models.entrySet()) {
                    String pattern = entry.getValue().nicModelPattern;
                    // Rows whose NIC pattern is null, such as TSP100U or any row with mask bit 16,
                    // are skipped. "MCP31 (STR-001)" fails the mC-Print2 pattern at the digit
                    // after MCP and then matches mC_Print3.
                    if (pattern != null && new Regex(pattern).matches(modelName)) {
                        model = entry.getKey();
                        break;
                    }
                }
            }
            return model;
        }

        /**
         * Every row has a firmware pattern, so no row is skipped here, and a null name is rejected
         * rather than mapped to Unknown.
         */
        public final GalsaRioModel findByFirmwareName(String firmwareName) {
            Intrinsics.checkNotNullParameter(firmwareName, "firmwareName");
            GalsaRioModel model = GalsaRioModel.Unknown;
            for (Map.Entry<GalsaRioModel, PrinterModelInfo> entry : PrinterModelInfo.models.entrySet()) {
                String pattern = entry.getValue().firmwareNamePattern;
                // Whole-string match: "SM-T300I" fails the SM-T300 pattern, which needs Ver after
                // the digits, and matches SM_T300i.
                if (new Regex(pattern).matches(firmwareName)) {
                    model = entry.getKey();
                    break;
                }
            }
            return model;
        }

        /**
         * Compares with the name field only, case-sensitively: "POP10" gives mPOP, while "mPOP" or
         * "pop10" gives Unknown.
         */
        public final GalsaRioModel findByName(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            GalsaRioModel model = GalsaRioModel.Unknown;
            for (Map.Entry<GalsaRioModel, PrinterModelInfo> entry : PrinterModelInfo.models.entrySet()) {
                if (Intrinsics.areEqual(entry.getValue().name, name)) {
                    model = entry.getKey();
                    break;
                }
            }
            return model;
        }

        // Matches a USB device product name; a null name gives Unknown.
        public final GalsaRioModel findByProductNamePattern(String productName) {
            GalsaRioModel model = GalsaRioModel.Unknown;
            if (productName != null) {
                // Rows whose product pattern is null, including those with mask bit 64, are
                // skipped.
                for (Map.Entry<GalsaRioModel, PrinterModelInfo> entry : PrinterModelInfo.models.entrySet()) {
                    String pattern = entry.getValue().usbProductNamePattern;
                    // Whole-string matching keeps the short TSP100 patterns apart: "Star TSP143"
                    // matches TSP100U, while "Star TSP143IIIU" fails that pattern at the extra
                    // letters and matches TSP100IIIU.
                    if (pattern != null && new Regex(pattern).matches(productName)) {
                        model = entry.getKey();
                        break;
                    }
                }
            }
            return model;
        }
    }

    static {
        // One row per model; each goes through the mask constructor, so the values written in a
        // row are not always the ones stored.
        Pair[] pairs = new Pair[30];
        // Mask 3712 = 2048+1024+512+128 nulls usbAccessoryModelPattern and forces auto-switch,
        // input device and display support to false; legacyUsb keeps the passed true.
        pairs[0] = TuplesKt.to(GalsaRioModel.TSP650II, new PrinterModelInfo(GalsaRioEmulation.StarLine, "TSP650II", "TSP650II", "^TSP650II.*", "^TSP65[0-9] \\(STR_T-001\\)$", 1, "^TSP65[0-9] \\(STR.*\\).*", null, true, false, false, false, 3712));
        pairs[1] = TuplesKt.to(GalsaRioModel.TSP700II, new PrinterModelInfo(GalsaRioEmulation.StarLine, "TSP700II", "TSP700II", "^TSP700II.*", "^TSP7[0-9]{2}II \\(STR_T-001\\)$", 1, "^TSP7[0-9]{2}II \\(STR.*\\).*", null, true, false, false, false, 3712));
        pairs[2] = TuplesKt.to(GalsaRioModel.TSP800II, new PrinterModelInfo(GalsaRioEmulation.StarLine, "TSP800II", "TSP800II", "^TSP800II.*", "^TSP8[0-9]{2}II \\(STR_T-001\\)$", 1, "^TSP8[0-9]{2}II \\(STR.*\\).*", null, true, false, false, false, 3712));
        pairs[3] = TuplesKt.to(GalsaRioModel.FVP10, new PrinterModelInfo(GalsaRioEmulation.StarLine, "FVP10", "FVP10", "^FVP10.*", "^FVP10 \\(STR_T-001\\)$", 9, "^Star FVP10", null, true, false, false, false, 3712));
        // Mask 3728 is 3712 plus 16, which also clears the NIC pattern that these three rows
        // already pass as null; legacyUsb stays true.
        pairs[4] = TuplesKt.to(GalsaRioModel.TSP100U, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100U", "TSP100U", "^TSP100U.*", null, 3, "^Star TSP1[0-9]{2}", null, true, false, false, false, 3728));
        pairs[5] = TuplesKt.to(GalsaRioModel.TSP100GT, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100GT", "TSP100GT", "^TSP100GT.*", null, 5, "^Star TSP1[0-9]{2}GT", null, true, false, false, false, 3728));
        pairs[6] = TuplesKt.to(GalsaRioModel.TSP100ECO, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100ECO", "TSP100ECO", "^TSP100ECO.*", null, 3, "^Star TSP1[0-9]{2}ECO", null, true, false, false, false, 3728));
        // Mask 1936 = 1024+512+256+128+16 keeps only displaySupport from its argument; the NIC
        // and accessory patterns become null.
        pairs[7] = TuplesKt.to(GalsaRioModel.TSP100IIU_Plus, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100IIU+", "TSP100IIU+", "^TSP100IIU\\+.*", null, 3, "^Star TSP1[0-9]{2}IIU\\+", null, false, false, false, true, 1936));
        // Mask 4064 = 2048+1024+512+256+128+64+32 keeps only the NIC pattern among the optional
        // arguments and sets all four flags false. These three rows can be found by NIC, firmware
        // or plain name, but not by any USB name.
        pairs[8] = TuplesKt.to(GalsaRioModel.TSP100LAN, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100LAN", "TSP100LAN", "^TSP100LAN.*", "^TSP1[0-9]{2} \\(STR_T-001\\)$", null, null, null, false, false, false, false, 4064));
        pairs[9] = TuplesKt.to(GalsaRioModel.TSP100IIIW, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100IIIW", "TSP100IIIW", "^TSP100IIIW.*", "^TSP1[0-9]{2}IIIW \\(STR_T-001\\)$", null, null, null, false, false, false, false, 4064));
        pairs[10] = TuplesKt.to(GalsaRioModel.TSP100IIILAN, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100IIILAN", "TSP100IIILAN", "^TSP100IIILAN.*", "^TSP1[0-9]{2}IIILAN \\(STR_T-001\\)$", null, null, null, false, false, false, false, 4064));
        // Mask 4080 is 4064 plus 16, clearing every optional argument, so rows built with it are
        // found only by firmware name or name.
        pairs[11] = TuplesKt.to(GalsaRioModel.TSP100IIIBI, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100IIIBI", "TSP100IIIBI", "^TSP100IIIB.*", null, null, null, null, false, false, false, false, 4080));
        pairs[12] = TuplesKt.to(GalsaRioModel.TSP100IIIU, new PrinterModelInfo(GalsaRioEmulation.StarGraphic, "TSP100IIIU", "TSP100IIIU", "^TSP100IIIU.*", null, 3, "^Star TSP1[0-9]{2}IIIU", null, false, false, false, true, 1936));
        // Mask 256 only forces legacyUsb to false. This is the sole row that keeps a USB
        // accessory pattern.
        pairs[13] = TuplesKt.to(GalsaRioModel.TSP100IV, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "TSP100IV", "TSP100IV", "^TSP100IV.*", "^TSP1[0-9]{2}IV \\(STR-001\\)$", 3, "^Star TSP1[0-9]{2}IV.*", "^Star TSP1[0-9]{2}IV.*", false, true, true, true, 256));
        // Mask 912 = 512+256+128+16: inputDeviceSupport and displaySupport keep their true
        // arguments, while legacyUsb and autoSwitchInterfaceSupport are false.
        pairs[14] = TuplesKt.to(GalsaRioModel.mPOP, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "POP10", "mPOP", "^POP10.*", null, 23, "^mPOP", null, false, false, true, true, 912));
        // Mask 384 = 256+128 keeps the NIC pattern and the auto-switch, input device and display flags
        // from the arguments.
        pairs[15] = TuplesKt.to(GalsaRioModel.mC_Print2, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "mC-Print2", "mC_Print2", "^mC-Print2.*", "^MCP2[0-9] \\(STR-001\\)$", 73, "^mC-Print2.*", null, false, true, true, true, 384));
        pairs[16] = TuplesKt.to(GalsaRioModel.mC_Print3, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "mC-Print3", "mC_Print3", "^mC-Print3.*", "^MCP3[0-9] \\(STR-001\\)$", 71, "^mC-Print3.*", null, false, true, true, true, 384));
        pairs[17] = TuplesKt.to(GalsaRioModel.SM_S210i, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-S210i", "SM_S210i", "^SM-S21[0-9]I.*", null, null, null, null, false, false, false, false, 4080));
        // Mask 3984 = 2048+1024+512+256+128+16 clears the NIC and accessory patterns and all four
        // flags but keeps the product pattern, as in both SK1 rows below.
        pairs[18] = TuplesKt.to(GalsaRioModel.SM_S230i, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-S230i", "SM_S230i", "^SM-S23[0-9]I.*", null, 67, "^Star SM-S23[0-9]i.*", null, false, false, false, false, 3984));
        pairs[19] = TuplesKt.to(GalsaRioModel.SM_T300, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-T300", "SM_T300", "^SM-T3[0-9]{2}Ver.*", null, null, null, null, false, false, false, false, 4080));
        pairs[20] = TuplesKt.to(GalsaRioModel.SM_T300i, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-T300i", "SM_T300i", "^SM-T3[0-9]{2}I.*", null, null, null, null, false, false, false, false, 4080));
        pairs[21] = TuplesKt.to(GalsaRioModel.SM_T400i, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-T400i", "SM_T400i", "^SM-T4[0-9]{2}I.*", null, null, null, null, false, false, false, false, 4080));
        pairs[22] = TuplesKt.to(GalsaRioModel.SM_L200, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-L200", "SM_L200", "^SM-L2[0-9]{2}.*", null, null, null, null, false, false, false, false, 4080));
        pairs[23] = TuplesKt.to(GalsaRioModel.SM_L300, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SM-L300", "SM_L300", "^SM-L3[0-9]{2}.*", null, null, null, null, false, false, false, false, 4080));
        // Mask 3968 is 3984 without bit 16, so these two rows keep their NIC and product patterns,
        // with every flag false.
        pairs[24] = TuplesKt.to(GalsaRioModel.BSC10, new PrinterModelInfo(GalsaRioEmulation.EscPos, "BSC10", "BSC10", "^BSC10.*", "^BSC10 \\(ESP-001\\)$", 11, "^Star BSC10.*", null, false, false, false, false, 3968));
        pairs[25] = TuplesKt.to(GalsaRioModel.TSP043, new PrinterModelInfo(GalsaRioEmulation.EscPos, "TSP043", "TSP043", "^TSP043.*", "^TSP043 \\(ESP-001\\)$", 11, "^Star TSP043.*", null, false, false, false, false, 3968));
        // The firmware pattern accepts any name starting with S7; no other row's firmware pattern
        // starts that way.
        pairs[26] = TuplesKt.to(GalsaRioModel.SP700, new PrinterModelInfo(GalsaRioEmulation.StarDot, "SP700", "SP700", "^S7.*", "^SP7[0-9]{2} \\(STR-001\\)$", 1, "^SP7[0-9]{2}.*", null, true, false, false, false, 3712));
        // Uses the same pattern for NIC and USB product names.
        pairs[27] = TuplesKt.to(GalsaRioModel.TUP500, new PrinterModelInfo(GalsaRioEmulation.StarLine, "TUP500", "TUP500", "^TUP500.*", "^TUP5[0-9]{2} \\(STR_T-001\\)$", 1, "^TUP5[0-9]{2} \\(STR_T-001\\)$", null, true, false, false, false, 3712));
        pairs[28] = TuplesKt.to(GalsaRioModel.SK1_2xx, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SK1-2xx", "SK1_2XX", "^SK1-2[0-9]{2}.*", null, 75, "^SK1-2[0-9]{2}.*", null, false, false, false, false, 3984));
        pairs[29] = TuplesKt.to(GalsaRioModel.SK1_3xx, new PrinterModelInfo(GalsaRioEmulation.StarPRNT, "SK1-3xx", "SK1_3XX", "^SK1-3[0-9]{2}.*", null, 77, "^SK1-3[0-9]{2}.*", null, false, false, false, false, 3984));
        // mapOf keeps the order of the pairs, which fixes the order the lookups scan in; a
        // repeated key would keep only its last value.
        models = MapsKt.mapOf(pairs);
    }

    // Each bit set in mask replaces the matching optional argument with its default.
    public PrinterModelInfo(GalsaRioEmulation emulation, String name, String starXpandCommandParserModelName, String firmwareNamePattern, String nicModelPattern, Integer number, String usbProductNamePattern, String usbAccessoryModelPattern, boolean legacyUsb, boolean autoSwitchInterfaceSupport, boolean inputDeviceSupport, boolean displaySupport, int mask) {
        // Bit 1<<i maps to argument i counting from zero, so 16 is nicModelPattern and 2048 is
        // displaySupport. Bits 1 to 8 would cover the four required arguments and are never
        // read.
        this(emulation, name, starXpandCommandParserModelName, firmwareNamePattern, (mask & 16) != 0 ? null : nicModelPattern, (mask & 32) != 0 ? null : number, (mask & 64) != 0 ? null : usbProductNamePattern, (mask & 128) != 0 ? null : usbAccessoryModelPattern, (mask & 256) != 0 ? false : legacyUsb, (mask & 512) != 0 ? false : autoSwitchInterfaceSupport, (mask & 1024) != 0 ? false : inputDeviceSupport, (mask & 2048) != 0 ? false : displaySupport);
    }

    /**
     * Stores values the mask constructor has already adjusted; the four required arguments are
     * checked for null before any field is set.
     */
    public PrinterModelInfo(GalsaRioEmulation emulation, String name, String starXpandCommandParserModelName, String firmwareNamePattern, String nicModelPattern, Integer number, String usbProductNamePattern, String usbAccessoryModelPattern, boolean legacyUsb, boolean autoSwitchInterfaceSupport, boolean inputDeviceSupport, boolean displaySupport) {
        Intrinsics.checkNotNullParameter(emulation, "emulation");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(starXpandCommandParserModelName, "starXpandCommandParserModelName");
        Intrinsics.checkNotNullParameter(firmwareNamePattern, "firmwareNamePattern");
        this.emulation = emulation;
        this.name = name;
        this.starXpandCommandParserModelName = starXpandCommandParserModelName;
        this.firmwareNamePattern = firmwareNamePattern;
        this.nicModelPattern = nicModelPattern;
        this.usbProductNamePattern = usbProductNamePattern;
        this.usbAccessoryModelPattern = usbAccessoryModelPattern;
        this.legacyUsb = legacyUsb;
        this.autoSwitchInterfaceSupport = autoSwitchInterfaceSupport;
        this.inputDeviceSupport = inputDeviceSupport;
        this.displaySupport = displaySupport;
    }
}
