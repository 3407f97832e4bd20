package com.telrono.intafeen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.List;

/**
 * Class that gets populated with a list of coupons passed through the application.
 *
 */
public class CouponsActivity extends SimpleListActivity {
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(getString(R.string.coupons_title));
		title.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.empty_coupons_msg));
		// A screen recreated after a configuration change keeps the coupons it was given, which
		// onDestroy has cleared from the application.
		List<CouponBean> result = (List<CouponBean>) (dataToSave != null ? dataToSave :
			((IntafeenApplication)getApplication()).getPassedObject());
		dataToSave = result;
		showCoupons(result);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//Search and refresh are not available while
		//viewing the coupons
		menu.removeItem(R.id.menu_item_search);
		menu.removeItem(R.id.menu_item_refresh);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Shows the list of coupons to the user.
	 * If the list is empty, shows a message saying as much.
	 * @param result
	 */
	private void showCoupons(List<CouponBean> result) {
		if (result != null && result.size() > 0) {
			list = (ListView) findViewById(R.id.itemfeed);
			adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, result);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					CouponBean c = (CouponBean) ((Adapter) parent.getAdapter()).getItem((int) id);
					if(c.getCouponId() != null) {
						Intent i = new Intent(getBaseContext(), CouponDetailsActivity.class);
						i.putExtra("id", c.getCouponId());
						startActivity(i);
					}
				}
			});
			adapter.notifyDataSetChanged();
			//The emptyText view should not be visible
			toggleDisplayData(false);
		} else {
			toggleDisplayData(true);
		}
	}

	/* (non-Javadoc)
	 * @see com.telrono.intafeen.SimpleListActivity#refresh()
	 */
	@Override
	public void refresh() {}
	
	@Override
	public void onDestroy() {
		((IntafeenApplication)getApplication()).setPassedObject(null);
		super.onDestroy();
	}
}
