/*
 * Runs one print job requested through a view intent: it reads the query parameters and falls back
 * to stored preferences for anything the caller left out, then validates the callback and the URI,
 * and picks at most one cash-drawer, buzzer or sound command. A PDF, given as Base64 or
 * downloaded, is rendered to a bitmap on a worker thread. HTML is loaded first into a hidden
 * WebView to read its height, then into a second WebView of that height, which is captured on the
 * UI thread. PrintHelper prints the bitmap, PrintWaiter polls until it is done, and
 * finishWithResult stores the result and opens the callback URL. Worker threads and Handlers on
 * the main thread share errorInfo, bitmap and printHelper.
 */
package jp.dalvelio.passprnt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import jp.dalvelio.passprnt.command.BuzzerCommand;
import jp.dalvelio.passprnt.command.CashDrawerCommand;
import jp.dalvelio.passprnt.command.Command;
import jp.dalvelio.passprnt.command.SoundCommand;
import jp.dalvelio.passprnt.command.Timing;
import jp.dalvelio.passprnt.util.HtmlDetector;

/**
 * 副 機能:PrintActivityクラス<br>
 * <p>
 * 副 機能の説明:<br>
 * 印刷の実行を行います。<br>
 * パラメータはIntentから受け取ります。
 */
public class PrintActivity extends AppCompatActivity {

  /**
   * Created only in onStart and cleared in onStop and after printing; a non-null value stops
   * onStart from showing a second dialog.
   */
  private ProgressDialog progressDialog = null;
  private String portName;                                    // ポート名
  private String portSettings;                                // ポート設定
  private String timeoutText;                                 // タイムアウトのテキスト入力値
  /**
   * Parsed from timeoutText in onCreate and passed to the PrintHelper constructor.
   */
  private int timeout;                                        // タイムアウト時間
  private String html;                                        // HTMLテキスト
  private String pdf;                                         // PDFデータ
  private String url;                                         // HTML or PDF Get先URL
  private String size;                                        // 用紙幅
  /**
   * Set from the page's scrollHeight in CSS pixels; ShowHiddenViewTask multiplies it by density to
   * size captureView.
   */
  private int pageHeight = 0;                                 // HTMLコンテンツの高さ
  /**
   * Used as the printable width given to PrintHelper and, scaled by density, as the WebView width.
   */
  private int paperWidth = 0;                                 // 用紙幅[px]
  // （印刷可能エリア）
  private float density;                                      // 画面の密度
  /**
   * Rounded from paperWidth times density, for example 500 * 1.5 + 0.5 = 750.5, which truncates to
   * 750.
   */
  private int webWidth = 0;                                   // 隠しWebViewの印刷イメージの幅（px）
  /**
   * One density-scaled pixel, because measureView only has to report scrollHeight and never needs
   * to show the page.
   */
  private int webHeight = 0;                                  // 隠しWebViewの印刷イメージの高さ（px）
  private String drawer;                                      // キャッシュドローア指示
  private String drawerWidth;                                 // キャッシュドローアパルス幅
  private String buzzer;                                      // ブザー指示
  private String buzzerChannel;                               // ブザーチャンネル
  private String buzzerRepeat;                                // ブザー回数
  private String buzzerDriveTime;                             // ブザー鳴動時間
  private String buzzerDelayTime;                             // ブザー鳴動間隔
  private String sound;                                       // 音番地印字指示
  private String soundStorageArea;                            // 音保存エリア
  private String soundNumber;                                 // 音保存エリア内番号
  private String soundVolume;                                 // 音量
  private String callback;                                    // コールバック
  /**
   * Empty after loadParams; finishWithResult sets it to "nodata" or to the query suffix appended
   * to the callback, and stores it in preferences.
   */
  private String errorCode;                                   // エラーコード
  /**
   * Milliseconds slept before measuring and again before capturing, kept within 200 to 5000 by
   * getCaptureTimer.
   */
  private long captureDelay;                                  // キャプチャ待機時間
  private String title;                                       // テンポラリ表示タイトル
  private String message;                                     // テンポラリ表示メッセージ
  /**
   * Created by renderPdf and used by renderPdfPage on the worker thread, which always deletes the
   * PDF afterwards.
   */
  private PdfPageRenderer pdfRenderer;                        // PDFページ描画
  private String blackmark;                                   // ブラックマーク調整指示
  private String bmPosition;                                  // ブラックマーク検出面
  private String cutType;                                     // カットタイプ
  private String popup;                                       // ポップアップ表示指定

  /**
   * Built from the launching intent in onCreate; loadParams fills keys and params from it before
   * any getter runs.
   */
  private IntentParser intentParser;
  /**
   * Some getters test keys.contains, so a key given with an empty value still counts as given;
   * others use params.get and treat only a missing key as unset.
   */
  private Map<String, String> params;
  private Set<String> keys;
  private ErrorInfo errorInfo;

  private PrintHelper printHelper;                            // 印刷ヘルパークラス
  private PrintHelper.DetectMode detectMode;                  // 黒マーク検出モード
  private PrintHelper.SensorPosition sensorPosition;          // 黒マーク検出面
  private PrintHelper.CutType cutMode;                        // カットモード
  private PrintHelper.EnabledState enabled;                   // ポップアップ表示可否
  /**
   * Written by captureWebView or renderPdfPage, read by printBitmap and recycled in the finally
   * block of the print task that made it.
   */
  private Bitmap bitmap;
  private PrintHelper.PrintOrder printOrder;
  private PrintHelper.PulseWidth drawerPulseWidth;
  /**
   * Holds at most one drawer, buzzer or sound command; null means the job prints without a
   * peripheral action.
   */
  private Command peripheralCommand;
  /**
   * Loaded first so that its scrollHeight gives the page height.
   */
  private WebView measureView = null;
  /**
   * Added to the layout only once the height is known, and its load completion starts
   * HtmlPrintTask.
   */
  private WebView captureView = null;
  /**
   * Replaces the inflated layout as the content view, so both WebViews are attached to the window
   * even though they stay invisible.
   */
  private LinearLayout container = null;
  /**
   * Passed on when the caller gives no timeout; PrintHelper.parseTimeout turns it into a number.
   */
  final String defaultTimeout = String.valueOf(10000);

  // 確認ダイアログのクリックイベントを取得する
  private ConfirmDialog.ConfirmListener confirmListener;

  /**
   * 副 機能:ポート指定を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からポート指定を取得します。</li>
   * <ul>
   * コール元に指定がない場合はプリファレンスの値を利用します。
   *
   * @return ポート名（未登録時は"bt:"）
   */
  private String getPortName() {
    // The preference is read on every call, but a port key present in the query wins even when its
    // value is empty, for example "port=" returns "".
    PrefStore prefs = new PrefStore(getApplicationContext());
    String portName = prefs.getString(PrefStore.PrefKey.PORTNAME);
    // The stored string "null" or "none", in any case, counts as unset and selects the "bt:"
    // default.
    if ((portName.equalsIgnoreCase("null")) || (portName.equalsIgnoreCase("none"))) {
      portName = "bt:";
    }
    String key = Param.PORTNAME.getKey();
    return (keys.contains(key)) ? params.get(key) : portName;
  }

