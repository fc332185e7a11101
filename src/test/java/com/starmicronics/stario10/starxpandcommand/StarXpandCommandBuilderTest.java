package com.starmicronics.stario10.starxpandcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.starmicronics.stario10.starxpandcommand.display.PositionParameter;
import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter;
import com.starmicronics.stario10.starxpandcommand.buzzer.DriveParameter;
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.DriveRegisteredSoundParameter;
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.SoundStorageArea;
import com.starmicronics.stario10.starxpandcommand.presenter.LedAutomaticBlinkParameter;
import com.starmicronics.stario10.starxpandcommand.presenter.LedType;
import com.starmicronics.stario10.starxpandcommand.presenter.ModeParameter;
import com.starmicronics.stario10.starxpandcommand.printer.*;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// One document through every builder; the JSON of getCommands() is checked with tabs and line
// breaks removed.
@RunWith(RobolectricTestRunner.class)
public class StarXpandCommandBuilderTest {

    @Test public void documentWithEveryBuilderGivesTheCommandJson() {
        Bitmap black = Bitmap.createBitmap(12, 1, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        PageModeBuilder page = new PageModeBuilder()
                .stylePrintDirection(PageModePrintDirection.TopToBottom).actionPrintText("p");
        PrinterBuilder printer = new PrinterBuilder()
                .styleHorizontalTabPositions(Arrays.asList(8, 16))
                .styleCjkCharacterPriority(Arrays.asList(CjkCharacterType.Korean, CjkCharacterType.Japanese))
                .styleMagnification(new MagnificationParameter().setWidth(2).setHeight(3))
                .actionPrintText("a\"b\\c\nd\te")
                .actionPrintBarcode(new BarcodeParameter("123", BarcodeSymbology.Code128).setPrintHri(true))
                .actionPrintQRCode(new QRCodeParameter("q").setLevel(QRCodeLevel.H))
                .actionPrintImage(new ImageParameter(black, 12))
                .addPageMode(new PageModeAreaParameter(0, 0, 48, 30), page)
                .actionCut(CutType.Partial);
        DocumentBuilder document = new DocumentBuilder()
                .addPrinter(printer)
                .addDisplay(new DisplayBuilder().actionClearAll()
                        .styleCursorPositionTo(new PositionParameter(1, 2)).actionShowText("hi"))
                .addDrawer(new DrawerBuilder().actionOpen(
                        new OpenParameter().setChannel(com.starmicronics.stario10.starxpandcommand.drawer.Channel.No2)))
                .addBuzzer(new BuzzerBuilder().actionDrive(new DriveParameter().setRepeat(3)))
                .addMelodySpeaker(new MelodySpeakerBuilder().actionDriveRegisteredSound(
                        new DriveRegisteredSoundParameter(SoundStorageArea.Area2, 5)))
                .addRaw(Arrays.asList((byte) 1, (byte) 2, (byte) 3))
                .settingTopMargin(2.0);
        StarXpandCommandBuilder builder = new StarXpandCommandBuilder().addDocument(document);
        builder.setPreSetting(new PreSettingBuilder()
                .addBezelSetting(new BezelSettingBuilder().settingAutomaticPageLength(true))
                .addPresenterSetting(new PresenterSettingBuilder()
                        .settingLedAutomaticBlink(new LedAutomaticBlinkParameter(LedType.Error).setOnTime(300))
                        .settingMode(new ModeParameter(true, false, true, 5000))));

        String json = builder.getCommands();
        // Tab indentation, one key per line, and the preset is not stacked by a second call.
        assertTrue(json.startsWith("{\n\t\"title\": \"StarXpandCommand\",\n\t\"version\": \"1.0.0\",\n\t\"contents\": [\n\t\t{\n"));
        assertEquals(json, builder.getCommands());
        // The preset comes first, the setting added last leads the document, text is escaped, the
        // 12-dot image is padded to 16 (FF F0), CJK types are separate tokens.
        assertEquals(""
                + "{\"title\": \"StarXpandCommand\",\"version\": \"1.0.0\",\"contents\": [{"
                + "\"category\": \"PreSetting\",\"contents\": [{\"category\": \"Bezel\",\"contents\": [{\"method\": \"AutomaticPageLength\",\"parameter\": {\"enable\": true}}]},{"
                + "\"category\": \"Presenter\",\"contents\": [{\"method\": \"Led.AutomaticBlink\",\"parameter\": {\"type\": \"Error\",\"on_time\": 300,\"off_time\": 100}},{"
                + "\"method\": \"Mode\",\"parameter\": {\"loop\": true,\"hold\": false,\"retract\": true,\"hold_time\": 5000}}]}]},{"
                + "\"category\": \"Document\",\"contents\": [{\"method\": \"Setting.TopMargin\",\"parameter\": {\"height\": 2.0}},{"
                + "\"category\": \"Printer\",\"contents\": [{\"method\": \"Style.HorizontalTabPositions\",\"parameter\": {\"positions\": [8,16]}},{"
                + "\"method\": \"Style.CjkCharacterPriority\",\"parameter\": {\"types\": [\"Korean\",\"Japanese\"]}},{"
                + "\"method\": \"Style.Magnification\",\"parameter\": {\"width\": 2,\"height\": 3}},{"
                + "\"method\": \"Action.Print.Text\",\"parameter\": {\"content\": \"a\\\"b\\\\c\\nd\\te\"}},{"
                + "\"method\": \"Action.Print.Barcode\",\"parameter\": {\"content\": \"123\",\"symbology\": \"Code128\",\"bar_dots\": 2,\"bar_ratio_level\": \"Level0\",\"height\": 10.0,\"print_hri\": true}},{"
                + "\"method\": \"Action.Print.QRCode\",\"parameter\": {\"content\": \"q\",\"model\": \"Model2\",\"level\": \"H\",\"cell_size\": 3}},{"
                + "\"method\": \"Action.Print.Image\",\"parameter\": {\"source\": \"//A=\",\"width\": 16,\"height\": 1}},{"
                + "\"method\": \"Style.PageMode.Area\",\"parameter\": {\"x\": 0.0,\"y\": 0.0,\"width\": 48.0,\"height\": 30.0}},{"
                + "\"category\": \"PageMode\",\"contents\": [{\"method\": \"Style.PrintDirection\",\"parameter\": {\"direction\": \"TopToBottom\"}},{"
                + "\"method\": \"Action.Print.Text\",\"parameter\": {\"content\": \"p\"}}]},{"
                + "\"method\": \"Action.Cut\",\"parameter\": {\"type\": \"Partial\"}}]},{"
                + "\"category\": \"Display\",\"contents\": [{\"method\": \"Action.Clear.All\",\"parameter\": {}},{"
                + "\"method\": \"Style.CursorPositionTo\",\"parameter\": {\"x\": 1,\"y\": 2}},{"
                + "\"method\": \"Action.Show.Text\",\"parameter\": {\"content\": \"hi\"}}]},{"
                + "\"category\": \"Drawer\",\"contents\": [{\"method\": \"Action.Open\",\"parameter\": {\"channel\": \"No.2\",\"on_time\": 200}}]},{"
                + "\"category\": \"Buzzer\",\"contents\": [{\"method\": \"Action.Drive\",\"parameter\": {\"channel\": \"No.1\",\"repeat\": 3,\"on_time\": 200,\"off_time\": 200}}]},{"
                + "\"category\": \"MelodySpeaker\",\"contents\": [{\"method\": \"Action.Drive.RegisteredSound\",\"parameter\": {\"area\": \"Area2\",\"number\": 5,\"volume\": -1}}]},{"
                + "\"method\": \"Raw.Send\",\"parameter\": {\"content\": \"AQID\"}}]}]}",
                json.replace("\t", "").replace("\n", ""));
    }

    @Test public void byteContentEscapesBackslashQuoteAndControlBytes() {
        assertEquals("a\\\\\\\"\\u0001",
                StarXpandCommandParameterConverter.Companion.convert(new byte[]{'a', '\\', '"', 1}));
    }
}
