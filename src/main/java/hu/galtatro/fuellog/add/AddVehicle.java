/*
 * Activity form that creates a vehicle row or edits an existing one through
 * VehicleContentProvider. onCreate binds the three text fields, the date picker and four spinners,
 * and building the currency list there also records where the device currency sits. onResume then
 * either loads the row whose id arrives as the long extra "data" or preselects that currency.
 * Every text change rechecks that make, model and date are filled before the save button is
 * enabled. onClickAddVehicle accepts only certain consumption, volume and distance spinner
 * combinations, then inserts or updates the row and finishes.
 */
package hu.galtatro.fuellog.add;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AddVehicle extends BaseAddActivity implements TextWatcher {
    private EditText editTextMake, editTextModel, editTextDate;
    /**
     * Text written into the date field as day.month.year without zero padding; dayOfMonth 5 and
     * monthOfYear 2 give "5.3." followed by the year.
     */
    private String currentDate;
    private int year;
    private int month;
    private int day;
    private Spinner consumptionSpinner, distanceSpinner, volumeSpinner, currencySpinner;
    /**
     * Row id read from the intent, meaningful only once isExistingVehicle is true; it is the _id
     * selection argument for both the query and the update.
     */
    private long existingVehicleId;
    /**
     * Set at most once per activity instance; when true, saving updates the row instead of
     * inserting a new one.
     */
    private boolean isExistingVehicle = false;
    /**
     * Index of the device currency in the sorted currency list, written as a side effect of
     * getCurrencys; the list is built in onCreate, so the value is ready when onResume reads it.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle);
        editTextMake = (EditText) findViewById(R.id.editTextMake);
        editTextModel = (EditText) findViewById(R.id.editTextModel);
        editTextDate = (EditText) findViewById(R.id.editTextDate);
        // All three fields report to this activity, so editing any one of them reevaluates the
        // save button in afterTextChanged.
        editTextDate.addTextChangedListener(this);
        editTextMake.addTextChangedListener(this);
        editTextModel.addTextChangedListener(this);
        DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                AddVehicle.this.year = year;
                AddVehicle.this.month = monthOfYear;
                AddVehicle.this.day = dayOfMonth;
                // DatePicker months start at 0, hence the +1 for display.
                AddVehicle.this.currentDate = AddVehicle.this.day + "." + (AddVehicle.this.month + 1)
                        + "." + AddVehicle.this.year;
                editTextDate.setText(currentDate);

            }
        };
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens on today's date, and year, month and day are reset to it
                // even if a date was chosen before.
                Calendar calender = Calendar.getInstance();
                AddVehicle.this.year = calender.get(Calendar.YEAR);
                AddVehicle.this.month = calender.get(Calendar.MONTH);
                AddVehicle.this.day = calender.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dateDialog = new DatePickerDialog(AddVehicle.this,
                        myDateSetListener, AddVehicle.this.year, AddVehicle.this.month,
                        AddVehicle.this.day);
                dateDialog.show();

            }
        });

        consumptionSpinner = (Spinner) findViewById(R.id.spinnerConsumption);
        currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout
                .simple_spinner_item, getCurrencys());
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);
        distanceSpinner = (Spinner) findViewById(R.id.spinnerDistance);
        volumeSpinner = (Spinner) findViewById(R.id.spinnerVolume);
    }

    @Override
    protected void onResume() {
        // A stored vehicle is loaded on the first resume only, so returning keeps unsaved edits.
        if (getIntent().hasExtra("data") && !isExistingVehicle) {
            isExistingVehicle = true;
            Bundle bundle = getIntent().getExtras();
            existingVehicleId = bundle.getLong("data");
            fillFieldsFromExistingData();
        } else if (!isExistingVehicle) {
            currencySpinner.setSelection(selectedPosition);
        }
        super.onResume();
    }

    /**
     * Accepts only certain unit selections by spinner position. Consumption 1 or 2 needs volume 1
     * and distance 1. Consumption 0, 3 or 4 needs both at 0. Any other consumption needs volume 1
     * with distance 0. For example, consumption 5 with volume 1 and distance 0 passes, while
     * consumption 3 with volume 1 fails.
     */
    private boolean checkSpinners() {
        boolean ret = false;
        Log.d(getClass().toString(), "consumptionSpinner: " + consumptionSpinner.getSelectedItemPosition() + "volumeSpinner: " + volumeSpinner.getSelectedItemPosition() + "distanceSpinner: " + distanceSpinner.getSelectedItemPosition());
        switch (consumptionSpinner.getSelectedItemPosition()) {
            case 1:
            case 2:
                if (volumeSpinner.getSelectedItemPosition() == 1 &&
                        distanceSpinner.getSelectedItemPosition() == 1) ret = true;
                break;
            case 3:
            case 4:
            case 0:
                if (volumeSpinner.getSelectedItemPosition() == 0 &&
                        distanceSpinner.getSelectedItemPosition() == 0) ret = true;
                break;
            default:
                if (volumeSpinner.getSelectedItemPosition() == 1 &&
                        distanceSpinner.getSelectedItemPosition() == 0) ret = true;
                break;
        }
        return ret;
    }

    /**
     * An invalid spinner combination keeps the form open behind an alert. Otherwise the row is
     * updated by _id in edit mode or inserted, and the activity closes without waiting for the
     * result.
     */
    public void onClickAddVehicle(View view) {
        if (checkSpinners()) {
            if (isExistingVehicle) {
                String[] selectionArgs = new String[]{String.valueOf(existingVehicleId)};
                getContentResolver().update(VehicleContentProvider.CONTENT_URI, newVehicle(), "_id=?", selectionArgs);
            } else {
                getContentResolver().insert(VehicleContentProvider.CONTENT_URI, newVehicle());
            }
            finish();
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.wrong_data).setMessage(R.string.please_check_data)
                    .setNegativeButton(android.R.string.ok, null).create().show();
        }
    }

    /**
     * Restores the form from the stored row. Consumption is stored as a spinner position and used
     * directly, while distance, volume and currency are stored as displayed text and mapped back
     * to positions. Setting the texts fires afterTextChanged, so a complete row enables the save
     * button.
     */
    private void fillFieldsFromExistingData() {
        String[] projection = {"_id", "vehiclemade", "vehiclemodel", "vehicledate",
                "vehiclevolume", "vehicleconsumption",
                "vehicledistance", "vehiclecurrency"};
        String[] selectionArgs = new String[]{String.valueOf(existingVehicleId)};
        Cursor cursor = getContentResolver().query(VehicleContentProvider.CONTENT_URI, projection, "_id=?", selectionArgs, null);
        cursor.moveToFirst();
        consumptionSpinner.setSelection(cursor.getInt(cursor.getColumnIndexOrThrow("vehicleconsumption")));
        distanceSpinner.setSelection(getSelectionFromResourceArray(R.array.distance_array,
                cursor.getString(cursor.getColumnIndexOrThrow("vehicledistance"))));
        volumeSpinner.setSelection(getSelectionFromResourceArray(R.array.volume_array,
                cursor.getString(cursor.getColumnIndexOrThrow("vehiclevolume"))));
        // The currency list is rebuilt here so the stored code is looked up in the same sorted
        // order the adapter uses.
        currencySpinner.setSelection(getCurrencys().indexOf(cursor.getString(cursor.getColumnIndexOrThrow("vehiclecurrency"))));
        editTextDate.setText(cursor.getString(cursor.getColumnIndexOrThrow("vehicledate")));
        editTextMake.setText(cursor.getString(cursor.getColumnIndexOrThrow("vehiclemade")));
        editTextModel.setText(cursor.getString(cursor.getColumnIndexOrThrow("vehiclemodel")));
        cursor.close();
    }

    /**
     * Linear search for the first exact match; text not found in the array falls back to position
     * 0, so an unknown stored value shows the first entry.
     */
    private int getSelectionFromResourceArray(int id, String selectedItem) {
        String[] array = getResources().getStringArray(id);
        int i = 0;
        for (String item : array) {
            if (item.equals(selectedItem)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Uses the same column names that fillFieldsFromExistingData reads, so a saved vehicle reloads
     * into the same selections.
     */
    private ContentValues newVehicle() {
        ContentValues vehicleValues = new ContentValues();
        vehicleValues.put("vehicleconsumption", consumptionSpinner.getSelectedItemPosition());
        vehicleValues.put("vehicledistance", distanceSpinner.getSelectedItem().toString());
        vehicleValues.put("vehiclevolume", volumeSpinner.getSelectedItem().toString());
        vehicleValues.put("vehiclecurrency", currencySpinner.getSelectedItem().toString());
        vehicleValues.put("vehicledate", editTextDate.getText().toString());
        vehicleValues.put("vehiclemade", editTextMake.getText().toString());
        vehicleValues.put("vehiclemodel", editTextModel.getText().toString());
        return vehicleValues;
    }

    /**
     * Collects each distinct currency code among the available locales and adds the default
     * locale's currency if it is absent. It then sorts the codes alphabetically and stores the
     * default's index in selectedPosition before returning the list.
     */
    private List<String> getCurrencys() {
        ArrayList<String> currencysList = new ArrayList<>();
        Locale[] locs = Locale.getAvailableLocales();
        Currency deviceCurrency = Currency.getInstance(Locale.getDefault());
        int i = 0;
        for (Locale loc : locs) {
            // Currency.getInstance throws for locales it cannot map to a currency, such as those
            // without a country; those locales are skipped.
            try {
                Currency currency = Currency.getInstance(loc);
                String code = currency.getCurrencyCode();
                if (!currencysList.contains(code)) {
                    currencysList.add(code);
                }
            } catch (Exception e) {
                continue;
            }
        }

        if (!currencysList.contains(deviceCurrency.toString())) {
            currencysList.add(deviceCurrency.toString());
        }

        // Sorting happens before the index search, so selectedPosition matches the order the
        // spinner shows.
        Collections.sort(currencysList);
        for (String s : currencysList) {
            if (s.equals(deviceCurrency.toString())) {
                selectedPosition = i;
                break;
            }
            i++;
        }
        return currencysList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The save button is enabled only while make, model and date are all non-empty; this runs
        // after every change to any of the three fields.
        if (editTextMake.length() <= 0 || editTextModel.length() <= 0 || editTextDate.length() <= 0) {
            ((Button) findViewById(R.id.buttonAddVehicle)).setEnabled(false);
        } else {
            ((Button) findViewById(R.id.buttonAddVehicle)).setEnabled(true);
        }
    }
}
