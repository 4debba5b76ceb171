/*
 * Lets the user record a new fill-up or edit a stored one, then writes it through
 * FillUpContentProvider. onCreate binds the views, fills in today's date and opens a date picker
 * when the date field is tapped. onResume loads the row named by the "data" extra once, which
 * turns onClickAddFillUp's insert into an update. afterTextChanged, fired by the volume, odometer
 * and price fields, recomputes the shown total price and enables the save button. currentDate is
 * shared: the picker or the loaded row writes it, and newFillUp parses it back to milliseconds.
 */
package hu.galtatro.fuellog.add;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import hu.galtatro.fuellog.ListerActivity;
import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddFillUp extends BaseAddActivity implements TextWatcher {

    private EditText editTextOdometer;
    private EditText editTextVolume;
    private EditText editTextVolumePrice;
    private EditText editTextTotalPrice;
    private EditText editTextDate;
    /**
     * Partial fill-up flag, saved as filluppartial.
     */
    private CheckBox checkBoxPartialFillUp;

    private String currentDate;
    private int year;
    private int month;
    private int day;


    /**
     * Set on the first resume that sees a "data" extra, so the row is loaded once and saving
     * updates existingFillUpId.
     */
    private boolean isExistingFillUp = false;
    private long existingFillUpId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_fill_up);

        editTextVolume = (EditText) findViewById(R.id.editTextVolume);
        editTextOdometer = (EditText) findViewById(R.id.editTextOdometer);
        editTextVolumePrice = (EditText) findViewById(R.id.editTextPrice);
        editTextTotalPrice = (EditText) findViewById(R.id.editTextTotalPrice);
        checkBoxPartialFillUp = (CheckBox) findViewById(R.id.checkBoxPartialFillUp);
        editTextDate = (EditText) findViewById(R.id.editTextDate);

        editTextVolume.addTextChangedListener(this);
        editTextOdometer.addTextChangedListener(this);
        // The total price field has no watcher. Typing in it triggers no update, and newFillUp
        // never saves it.
        editTextVolumePrice.addTextChangedListener(this);

        ((TextView) findViewById(R.id.textViewOdometer)).setText(ListerActivity.distance);
        ((TextView) findViewById(R.id.textViewVolume)).setText(ListerActivity.volume);
        ((TextView) findViewById(R.id.textViewPrice)).setText(ListerActivity.currency);
        ((TextView) findViewById(R.id.textViewTotalPrice)).setText(ListerActivity.currency);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // month is 0-based in Calendar, hence the + 1. The text is parsed later with dd.MM.yyyy,
        // so day comes first.
        currentDate = day + "." + (month + 1) + "." + year;
        editTextDate.setText(currentDate);

        final DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int yearSet, int monthSet, int daySet) {
                year = yearSet;
                month = monthSet;
                day = daySet;
                currentDate = day + "." + (month + 1) + "." + year;
                editTextDate.setText(currentDate);
            }
        };


        editTextDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker always opens on today because these fields are reset to now before it
                // is shown.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(AddFillUp.this, myDateSetListener, year, month, day).show();
            }
        });
    }

    public void onClickAddFillUp(View view) {
        if (isExistingFillUp) {
            final String selection = "_id=?";
            final String[] selectionArgs = {String.valueOf(existingFillUpId)};
            // newFillUp sets every input column, so all of them are replaced for the row with this
            // _id.
            getContentResolver().update(FillUpContentProvider.CONTENT_URI, newFillUp(), selection, selectionArgs);
        } else {
            getContentResolver().insert(FillUpContentProvider.CONTENT_URI, newFillUp());
        }

        finish();
    }

    @Override
    protected void onResume() {
        // "data" holds the row id of the fill-up to edit. The fields are loaded on the first resume
        // only, so returning to the screen keeps unsaved edits.
        if (getIntent().hasExtra("data") && !isExistingFillUp) {
            isExistingFillUp = true;
            existingFillUpId = getIntent().getExtras().getInt("data");
            fillFieldsFromExistingData();
        }
        super.onResume();
    }

    private void fillFieldsFromExistingData() {
        String[] projection = {
                "_id",
                "fillupdate",
                "fillupodometer",
                "filluppartial",
                "fillupvolume",
                "fillupvolumeprice"
        };

        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(existingFillUpId)};

        Cursor cur = getContentResolver().query(FillUpContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        cur.moveToFirst();
        editTextOdometer.setText(String.valueOf(cur.getLong(cur.getColumnIndexOrThrow("fillupodometer"))));
        // Only a stored 1 checks the box; 0 or any other value leaves it unchecked.
        checkBoxPartialFillUp.setChecked(1 == cur.getInt(cur.getColumnIndexOrThrow("filluppartial")));
        final float volume = cur.getFloat(cur.getColumnIndexOrThrow("fillupvolume"));
        final float volumePrice = cur.getFloat(cur.getColumnIndexOrThrow("fillupvolumeprice"));
        editTextVolume.setText(String.valueOf(volume));
        editTextVolumePrice.setText(String.valueOf(volumePrice));
        // The total is not stored; it is rebuilt from the two stored factors, e.g. 40.0 x 1.5
        // shows "60.0".
        editTextTotalPrice.setText(String.valueOf(volume * volumePrice));
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cur.getLong(cur.getColumnIndex("fillupdate")));
        // Constants.dateFormat must produce text that newFillUp can parse with dd.MM.yyyy, or the
        // date is dropped on save.
        currentDate = Constants.dateFormat.format(c.getTime());
        editTextDate.setText(currentDate);
        cur.close();
    }

    private ContentValues newFillUp() {
        final DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final ContentValues values = new ContentValues();
        // These parses throw NumberFormatException on unreadable text; the button check only
        // rejects empty fields.
        values.put("fillupodometer", Long.parseLong(editTextOdometer.getText().toString()));
        values.put("fillupvolume", Float.parseFloat(editTextVolume.getText().toString()));
        values.put("fillupvolumeprice", Float.parseFloat(editTextVolumePrice.getText().toString()));
        // getInt gives 0 when the intent carries no "fillupvehicleid".
        values.put("fillupvehicleid", getIntent().getExtras().getInt("fillupvehicleid"));
        // The checkbox state is stored as a Boolean value.
        values.put("filluppartial", checkBoxPartialFillUp.isChecked());
        try {
            // If currentDate can't be parsed, the trace is printed and fillupdate is left out of
            // the row.
            values.put("fillupdate", format.parse(currentDate).getTime());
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
        // The total is recomputed only while both factors have text. Clearing either one leaves
        // the last total on screen.
        if (editTextVolume.length() > 0 && editTextVolumePrice.length() > 0) {
            final float value = Constants.getFloatFromString(editTextVolume.getText().toString()) * Constants
                    .getFloatFromString(editTextVolumePrice
                            .getText()
                            .toString());
            Log.d("", "total price: " + value);
            editTextTotalPrice.setText(String.valueOf(value));
        }

        // The date always has text, so volume, odometer and price decide whether saving is
        // allowed.
        if (editTextVolume.length() > 0 && editTextOdometer.length() > 0 && editTextVolumePrice.length() > 0) {
            ((Button) findViewById(R.id.buttonAddFillUp)).setEnabled(true);
        } else {
            ((Button) findViewById(R.id.buttonAddFillUp)).setEnabled(false);
        }
    }
}
