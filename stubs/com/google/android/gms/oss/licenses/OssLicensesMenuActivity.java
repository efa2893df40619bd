/*
 * Stand-in for Google Play services' open-source licences screen (play-services-oss-licenses is
 * not served by Maven Central): a plain list of the libraries this app is built with and their
 * licences.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import asd.myschedule.R;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.open_source_libraries)));
        setContentView(list);
    }
}
