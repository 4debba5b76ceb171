/*
 * Shows one of four lists for a vehicle (vehicles, service entries, fill-ups or costs), chosen by
 * the "loader" extra of the starting intent. A list item opens the matching add/edit screen, and
 * so does the add button. onCreate copies the unit extras into static fields and reads the list
 * choice. initListView then attaches an empty adapter and starts the loader, and initButton wires
 * the add button. onCreateLoader builds a filtered, sorted query for that list. onLoadFinished
 * hands the cursor to the adapter or, for fill-ups, turns the rows into FillUpDTO objects carrying
 * the previous fill-up's odometer and volume.
 */
package hu.galtatro.fuellog;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import hu.galtatro.fuellog.add.AddCost;
import hu.galtatro.fuellog.add.AddFillUp;
import hu.galtatro.fuellog.add.AddService;
import hu.galtatro.fuellog.add.AddVehicle;
import hu.galtatro.fuellog.cursoradapters.CostListAdapter;
import hu.galtatro.fuellog.cursoradapters.FillUpListAdapter;
import hu.galtatro.fuellog.cursoradapters.ServiceListAdapter;
import hu.galtatro.fuellog.cursoradapters.VehicleListAdapter;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;
import hu.galtatro.fuellog.database.dto.FillUpDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for vehicle, service, fill up and cost lists
 * 
 * Single {@link ListView} instance is used when creating this activity
 * with one of four loaders
 */
