/*
 * Shows the user's games in three tabs for recent, bought and all games. Each tab hosts
 * MyGamesSubActivity, which receives the tab's MYGAME_TYPE ordinal as the "mygame_type" extra.
 * Three image buttons select a tab both when clicked and when they gain focus, so moving focus
 * across them switches the page without a press. The tab host is an AnimationTabHost set to slide
 * horizontally between tabs.
 */
package cn.dorvevia.station.game.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import cn.dorvevia.station.game.R;

/**
 * 我的游戏：最近玩过、已购买、全部游戏三个页签，每页由MyGamesSubActivity显示
 */
public class MyGameMainActivity extends TabActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/* 页签顺序即addTab顺序，MyGamesSubActivity按ordinal取值 */
	public enum MYGAME_TYPE {
		MYGAME_TYPE_RECENT, MYGAME_TYPE_MYOWN, MYGAME_TYPE_ALL
	}

	private AnimationTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygame_main);

		int[] buttons = { R.id.myRecentPlay, R.id.myShareGame, R.id.myAllGame };
		for (int id : buttons) {
			ImageButton bt = (ImageButton) findViewById(id);
			bt.setOnClickListener(this);
			bt.setOnFocusChangeListener(this);
		}

		// The cast requires the layout's tab host to be an AnimationTabHost; any other class
		// throws ClassCastException here.
		mTabHost = (AnimationTabHost) getTabHost();
		mTabHost.setAnimationOritation(AnimationTabHost.ORITATION_HORIZONTAL);
		mTabHost.setOpenAnimation(true);
		mTabHost.setTabHorizontalAnimation(
				AnimationUtils.loadAnimation(this, R.anim.slide_left_in), AnimationUtils.loadAnimation(this, R.anim.slide_left_out),
				AnimationUtils.loadAnimation(this, R.anim.slide_right_in), AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
		for (MYGAME_TYPE type : MYGAME_TYPE.values()) {
			// Tabs use the enum names as tags and empty indicators, and are added in values()
			// order, so each tab's index equals its type's ordinal, which showType relies on.
			mTabHost.addTab(mTabHost.newTabSpec(type.name()).setIndicator("")
					.setContent(new Intent(this, MyGamesSubActivity.class).putExtra("mygame_type", type.ordinal())));
		}
	}

	@Override
	public void onClick(View v) {
		showType(v.getId());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus switches tabs; a button losing focus leaves the choice to whichever
		// button gains focus next.
		if (hasFocus) {
			showType(v.getId());
		}
	}

	/**
	 * Maps a button id to its tab; any other id changes nothing.
	 */
	private void showType(int id) {
		switch (id) {
		case R.id.myRecentPlay:
			mTabHost.setCurrentTab(MYGAME_TYPE.MYGAME_TYPE_RECENT.ordinal());
			break;
		case R.id.myShareGame:
			mTabHost.setCurrentTab(MYGAME_TYPE.MYGAME_TYPE_MYOWN.ordinal());
			break;
		case R.id.myAllGame:
			mTabHost.setCurrentTab(MYGAME_TYPE.MYGAME_TYPE_ALL.ordinal());
			break;
		default:
			break;
		}
	}
}
