/*
 * Shows a single TextView with the no-network text when there is no connection; otherwise it shows
 * whatever string the update check hands back.
 */
package com.jalrorio.baseball;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrorio.baseball.Util.PanUtil;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		setContentView(view);
		if (!PanUtil.checkNetworkState(this)) {
			view.setText(R.string.no_network);
		} else {
			PanUtil.getUpdateCheck(this, view::setText);
		}
	}
}
