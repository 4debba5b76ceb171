/*
 * Estimates a trip for one vehicle. It loads that vehicle's fill-ups through a loader, averages
 * consumption and unit price over the full fill-ups, then fills in two of distance, price and
 * volume from whichever one the user types. onResume restarts the loader. onLoadFinished builds
 * the fill-up list and both averages, which afterTextChanged then uses, so input typed before
 * loading finishes is computed from the initial zeros. The typed field stays the only enabled one
 * until it is emptied or reset is pressed, which clears and re-enables all three.
 */
package hu.galtatro.fuellog;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.dto.FillUpDTO;

import java.util.ArrayList;
import java.util.List;

public class CalculatorActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher
{
	private EditText editTextPrice;
	private EditText editTextDist;
	private EditText editTextVolume;

	/**
	 * Consumption per 100 distance units (afterTextChanged divides it by 100) and average unit
	 * price; both stay 0 until onLoadFinished computes them.
	 */
	private float avgFuelCons = 0;
	private float avgFuelPrice = 0;
	/**
	 * Fill-ups in ascending odometer order, each carrying the previous row's odometer and volume;
	 * rebuilt on every load.
	 */
	List<FillUpDTO> fillUpDTOs;

	public static final int LOADER_FILL_UPS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		editTextPrice = (EditText) findViewById(R.id.editTextPrice);
		editTextDist = (EditText) findViewById(R.id.editTextDistance);
		editTextVolume = (EditText) findViewById(R.id.editTextVolume);

		// register text change listeners
		editTextDist.addTextChangedListener(this);
		editTextPrice.addTextChangedListener(this);
		editTextVolume.addTextChangedListener(this);

		// setting labels according to the settings
		TextView textDistance = (TextView) findViewById(R.id.textViewDistance);
		textDistance.setText(Constants.getLastWordFromString(getIntent().getExtras().getString("distance")));

