/*
 * Lists vehicles from a cursor in vehicle_row, one row per vehicle showing make, model, date,
 * consumption unit and currency, and deletes a vehicle after confirmation. newView and bindView
 * share fillView, which puts the row's _id on the delete icon's tag. onClick reads that id and
 * queries the provider for make and model to show in the dialog. On yes it deletes the vehicle and
 * restarts the vehicle loader.
 */
package hu.galtatro.fuellog.cursoradapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import hu.galtatro.fuellog.ListerActivity;
import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;

import java.lang.ref.WeakReference;

public class VehicleListAdapter extends CursorAdapter implements View.OnClickListener {

	/**
	 * Weak reference to the owning activity, used for resources, the content resolver and the
	 * loader manager.
	 */
	WeakReference<ListerActivity> activity;

	public VehicleListAdapter(ListerActivity context, Cursor cursor) {
		super(context, cursor);
		activity = new WeakReference<ListerActivity>(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		fillView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.vehicle_row, parent, false);
		return fillView(v, cursor);
	}

	/**
	 * Fills a row from the cursor's current position, looking up each column index by name.
	 */
	private View fillView(View v, Cursor cursor) {

		TextView textViewMake = (TextView) v.findViewById(R.id.textViewMake);
		textViewMake.setText(cursor.getString(cursor.getColumnIndex("vehiclemade")));

		TextView textViewModel = (TextView) v.findViewById(R.id.textViewModel);
		textViewModel.setText(cursor.getString(cursor.getColumnIndex("vehiclemodel")));

		TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
		// vehicledate is read as a string and shown as stored, unlike the epoch-millisecond dates
		// in the other lists.
		textViewDate.setText(cursor.getString(cursor.getColumnIndex("vehicledate")));

		// The array is loaded from resources on every row bind.
		String[] consumptions = activity.get().getResources().getStringArray(R.array.consumption_array);

		TextView textViewConsumtion = (TextView) v.findViewById(R.id.textViewConsumption);
		// vehicleconsumption stores an index into consumption_array, so a value of 1 shows the
		// second entry.
		textViewConsumtion.setText(consumptions[cursor.getInt(cursor.getColumnIndex("vehicleconsumption"))]);

		TextView textViewCurrency = (TextView) v.findViewById(R.id.textViewCurrency);
		textViewCurrency.setText(cursor.getString(cursor.getColumnIndex("vehiclecurrency")));

		ImageView imageViewDelete = (ImageView) v.findViewById(R.id.buttonDelete);
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// The row id is kept on the delete icon so the shared click handler knows which vehicle to
		// delete.
		imageViewDelete.setTag(id);
		imageViewDelete.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag becomes the one-element selection-args array used by both the query and the
		// delete.
		final String[] index = { String.valueOf(v.getTag()) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
		builder.setTitle(R.string.do_you_really_want_to_delete_vehicle);

		// Only _id, make and model are fetched, which is exactly what the dialog message needs.
		Cursor cr = getSelectedVehicle(index);
		cr.moveToFirst();
		// The message joins make and model with a space, for example a make and a model shown on
		// one line.
		builder.setMessage(cr.getString(cr.getColumnIndex("vehiclemade")) + " "
				+ cr.getString(cr.getColumnIndex("vehiclemodel")));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.get().getContentResolver().delete(VehicleContentProvider.CONTENT_URI, "_id=?", index);
				// The vehicle list's loader is restarted so the list reloads after the delete.
				activity.get().getSupportLoaderManager().restartLoader(ListerActivity.LOADER_VEHICLES, null, activity.get());
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.create().show();
		// The cursor is closed after show because the message string has already been built.
		cr.close();
	}

	private Cursor getSelectedVehicle(String[] id) {
		String[] projection = { "_id", "vehiclemade", "vehiclemodel" };
		return activity.get().getContentResolver().query(VehicleContentProvider.CONTENT_URI, projection,
				"_id=?", id, null);
	}
}
