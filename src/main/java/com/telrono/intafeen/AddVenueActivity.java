/*
 * Screen for creating a venue: it takes an optional last location from the intent extras and marks
 * it on the map. It loads the category list in the background and lets the user drill down to a
 * leaf category in a dialog. On submit it sends the name, location and category id in a second
 * background task, then opens the new venue's screen. currentTask holds the single task in flight
 * and is cleared in each task's onPostExecute. The add only starts when currentTask is null, and
 * onDestroy cancels a task that is still running.
 */
package com.telrono.intafeen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.maps.MapView;
import com.telrono.intafeen.beans.CategoryBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.adapters.CategoryListAdapter;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;

import java.util.List;

public class AddVenueActivity extends MapsActivity{

    /**
     * Filled by GetCategoriesTask on success and handed to the category dialog's adapter; it stays
     * null until that task finishes or if the connection failed.
     */
    public List<CategoryBean> categories;

    private Location lastLocation = null;
    private EfficientListAdapter adapter = null;
    private CategoryBean selectedCategory = null;
    private Button categoryButton = null;
    private EditText nameBox;
    /**
     * Stored on submit before AddVenueTask starts, then read by that task and again by
     * jumpToVenue.
     */
    private String venueName = null;

    /**
     * Null when no task is pending; the submit handler uses this to decide whether an add may
     * start.
     */
    private AsyncTask<?, ?, ?> currentTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("lastLocation")){
            lastLocation = (Location) extras.get("lastLocation");
        }

        setContentView(R.layout.add_venue);

        nameBox = (EditText) findViewById(R.id.venue_name);
        nameBox.setTypeface(ArabicStyle.getTypeface());

        // The category load starts before renderScreen, so the views are wired up while categories
        // are still arriving.
        currentTask = new GetCategoriesTask().execute();
        renderScreen();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Only a RUNNING task is cancelled; a pending or finished one is left alone.
        if(currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING){
            currentTask.cancel(true);
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void renderScreen(){

        this.setTitle(R.string.menu_item_add_venue);

        // mapView is not declared here, so it comes from MapsActivity, as does addLocationOnMap;
        // without a last location the map shows no marker.
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(true);

        if(lastLocation != null){
            addLocationOnMap(mapView, lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        categoryButton = (Button) findViewById(R.id.venue_category_button);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCategoryDialog(v);
            }
        });

        Button nextButton = (Button) findViewById(R.id.venue_add_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = nameBox.getText().toString();
                // The name is checked before the category, so venueName is stored even when the
                // category check then fails.
                if(name == null || name.length() == 0){
                    Toast.makeText(getApplicationContext(), R.string.venue_name_required, Toast.LENGTH_SHORT).show();
                }else{
                    venueName = name;
                    // The add starts only with a chosen category and no task in flight, so taps
                    // while categories load or an add is pending do nothing.
                    if(selectedCategory == null){
                        Toast.makeText(getApplicationContext(), R.string.venue_category_required, Toast.LENGTH_SHORT).show();
                    }else if(currentTask == null){
                        //do add
                        currentTask = new AddVenueTask().execute();
                    }
                }
            }
        });
    }

    /**
     * Passes the server's id and the typed name; when a location is known it is sent both as
     * separate doubles and as the Location itself.
     */
    public void jumpToVenue(String newVenueId){

        Intent i = new Intent(this, VenueTabActivity.class);
        Bundle extras = new Bundle();
        extras.putString("id", newVenueId);
        extras.putString("name", venueName);
        if(lastLocation != null){
            extras.putDouble("latitude", lastLocation.getLatitude());
            extras.putDouble("longitude", lastLocation.getLongitude());
            extras.putParcelable("lastKnownLocation", lastLocation);
            }

        i.putExtras(extras);
        startActivity(i);

    }

    //task for getting categories
    private class GetCategoriesTask extends AsyncTask<Void, Void, List<CategoryBean>>{

        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            if(progress != null){
                progress.cancel();
            }
            // Indeterminate and not cancelable, so the user cannot dismiss it while the categories
            // load.
            progress = ProgressDialog.show(AddVenueActivity.this, getString(R.string.loading_title),
                    getString(R.string.loading_msg), true, false);
        }

        @Override
        public List<CategoryBean> doInBackground(Void... params) {
            return ((IntafeenApplication)getApplication()).getIntafeenAPI().getCategories();
        }

        @Override
        public void onPostExecute(List<CategoryBean> cats) {

            if(progress != null){
                progress.cancel();
                progress = null;
            }
            // Clearing the task here is what lets the submit button start an add.
            currentTask = null;

            // The static connectionFailed flag is read after the call; on failure categories keeps
            // its previous value and only a toast is shown.
            if(IntafeenApplication.connectionFailed){
                Toast toast;
                toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.connection_error_msg),
                        Toast.LENGTH_SHORT);

                toast.show();
            }else{
                categories = cats;
            }

        }
    }

    //task for sending add query
    private class AddVenueTask extends AsyncTask<Void, Void, String>{

        @Override
        public String doInBackground(Void... params) {
            // The submit handler guarantees selectedCategory is non-null here; lastLocation may
            // still be null if no extra was passed.
            return ((IntafeenApplication)getApplication()).getIntafeenAPI().addVenue(venueName, lastLocation,
                    selectedCategory.getId());
        }

        @Override
        public void onPostExecute(String id) {

            // Reset before the outcome check so the user can tap submit again after a connection
            // error.
            currentTask = null;

            if(IntafeenApplication.connectionFailed){
                Toast toast;
                toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.connection_error_msg),
                        Toast.LENGTH_SHORT);

                toast.show();
            }else{
                jumpToVenue(id);
            }

        }
    }

    //category picker
    public void showCategoryDialog(View v){

        // A fresh dialog and adapter are built on every tap, so drilling always starts from the
        // top-level categories.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.category_dialog);
        dialog.setTitle(R.string.select_category);

        // find the category list view
        final ListView list = (ListView)dialog.findViewById(R.id.category_list);
        adapter = new CategoryListAdapter(this, R.layout.simplelistitem, categories);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        dialog.show();

        //on item click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                CategoryBean category = (CategoryBean) ((Adapter) parent.getAdapter()).getItem(position);
                // Drill-down: tapping a category that has subcategories swaps them into the same
                // adapter and keeps the dialog open. Only a category with an empty subcategory
                // list is selected. For example, a parent with 3 children shows those 3 rows, and
                // tapping a childless one closes the dialog.
                if(category.getSubcategories().size() > 0){
                    adapter.setData(category.getSubcategories());
                    adapter.notifyDataSetChanged();
                }else{
                    selectedCategory = category;
                    categoryButton.setText(category.getTitle());
                    // The tapped row's icon is copied to the left side of the category button.
                    categoryButton.setCompoundDrawablesWithIntrinsicBounds(((ImageView)v.findViewById(R.id.icon)).getDrawable(), null, null, null);
                    dialog.dismiss();
                }

            }
        });
    }


}
