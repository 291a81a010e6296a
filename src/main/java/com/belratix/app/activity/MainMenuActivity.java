/*
 * Builds the main menu page: the player's profile view on top and one scrolling list filled from
 * GameContext with neighbors, neighbor requests, friend requests and karma entries, each group
 * under its own header. Tapping a neighbor row switches the game to that neighbor's board and
 * opens the game page. While the page is in front it listens for "userInfo" updates and refreshes
 * the profile on each one.
 */
package com.belratix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;

/**
 * The main menu: the player's profile, the neighbor, request and karma lists, and the gifts page.
 * Tapping a neighbor visits that neighbor's shop.
 */
public class MainMenuActivity extends S8Activity implements PostGameDataUpdateDelegate
{
	protected ProfileDetailsView profileView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_activity);
		// The profile view is built for the "me" id and is released in onDestroy with dealloc.
		profileView = new ProfileDetailsView(this, "me");
		((ViewGroup) findViewById(R.id.profile_container)).addView(profileView);
		profileView.refresh();

		GameContext gc = GameContext.instance();
		ViewGroup list = (ViewGroup) findViewById(R.id.people_list);
		addHeader(list, R.string.neighbors);
		// Each click listener captures its own final neighbor map, so a row visits the id read
		// from that neighbor's "id" entry when it is tapped.
		for (final StormHashMap neighbor : gc.neighbors) {
			NeighborRowView row = new NeighborRowView(this);
			row.setUp(neighbor);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					visitNeighbor(neighbor.getString("id"));
				}
			});
			list.addView(row);
		}
		addHeader(list, R.string.neighbor_requests);
		for (StormHashMap request : gc.neighborRequests) {
			NeighborRequestRowView row = new NeighborRequestRowView(this);
			row.setWithRequestItem(request);
			list.addView(row);
		}
		addHeader(list, R.string.friend_requests);
		for (StormHashMap request : gc.friendRequests) {
			FriendRequestRowView row = new FriendRequestRowView(this);
			row.setup(request);
			list.addView(row);
		}
		addHeader(list, R.string.karma);
		for (StormHashMap entry : gc.karma) {
			KarmaRowView row = new KarmaRowView(this);
			row.setWithKarmaItem(entry);
			list.addView(row);
		}
	}

	private void addHeader(ViewGroup list, int textId)
	{
		TextView header = new TextView(this);
		header.setText(textId);
		// setTextSize takes scaled pixels while setPadding takes raw pixels, so the header's
		// spacing does not follow the font scale.
		header.setTextSize(16);
		header.setPadding(8, 16, 8, 4);
		list.addView(header);
	}

	/** The game shows the neighbor's shop. */
	public void visitNeighbor(String neighborId)
	{
		// The visit is started before the game page opens, so the game shows the neighbor's board
		// when it comes to the front.
		GameControllerBase.current().visitNeighbor(neighborId);
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
	}

	public void openGifts(View view)
	{
		AppBase.jumpToPage("GiftActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
	}

	public void dismissed(View view)
	{
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registration here and removal in onPause are paired, so profile refreshes happen only
		// while this page is in front and no updates reach a page that is paused.
		GameControllerBase.current().registerPostGameDataUpdateDelegate("userInfo", this);
	}

	@Override
	protected void onPause()
	{
		GameControllerBase.current().unregisterPostGameDataUpdateDelegate("userInfo", this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		profileView.dealloc();
		super.onDestroy();
	}

	public void gameDataDidUpdate(String updatedDataName)
	{
		profileView.refresh();
	}
}