  /**
   * 副 機能:ポートオプションを取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からポートオプションを取得します。</li>
   * <ul>
   * コール元に指定がない場合はプリファレンスの値を利用します。
   * 未登録の場合は空白を返します。
   *
   * @return 未登録時は空文字
   */
  private String getPortSettings() {
    PrefStore prefs = new PrefStore(getApplicationContext());
    String portSettings = prefs.getString(PrefStore.PrefKey.PORTSETTINGS);
    // The string "null" is the preference marker for an unset value, which maps to an empty
    // setting.
    if (portSettings.equalsIgnoreCase("null")) {
      portSettings = "";
    } else {
      portSettings = prefs.getString(PrefStore.PrefKey.PORTSETTINGS);
    }
    String key = Param.PORTSETTINGS.getKey();
    return (keys.contains(key)) ? params.get(key) : portSettings;
  }

  /**
   * 副 機能:紙幅を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元から紙幅を取得します。</li>
   * <ul>
   * 未指定の場合は"3"を返します。
   *
   * @return 紙幅
   */
  private String getSize() {
    String key = Param.SIZE.getKey();
    // Returned as a string; PrintHelper.getPaperWidth combines it with portSettings to get the
    // pixel width.
    return (keys.contains(key)) ? params.get(key) : "3";
  }

  /**
   * 副 機能:プリファレンスから音番地登録を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>プリファレンスから音番地登録を取得します。</li>
   * <ul>
   * プリファレンスに登録されている場合は利用します。
   * 未登録の場合はoffを返します。
   *
   * @return offまたはaheadまたはafter
   */
  private String getSoundPref() {
    PrefStore prefs = new PrefStore(getApplicationContext());
    String sound;
    sound = prefs.getString(PrefStore.PrefKey.SOUND);
    // "null" means unset and becomes "off"; any stored value other than off, ahead or after, in
    // any case, also becomes "off", for example "On".
    if (sound.equalsIgnoreCase("null")) {
      sound = "off";
    } else {
      sound = prefs.getString(PrefStore.PrefKey.SOUND);
    }
    if (sound != null && (!(sound.equalsIgnoreCase("off")))) {
      if ((!(sound.equalsIgnoreCase("ahead")))) {
        if ((!(sound.equalsIgnoreCase("after")))) {
          return "off";
        }
      }
    }
    return sound;
  }

  /**
   * 副 機能:コール元から音番地登録を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元から音番地登録を取得します。</li>
   * <ul>
   * コール元に登録されている場合は利用します。
   * 未登録の場合はnullを返します。
   *
   * @return null offまたはaheadまたはafter
   */
  private String getSoundParam() {
    // A missing key gives null, so loadParams can fall back to preferences. The comparison here is
    // case-sensitive, so "Ahead" is returned as "off".
    String sound = params.get(Param.SOUND.getKey());
    if (sound != null) {
      if ((!(sound.equals("off"))) && (!(sound.equals("ahead"))) && (!(sound.equals("after")))) {
        return "off";
      } else {
        return sound;
      }
    }
    return null;
  }

  /**
   * 副 機能:音保存エリアと音番号を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   *   <li>音保存エリアと音番号を取得します。</li>
   * <ul>
   * <p>
   * コール元に登録されている場合はそれを利用します。
   * 未登録の場合はプリファレンスに登録されている値を利用します。
   * プリファレンスにも未登録の場合は、Pair<"null", "null">を返します。
   * 第１引数：area1 or area2 or null
   * 第２引数：0～7
   *
   * @return 第１引数：area1 or area2 or null
   * 第２引数：0～7
   */
  private Pair<String, String> getSoundArea() {
    // The query values are used only if both are present; if either is missing, both are read
    // again from preferences and a lone query value is dropped.
    String soundArea = params.get(Param.SOUNDSTORAGEAREA.getKey());
    String soundNumber = params.get(Param.SOUNDNUMBER.getKey());

    if (soundArea == null || soundNumber == null) {
      PrefStore prefs = new PrefStore(getApplicationContext());
      if (prefs.getString(PrefStore.PrefKey.SOUNDSTORAGEAREA).equalsIgnoreCase("null")) {
        soundArea = null;
      } else {
        soundArea = prefs.getString(PrefStore.PrefKey.SOUNDSTORAGEAREA);
      }
      if (prefs.getString(PrefStore.PrefKey.SOUNDNUMBER).equalsIgnoreCase("null")) {
        soundNumber = null;
      } else {
        soundNumber = prefs.getString(PrefStore.PrefKey.SOUNDNUMBER);
      }
      if (soundArea == null || soundNumber == null) {
        // Returns the literal string "null" rather than null, so callers always get two non-null
        // strings.
        return new Pair<String, String>("null", "null");
      }
    }

    // The area must be area1 or area2 in any case, otherwise the pair falls back to ("null",
    // "null").
    if ((!(soundArea.equalsIgnoreCase("area1"))) && (!(soundArea.equalsIgnoreCase("area2")))) {
      return new Pair<String, String>("null", "null");
    }

    try {
      // The number is clamped to 0..7 and kept as text: "9" gives "7", "-3" gives "0", and "x"
      // gives ("null", "null").
      Integer number = Integer.parseInt(soundNumber);
      if (number > 7) {
        soundNumber = "7";
      } else if (number < 0) {
        soundNumber = "0";
      }
    } catch (NumberFormatException e) {
      return new Pair<String, String>("null", "null");
    }

    return new Pair<String, String>(soundArea, soundNumber);
  }

  /**
   * 副 機能:音量を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   *   <li>音量を取得します。</li>
   * <ul>
   * <p>
   * コール元に登録されている場合はそれを利用します。
   * 未登録の場合はプリファレンスに登録されている値を利用します。
   * プリファレンスにも未登録の場合は、nullを返します。
   *
   * @return 0～15
   */
  private String getSoundVolume() {
    // The query value wins, then the preference; the stored marker "null" yields null, meaning no
    // volume.
    String soundVolume = params.get(Param.SOUNDVOLUME.getKey());

    if (soundVolume == null) {
      soundVolume = new PrefStore(getApplicationContext()).getString(PrefStore.PrefKey.SOUNDVOLUME);
      if (soundVolume.equals("null")) {
        return null;
      }
    }

    // Keywords are matched case-sensitively: off gives "0", min gives "1" and max gives "15".
    switch (soundVolume) {
      case "off":
        return "0";
      case "min":
        return "1";
      case "max":
        return "15";
    }

    int vol;
    try {
      // A value that is not a number yields null. A number is clamped to 0..15, so "20" gives "15"
      // and "-2" gives "0".
      vol = Integer.parseInt(soundVolume);
    } catch (NumberFormatException e) {
      return null;
    }

    if (vol > 15) {
      return "15";
    } else if (vol < 0) {
      return "0";
    }

    return soundVolume;
  }

  /**
   * 副 機能:コール元からタイムアウトを取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からタイムアウトを取得します。</li>
   * <ul>
   * 指定されている場合は利用します。
   * 未指定の場合はdefaultTimeoutを返します。
   *
   * @return タイムアウトのテキスト
   */
  private String getTimeoutParam() {
    String key = Param.TIMEOUT.getKey();
    // An empty value given by the caller is passed to parseTimeout as is.
    return (keys.contains(key)) ? params.get(key) : defaultTimeout;
  }

