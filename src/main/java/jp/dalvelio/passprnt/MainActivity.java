/*
 * Builds its list screen in code, using a BaseAdapter over items. Printer rows come from printers,
 * and the settings rows are fixed objects made once in onCreate. search and choose mark Throttle
 * busy and do their blocking work on a new thread. They then post the result back with
 * runOnUiThread, where busy is cleared. printers changes only on the UI thread, and showList is
 * the one place that turns it into rows.
 */
package jp.dalvelio.passprnt;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.dalvelio.passprnt.util.StarIO10Helper;

/**
 * Launcher: searches printers, stores the chosen one as the port PrintActivity prints to, checks
 * it, and resets the options.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * In check, a Bluetooth printer of type DESKTOP goes to StarLine detection and every other
     * type goes to StarPRNT detection.
     */
    public enum PrinterType {
        DESKTOP,
        PORTABLE,
        MPOP
    }

    /**
     * Row order is set by showList: the printers header at 0, one row per printer from 1, then the
     * settings header, search and reset.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();
    /**
     * printers[i] is shown at row i + 1 of items, and the click handler relies on that offset.
     */
    private final List<PrinterInfo> printers = new ArrayList<PrinterInfo>();
    /**
     * Kept in fields so that clicks can recognise these rows by identity after each rebuild.
     */
    private ListItem searchItem;
    private ListItem resetItem;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchItem = new SingleLineItem(getString(R.string.main_search));
        resetItem = new SingleLineItem(getString(R.string.main_reset));
        adapter = new BaseAdapter() {
            public int getCount() { return items.size(); }
            public Object getItem(int position) { return items.get(position); }
            public long getItemId(int position) { return items.get(position).getId(); }
            public boolean isEnabled(int position) { return items.get(position).isSelectable(); }
            public View getView(int position, View convertView, ViewGroup parent) {
                return items.get(position).createView(MainActivity.this);
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns before any row is read. search and choose keep Throttle busy until their
                // results reach the UI thread.
                if (Throttle.isThrottled()) {
                    return;
                }
                ListItem item = items.get(position);
                // Identity checks, so only these exact row objects count as search or reset.
                if (item == searchItem) {
                    search();
                } else if (item == resetItem) {
                    // Clears every stored preference, including the port, model and type that
                    // check saves.
                    new PrefStore(getApplicationContext()).clearAll();
                    Toast.makeText(MainActivity.this, R.string.main_reset_done, Toast.LENGTH_SHORT).show();
                } else {
                    // Any other row is taken as a printer. position - 1 skips the header, so row 1
                    // maps to printers[0].
                    choose(printers.get(position - 1));
                }
            }
        });
        setContentView(list);
        showList();
    }

    // Header, one row per printer, then the settings rows.
    private void showList() {
        // Rebuilt from empty each time, so rows never duplicate or go stale.
        items.clear();
        items.add(new TextItem(getString(R.string.main_header_printers)));
        for (PrinterInfo info : printers) {
            items.add(new TwoLineItem(info.getModelName(), info.getInterfaceLabel() + info.getSerialNumber()));
        }
        items.add(new TextItem(getString(R.string.main_header_settings)));
        items.add(searchItem);
        items.add(resetItem);
        adapter.notifyDataSetChanged();
    }

    private void search() {
        // Busy is set before the thread starts, so a quick second click is already dropped.
        Throttle.setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // discoverPrinters returns the full list only when it is done, so it runs here off
                // the UI thread.
                final ArrayList<PrinterInfo> found = new PrintHelper(MainActivity.this).discoverPrinters("All");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printers.clear();
                        printers.addAll(found);
                        showList();
                        Throttle.setBusy(false);
                    }
                });
            }
        }).start();
    }

    private void choose(final PrinterInfo info) {
        Throttle.setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Opening the printer and reading firmware both happen here, on the worker thread.
                final String outcome = check(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, outcome, Toast.LENGTH_LONG).show();
                        Throttle.setBusy(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Connection test (opening also detects the model of a Bluetooth printer), then the printer is
     * stored as the one PrintActivity prints to, and its firmware and emulation are checked.
     */
    private String check(PrinterInfo info) {
        // On failure nothing is stored, so the previously saved printer stays in place.
        if (!StarIO10Helper.Companion.canOpenClose(info.getPrinter())) {
            return getString(R.string.main_check_failed);
        }
        String portName = info.getInterfaceLabel();
        String portSettings = info.getLanguage();
        PrefStore prefs = new PrefStore(getApplicationContext());
        // These four values are saved before the firmware and emulation checks, so they stay saved
        // whatever those checks report.
        prefs.putString(PrefStore.PrefKey.PORTNAME, portName);
        prefs.putString(PrefStore.PrefKey.PORTSETTINGS, portSettings);
        prefs.putString(PrefStore.PrefKey.MODEL, info.getModelName());
        prefs.putString(PrefStore.PrefKey.TYPE, info.getPrinterType().name());

        PrintHelper helper = new PrintHelper(this);
        Map<String, String> firmware = helper.readFirmwareInformation(portName, portSettings);
        PrintHelper.FirmwareStatus status = PrintHelper.checkFirmware(this, firmware, portSettings);
        PrintHelper.Emulation emulation;
        // A port name starting with bt:, in any case, chooses detection by printer type, and any
        // other name uses guessEmulation. For example, BT:x with DESKTOP runs detectStarLine.
        if (!portName.toLowerCase().startsWith("bt:")) {
            emulation = helper.guessEmulation(this, portName, portSettings);
        } else if (info.getPrinterType() == PrinterType.DESKTOP) {
            emulation = helper.detectStarLine(portName, portSettings);
        } else {
            emulation = helper.detectStarPrnt(portName, portSettings);
        }
        // The firmware status name and the emulation name joined by one space, shown to the user
        // as a long toast.
        return status.name() + " " + emulation.name();
    }
}