		TextView textVolume = (TextView) findViewById(R.id.textViewVolume);
		textVolume.setText(Constants.getLastWordFromString(getIntent().getExtras().getString("volume")));
		TextView textPrice = (TextView) findViewById(R.id.textViewPrice);
		textPrice.setText(getIntent().getExtras().getString("currency"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// restartLoader re-queries on every return to the screen, so the list and the averages are
		// recomputed each time.
		getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		String projection[] = {"fillupdate", "_id", "fillupodometer", "fillupvolume", "fillupvolumeprice", "filluppartial"};
		String selection = "fillupvehicleid=?";
		String selectionArgs[] = {String.valueOf(getIntent().getExtras().getInt("vehicleId"))};

		// The ascending odometer order matters, because onLoadFinished links each row to the row
		// before it, and that decides what counts as the previous fill-up.
		CursorLoader cursorLoader = new CursorLoader(this, FillUpContentProvider.CONTENT_URI, projection, selection, selectionArgs, "fillupodometer asc");

		return cursorLoader;
	}

	/**
	 * Also sets avgFuelPrice as a side effect. Example: rows full, partial, full count only the
	 * third, so count is 1. If nothing is counted, noData disables the inputs.
	 */
	private float calculateAvgConsumption()
	{
		float avgConsumption = 0;
		boolean first = true;
		double avgPriceDbl = 0;
		int count = 0;
		for (FillUpDTO fillUp : fillUpDTOs)
		{
			// the first fill-up has no previous one to measure from
			if (!fillUp.isPartialFillUp() && !first)
			{
				avgConsumption += Constants.calculateConsumption(0, fillUp.getKilometers(), fillUp.getLastFillUp(), fillUp.getVolume());

				avgPriceDbl += fillUp.getPrice();
				count++;
			}
			// This is cleared after every row, so the first row is skipped whether it is partial
			// or not.
			first = false;
		}

		avgFuelPrice = (float) (avgPriceDbl / count);

		if (count == 0)
		{
			noData();
		}
		return avgConsumption / count;
	}

	/**
	 * Disables all inputs and the reset button, so after this the button cannot re-enable the
	 * fields.
	 */
	private void noData()
	{
		enableEditTexts(false, false, false);
		TextView textViewNoData = (TextView) findViewById(R.id.textViewCalcNoData);
		textViewNoData.setVisibility(View.VISIBLE);
		Button buttonReset = (Button) findViewById(R.id.buttonReset);
		buttonReset.setEnabled(false);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		fillUpDTOs = new ArrayList<FillUpDTO>();
		// The first row gets 0 as its predecessor, which is harmless because
		// calculateAvgConsumption skips that row.
		long lastKilometers = 0;
		float lastVolume = 0;
		data.moveToFirst();
		while (!data.isAfterLast())
		{
			FillUpDTO fillUp = new FillUpDTO();
			fillUp.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
			fillUp.setDate(data.getLong(data.getColumnIndexOrThrow("fillupdate")));
			fillUp.setKilometers(data.getLong(data.getColumnIndexOrThrow("fillupodometer")));
			fillUp.setPrice(data.getFloat(data.getColumnIndexOrThrow("fillupvolumeprice")));
			fillUp.setVolume(data.getFloat(data.getColumnIndexOrThrow("fillupvolume")));
			fillUp.setPartialFillUp(data.getInt(data.getColumnIndexOrThrow("filluppartial")) == 1);
			fillUp.setLastFillUp(lastKilometers);
			fillUp.setLastVolume(lastVolume);
			fillUpDTOs.add(fillUp);
			lastKilometers = fillUp.getKilometers();
			lastVolume = fillUp.getVolume();

			data.moveToNext();
		}
		if (data.getCount() <= 0)
		{
			noData();
		}
		else
		{
			avgFuelCons = calculateAvgConsumption();
			Log.d("avg", "avg fuel cons: " + avgFuelCons);
		}
	}

	public void onClickReset(View view)
	{
		reset();
	}

	private void reset()
	{
		// Listeners come off before clearing so these setText calls don't re-enter
		// afterTextChanged. Removing all three before adding them back leaves each field with
		// exactly one registration, since afterTextChanged keeps the typed field's listener
		// attached.
		editTextPrice.removeTextChangedListener(this);
		editTextVolume.removeTextChangedListener(this);
		editTextDist.removeTextChangedListener(this);
		editTextPrice.setText("");
		editTextVolume.setText("");
		editTextDist.setText("");
		editTextPrice.addTextChangedListener(this);
		editTextVolume.addTextChangedListener(this);
		editTextDist.addTextChangedListener(this);
		enableEditTexts(true, true, true);
	}

	private void enableEditTexts(boolean dist, boolean price, boolean volume)
	{
		editTextDist.setEnabled(dist);
		editTextPrice.setEnabled(price);
		editTextVolume.setEnabled(volume);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Example with avgFuelCons 6 and avgFuelPrice 1.5: distance 200 gives price 6*1.5/100*200
		// = 18 and volume 6/100*200 = 12.
		if (editTextDist.getText().length() > 0 && editTextDist.isEnabled())
		{// if distance is set then calculate price and volume
			// Disabling the other two fields makes the price and volume branches below skip,
			// because each requires its field to be enabled.
			enableEditTexts(true, false, false);
			float price = avgFuelCons * avgFuelPrice / 100 * Constants.getFloatFromString(editTextDist.getText().toString());
			float volume = avgFuelCons / 100 * Constants.getFloatFromString(editTextDist.getText().toString());
			// Detached so writing the results doesn't call back in; these listeners stay off until
			// reset.
			editTextPrice.removeTextChangedListener(this);
			editTextVolume.removeTextChangedListener(this);
			editTextPrice.setText(String.valueOf(price));
			editTextVolume.setText(String.valueOf(volume));
		}
		if (editTextPrice.getText().length() > 0 && editTextPrice.isEnabled())
		{// if price is set then calculate distance and volume
			enableEditTexts(false, true, false);
			// This is the inverse of the distance branch: price 18 gives volume 18/1.5 = 12 and
			// distance 18/1.5/0.06 = 200.
			float distance = Constants.getFloatFromString(editTextPrice.getText().toString()) / avgFuelPrice / (avgFuelCons / 100);
			float volume = Constants.getFloatFromString(editTextPrice.getText().toString()) / avgFuelPrice;
			editTextDist.removeTextChangedListener(this);
			editTextVolume.removeTextChangedListener(this);
			editTextDist.setText(String.valueOf(distance));
			editTextVolume.setText(String.valueOf(volume));
		}
		if (editTextVolume.getText().length() > 0 && editTextVolume.isEnabled())
		{// if volume is set then calculate distance and price
			enableEditTexts(false, false, true);
			// Volume 12 gives distance 12/0.06 = 200 and price 12*1.5 = 18.
			float distance = Constants.getFloatFromString(editTextVolume.getText().toString()) / (avgFuelCons / 100);
			float price = Constants.getFloatFromString(editTextVolume.getText().toString()) * avgFuelPrice;
			editTextDist.removeTextChangedListener(this);
			editTextPrice.removeTextChangedListener(this);
			editTextDist.setText(String.valueOf(distance));
			editTextPrice.setText(String.valueOf(price));
		}

		// This is true when the user empties the only enabled field; reset then clears the
		// computed values and enables all three again.
		if (!(editTextDist.getText().length() > 0 && editTextDist.isEnabled()) && !(editTextPrice.getText().length() > 0 && editTextPrice.isEnabled()) && !(editTextVolume.getText().length() > 0 && editTextVolume.isEnabled()))
		{
			reset();
		}
	}
}