  /**
   * 副 機能:印刷中のメッセージタイトル文字列取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>印刷中のメッセージタイトル文字列取得します。</li>
   * <ul>
   * コール元に指定されている場合は利用します。
   * 未指定の場合はデフォルトを返します。
   *
   * @return タイトル文字列
   */
  private String getTitleParam() {
    String key = Param.TITLE.getKey();
    // Without a query value, the progress dialog uses the localized resource strings.
    return (keys.contains(key)) ? params.get(key) : getString(R.string.print_progress_title);
  }

  /**
   * 副 機能:印刷中のメッセージ文字列取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>印刷中のメッセージ文字列取得します。</li>
   * <ul>
   * コール元に指定されている場合は利用します。
   * 未指定の場合はデフォルトを返します。
   *
   * @return メッセージ文字列
   */
  private String getMessageParam() {
    String key = Param.MESSAGE.getKey();
    return (keys.contains(key)) ? params.get(key) : getString(R.string.print_progress_message);
  }

  /**
   * 副 機能:プリファレンスから互換モードの設定を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>プリファレンスから互換モードの設定を取得します。</li>
   * <li>未登録の場合はfalseと解釈します。</li>
   * <ul>
   *
   * @return true:互換モード
   */
  private boolean isCompatibility() {
    PrefStore prefs = new PrefStore(getApplicationContext());
    // Boolean.parseBoolean is true only for "true" in any case, so any other stored text means the
    // mode is off.
    if (prefs.getString(PrefStore.PrefKey.COMPATIBILITY).equalsIgnoreCase("null")) {
      return false;
    } else {
      return Boolean.parseBoolean(prefs.getString(PrefStore.PrefKey.COMPATIBILITY));
    }
  }

  /**
   * 副 機能:カットタイプを取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元またはプリファレンスからカットタイプを取得します。</li>
   * <ul>
   * コール元に有効な値が指定されている場合はそれを利用します。
   * プリファレンスにも未登録の場合はpartialを返します。
   *
   * @return partial、full、tearbar、nocutなど
   */
  private String getCutType() {
    PrefStore prefs = new PrefStore(getApplicationContext());
    // The default is partial. A stored preference replaces it as is, but a query value replaces it
    // only if it is partial, full, tearbar or nocut, ignoring case.
    String cutType = "partial";
    if (!(prefs.getString(PrefStore.PrefKey.CUTTYPE).equalsIgnoreCase("null"))) {
      cutType = prefs.getString(PrefStore.PrefKey.CUTTYPE);
    }
    final String key = Param.CUT.getKey();
    if (keys.contains(key)) {
      if (!(params.get(key).equals(""))) {
        final String tmp = params.get(key);
        if (tmp.equalsIgnoreCase("partial") || tmp.equalsIgnoreCase("full") || tmp.equalsIgnoreCase("tearbar") || tmp.equalsIgnoreCase("nocut")) {
          cutType = tmp;
        }
      }
    }
    return cutType;
  }

  /**
   * 副 機能:コール元から黒マーク調整指示を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元から黒マーク調整指示を取得します。</li>
   * <ul>
   * 未指定の場合は空文字を返します。
   *
   * @return 黒マーク調整指示
   */
  private String getBlackmark() {
    String key = Param.BLACKMARK.getKey();
    // An empty result is handed to PrintHelper.parseDetectMode, which chooses its own default.
    return (keys.contains(key)) ? params.get(key) : "";
  }

  /**
   * 副 機能:コール元から黒マーク検出面を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元から黒マーク検出面を取得します。</li>
   * <ul>
   * 未指定の場合は空文字を返します。
   *
   * @return 黒マーク検出面
   */
  private String getBmPosition() {
    String key = Param.BMPOSITION.getKey();
    // Handed to PrintHelper.parseSensorPosition in onCreate.
    return (keys.contains(key)) ? params.get(key) : "";
  }

  /**
   * 副 機能:コール元からポップアップ表示指定を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からポップアップ表示指定を取得します。</li>
   * <ul>
   * 未指定の場合は空文字を返します。
   *
   * @return ポップアップ表示指定
   */
  private String getPopup() {
    String key = Param.POPUP.getKey();
    // Handed to PrintHelper.parseEnabled, which decides whether failures show a dialog or finish
    // silently.
    return (keys.contains(key)) ? params.get(key) : "";
  }

  /**
   * 副 機能:コール元からcallbackURLを取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からcallbackURLを取得します。</li>
   * <ul>
   * 未指定の場合は空白を返します。
   *
   * @return 未指定時は空文字
   */
  private String getCallback() {
    String key = Param.CALLBACK.getKey();
    // An empty callback makes onCreate stop with CODE_02 and makes finishWithResult record
    // "nodata".
    return (keys.contains(key)) ? params.get(key) : "";
  }

  /**
   * 副 機能:キャプチャ開始までの待機時間を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からキャプチャ開始までの待機時間を取得します。</li>
   * <ul>
   * 指定されている場合は利用します。
   * なければデフォルト時間を利用します。
   *
   * @return 0.2秒～5秒
   */
  private long getCaptureTimer() {
    String key = Param.CAPTURETIMER.getKey();
    // A value outside 200..5000, or one that is not a number, resets to 200 and is not clamped to
    // the nearest bound: "6000" and "100" both give 200.
    String capture = (keys.contains(key)) ? params.get(key) : "200";

    long delay;
    try {
      delay = Long.parseLong(capture);
    } catch (NumberFormatException e) {
      delay = 200;
    }
    if (delay > 5000 || delay < 200) {
      delay = 200;
    }
    return delay;
  }

