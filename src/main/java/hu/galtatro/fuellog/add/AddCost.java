/*
 * Lets the user enter a new cost or edit a stored one, then writes it through CostContentProvider.
 * onCreate binds the views, puts today's date in the date field and opens a date picker when that
 * field is tapped. onResume, when the intent carries a "data" row id, loads that row once and
 * marks the screen as editing, so onClickAddCost updates that id instead of inserting. currentDate
 * is the shared date text: onCreate, the picker or the loaded row set it, and newCost parses it
 * back to milliseconds. afterTextChanged keeps the save button enabled only while every input
 * field is non-empty.
 */
package hu.galtatro.fuellog.add;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.galtatro.fuellog.ListerActivity;
import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Watches the odometer, cost and description fields; of the three callbacks, only afterTextChanged
 * does any work.
 */
public class AddCost extends BaseAddActivity implements TextWatcher {

    private EditText editTextOdometer;
    private EditText editTextCost;
    private EditText editTextDate;
    private EditText editTextDescription;
    private Spinner spinnerCostType;

    /**
     * Date text in day.month.year order without zero padding, e.g. 7.4.<year>; newCost parses it
     * with dd.MM.yyyy, so every writer must keep that order.
     */
    private String currentDate;

    /**
     * Fields of the shown date as Calendar gives them; month is 0-based, so it is shown and stored
     * as month + 1, e.g. 3 becomes "4".
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set once onResume finds a "data" extra, which switches onClickAddCost from insert to update
     * of existingCostId.
     */
    private boolean isExistingCost = false;
    private long existingCostId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cost);

        editTextOdometer = (EditText) findViewById(R.id.editTextOdometer);
        editTextCost = (EditText) findViewById(R.id.editTextCost);
        editTextDate = (EditText) findViewById(R.id.editTextDate);
        editTextDescription = (EditText) findViewById(R.id.editTextDescription);
        spinnerCostType = (Spinner) findViewById(R.id.spinnerCostType);

        editTextCost.addTextChangedListener(this);
        editTextOdometer.addTextChangedListener(this);
        editTextDescription.addTextChangedListener(this);

        ((TextView) findViewById(R.id.textViewOdometer)).setText(ListerActivity.distance);
        ((TextView) findViewById(R.id.textViewCost)).setText(ListerActivity.currency);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        currentDate = day + "." + (month + 1) + "." + year;
        editTextDate.setText(currentDate);

        final DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearSet, int monthSet, int daySet) {
                year = yearSet;
                month = monthSet;
                day = daySet;
                currentDate = day + "." + (month + 1) + "." + year;
                editTextDate.setText(currentDate);
            }
        };


        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are reset to now before the dialog is built, so the picker always
                // opens on today, not on the last picked date.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(AddCost.this, myDateSetListener, year, month, day).show();
            }
        });
    }

    public void onClickAddCost(View view) {
        if (isExistingCost) {
            final String selection = "_id=?";
            final String[] selectionArgs = {String.valueOf(existingCostId)};
            // newCost builds a full row, so every column it sets is overwritten for the matching
            // _id.
            getContentResolver().update(CostContentProvider.CONTENT_URI, newCost(), selection, selectionArgs);
        } else {
            getContentResolver().insert(CostContentProvider.CONTENT_URI, newCost());
        }
        // The screen closes right after the write.
        finish();
    }

    @Override
    protected void onResume() {
        // This runs before super.onResume(). The fields are loaded from the stored row on the first
        // resume only, so returning to the screen keeps unsaved edits.
        if (getIntent().hasExtra("data") && !isExistingCost) {
            isExistingCost = true;
            existingCostId = getIntent().getExtras().getLong("data");
            fillFieldsFromExistingData();
        }
        super.onResume();
    }

    private void fillFieldsFromExistingData() {
        String[] projection = {
                "_id",
                "costdate",
                "costdescription",
                "costodometer",
                "costcost",
                "costtype"
        };

        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(existingCostId)};

        Cursor cur = getContentResolver().query(CostContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        cur.moveToFirst();
        editTextOdometer.setText(String.valueOf(cur.getLong(cur.getColumnIndexOrThrow("costodometer"))));
        editTextCost.setText(String.valueOf(cur.getFloat(cur.getColumnIndexOrThrow("costcost"))));
        editTextDescription.setText(cur.getString(cur.getColumnIndexOrThrow("costdescription")));
        spinnerCostType.setSelection(cur.getInt(cur.getColumnIndexOrThrow("costtype")));
        final Calendar c = Calendar.getInstance();
        // The date is stored as epoch milliseconds. It is turned into text with
        // Constants.dateFormat, and newCost must be able to read that text back with dd.MM.yyyy.
        c.setTimeInMillis(cur.getLong(cur.getColumnIndex("costdate")));
        currentDate = Constants.dateFormat.format(c.getTime());
        editTextDate.setText(currentDate);
        cur.close();
    }

    private ContentValues newCost() {
        final DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final ContentValues values = new ContentValues();
        // parseLong and parseFloat throw NumberFormatException on text they can't read;
        // afterTextChanged checks only that the fields are non-empty.
        values.put("costodometer", Long.parseLong(editTextOdometer.getText().toString
                ()));
        values.put("costcost", Float.parseFloat(editTextCost.getText().toString()));
        values.put("costdescription", editTextDescription.getText().toString());
        // The spinner position indexes the cost_values int array, so position 2 stores
        // cost_values[2], not 2.
        values.put("costtype", getResources().getIntArray(R.array.cost_values)[spinnerCostType.getSelectedItemPosition()]);
        // Bundle.getInt gives 0 when the intent has no "costvehicleid".
        values.put("costvehicleid", getIntent().getExtras().getInt("costvehicleid"));
        try {
            // On a ParseException the trace is printed and costdate is left out of the values.
            values.put("costdate", format.parse(currentDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The date field has no watcher here, but it always holds text, so in practice the other
        // three fields decide.
        if (editTextDate.length() > 0 && editTextOdometer.length() > 0 && editTextCost.length() > 0 && editTextDescription.length() > 0) {
            ((Button) findViewById(R.id.buttonAddCost)).setEnabled(true);
        } else {
            ((Button) findViewById(R.id.buttonAddCost)).setEnabled(false);
        }
    }
}
