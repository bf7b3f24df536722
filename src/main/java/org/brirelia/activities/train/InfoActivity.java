package org.brirelia.activities.train;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import org.brirelia.R;

/**
 * A train notification opened from its push: the date, the train and its stations as the push
 * gave them.
 */
public class InfoActivity extends AppCompatActivity {

	private static final String[] KEYS = {"key_train_number", "key_date_key", "key_depart_station", "key_arrive_station"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		StringBuilder text = new StringBuilder();
		for (String key : KEYS) {
			String value = getIntent().getStringExtra(key);
			if (!TextUtils.isEmpty(value)) {
				text.append(value).append('\n');
			}
		}
		((TextView) findViewById(R.id.info_text)).setText(text);
	}
}
