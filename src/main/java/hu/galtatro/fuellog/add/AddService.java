/*
 * Lets the user record a done service, with date, time, odometer, cost and description, or plan a
 * future one, then writes it through ServiceContentProvider. A date later than now sets isNew: the
 * detail fields are disabled, save is allowed with only the date, and newService stores the date
 * alone and opens the system calendar editor for a reminder. onResume loads the row named by the
 * "data" extra once; that sets existingDate, the starting point of both pickers, and switches
 * saving to an update. afterTextChanged, fired by the detail fields and the date field, enables
 * save when all fields have text or when isNew holds.
 */
package hu.galtatro.fuellog.add;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import hu.galtatro.fuellog.ListerActivity;
import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddService extends BaseAddActivity implements TextWatcher {

    private EditText editTextOdometer;
    private EditText editTextCost;
    private EditText editTextDate;
    private EditText editTextTime;
    private EditText editTextDescription;

    private String currentDate;
    /**
     * Time text as hour:minute without zero padding, e.g. 9:5 for five past nine.
     */
    private String currentTime;

    /**
     * Fields of the picked moment; month is 0-based as in Calendar, so it is shown as month + 1.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;

    /**
     * Stored service time in milliseconds, written by fillFieldsFromExistingData. A value of 0
     * means none, and the pickers then start at now.
     */
    long existingDate = 0;
    /**
     * True while the picked or stored date is in the future, which lets afterTextChanged keep save
     * enabled with empty detail fields, and makes newService save a reminder.
     */
    boolean isNew = false;

    /**
     * Set once when onResume finds a "data" extra, so the row is loaded once and saving updates
     * existingServiceId.
     */
    private boolean isExistingService = false;
    private long existingServiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_service);

        editTextOdometer = (EditText) findViewById(R.id.editTextOdometer);
        editTextCost = (EditText) findViewById(R.id.editTextCost);
        editTextDate = (EditText) findViewById(R.id.editTextDate);
        editTextTime = (EditText) findViewById(R.id.editTextTime);
        editTextDescription = (EditText) findViewById(R.id.editTextDescription);

        editTextCost.addTextChangedListener(this);
        editTextOdometer.addTextChangedListener(this);
        editTextDescription.addTextChangedListener(this);

        ((TextView) findViewById(R.id.textViewOdometer)).setText(ListerActivity.distance);
        ((TextView) findViewById(R.id.textViewCost)).setText(ListerActivity.currency);

        final Calendar c = Calendar.getInstance();
        // When a stored time is known, the calendar starts from it instead of now.
        if (existingDate != 0) {
            c.setTimeInMillis(existingDate);
        }

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        currentDate = day + "." + (month + 1) + "." + year;
        editTextDate.setText(currentDate);

        final DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int yearSet, int monthSet, int daySet) {
                year = yearSet;
                month = monthSet;
                day = daySet;
                currentDate = day + "." + (month + 1) + "." + year;
                // The picked day is parsed at local midnight, so today counts as past, because
                // midnight is already behind now, while tomorrow counts as future.
                DateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                final Date date;
                try {
                    date = format.parse(currentDate);
                    if (System.currentTimeMillis() < date.getTime()) {
                        // isNew and the enabled state are set before the setText below, because
                        // that setText fires afterTextChanged, which reads isNew.
                        setContentEnabled(false);
                        isNew = true;
                    } else {
                        setContentEnabled(true);
                        isNew = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                editTextDate.setText(currentDate);

            }
        };

        // Watching the date field makes a picked date re-run the save-button check with the new
        // isNew.
        editTextDate.addTextChangedListener(this);
        editTextDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                if (existingDate != 0) {
                    c.setTimeInMillis(existingDate);
                }
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(AddService.this, myDateSetListener, year, month, day).show();
            }
        });

        // Built from the hour and minute taken in onCreate, i.e. now, since existingDate is still
        // 0 before onResume loads a row.
        currentTime = hour + ":" + min;
        editTextTime.setText(currentTime);

        final TimePickerDialog.OnTimeSetListener myTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourSet, int minSet) {
                hour = hourSet;
                min = minSet;
                currentTime = hour + ":" + min;
                editTextTime.setText(currentTime);
            }
        };

        editTextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time dialog opens on the stored time or now, in 24-hour mode.
                final Calendar c = Calendar.getInstance();
                if (existingDate != 0) {
                    c.setTimeInMillis(existingDate);
                }
                hour = c.get(Calendar.HOUR_OF_DAY);
                min = c.get(Calendar.MINUTE);
                new TimePickerDialog(AddService.this, myTimeSetListener, hour, min, true).show();
            }
        });
    }

    // Future services only need a date; the detail fields are disabled and saving is allowed right away
    private void setContentEnabled(boolean bool) {
        // Passing true also disables the button; afterTextChanged turns it back on once every
        // field has text.
        editTextOdometer.setEnabled(bool);
        editTextCost.setEnabled(bool);
        editTextDescription.setEnabled(bool);
        ((Button) findViewById(R.id.buttonAddService)).setEnabled(!bool);
    }

    public void onClickAddService(View view) {
        if (isExistingService) {
            final String selection = "_id=?";
            final String[] selectionArgs = {String.valueOf(existingServiceId)};
            // Update by _id; for a future service the detail columns are not in the values, so
            // their stored contents stay as they were.
            getContentResolver().update(ServiceContentProvider.CONTENT_URI, newService(), selection, selectionArgs);
        } else {
            getContentResolver().insert(ServiceContentProvider.CONTENT_URI, newService());
        }
        finish();
    }

    private ContentValues newService() {
        // Date and time are combined, e.g. "5.3.<year> 9:5". Past versus future follows isNew, as the
        // screen showed it, so a later time today is a done service with its details.
        final DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        final ContentValues values = new ContentValues();
        Date date = null;
        try {
            date = format.parse(currentDate + " " + currentTime);
            // On a ParseException the trace is printed, servicedate is left out and date stays
            // null.
            values.put("servicedate", date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (!isNew) {
            // Past services need all three details; afterTextChanged allows saving only when they
            // are non-empty unless isNew is set.
            values.put("serviceodometer", Long.parseLong(editTextOdometer.getText().toString()));
            values.put("servicecost", Float.parseFloat(editTextCost.getText().toString()));
            values.put("servicedescription", editTextDescription.getText().toString());
        } else {
            // Future services store no details; the calendar editor is opened before
            // onClickAddService finishes this screen.
            saveToCalendar(date);
        }


        values.put("servicevehicleid", getIntent().getExtras().getInt("servicevehicleid"));
        return values;
    }

    @Override
    protected void onResume() {
        // The row is loaded before super.onResume(), and only on the first resume, so returning
        // here keeps unsaved edits.
        if (getIntent().hasExtra("data") && !isExistingService) {
            isExistingService = true;
            existingServiceId = getIntent().getExtras().getLong("data");
            fillFieldsFromExistingData();
        }
        super.onResume();
    }

    private void saveToCalendar(Date date) {
        final Intent calEvent = new Intent(Intent.ACTION_EDIT);
        calEvent.setType("vnd.android.cursor.item/event");
        // The event starts 1 ms after the service time and ends 60 * 60 * 1000 = 3,600,000 ms, one
        // hour, after it.
        calEvent.putExtra("beginTime", date.getTime() + 1);
        calEvent.putExtra("allDay", false);
        calEvent.putExtra("endTime", date.getTime() + 60 * 60 * 1000);
        calEvent.putExtra("title", getResources().getString(R.string.service));
        startActivity(calEvent);
    }

    private void fillFieldsFromExistingData() {
        String[] projection = {
                "_id",
                "servicedate",
                "servicedescription",
                "serviceodometer",
                "servicecost",
        };

        String selection = "_id=?";
        String[] selectionArgs = {String.valueOf(existingServiceId)};

        Cursor cur = getContentResolver().query(ServiceContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        cur.moveToFirst();
        final long odometer = cur.getLong(cur.getColumnIndexOrThrow("serviceodometer"));
        // A stored odometer or cost of 0 leaves its field empty instead of showing "0".
        if (odometer != 0) {
            editTextOdometer.setText(String.valueOf(odometer));
        }
        final float cost = cur.getFloat(cur.getColumnIndexOrThrow("servicecost"));
        if (cost != 0) {
            editTextCost.setText(String.valueOf(cost));
        }
        editTextDescription.setText(cur.getString(cur.getColumnIndexOrThrow("servicedescription")));
        // existingDate makes the date and time pickers start from this stored moment.
        existingDate = cur.getLong(cur.getColumnIndex("servicedate"));
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(existingDate);
        // This check uses the full stored time, hour included, while the date picker compares only
        // the day's midnight.
        if (System.currentTimeMillis() < existingDate) {
            setContentEnabled(false);
            isNew = true;
        } else {
            setContentEnabled(true);
            isNew = false;
        }

        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        currentDate = Constants.dateFormat.format(c.getTime());
        currentTime = timeFormat.format(c.getTime());
        // This setText fires afterTextChanged with isNew already set, which fixes the state that
        // earlier setText calls computed with the old isNew.
        editTextDate.setText(currentDate);
        editTextTime.setText(currentTime);
        cur.close();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With any field empty, save follows isNew, so a future service can be saved with only its
        // date.
        if (editTextDate.length() > 0 && editTextOdometer.length() > 0 && editTextCost.length() > 0 && editTextDescription.length() > 0) {
            ((Button) findViewById(R.id.buttonAddService)).setEnabled(true);
        } else {
            ((Button) findViewById(R.id.buttonAddService)).setEnabled(isNew);
        }
    }
}