public class ListerActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Each LOADER_ constant is both a value accepted in the "loader" intent extra and the loader
	 * id passed to restartLoader and read back through loader.getId().
	 */
	public static final int LOADER_VEHICLES = 0;

	public static final int LOADER_SERVICE = 1;

	public static final int LOADER_FILL_UPS = 2;

	public static final int LOADER_COSTS = 3;

	private ListView listView;

	/**
	 * Holds the "loader" extra; initListView, initButton and onResume all branch on it, and a
	 * value matching no constant leaves the list without adapter and the button without listener.
	 */
	private int intentExtraLoader;

	public static final String INTENT_EXTRA_VOLUME = "volume";

	public static final String INTENT_EXTRA_CURRENCY = "currency";

	public static final String INTENT_EXTRA_DISTANCE = "distance";

	public static final String INTENT_EXTRA_CONSUMPTION = "consumption";

	public static final String INTENT_EXTRA_LOADER = "loader";

	public static final String INTENT_EXTRA_VEHICLE_ID = "vehicleId";

	public static final String INTENT_EXTRA_DATA = "data";

	/**
	 * The unit settings are public static, so they outlive this instance; each is replaced only
	 * when the starting intent carries the matching extra, except currency, which is read on every
	 * create.
	 */
	public static String volume;

	public static String currency;

	public static String distance;

	/**
	 * Index into R.array.consumption_array, from which consumptionName is taken.
	 */
	public static int consumption;

	public static String consumptionName;

	/**
	 * used in vehicle add, determine is a new vehicle can be added to db
	 */
	private int vehicleCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);

		listView = (ListView) findViewById(R.id.listViewContent);
		listView.setItemsCanFocus(false);

		// init measure system
		if (getIntent().hasExtra(INTENT_EXTRA_VOLUME)) {
			volume = getIntent().getExtras().getString(INTENT_EXTRA_VOLUME);
		}
		// getExtras() is dereferenced directly here and in the later reads, so the starting intent
		// must carry an extras bundle.
		currency = getIntent().getExtras().getString(INTENT_EXTRA_CURRENCY);
		if (getIntent().hasExtra(INTENT_EXTRA_DISTANCE)) {
			distance = getIntent().getExtras().getString(INTENT_EXTRA_DISTANCE);
		}
		if (getIntent().hasExtra(INTENT_EXTRA_CONSUMPTION)) {
			consumption = getIntent().getExtras().getInt(INTENT_EXTRA_CONSUMPTION);
			// The consumption extra is used as an array index, so it must lie within the bounds of
			// R.array.consumption_array or this line throws.
			consumptionName = getResources().getStringArray(
					R.array.consumption_array)[consumption];
		}

		// Must be read before initListView and initButton are called, since both switch on it.
		intentExtraLoader = getIntent().getExtras().getInt(
				INTENT_EXTRA_LOADER);

		// initialize list view
		initListView();

		// initialize button
		initButton();
	}

	/**
	 * Initialize list view
	 */
	private void initListView() {
		TextView titleView = (TextView) findViewById(R.id.textViewTitle);

		// Cursor adapters start with a null cursor and get data in onLoadFinished, which casts
		// listView.getAdapter() to the type set here, so each loader id must be paired with its
		// adapter type.
		switch (intentExtraLoader) {
		case LOADER_VEHICLES:
			getSupportLoaderManager().restartLoader(LOADER_VEHICLES, null,
					this);

			VehicleListAdapter vehLAdapt = new VehicleListAdapter(this, null);
			listView.setAdapter(vehLAdapt);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ListerActivity.this,
							AddVehicle.class);
					// For a cursor adapter the click id is the row's _id value; AddVehicle
					// receives it as a long under the "data" key.
					intent.putExtra(INTENT_EXTRA_DATA, id);
					startActivity(intent);
				}
			});
			titleView.setText(R.string.vehicles);
			break;
		case LOADER_SERVICE:
			getSupportLoaderManager().restartLoader(LOADER_SERVICE, null,
					this);

			ServiceListAdapter serLAdapt = new ServiceListAdapter(this, null);
			listView.setAdapter(serLAdapt);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ListerActivity.this,
							AddService.class);
					intent.putExtra(INTENT_EXTRA_DATA, id);
					// Forwards the listed vehicle's id under the key the service screen reads, so
					// the edited entry stays tied to this vehicle.
					intent.putExtra("servicevehicleid",
							getIntent().getExtras().getInt(
									INTENT_EXTRA_VEHICLE_ID));
					startActivity(intent);
				}
			});
			titleView.setText(R.string.service);
			break;
		case LOADER_FILL_UPS:
			getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null,
					this);
			// Fill-ups use an adapter built from a DTO list, so the adapter and click listener can
			// only be set once rows have arrived.
			titleView.setText(R.string.fill_up);
			// list view is initialized in onLoadFinished
			break;
		case LOADER_COSTS:
			getSupportLoaderManager().restartLoader(LOADER_COSTS, null,
					this);

			CostListAdapter adapter = new CostListAdapter(this, null);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ListerActivity.this,
							AddCost.class);
					intent.putExtra(INTENT_EXTRA_DATA, id);
					intent.putExtra("costvehicleid",
							getIntent().getExtras().getInt(
									INTENT_EXTRA_VEHICLE_ID));
					startActivity(intent);
				}
			});
			titleView.setText(R.string.costs);
			break;
		}
	}

	/**
	 * Initialize button
	 */
	private void initButton() {
		Button button = (Button) findViewById(R.id.buttonAdd);
		switch (intentExtraLoader) {
		case LOADER_VEHICLES:
			button.setText(R.string.add_vehicle);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without the pro flag, adding stops at two vehicles: vehicleCounter is the
					// row count from the last vehicle load, so with 2 rows the info dialog is
					// shown instead of AddVehicle.
					if (!MainActivity.isProVersion) {
						if (vehicleCounter >= 2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ListerActivity.this);
							AlertDialog dialog = builder
									.setTitle(R.string.va_info)
									.setMessage(R.string.info_text_pro)
									.setIcon(R.drawable.ic_launcher)
									.setNegativeButton(android.R.string.ok,
											null).create();
							dialog.show();
						} else {
							Intent intent = new Intent(ListerActivity.this,
									AddVehicle.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(ListerActivity.this,
								AddVehicle.class);
						startActivity(intent);
					}
				}
			});
			break;
		case LOADER_SERVICE:
			button.setText(R.string.add_service);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ListerActivity.this,
							AddService.class);
					intent.putExtra("servicevehicleid",
							getIntent().getExtras().getInt(
									INTENT_EXTRA_VEHICLE_ID));
					startActivity(intent);
				}
			});
			break;
		case LOADER_FILL_UPS:
			button.setText(R.string.add_fill_up);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ListerActivity.this,
							AddFillUp.class);
					intent.putExtra("fillupvehicleid",
							getIntent().getExtras().getInt(
									INTENT_EXTRA_VEHICLE_ID));
					startActivity(intent);
				}
			});
			break;
		case LOADER_COSTS:
			button.setText(R.string.add_cost);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ListerActivity.this,
							AddCost.class);
					intent.putExtra("costvehicleid",
							getIntent().getExtras().getInt(
									INTENT_EXTRA_VEHICLE_ID));
					startActivity(intent);
				}
			});
			break;
		}
	}

	@Override
	protected void onResume() {
		// Restarting reruns the query whenever the activity returns to the foreground, so entries
		// added or edited in the screens it started appear in the list; on first start this
		// follows the restart already made in initListView.
		switch (intentExtraLoader) {
		case LOADER_VEHICLES:
			getSupportLoaderManager().restartLoader(LOADER_VEHICLES, null,
					this);
			break;
		case LOADER_SERVICE:
			getSupportLoaderManager().restartLoader(LOADER_SERVICE, null,
					this);
			break;
		case LOADER_FILL_UPS:
			getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null,
					this);
			break;
		case LOADER_COSTS:
			getSupportLoaderManager().restartLoader(LOADER_COSTS, null,
					this);
			break;
		}
		super.onResume();
	}

	/**
	 * Initialize {@link ListView} for fill up entry list
	 * 
	 * @param fillUpDTOs
	 *            {@link List} of {@link FillUpDTO} objects containing all
	 *            necessary data for display
	 */
	private void initFillUpListView(final List<FillUpDTO> fillUpDTOs) {
		// A new adapter is built on every fill-up load, replacing the previous list contents.
		FillUpListAdapter fulAdapt = new FillUpListAdapter(this,
				R.layout.fill_up_row, fillUpDTOs);
		listView.setAdapter(fulAdapt);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the DTO's own id, looked up by position, because the list holds DTOs in
				// display order rather than a cursor with _id rows.
				Intent intent = new Intent(ListerActivity.this, AddFillUp.class);
				intent.putExtra(
						INTENT_EXTRA_DATA,
						fillUpDTOs.get(position).getId());
				intent.putExtra("fillupvehicleid",
						getIntent().getExtras().getInt(INTENT_EXTRA_VEHICLE_ID));
				startActivity(intent);
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		switch (id) {
		case LOADER_VEHICLES:
			// Each projection includes _id, which cursor adapters need to supply item ids to the
			// click listeners.
			String[] vehCols = new String[] {
					"_id",
					"vehiclemade",
					"vehiclemodel",
					"vehicledate",
					"vehicleconsumption",
					"vehiclecurrency" };
			cursorLoader = new CursorLoader(this,
					VehicleContentProvider.CONTENT_URI, vehCols, null, null,
					null);
			break;
		case LOADER_SERVICE:
			String[] serCols = new String[] {
					"_id",
					"servicecost",
					"servicedate",
					"servicedescription",
					"serviceodometer" };
			// The placeholder is bound to the vehicle id from the intent, converted to a string
			// because selection arguments are strings.
			String serToSel = "servicevehicleid=?";
			String[] serSelArgs = new String[] { String.valueOf(getIntent().getExtras().getInt(INTENT_EXTRA_VEHICLE_ID)) };
			// Newest service date first; the cost query below uses the same order.
			String serSortOrder = "servicedate desc";

			cursorLoader = new CursorLoader(this,
					ServiceContentProvider.CONTENT_URI, serCols, serToSel,
					serSelArgs, serSortOrder);
			break;
		case LOADER_FILL_UPS:
			String[] fulCols = new String[] { "fillupdate",
					"_id",
					"fillupodometer",
					"fillupvolume",
					"fillupvolumeprice",
					"filluppartial" };
			String fulToSel = "fillupvehicleid=?";
			String[] fulSelArgs = new String[] { String
					.valueOf(getIntent().getExtras().getInt(
							INTENT_EXTRA_VEHICLE_ID)) };
			// Ascending odometer order is required: onLoadFinished pairs each row with the row
			// read just before it as the previous fill-up.
			String fulSortOrder = "fillupodometer asc";

			cursorLoader = new CursorLoader(this,
					FillUpContentProvider.CONTENT_URI, fulCols, fulToSel,
					fulSelArgs, fulSortOrder);
			break;
		case LOADER_COSTS:
			String[] costCols = new String[] {
					"_id",
					"costcost",
					"costdate",
					"costdescription",
					"costodometer",
					"costtype"};
			String costToSel = "costvehicleid=?";
			String[] costSelArgs = new String[] { String.valueOf(getIntent().getExtras().getInt(INTENT_EXTRA_VEHICLE_ID)) };
			String costSortOrder = "costdate desc";

			cursorLoader = new CursorLoader(this,
					CostContentProvider.CONTENT_URI, costCols, costToSel,
					costSelArgs, costSortOrder);
			break;
		}
		return cursorLoader;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_VEHICLES:
			VehicleListAdapter vehLAdaptr = (VehicleListAdapter) listView
					.getAdapter();
			// Stored for the vehicle limit check in the add button's listener.
			vehicleCounter = data.getCount();
			// From Honeycomb on, swapCursor leaves closing the old cursor to the loader; on older
			// versions the old cursor is replaced with changeCursor and closed here if it is still
			// open.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				vehLAdaptr.swapCursor(data);
			} else {
				Cursor oldCursor = vehLAdaptr.getCursor();
				vehLAdaptr.changeCursor(data);
				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}
			}
			break;
		case LOADER_SERVICE:
			ServiceListAdapter serLAdapt = (ServiceListAdapter) listView
					.getAdapter();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				serLAdapt.swapCursor(data);
			} else {
				Cursor oldCursor = serLAdapt.getCursor();
				serLAdapt.changeCursor(data);
				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}
			}
			break;
		case LOADER_FILL_UPS:
			// Initialize list adapter
			List<FillUpDTO> fillUpDTOs = new ArrayList<FillUpDTO>();

			// Initialize FillUpDTO objects
			data.moveToFirst();			
			long lastKilometers = 0;
			float lastVolume = 0;
			// With rows at odometer 1000, 1500 and 2100, row 1000 gets lastFillUp 0 and lastVolume
			// 0, row 1500 gets 1000 and row 1000's volume, and row 2100 gets 1500. Inserting at
			// index 0 gives the display order 2100, 1500, 1000. An empty cursor counts as
			// after-last at once, so the list stays empty.
			while (!data.isAfterLast()) {
				FillUpDTO fillUpDTO = new FillUpDTO();
				fillUpDTO.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
				fillUpDTO.setDate(data.getLong(data.getColumnIndexOrThrow("fillupdate")));
				fillUpDTO.setKilometers(data.getLong(data.getColumnIndexOrThrow("fillupodometer")));
				fillUpDTO.setPrice(data.getFloat(data.getColumnIndexOrThrow("fillupvolumeprice")));
				fillUpDTO.setVolume(data.getFloat(data.getColumnIndexOrThrow("fillupvolume")));
				// Only a stored value of 1 marks a partial fill-up; any other value reads as a
				// full one.
				fillUpDTO.setPartialFillUp(data.getInt(data.getColumnIndexOrThrow("filluppartial")) == 1);
				fillUpDTO.setLastFillUp(lastKilometers);
				fillUpDTO.setLastVolume(lastVolume);
				// Prepending reverses the ascending query order, so the highest odometer reading
				// is shown first.
				fillUpDTOs.add(0, fillUpDTO);
				// Remembered after the DTO is built, so the next row sees this row as its previous
				// fill-up.
				lastKilometers = fillUpDTO.getKilometers();
				lastVolume = fillUpDTO.getVolume();
				data.moveToNext();
			}

			// Sets up the list only after all rows are converted, since the adapter and click
			// listener capture this complete list.
			initFillUpListView(fillUpDTOs);
			break;
		case LOADER_COSTS:
			CostListAdapter adapter = (CostListAdapter) listView
					.getAdapter();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adapter.swapCursor(data);
			} else {
				Cursor oldCursor = adapter.getCursor();
				adapter.changeCursor(data);
				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
