/*
 * Shows what a check-in earned: new badges and a new mayorship of the venue. The reward and venue
 * are read from Cache using keys passed as intent extras. A failed lookup or a missing reward
 * closes the screen. Each region gets a NewsFeedListAdapter and a button that opens the full
 * badges or mayorships screen, or is hidden when there is nothing to show.
 */
package com.telrono.intafeen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity for the reward bag from check in
 * 
 */
public class RewardActivity extends TrackedActivity {

	private RewardBean reward;
	private VenueBean venue;
	
	private TextView txtWonMayorship;
	private TextView txtWonBadge;
	private ListView listBadges;
	private ListView listMayorship;
	private Button btnShowBadges;
	private Button btnShowMayorships;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reward);
		
		
		try{
		    reward = (RewardBean)Cache.readFromCache((String)getIntent().getExtras().get("rewardKey"));
		    venue = (VenueBean)Cache.readFromCache(getIntent().getExtras().getString("venueKey"));
		}catch(Exception e){
			// A lookup failure, such as absent extras, leaves reward null, so the check below ends
			// onCreate.
			finish();
		}
		if(reward == null){
			finish();
			// finish does not stop this method, so the return keeps the code below from using a
			// null reward.
			return;
		}

		 listBadges = (ListView)findViewById(R.id.badges_list);
		 listMayorship = (ListView)findViewById(R.id.mayorship_list);
		 txtWonBadge = (TextView)findViewById(R.id.won_badge_msg);
		 txtWonBadge.setTypeface(ArabicStyle.getTypeface());
		 txtWonMayorship = (TextView)findViewById(R.id.won_mayor_msg);
		 txtWonMayorship.setTypeface(ArabicStyle.getTypeface());
		 btnShowBadges = (Button)findViewById(R.id.show_all_badges_button);
		 btnShowMayorships = (Button)findViewById(R.id.show_all_mayorships_button);

		 View v = findViewById(R.id.badges_region);
		if(reward.getBadges()!=null){
				
		    
		    EfficientListAdapter adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, reward.getBadges());
			listBadges.setAdapter(adapter);
			
			txtWonBadge.setText(getString(R.string.got_new_badge));
			
			btnShowBadges.setOnClickListener(new View.OnClickListener(){

				/* (non-Javadoc)
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getBaseContext(),
			                BadgesActivity.class));
				}
				
			});
			
		}else{
			v.setVisibility(View.GONE);
			btnShowBadges.setVisibility(View.GONE);
		}

		v = findViewById(R.id.mayorship_region);
		// The null check comes first because switching on a null status throws.
		if(reward.getMayorshipStatus()!=null){
			// check mayorship status
			switch(reward.getMayorshipStatus()){
			case RewardBean.MAYORSHIP_NEW:
				break;
			case RewardBean.MAYORSHIP_TAKEN:
				return;
			default:
				v.setVisibility(View.GONE);
				btnShowMayorships.setVisibility(View.GONE);
				return;
			}
			// The single venue is wrapped in a list because the adapter takes a list.
			List<VenueBean> venueList = new ArrayList<VenueBean>();
			venueList.add(venue);
		    EfficientListAdapter adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, venueList);
			listMayorship.setAdapter(adapter);
			
			txtWonMayorship.setText(getString(R.string.got_new_mayorship_msg) + " "+venue.getName());
			
			btnShowMayorships.setOnClickListener(new View.OnClickListener(){

				/* (non-Javadoc)
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getBaseContext(),
			                MayorshipActivity.class));
				}
				
			});
			
		}else{
			v.setVisibility(View.GONE);
			btnShowMayorships.setVisibility(View.GONE);
		}
	}
}
