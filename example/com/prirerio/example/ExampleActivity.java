/*
 * Sets up the push manager singleton and requests a token. It then shows the date, title, message
 * and URL read from its launching intent, one per line.
 */
package com.prirerio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.prirerio.CorePushManager;

/**
 * 通知から開くアクティビティの例
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CorePushManager manager = CorePushManager.getInstance();
		manager.setConfigKey("YOUR_CONFIG_KEY");
		manager.setSenderId("YOUR_SENDER_ID");
		manager.setIconResourceId(android.R.drawable.stat_notify_chat);
		manager.setActivity(ExampleActivity.class);
		// Runs after the setters because the REGISTER request it starts carries the sender id set
		// above.
		manager.registToken(this);

		//通知から開かれたときはプッシュメッセージを表示
		TextView textView = new TextView(this);
		textView.setText(manager.getDate(getIntent()) + "\n" + manager.getTitle(getIntent()) + "\n"
				+ manager.getMessage(getIntent()) + "\n" + manager.getUrl(getIntent()));
		setContentView(textView);
	}
}
