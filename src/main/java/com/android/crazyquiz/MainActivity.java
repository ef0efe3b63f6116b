/*
 * Hosts three tabs, each running its own activity, and switches between them from three bottom-bar
 * views instead of the host's own indicators. The button array must list the views in the same
 * order the tabs are added, because onClick uses a button's index as the tab index. At start the
 * first button is clicked once, so the first tab and its selected state match.
 */
package com.android.crazyquiz;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * 主界面：答题、商店、更多三个标签页，由底部栏切换
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	TabHost tabHost;
	View[] tabButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
		addTab("answer", R.string.main_answer, AnswerAct.class);
		addTab("shop", R.string.main_shop, ShopActivity.class);
		addTab("more", R.string.main_settings, MoreActivity.class);
		tabButtons = new View[] { findViewById(R.id.answerlt), findViewById(R.id.shoplt),
				findViewById(R.id.settinglt) };
		for (View button : tabButtons) {
			button.setOnClickListener(this);
		}
		onClick(tabButtons[0]);
	}

	private void addTab(String tag, int label, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label))
				.setContent(new Intent(this, activity)));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabButtons.length; i++) {
			// Only the clicked view ends up selected. A view that is not in the array deselects
			// all of them and leaves the current tab as it is.
			tabButtons[i].setSelected(tabButtons[i] == v);
			if (tabButtons[i] == v) {
				tabHost.setCurrentTab(i);
			}
		}
	}
}
