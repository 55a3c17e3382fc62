package com.brinetec.android.plugin;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.brinetec.android.plugin.config.PluginConfig;

/**
 * Watches the SMS store and, on each change, passes the body of the newest message from a
 * configured sender to the activity.
 */
final class SmsCodeObserver extends ContentObserver {
  final BrinetecPluginLoadingActivity activity;

  public SmsCodeObserver(BrinetecPluginLoadingActivity activity, Handler handler) {
    super(handler);
    this.activity = activity;
  }

  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    try {
      // SmsNumber is a comma-separated list of sender numbers; with no value there is nothing to
      // match, so the change is ignored.
      String phoneNumbers = PluginConfig.getValue("SmsNumber");
      if (phoneNumbers == null)
        return;
      String[] numbers = phoneNumbers.split(",");
      if ((numbers == null) || (numbers.length == 0))
        return;
      // sender numbers go in as selection arguments, the last one is the message type
      String[] selectionArgs = new String[numbers.length + 1];
      String str = "address like ?";
      // Each number matches as a substring, e.g. "123" becomes "%123%", so any address containing
      // it matches.
      selectionArgs[0] = "%" + numbers[0] + "%";
      if (numbers.length > 1) {
        for (int i = 1; i < numbers.length; ++i) {
          str = str + " or address like ?";
          selectionArgs[i] = "%" + numbers[i] + "%";
        }
      }
      // The last argument fills type=?; in the Android SMS provider, type 1 means a received
      // message.
      selectionArgs[numbers.length] = "1";
      Cursor curcursor = this.activity.contentResolver.query(Uri.parse("content://sms"),
              new String[]{"_id", "address", "thread_id", "date", "protocol", "type", "body", "read"},
              "(" + str + ") and type=?", selectionArgs,
              "date desc");
      // Rows come newest first, so only the latest matching message is used; no rows means no
      // match.
      if (!(curcursor.moveToNext())) {
        return;
      }

      String body = curcursor.getString(curcursor.getColumnIndex("body"));
      curcursor.getString(curcursor.getColumnIndex("address"));
      BrinetecPluginLoadingActivity.onSmsReceived(this.activity, body);
      return;
    } catch (Exception e) {
      Log.e("brinetec", "读取短信发生异常！", e);
    }
  }
}
