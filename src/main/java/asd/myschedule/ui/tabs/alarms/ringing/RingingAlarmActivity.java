/*
 * Reads the WakeLock JSON from EXTRA_DATA and then the Alarm JSON held in its data. It fills in
 * the title and time and starts the sound and, if asked, the vibration. The dismiss button stops
 * both and closes the screen. ringtone and vibrator stay null when nothing was started, and
 * dismiss checks for that.
 */
package asd.myschedule.ui.tabs.alarms.ringing;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import asd.myschedule.R;
import asd.myschedule.data.model.db.Alarm;
import asd.myschedule.data.model.db.WakeLock;
import utils.JsonUtils;

/**
 * Rings an alarm: shows its name and time, plays its ringtone (vibrating when the alarm says so)
 * until dismissed. The WakeLock comes as JSON in EXTRA_DATA, with the Alarm as JSON in its data.
 */
public class RingingAlarmActivity extends AppCompatActivity {
    private Ringtone ringtone;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringing_alarm);
        WakeLock wakeLock = JsonUtils.fromJson(getIntent().getStringExtra("EXTRA_DATA"), WakeLock.class);
        Alarm alarm = JsonUtils.fromJson(wakeLock.getData(), Alarm.class);
        ((TextView) findViewById(R.id.title)).setText(alarm.getName());
        ((TextView) findViewById(R.id.summary)).setText(DateFormat.getTimeFormat(this).format(alarm.getTime()));
        findViewById(R.id.dismiss).setOnClickListener(view -> dismiss());

        // A null or empty ringtone URI falls back to the system's default alarm sound.
        Uri sound = TextUtils.isEmpty(alarm.getRingtoneUri())
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(alarm.getRingtoneUri());
        ringtone = RingtoneManager.getRingtone(this, sound);
        // getRingtone can return null when the URI cannot be resolved, and then the alarm rings
        // silently.
        if (ringtone != null) {
            // Rings as an alarm, over and over until dismissed.
            ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            // setLooping exists only from Android 9, so on earlier versions the sound plays once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone.setLooping(true);
            ringtone.play();
        }
        // Boolean.TRUE.equals treats a null vibrate flag as off.
        if (Boolean.TRUE.equals(alarm.getVibrate())) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is no delay, then 800 ms on and 800 ms off. Repeat index 0 loops the
            // whole pattern until cancel is called.
            vibrator.vibrate(new long[]{0, 800, 800}, 0);
        }
    }

    private void dismiss() {
        if (ringtone != null) ringtone.stop();
        if (vibrator != null) vibrator.cancel();
        finish();
    }
}
