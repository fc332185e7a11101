/*
 * Stores printer settings as strings in the app's default SharedPreferences, each under the
 * lower-cased key of a PrefKey constant. getString returns the literal text "null" for an unset
 * key. putString compares against that same default, so storing "null" to an unset key writes
 * nothing. clearAll removes only the drawer, buzzer and sound keys.
 */
package jp.dalvelio.passprnt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefStore {

    private Context context;

    PrefStore(Context context) {

        this.context = context;

    }

    public enum PrefKey {
        TYPE("type"),
        PORTNAME("port"),
        PORTSETTINGS("settings"),
        TIMEOUT("timeout"),
        DRAWER("drawer"),
        DRAWERWIDTH("drawerWidth"),
        BUZZER("buzzer"),
        BUZZERCHANNEL("buzzerChannel"),
        BUZZERREPEAT("buzzerRepeat"),
        BUZZERDRIVETIME("buzzerDriveTime"),
        BUZZERDELAYTIME("buzzerDelayTime"),
        SOUND("sound"),
        SOUNDSTORAGEAREA("soundStorageArea"),
        SOUNDNUMBER("soundNumber"),
        SOUNDVOLUME("soundVolume"),
        CUTTYPE("cuttype"),
        CALLBACK("back"),
        ERRORCODE("errorcode"),
        MODEL("model"),
        COMPATIBILITY("compatibility");

        private final String key;

        PrefKey(String key) {
            this.key = key;
        }

        /**
         * Mixed-case keys are stored lower-cased, for example "drawerWidth" becomes "drawerwidth".
         * keyName lowers the key again, which gives the same result.
         */
        public String getKey() {
            return this.key.toLowerCase();
        }
    }

    private String keyName(PrefKey key) {
        return key.getKey().toLowerCase();

    }

    public void clearAll () {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        PrefKey[] keys = {
                PrefKey.DRAWER, PrefKey.DRAWERWIDTH,
                PrefKey.BUZZER, PrefKey.BUZZERCHANNEL, PrefKey.BUZZERREPEAT,
                PrefKey.BUZZERDRIVETIME, PrefKey.BUZZERDELAYTIME,
                PrefKey.SOUND, PrefKey.SOUNDSTORAGEAREA, PrefKey.SOUNDNUMBER, PrefKey.SOUNDVOLUME
        };
        for (PrefKey key: keys) {
            // Each key gets its own edit and its own asynchronous apply.
            pref.edit().remove(key.getKey()).apply();
        }
    }

    public String getString(PrefKey key) {

        String prefName = this.keyName(key);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(prefName, "null");
    }

    public void putString(PrefKey key, String value) {

        String prefName = this.keyName(key);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor e = pref.edit();

        String beforeValue = pref.getString(prefName, "null");

        // The write is skipped when the stored value matches ignoring case. So changing "Abc" to
        // "ABC" leaves "Abc" stored.
        if (!beforeValue.equalsIgnoreCase(value)) {

            e.putString(prefName, value);
            // commit writes synchronously on the calling thread.
            e.commit();
        }
    }

}