  /**
   * 副 機能:callbackと処理結果から最終結果を生成する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>callbackと処理結果からcallback実行時パラメータを生成します。</li>
   * <li>callback実行時パラメータをプリファレンスに保存し、Activityを終了します。</li>
   * <ul>
   */
  private void finishWithResult() {
    // With no callback there is nowhere to report to, so only the marker "nodata" is stored and no
    // intent is started.
    if (callback.equalsIgnoreCase("")) {
      errorCode = "nodata";
    } else {
      // Uses "&" when the callback already has a query and compatibility mode is off; otherwise
      // "?". A callback ending "?id=1" gets "&" followed by the code and message pairs.
      final String separator = ((callback.contains("?")) && (!isCompatibility())) ? "&" : "?";
      errorCode = separator + getString(R.string.callBack_param_code) + "=" + Integer.toString(errorInfo.getCode()); //エラーコード
      errorCode += "&" + getString(R.string.callBack_param_message) + "=" + errorInfo.getName();            //エラーメッセージ
    }
    // The callback and the result suffix are saved before the view intent is sent and the activity
    // finishes.
    saveCallbackPrefs();
    if (!errorCode.equals("nodata")) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(callback + errorCode)));
    }

    finish();
  }

  /**
   * 副 機能:パラメータを読み込む<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からカスタムパラメータを取得し、Activity内で用意された変数に保存します。</li>
   * <ul>
   * HTTPパラメータが取得できない場合は、プリファレンスからの取得を試みます。
   */
  private void loadParams() {
    // keys and params must be filled first, because every getter below reads them.
    keys = intentParser.getQueryNames();
    params = intentParser.getQueryParams();
    //プリファレンスから設定を読むか引数から設定を読むかの選択処理
    //それぞれの設定がnull（未使用）の場合、デフォルトで入れとくもの
    sound = "off";
    buzzer = "off";
    drawer = "off";
    // All six values are computed up front; the query versions return null when unset and the
    // preference versions return null or "off".
    String paramdrawer = getDrawerParam();
    String parambuzzer = getBuzzerParam();
    String paramsound = getSoundParam();
    String prefdrawer = getDrawerPref();
    String prefbuzzer = getBuzzerPref();
    String prefsound = getSoundPref();

    //引数で指定があればそちらを優先する
    select:
    if (paramdrawer != null) {
      drawer = paramdrawer;
    } else if (parambuzzer != null) {
      buzzer = parambuzzer;
    } else if (paramsound != null) {
      sound = paramsound;
    } else {
      //引数で指定がない場合はプリファレンスの設定を採用し、off以外が見つかった時点で確定する
      if ((prefdrawer != null) && (paramdrawer == null)) {
        drawer = prefdrawer;
        if (!(prefdrawer.equalsIgnoreCase("off"))) {
          break select;
        }
      }
      if ((prefbuzzer != null) && (parambuzzer == null)) {
        buzzer = prefbuzzer;
        if (!(prefbuzzer.equalsIgnoreCase("off"))) {
          break select;
        }
      }
      if ((prefsound != null) && (paramsound == null)) {
        sound = prefsound;
      }
    }

    portName = getPortName();
    portSettings = getPortSettings();
    timeoutText = getTimeoutParam();
    html = getHtml();
    pdf = getPdf();
    url = getUrl();
    size = getSize();
    drawerWidth = getDrawerWidth();
    buzzerChannel = getBuzzerChannel();
    buzzerRepeat = getBuzzerRepeat();
    buzzerDriveTime = getBuzzerDriveTime();
    buzzerDelayTime = getBuzzerDelayTime();
    // The pair may hold the literal strings "null" when no valid area or number exists.
    final Pair<String, String> soundArea = getSoundArea();
    soundStorageArea = soundArea.first;
    soundNumber = soundArea.second;
    soundVolume = getSoundVolume();
    callback = getCallback();
    cutType = getCutType();
    blackmark = getBlackmark();
    bmPosition = getBmPosition();
    popup = getPopup();
    // Reset so that a value from an earlier run is never reused.
    errorCode = "";
    captureDelay = getCaptureTimer();
    title = getTitleParam();
    message = getMessageParam();
  }

  // region Page Load Methods
  private String getHtml() {
    // The HTML is taken as passed, and an empty value means no inline content.
    final String key = Param.HTML.getKey();
    return (keys.contains(key)) ? params.get(key) : "";
  }

  private String getPdf() {
    final String key = Param.PDF.getKey();
    return (keys.contains(key)) ? params.get(key) : "";
  }

  private String getUrl() {
    String key = Param.URL.getKey();
    return (keys.contains(key)) ? params.get(key) : "";
  }

  /**
   * Only measureView is loaded here; captureView gets the same HTML after HeightMeasureClient has
   * read the height.
   */
  private void showHtml() {
    loadHtml(measureView, html);
  }

  /**
   * Reached from onCreate with decoded Base64 data or from the download listener with the fetched
   * bytes. If the renderer cannot be built, the job ends with CODE_14; otherwise PdfPrintTask runs
   * on a new thread.
   */
  private void renderPdf(byte[] pdf) {
    try {
      pdfRenderer = new PdfPageRenderer(getApplicationContext(), PdfPageRenderer.FileType.PDF, pdf);
    } catch (FileNotFoundException | IllegalArgumentException e) {
      errorInfo = new ErrorInfo(getApplicationContext(), ErrorInfo.ErrorCode.CODE_14);
      if (enabled == PrintHelper.EnabledState.ENABLE) {
        showErrorDialog();
      } else {
        finishWithResult();
      }
      return;
    }
    Runnable r = new PdfPrintTask();
    Thread t = new Thread(r);
    t.start();
  }

  /**
   * The dialog's OK button calls finishWithResult through confirmListener, so with pop-ups on, the
   * job finishes only after the user confirms.
   */
  private void showErrorDialog() {
    final MessageDialog dialog = new MessageDialog();
    dialog.show(PrintActivity.this,
        confirmListener,
        errorInfo.getTitle(),
        errorInfo.getDescription());
  }
  // endregion

  // region Print Methods

  private void printPage() {
    // The helper is created once and then reused. A null bitmap is queued so that only the
    // peripheral command is sent.
    printHelper = (printHelper != null) ? printHelper : new PrintHelper(this, getResources(), portName, portSettings, timeout);
    printHelper.queuePage(null, peripheralCommand, paperWidth, true);
    printHelper.print();
  }

  /**
   * The detection, cut and pop-up settings are applied to the helper before the page is queued, so
   * they take effect for this print.
   */
  private void printBitmap() {
    printHelper = (printHelper != null) ? printHelper : new PrintHelper(this, getResources(), portName, portSettings, timeout);

    printHelper.setDetectMode(detectMode, sensorPosition);
    printHelper.setCutType(cutMode);
    printHelper.setEnabledState(enabled);

    printHelper.queuePage(bitmap, peripheralCommand, paperWidth, true);
    printHelper.print();
  }

  /**
   * Captures the HTML view (or sends only the command) and prints it
   */
  class HtmlPrintTask implements Runnable {

    /**
     * Started on a new thread from DelayedPrintClient after captureView has finished loading.
     */
    @Override
    public void run() {
      Message msg = new Message();

      try {
        // The wait lets the page's layout settle before capture; an interrupt is only logged and
        // the task goes on.
        Thread.sleep(captureDelay);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      try {
        // Empty HTML happens when neither html nor url was given but a peripheral command was, so
        // only the command is sent.
        if (html.equals("")) {
          printPage();
          msg.what = 0;
        } else if (!captureOnUiThread()) {
          msg.what = 1;
          errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_03);
        } else {
          printBitmap();
          msg.what = 0;
        }
      } catch (IllegalArgumentException e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_11);
      } catch (IllegalStateException e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_11);
      } catch (OutOfMemoryError e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_12);
      } finally {
        // The bitmap is released on every path, because the printer queue has already been given
        // it or it is no longer needed.
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
        handler.sendMessage(msg);
      }
    }

    /**
     * A Handler built with no Looper binds to the thread that constructs the task, here the main
     * thread in onPageFinished, so handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // On success, a PrintWaiter thread waits for the printer. On failure, errorInfo is shown
        // or returned to the caller.
        if (msg.what != 1) {
          PrintWaiter pw = new PrintWaiter();
          Thread t = new Thread(pw);
          t.start();
        } else {
          if (enabled == PrintHelper.EnabledState.ENABLE) {
            showErrorDialog();
          } else {
            finishWithResult();
          }
        }
      }
    };
  }

  /**
   * Renders the PDF page and prints it
   */
  class PdfPrintTask implements Runnable {
    /**
     * Runs on the thread started by renderPdf; renderPdfPage fills bitmap and deletes the PDF
     * before printBitmap runs.
     */
    @Override
    public void run() {
      Message msg = new Message();

      try {
        if (!renderPdfPage()) {
          msg.what = 1;
          errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_03);
        } else {
          printBitmap();
          msg.what = 0;
        }
      } catch (IllegalArgumentException e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_11);
      } catch (IllegalStateException e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_11);
      } catch (OutOfMemoryError e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_12);
      } catch (FileNotFoundException e) {
        msg.what = 1;
        errorInfo = new ErrorInfo(PrintActivity.this, ErrorInfo.ErrorCode.CODE_15);
      } finally {
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
        handler.sendMessage(msg);
      }
    }

    /**
     * Bound to the Looper of the thread that built the task in renderPdf, and follows the same
     * success and failure paths as HtmlPrintTask.
     */
    private Handler handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what != 1) {
          PrintWaiter pw = new PrintWaiter();
          Thread t = new Thread(pw);
          t.start();
        } else {
          if (enabled == PrintHelper.EnabledState.ENABLE) {
            showErrorDialog();
          } else {
            finishWithResult();
          }
        }
      }
    };
  }
  // endregion

  /**
   * onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_print);
    // The screen orientation is locked for the whole job, and onDestroy releases it.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

    container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    // The inflated layout is replaced by the bare container that holds the WebViews.
    setContentView(container);

    // CODE_00 (code 0) means no error yet; onStart shows the progress dialog only while the code
    // is still 0, so errors found here in onCreate suppress it.
    errorInfo = new ErrorInfo(this, ErrorInfo.ErrorCode.CODE_00);

    initConfirmListener();

    Intent intent = getIntent();
    // Without an intent no parameters can be read, so the activity just stays open.
    if (intent == null) {
      return;
    }

    intentParser = new IntentParser(intent);
    loadParams();
    // Must run before any failure branch, since each branch checks enabled to choose between the
    // dialog and finishWithResult.
    enabled = PrintHelper.parseEnabled(popup);

    // A missing callback always shows the dialog, whatever the pop-up setting; pressing OK then
    // stores "nodata". A valid callback is stored at once.
    if (callback.equals("")) {
      errorInfo = new ErrorInfo(this, ErrorInfo.ErrorCode.CODE_02);
      showErrorDialog();
      return;
    } else {
      PrefStore prefs = new PrefStore(getApplicationContext());
      prefs.putString(PrefStore.PrefKey.CALLBACK, callback);
    }

    // スキーム・ホスト・パス（末尾の"/"の有無どちらも可）を確認する
    if (intentParser.schemeEquals(IntentKey.SCHEME.getValue())
        && intentParser.hostEquals(IntentKey.HOST.getValue())
        && (intentParser.pathEquals(IntentKey.PATH.getValue())
        || intentParser.pathEquals(IntentKey.PATH2.getValue()))) {


      // These parsers turn the raw strings into PrintHelper enums, which printBitmap applies
      // later.
      timeout = PrintHelper.parseTimeout(timeoutText);
      detectMode = PrintHelper.parseDetectMode(blackmark);
      sensorPosition = PrintHelper.parseSensorPosition(bmPosition);
      cutMode = PrintHelper.parseCutType(cutType);

      // The width depends on both the size value and the port settings.
      paperWidth = PrintHelper.getPaperWidth(getApplicationContext(), size, portSettings);

      printOrder = PrintHelper.parsePrintOrder(drawer);
      drawerPulseWidth = PrintHelper.parsePulseWidth(drawerWidth);
      peripheralCommand = null;

      // The drawer takes precedence over the buzzer and the buzzer over the sound; only an ahead
      // or after order creates a command.
      if (printOrder == PrintHelper.PrintOrder.AHEAD
          || printOrder == PrintHelper.PrintOrder.AFTER) {
        peripheralCommand = new CashDrawerCommand(portSettings, printOrder, drawerPulseWidth);
      } else if (buzzer.equalsIgnoreCase("ahead")
          || buzzer.equalsIgnoreCase("after")) {
        peripheralCommand = new BuzzerCommand(portSettings, buzzer, buzzerChannel, buzzerRepeat, buzzerDriveTime, buzzerDelayTime);
      } else if (sound.equalsIgnoreCase("ahead")
          || sound.equalsIgnoreCase("after")) {
        peripheralCommand = new SoundCommand(portSettings, sound, soundStorageArea, soundNumber, soundVolume);
      }

      // With no content source, a command is required and its timing must be known, otherwise the
      // job ends with CODE_09.
      if (html.equals("") && pdf.equals("") && url.equals("")) {
        if (peripheralCommand == null || peripheralCommand.getTiming() == Timing.UNKNOWN) {
          errorInfo = new ErrorInfo(this, ErrorInfo.ErrorCode.CODE_09);
          if (enabled == PrintHelper.EnabledState.ENABLE) {
            showErrorDialog();
          } else {
            finishWithResult();
          }
          return;
        }
      }

      // Init density once
      density = getResources().getDisplayMetrics().density;

      // Computed before the PDF branch because the WebViews below need these sizes.
      webWidth = (int) (paperWidth * density + 0.5f);
      webHeight = (int) (1 * density + 0.5f);

      // Render PDF content
      if (!pdf.equals("")) {
        // Invalid Base64 makes decode throw IllegalArgumentException, which is reported as
        // CODE_14.
        try {
          byte[] decodedPdf = Base64.decode(pdf, Base64.DEFAULT);
          renderPdf(decodedPdf);
        } catch (IllegalArgumentException | NullPointerException e) {
          errorInfo = new ErrorInfo(getApplicationContext(), ErrorInfo.ErrorCode.CODE_14);
          if (enabled == PrintHelper.EnabledState.ENABLE) {
            showErrorDialog();
          } else {
            finishWithResult();
          }
        }
        // The PDF path returns here in every case, so no WebView is created for it.
        return;
      }

      // Create viewer to measure and render content.
      measureView = new WebView(this);
      // Scrollbars are turned off and the view is hidden; the view still lays out the page at full
      // width.
      measureView.setHorizontalScrollBarEnabled(false);
      measureView.setVerticalScrollBarEnabled(false);
      measureView.setVisibility(View.INVISIBLE);
      final WebSettings viewerSettings = measureView.getSettings();
      // JavaScript must be enabled for evaluateJavascript to read scrollHeight in
      // HeightMeasureClient.
      viewerSettings.setJavaScriptEnabled(true);
      final HeightMeasureClient measure = new HeightMeasureClient();
      measureView.setWebViewClient(measure);
      // Attached at the print width and a minimal height so that the page wraps as it will on
      // paper.
      container.addView(measureView, webWidth, webHeight);

      // Configured now but added to the container only in ShowHiddenViewTask, at the measured
      // height.
      captureView = new WebView(this);
      captureView.setHorizontalScrollBarEnabled(false);
      captureView.setVerticalScrollBarEnabled(false);
      captureView.setVisibility(View.INVISIBLE);
      final WebSettings captureSettings = captureView.getSettings();
      captureSettings.setJavaScriptEnabled(true);
      final DelayedPrintClient capture = new DelayedPrintClient();
      captureView.setWebViewClient(capture);

      // Inline HTML takes precedence over the URL, and when both are empty the empty HTML goes
      // through the same path to send only the command.
      if (!html.equals("") || url.equals("")) {
        showHtml();
      } else {
        DownloadTask task = new DownloadTask(new DownloadTask.DownloadListener() {
          @Override
          public void onSuccess(final String mimeType, final byte[] data) {
            // An empty response body counts as a failed download and gives CODE_16.
            if (data == null || data.length == 0) {
              errorInfo = new ErrorInfo(getApplicationContext(), ErrorInfo.ErrorCode.CODE_16);

              if (enabled == PrintHelper.EnabledState.ENABLE) {
                showErrorDialog();
              } else {
                finishWithResult();
              }
              return;
            }


            // HTML must have a text/html MIME type and pass HtmlDetector, and it is decoded as
            // UTF-8 whatever charset was declared. PDF requires the MIME type to equal
            // application/pdf exactly.
            if (mimeType.contains("text/html") && HtmlDetector.isHtml(data)) {
              html = new String(data, StandardCharsets.UTF_8);
              showHtml();
            } else if (mimeType.equals("application/pdf")) {
              renderPdf(data);
            } else {
              // Any other content type is reported with the same CODE_14 as an unreadable PDF.
              errorInfo = new ErrorInfo(getApplicationContext(), ErrorInfo.ErrorCode.CODE_14);
              if (enabled == PrintHelper.EnabledState.ENABLE) {
                showErrorDialog();
              } else {
                finishWithResult();
              }
            }
          }

          @Override
          public void onFailure() {
            errorInfo = new ErrorInfo(getApplicationContext(), ErrorInfo.ErrorCode.CODE_16);

            if (enabled == PrintHelper.EnabledState.ENABLE) {
              showErrorDialog();
            } else {
              finishWithResult();
            }
          }
        });
        // The download runs asynchronously; onCreate returns and the listener continues the job.
        task.execute(url);
      }
    } else {
      // A URI whose scheme, host or path does not match IntentKey is rejected with CODE_01.
      errorInfo = new ErrorInfo(this, ErrorInfo.ErrorCode.CODE_01);
      if (enabled == PrintHelper.EnabledState.ENABLE) {
        showErrorDialog();
      } else {
        finishWithResult();
      }
    }
  }

  /**
   * onDestroy
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the lock set in onCreate.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  /**
   * onKeyDown
   *
   * @param keyCode キーコード（BACK・HOMEキーは無効である旨を表示）
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key is consumed by returning true, so none reaches the system; only BACK and HOME also
    // show a notice.
    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
      return true;
    }

    Toast.makeText(PrintActivity.this, R.string.print_message_invalidFeature, Toast.LENGTH_SHORT).show();
    return true;
  }

  /**
   * onPause
   */
  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * onRestart
   */
  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * onResume
   */
  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * onStart
   */
  @Override
  protected void onStart() {
    super.onStart();

    // Skipped when the dialog already exists or onCreate has already recorded an error.
    if (progressDialog != null || errorInfo.getCode() != 0) {
      return;
    }

    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(title);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(message);
    // The dialog cannot be cancelled, so the job can end only through finishWithResult.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * onStop
   */
  @Override
  protected void onStop() {
    super.onStop();

    // Leaving the foreground dismisses the dialog and cancels any job still in progress in the
    // helper.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    if (printHelper != null) {
      printHelper.cancel();
    }
  }

  private void loadHtml(WebView web, String data) {
    // Both WebViews load the same string in the same way, so the height measured in one matches
    // the layout captured from the other.
    web.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
  }

  private void saveCallbackPrefs() {
    // Also called from finishWithResult so that the stored callback and result code always belong
    // together.
    PrefStore prefs = new PrefStore(getApplicationContext());
    prefs.putString(PrefStore.PrefKey.CALLBACK, callback);
    prefs.putString(PrefStore.PrefKey.ERRORCODE, errorCode);
  }

  /**
   * 副 機能:引き出しパルス幅設定を取得する<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>プリファレンスから引き出しパルス幅設定を取得します。未登録の場合はshortとします。</li>
   * <li>コール元にパルス幅が数値で指定されている場合はそれから決定します。</li>
   * <ul>
   *
   * @return short:200以下 middle:200超
   */
  private String getDrawerWidth() {
    // The preference wins over the default "short". A numeric query value then decides: 150 gives
    // short and 300 gives middle, while a value that is not a number keeps the preference.
    PrefStore prefs = new PrefStore(getApplicationContext());
    String drawerWidth = "short";
    if (!(prefs.getString(PrefStore.PrefKey.DRAWERWIDTH).equalsIgnoreCase("null"))) {
      drawerWidth = prefs.getString(PrefStore.PrefKey.DRAWERWIDTH);
    }
    final String key = Param.DRAWERPULSE.getKey();
    if (keys.contains(key)) {
      if (!(params.get(key).equals(""))) {
        final String prmDrawerPulseWidth = params.get(key);
        final int pulseWidthValue;
        try {
          pulseWidthValue = Integer.parseInt(prmDrawerPulseWidth);
        } catch (NumberFormatException e) {
          return drawerWidth;
        }
        if (pulseWidthValue <= 200) {
          drawerWidth = "short";
        } else {
          drawerWidth = "middle";
        }
      }
    }
    return drawerWidth;
  }

  /**
   * 副 機能:プリファレンスからキャッシュドローア指示を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>プリファレンスからキャッシュドローア指示を取得します。</li>
   * <li>未登録の場合はnullを返します。</li>
   * <ul>
   *
   * @return null 未登録
   */
  private String getDrawerPref() {
    // Returns null only for the stored marker "null"; any other stored text is returned unchecked.
    PrefStore prefs = new PrefStore(getApplicationContext());
    String drawer;
    drawer = prefs.getString(PrefStore.PrefKey.DRAWER);
    if (drawer.equalsIgnoreCase("null")) {
      return null;
    } else {
      drawer = prefs.getString(PrefStore.PrefKey.DRAWER);
    }
    return drawer;
  }

  /**
   * 副 機能:コール元からキャッシュドローア指示を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からキャッシュドローア指示を取得します。</li>
   * <li>未指定の場合はnull、不正な値の場合はoffを返します。</li>
   * <ul>
   *
   * @return null 未指定
   */
  private String getDrawerParam() {
    // An empty value counts as unset and gives null. Off, on, ahead and after are kept in any
    // case; anything else becomes "off".
    final String key = Param.DRAWER.getKey();
    String drawer;
    if (keys.contains(key)) {
      if (!(params.get(key).equals(""))) {
        drawer = params.get(key);
        if ((!(drawer.equalsIgnoreCase("off"))) && (!(drawer.equalsIgnoreCase("on"))) && (!(drawer.equalsIgnoreCase("ahead"))) && (!(drawer.equalsIgnoreCase("after")))) {
          drawer = "off";
        }
        return drawer;
      }
    }
    return null;
  }

  /**
   * 副 機能:プリファレンスからブザー指示を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>プリファレンスからブザー指示を取得します。</li>
   * <li>未登録または不正な値の場合はoffを返します。</li>
   * <ul>
   *
   * @return offまたはaheadまたはafter
   */
  private String getBuzzerPref() {
    // Same rules as getSoundPref: unset or unrecognized values give "off".
    PrefStore prefs = new PrefStore(getApplicationContext());
    String buzzer;
    buzzer = prefs.getString(PrefStore.PrefKey.BUZZER);
    if (buzzer.equalsIgnoreCase("null")) {
      buzzer = "off";
    } else {
      buzzer = prefs.getString(PrefStore.PrefKey.BUZZER);
    }
    if (buzzer != null && (!(buzzer.equalsIgnoreCase("off")))) {
      if ((!(buzzer.equalsIgnoreCase("ahead")))) {
        if ((!(buzzer.equalsIgnoreCase("after")))) {
          return "off";
        }
      }
    }
    return buzzer;
  }

  /**
   * 副 機能:コール元からブザー指示を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>コール元からブザー指示を取得します。</li>
   * <li>未指定の場合はnull、不正な値の場合はoffを返します。</li>
   * <ul>
   *
   * @return null 未指定
   */
  private String getBuzzerParam() {
    // Unlike getDrawerParam, a present but empty value returns "off" rather than null, so it still
    // overrides the preferences.
    final String key = Param.BUZZER.getKey();
    String buzzer;
    buzzer = params.get(key);
    if (buzzer != null) {
      if ((!(buzzer.equals("off"))) && (!(buzzer.equals("ahead"))) && (!(buzzer.equals("after")))) {
        return "off";
      } else {
        return buzzer;
      }
    }
    return null;
  }

  /**
   * 副 機能:ブザーチャンネルを取得する<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>ブザーチャンネルを取得します。</li>
   * <ul>
   *
   * @return channel1またはchannel2。未指定時は"channel1"。
   */
  private String getBuzzerChannel() {
    // The query value wins, then the preference; anything other than channel1 or channel2,
    // ignoring case, falls back to channel1.
    String buzchannel = "channel1";
    final String key = Param.BUZZERCHANNEL.getKey();
    String prmChannel = params.get(key);
    if (prmChannel == null) {
      PrefStore prefs = new PrefStore(getApplicationContext());
      prmChannel = (prefs.getString(PrefStore.PrefKey.BUZZERCHANNEL).equalsIgnoreCase("null")) ? "channel1" :
          prefs.getString(PrefStore.PrefKey.BUZZERCHANNEL);
    }
    if (prmChannel.equalsIgnoreCase("channel1") || prmChannel.equalsIgnoreCase("channel2")) {
      buzchannel = prmChannel;
    }
    return buzchannel;
  }

  /**
   * 副 機能:ブザー鳴動時間の値を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>ブザーの鳴る時間の値を取得します。</li>
   * <ul>
   *
   * @return ブザーの鳴る時間の値。未指定時は"200"
   */
  private String getBuzzerDriveTime() {
    // The value is clamped to 0..5100 and returned as text: "6000" gives "5100", "-5" gives "0",
    // and "abc" gives "200".
    String buzzDriveTime = "200";
    final String key = Param.BUZZERDRIVETIME.getKey();
    String prmDriveTime = params.get(key);
    if (prmDriveTime == null) {
      PrefStore prefs = new PrefStore(getApplicationContext());
      prmDriveTime = (prefs.getString(PrefStore.PrefKey.BUZZERDRIVETIME).equalsIgnoreCase("null")) ? buzzDriveTime :
          prefs.getString(PrefStore.PrefKey.BUZZERDRIVETIME);
    }
    final int driveTimeValue;
    try {
      driveTimeValue = Integer.parseInt(prmDriveTime);
    } catch (NumberFormatException e) {
      return buzzDriveTime;
    }
    if (driveTimeValue > 5100) {
      buzzDriveTime = "5100";
    } else if (driveTimeValue < 0) {
      buzzDriveTime = "0";
    } else {
      buzzDriveTime = prmDriveTime;
    }
    return buzzDriveTime;
  }

  /**
   * 副 機能:ブザー鳴動間隔の値を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>ブザーの鳴る間隔の値を取得します。</li>
   * <ul>
   *
   * @return ブザーの鳴る間隔の値。未指定時は"200"
   */
  private String getBuzzerDelayTime() {
    // Same clamping as getBuzzerDriveTime: 0..5100, with a default of "200" for unset or
    // non-numeric input.
    String buzzDelayTime = "200";
    final String key = Param.BUZZERDELAYTIME.getKey();
    String prmDelayTime = params.get(key);
    if (prmDelayTime == null) {
      PrefStore prefs = new PrefStore(getApplicationContext());
      prmDelayTime = (prefs.getString(PrefStore.PrefKey.BUZZERDELAYTIME).equalsIgnoreCase("null")) ? buzzDelayTime :
          prefs.getString(PrefStore.PrefKey.BUZZERDELAYTIME);
    }
    final int delayTimeValue;
    try {
      delayTimeValue = Integer.parseInt(prmDelayTime);
    } catch (NumberFormatException e) {
      return buzzDelayTime;
    }
    if (delayTimeValue > 5100) {
      buzzDelayTime = "5100";
    } else if (delayTimeValue < 0) {
      buzzDelayTime = "0";
    } else {
      buzzDelayTime = prmDelayTime;
    }
    return buzzDelayTime;
  }

  /**
   * 副 機能:ブザー鳴動回数を取得する。<br>
   * <p>
   * 副 機能の説明:<br>
   * <ul>
   * <li>ブザーの鳴動回数の値を取得します。</li>
   * <ul>
   *
   * @return 鳴動回数の値。未指定時は"1"
   */
  private String getBuzzerRepeat() {
    // The count is kept within 1..20, for example "0" gives "1" and "25" gives "20"; non-numeric
    // input gives "1".
    String buzzBuzzerRepeat = "1";
    final String key = Param.BUZZERREPEAT.getKey();
    String prmRepeat = params.get(key);
    if (prmRepeat == null) {
      PrefStore prefs = new PrefStore(getApplicationContext());
      prmRepeat = (prefs.getString(PrefStore.PrefKey.BUZZERREPEAT).equalsIgnoreCase("null")) ? buzzBuzzerRepeat :
          prefs.getString(PrefStore.PrefKey.BUZZERREPEAT);
    }
    final int repeatCount;
    try {
      repeatCount = Integer.parseInt(prmRepeat);
    } catch (NumberFormatException e) {
      return buzzBuzzerRepeat;
    }
    if (repeatCount > 20) {
      buzzBuzzerRepeat = "20";
    } else if (repeatCount < 1) {
      buzzBuzzerRepeat = "1";
    } else {
      buzzBuzzerRepeat = prmRepeat;
    }
    return buzzBuzzerRepeat;
  }

  /**
   * 副 機能:確認ダイアログのイベント を生成する<br>
   */
  private void initConfirmListener() {
    // OK ends the job through finishWithResult, while cancel only closes the dialog and leaves the
    // activity open.
    confirmListener = new ConfirmDialog.ConfirmListener() {
      @Override
      public void onCancel() {
        super.onCancel();
      }

      @Override
      public void onOk() {
        super.onOk();
        finishWithResult();
      }
    };
  }

  /**
   * Returns false when renderPage reports failure, which the caller maps to CODE_03. The finally
   * block deletes the PDF on every path, including the rethrown exceptions.
   */
  private boolean renderPdfPage() throws FileNotFoundException, IllegalStateException, IllegalArgumentException {
    boolean rendered = false;
    try {
      if (pdfRenderer.renderPage(paperWidth, density)) {
        bitmap = pdfRenderer.getBitmap();
        rendered = true;
      }
    } catch (IllegalStateException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (FileNotFoundException e) {
      throw e;
    } finally {
      pdfRenderer.deletePdf();
    }
    return rendered;
  }

  /**
   * Must run on the UI thread because it draws the WebView. A snapshot of the whole view is
   * trimmed to the content height; a page taller than density * 8000 pixels, such as over 16000 at
   * density 2, returns false.
   */
  private boolean captureWebView() throws IllegalStateException, IllegalArgumentException {
    final WebView view = captureView;
    Bitmap snapshot = null;
    try {
      view.setDrawingCacheEnabled(false);
      view.setDrawingCacheEnabled(true);
      view.setDrawingCacheBackgroundColor(Color.WHITE);
      view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
      // RGB_565 has no alpha, so the snapshot is drawn onto an opaque bitmap.
      snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
      final Canvas c = new Canvas(snapshot);
      view.draw(c);
      // PrintHelper.getContentHeight works out how much of the snapshot holds content, and only
      // that part is cropped into bitmap.
      int contentHeight = PrintHelper.getContentHeight(snapshot, density);
      if (contentHeight > (density * 8000.0f)) {
        return false;
      }
      bitmap = Bitmap.createBitmap(snapshot, 0, 0, view.getWidth(), contentHeight);
    } catch (IllegalStateException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    } finally {
      if (snapshot != null) {
        snapshot.recycle();
      }
      view.setDrawingCacheEnabled(false);
    }
    return true;
  }

  // Runs captureWebView on the UI thread, the only one that may draw the WebView, and waits for it.
  private boolean captureOnUiThread() throws IllegalStateException, IllegalArgumentException {
    final FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return captureWebView();
      }
    });
    runOnUiThread(task);
    try {
      // get() blocks the worker until the UI thread has run the capture.
      return task.get();
    } catch (ExecutionException e) {
      // The cause is rethrown unwrapped so that HtmlPrintTask's catches for IllegalArgument,
      // IllegalState and OutOfMemoryError still match it; an interrupt becomes
      // IllegalStateException, which is reported as CODE_11.
      if (e.getCause() instanceof Error) {
        throw (Error) e.getCause();
      }
      throw (RuntimeException) e.getCause();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Started from a print task's handler on the main thread, so its own Handler also delivers to
   * the UI thread.
   */
  class PrintWaiter implements Runnable {

    @Override
    public void run() {
      Message msg = new Message();
      // Polls every 200 ms until the helper reports the job is done; there is no upper time limit
      // in this loop.
      while (!printHelper.isPrintDone()) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      msg.what = 0;
      // The helper's final result replaces errorInfo, so the callback reports the printer outcome.
      errorInfo = printHelper.getLastResult();
      handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 0:
            // finishWithResult runs first, and the progress dialog is dismissed afterwards.
            finishWithResult();
            if (progressDialog != null) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            break;
        }
      }
    };
  }

  /**
   * Attached only to measureView. When its page finishes, scrollHeight is read through JavaScript
   * and ShowHiddenViewTask is started on a new thread.
   */
  public class HeightMeasureClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      measureView.evaluateJavascript("javascript:document.documentElement.scrollHeight;",
          new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
              // evaluateJavascript delivers the result as a string and it is parsed as an integer.
              pageHeight = Integer.valueOf(value);
              Runnable r = new ShowHiddenViewTask();
              Thread t = new Thread(r);
              t.start();
            }
          });
    }
  }

  /**
   * Attached only to captureView, so capture and printing start only after the second, full-height
   * load has finished.
   */
  public class DelayedPrintClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Runnable r = new HtmlPrintTask();
      Thread t = new Thread(r);
      t.start();
    }
  }

  /**
   * Waits captureDelay milliseconds on a worker thread, then its Handler, built on the main
   * thread, adds captureView and loads the HTML into it.
   */
  class ShowHiddenViewTask implements Runnable {

    @Override
    public void run() {
      Message msg = new Message();

      try {
        Thread.sleep(captureDelay);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      msg.what = 0;
      handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 0:
            // The height is scaled from CSS pixels, for example a pageHeight of 1200 at density
            // 1.5 gives 1800.5, which truncates to 1800.
            container.addView(captureView, webWidth, (int) (pageHeight * density + 0.5f));
            loadHtml(captureView, html);
            break;
        }
      }
    };
  }

  /**
   * The expected intent URI parts; both path forms are accepted so that a trailing slash is
   * optional.
   */
  private enum IntentKey {
    SCHEME("starpassprnt"),
    HOST("v1"),
    PATH("/print/nopreview"),
    PATH2("/print/nopreview/");

    private final String value;

    IntentKey(String tag) {
      value = tag;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Query keys read by the getters; CALLBACK uses the key "back".
   */
  private enum Param {
    PORTNAME("port"),                                  // ポート名
    PORTSETTINGS("settings"),                          // ポート設定
    TIMEOUT("timeout"),                                // タイムアウト
    HTML("html"),                                      // html
    PDF("pdf"),                                        // PDF Data
    URL("url"),                                        // HTML or PDF Get先URL
    SIZE("size"),                                      // ページ幅
    DRAWER("drawer"),                                  // キャッシュドローア
    DRAWERPULSE("drawerpulse"),                        // 引き出しパルス幅
    BUZZER("buzzer"),                                  // ブザー
    BUZZERCHANNEL("buzzerchannel"),                    // ブザーチャンネル
    BUZZERREPEAT("buzzerrepeat"),                      // ブザー回数
    BUZZERDRIVETIME("buzzerdrivetime"),                // ブザー鳴動時間
    BUZZERDELAYTIME("buzzerdelaytime"),                // ブザー鳴動間隔
    SOUND("sound"),                                    // 音番地
    SOUNDSTORAGEAREA("soundstoragearea"),              // 音保存エリア
    SOUNDNUMBER("soundnumber"),                        // 音保存番号
    SOUNDVOLUME("soundvolume"),                        // 音量
    CALLBACK("back"),                                  // コールバック
    CAPTURETIMER("capturetimer"),                      // キャプチャタイマ
    TITLE("title"),                                    // テンポラリ表示タイトル
    MESSAGE("message"),                                // テンポラリ表示メッセージ
    BLACKMARK("blackmark"),                            // ブラックマーク調整指示
    BMPOSITION("bmposition"),                          // ブラックマーク検出面
    CUT("cut"),                                        // カットタイプ
    POPUP("popup");

    private final String value;

    Param(String tag) {
      value = tag;
    }

    public String getKey() {
      // Lowercasing leaves these tags unchanged, since they are all lowercase already.
      return value.toLowerCase();
    }
  }
}
