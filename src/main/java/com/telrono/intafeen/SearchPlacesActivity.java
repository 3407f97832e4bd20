/*
 * Implements a place search screen in which the user picks a country, then a first-level area, and
 * types a keyword before venues are fetched and listed. Country and area lists load through
 * background tasks that share the inherited currentTask and progressDialog. Each loaded list fills
 * a spinner whose listener records the selection in a field. Choosing a country starts the area
 * load, choosing an area starts the load of its second-level areas, and the search button reads those selection fields to build a SearchVenueBean. Country and
 * area IDs passed in the intent preselect the matching spinner rows, which chains the country load
 * into the area load and then the area preselection.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.telrono.intafeen.beans.CountryBean;
import com.telrono.intafeen.beans.GeoLevelBean;
import com.telrono.intafeen.beans.SearchVenueBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.adapters.PlacesListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPlacesActivity extends PlacesActivity {

	private Button btnSearch;
	private Button resetButton;
	private EditText txtKeyword;
	private View layoutSearch;
	private View searchResults;
	private Spinner countriesSpinner;

	/**
	 * Both IDs stay -1 unless the starting intent carries "countryid" or "geolevel1id";
	 * findPosition treats -1 as "no preselection".
	 */
	private int myNearbyCountryId = -1;
	private int myNearbyGeolevel1Id = -1;

	private ArrayAdapter<CountryBean> countrySpinnerAdapter = null;
	private ArrayAdapter<GeoLevelBean> geolevelSpinnerAdapter = null;

	/**
	 * Each selected* field is null while a spinner shows its prompt row, because prompt rows carry
	 * a null ID and the listeners turn them into null.
	 */
	private CountryBean selectedCountry = null;
	private List<CountryBean> countries = null;
	private List<GeoLevelBean> geolevel1 = null;
	private GeoLevelBean selectedGeolevel1 = null;
	private List<GeoLevelBean> geolevel2 = null;
	private GeoLevelBean selectedGeolevel2 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, and the inherited emptyText is used right
		// after that call.
		this.setContentView(R.layout.search_places);

		super.onCreate(savedInstanceState);
		this.loadIntentBundle();

		emptyText.setText(getString(R.string.empty_places_msg));

		resetButton = (Button) this.findViewById(R.id.reset_button);
		resetButton.setVisibility(View.GONE);
		// Reset only switches back to the search form; the keyword and spinner selections are kept
		// for the next search.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchResults.setVisibility(View.GONE);
				layoutSearch.setVisibility(View.VISIBLE);
				resetButton.setVisibility(View.GONE);
			}
		});

		btnSearch = (Button) this.findViewById(R.id.search_button);
		txtKeyword = (EditText) this.findViewById(R.id.place_keyword);
		txtKeyword.setTypeface(ArabicStyle.getTypeface());
		layoutSearch = this.findViewById(R.id.search_layout);
		searchResults = this.findViewById(R.id.searchResults);
		countriesSpinner = (Spinner) this.findViewById(R.id.countires_spinner);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtKeyword != null) {
					// A search needs both a non-empty keyword and a chosen first-level area;
					// either failure falls through to the toast branch below.
					if (txtKeyword.getText() != null && txtKeyword.getText().length() > 0 && selectedGeolevel1 != null) {
						if (layoutSearch != null) {
							layoutSearch.setVisibility(View.GONE);
						}

						SearchVenueBean searchVenuBean = new SearchVenueBean(txtKeyword.getText().toString());
						// The second-level area takes precedence when one is chosen, so the search
						// uses the narrowest area available.
						if (selectedGeolevel2 != null) {
							searchVenuBean.setGeolevel(selectedGeolevel2);
						} else if (selectedGeolevel1 != null) {
							searchVenuBean.setGeolevel(selectedGeolevel1);
						}

						if (searchVenuBean.getGeolevel() != null) {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							// Any earlier dialog is cancelled first so that only one
							// non-cancelable dialog is on screen.
							progressDialog = ProgressDialog.show(SearchPlacesActivity.this,
									getString(R.string.search_loading_title), getString(R.string.loading_msg),
									true, false);
							searchResults.setVisibility(View.VISIBLE);
							resetButton.setVisibility(View.VISIBLE);

							new SearchVenueTask().execute(searchVenuBean);
						}
					} else {
						// An unset area gets the country/city message even when the keyword is
						// also empty; the keyword message appears only once an area is chosen.
						if (selectedGeolevel1 == null) {
							Toast.makeText(SearchPlacesActivity.this, getString(R.string.select_country_city_msg),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SearchPlacesActivity.this,
									getResources().getString(R.string.place_name_validation_msg), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});

		// The countries load replaces any running task, cancelling it first.
		if (currentTask != null) currentTask.cancel(true);
		currentTask = new CountriesTask().execute();

		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// The dialog can be shown after the task starts because onPostExecute runs on the UI
		// thread, which only happens after onCreate returns, so the task finds this dialog and
		// closes it.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading_title),
				getString(R.string.loading_msg), true, false);
	}

	private void loadIntentBundle() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			myNearbyCountryId = extra.getInt("countryid", -1);
			myNearbyGeolevel1Id = extra.getInt("geolevel1id", -1);
		}
	}

	@Override
	public void updatePlacesData(List<VenueBean> result) {
		// A null or empty result switches to the empty state, showing the empty_places_msg text.
		if (result != null && result.size() > 0) {
			adapter = new PlacesListAdapter(this, R.layout.placeslistitem, result);
			list.setAdapter(adapter);
			toggleDisplayData(false);
		} else {
			toggleDisplayData(true);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		//The search screen only dismisses a pending progress dialog on location changes
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
		} catch (Exception e) {
            //Do nothing as it is not so important
        }
	}

	/**
	 * Only levels 1 and 2 are handled; any other level returns before any view is touched. The
	 * level also selects which list field and which spinner receive the data.
	 */
	public void loadGeoLevel(List<GeoLevelBean> result, final short level) {
		// A null result (a parent without areas) empties the spinner, so it offers no rows of the
		// previous parent.
		if (result == null)
			result = new ArrayList<GeoLevelBean>();
		Spinner geolevelSpinner = null;
		String promptText = "";
		switch (level) {
			case 1:
				geolevel1 = result;
				geolevelSpinner = (Spinner) findViewById(R.id.geolevel1_spinner);
				promptText = getString(R.string.select_geolevel1_spinner_prompt);
				break;
			case 2:
				geolevel2 = result;
				geolevelSpinner = (Spinner) findViewById(R.id.geolevel2_spinner);
				promptText = getString(R.string.select_geolevel2_spinner_prompt);
				break;
			default:
				return;
		}

		if (result != null) {
			if (result.size() > 0) {
				geolevelSpinner.setVisibility(View.VISIBLE);
				// The prompt row is inserted into the same list object stored in
				// geolevel1/geolevel2, so spinner positions index that field directly in
				// onItemSelected. For example, areas [X, Y] become [prompt, X, Y], and position 2
				// selects Y.
				result.add(0, new GeoLevelBean(null, promptText));
			}

			geolevelSpinnerAdapter = new ArrayAdapter<>(
					this, android.R.layout.simple_spinner_item, result);
			geolevelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			geolevelSpinner.setAdapter(geolevelSpinnerAdapter);
			geolevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					switch (level) {
						case 1:
							// The prompt row has a null ID, so picking it clears the selection,
							// and the search button then asks for a country and city.
							selectedGeolevel1 = geolevel1.get(position);
							if (selectedGeolevel1 != null && selectedGeolevel1.getId() == null)
								selectedGeolevel1 = null;
							selectedGeolevel2 = null;
							if (selectedGeolevel1 != null)
								currentTask = new GeoLevelTask((short) 2).execute(selectedGeolevel1.getId().toString());
							break;
						case 2:
							selectedGeolevel2 = geolevel2.get(position);
							if (selectedGeolevel2 != null && selectedGeolevel2.getId() == null)
								selectedGeolevel2 = null;
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					//On nothing selected, do nothing
				}
			});

			// The area is preselected only when the chosen country is the one from the intent. For
			// example, countryid 3 with geolevel1id 12 selects area 12 only under country 3.
			if (selectedCountry != null && selectedCountry.getId() == myNearbyCountryId) {
				int position = findPosition(geolevelSpinnerAdapter, myNearbyGeolevel1Id);
				if (position != -1) {
					geolevelSpinner.setSelection(position, true);
				}
			}
		}
	}

	/**
	 * Fills the country spinner and keeps the list in countries, including the inserted prompt
	 * row, so that spinner positions line up with list indexes.
	 */
	private void loadCountries(List<CountryBean> result) {
		if (result != null) {
			this.countries = result;
			if (result.size() > 0) {
				result.add(0, new CountryBean(null, getString(R.string.select_country_spinner_prompt), null));
			}
			countrySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, result);
			countrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countriesSpinner.setAdapter(countrySpinnerAdapter);
			countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// Choosing a real country clears the area selection and starts a level-1 load
					// for that country's ID. Choosing the prompt row leaves selectedCountry null.
					selectedCountry = SearchPlacesActivity.this.countries.get(position);
					if (selectedCountry != null && selectedCountry.getId() != null) {
						selectedGeolevel1 = null;
						if (progressDialog != null) {
							progressDialog.cancel();
						}
						progressDialog = ProgressDialog.show(SearchPlacesActivity.this, getResources().getString(R.string.loading_title),
								getString(R.string.loading_msg), true, false);
						currentTask = new GeoLevelTask((short) 1).execute(selectedCountry.getId().toString());
					} else {
						selectedCountry = null;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
					//On nothing selected, do nothing
				}
			});

			// Selecting the intent's country fires onItemSelected, which starts the area load;
			// loadGeoLevel then preselects the intent's area.
			int position = findPosition(countrySpinnerAdapter, this.myNearbyCountryId);
			if (position != -1) {
				countriesSpinner.setSelection(position, true);
			}
		}
	}

	/**
	 * Returns the index of the first row whose ID equals id, or -1 when id is -1 or nothing
	 * matches. The compiler accepts countrySpinnerAdapter here, which shows that CountryBean is a
	 * GeoLevelBean.
	 */
	private int findPosition(ArrayAdapter<? extends GeoLevelBean> array, int id) {
		if (id != -1) {
			for (int i = 0, count = array.getCount(); i < count; i++) {
				// Rows with a null ID, such as prompt rows, compare as 0.
				Integer valueId = array.getItem(i).getId() == null ? 0 : array.getItem(i).getId();
				if (id == valueId) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Remove refresh menu item for search results
		menu.removeItem(R.id.menu_item_refresh);
		// Removes the refresh item before the superclass prepares the menu, matching refresh()
		// doing nothing here.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The search menu item restores the search form in the same way the reset button does.
			case R.id.menu_item_search:
				if (layoutSearch != null) {
					layoutSearch.setVisibility(View.VISIBLE);
					searchResults.setVisibility(View.GONE);
					resetButton.setVisibility(View.GONE);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void refresh() {
		//Can't be refreshed, do nothing
	}

	/**
	 * Loads every country off the UI thread and hands the list to loadCountries.
	 */
	private class CountriesTask extends AsyncTask<Void, Void, List<CountryBean>> {
		@Override
		protected List<CountryBean> doInBackground(Void... paramsat) {
			return ((IntafeenApplication) getApplication()).getIntafeenAPI().getAllCountries();
		}

		@Override
		public void onPostExecute(List<CountryBean> result) {
			currentTask = null;
			// The application-wide connectionFailed flag, not a null result, decides between the
			// error toast and loading the data.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				loadCountries(result);
			}
			// The dialog is closed whatever the outcome; an exception from cancel is ignored.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			} catch (Exception e) {
                //Do nothing as it is not so important
            }
		}
	}

	/**
	 * Loads the areas beneath a parent ID; level picks the API call, and the same level is passed
	 * to loadGeoLevel.
	 */
	private class GeoLevelTask extends AsyncTask<String, Void, List<GeoLevelBean>> {
		private short level;

		public GeoLevelTask(short level) {
			super();
			this.level = level;
		}

		@Override
		protected List<GeoLevelBean> doInBackground(String... paramsat) {
			List<GeoLevelBean> geoLevels = null;
			switch (level) {
				case 1:
					// paramsat[0] is the parent ID as a string; for level 1 it is the country ID
					// from the country listener.
					geoLevels = ((IntafeenApplication) getApplication()).getIntafeenAPI().getGeoLevel1(paramsat[0]);
					break;
				case 2:
					geoLevels = ((IntafeenApplication) getApplication()).getIntafeenAPI().getGeoLevel2(paramsat[0]);
					break;
			}
			return geoLevels;
		}

		@Override
		public void onPostExecute(List<GeoLevelBean> result) {
			currentTask = null;
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				loadGeoLevel(result, level);
			}
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			} catch (Exception e) {
            }
		}
	}

	/**
	 * Runs the venue search for the single SearchVenueBean passed to execute and shows the results
	 * through updatePlacesData.
	 */
	private class SearchVenueTask extends AsyncTask<SearchVenueBean, Void, List<VenueBean>> {
		@Override
		protected List<VenueBean> doInBackground(SearchVenueBean...paramsat) {
			return ((IntafeenApplication) getApplication()).getIntafeenAPI().searchVenues(paramsat[0]);
		}

		@Override
		public void onPostExecute(List<VenueBean> result) {
			currentTask = null;
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				updatePlacesData(result);
			}
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			} catch (Exception e) {
            }
		}
	}
}
