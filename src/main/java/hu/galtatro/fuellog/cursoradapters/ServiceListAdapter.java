/*
 * Renders service records from a cursor into the cost/service row layout. Empty odometer,
 * description or cost fields show a no_data text, and each service gets a label and colour based
 * on its date and odometer. newView and bindView both go through fillView, which stores the row's
 * _id on the delete icon and calls calculateServiceType. A delete click looks up the service date
 * by that id for the confirmation dialog, and on yes deletes the record and restarts the service
 * loader.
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
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ServiceListAdapter extends CursorAdapter implements View.OnClickListener {

	WeakReference<ListerActivity> activity;

	public ServiceListAdapter(ListerActivity context, Cursor cursor) {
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
		View v = inflater.inflate(R.layout.cost_service_row, parent, false);
		return fillView(v, cursor);
	}

	/**
	 * Requires the cursor to be positioned on the row being shown; servicedate is epoch
	 * milliseconds.
	 */
	private View fillView(View v, Cursor cursor) {

		TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
		long serviceDate = cursor.getLong(cursor.getColumnIndex("servicedate"));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(serviceDate);
		textViewDate.setText(Constants.dateFormat.format(c.getTime()));

		boolean isNewService;
		TextView textViewKM = (TextView) v.findViewById(R.id.textViewKM);
		// A zero odometer reading becomes the new-service flag passed to calculateServiceType.
		isNewService = 0 == cursor.getLong(cursor.getColumnIndex("serviceodometer"));
		long km = cursor.getLong(cursor.getColumnIndex("serviceodometer"));

		// Zero counts as empty and is shown as no_data rather than as a distance.
		if (km != 0) {
			textViewKM.setText(String.valueOf(km) + " " + ListerActivity.distance);
		} else {
			textViewKM.setText(R.string.no_data);
		}

		TextView textViewDesc = (TextView) v.findViewById(R.id.textViewDesc);
		String desc = cursor.getString(cursor.getColumnIndex("servicedescription"));
		// Both a null column and an empty string count as a missing description.
		if (desc != null && !desc.equals("")) {
			textViewDesc.setText(desc);
		} else {
			textViewDesc.setText(R.string.no_data);
		}
		TextView textViewPrice = (TextView) v.findViewById(R.id.textViewPrice);
		float cost = cursor.getFloat(cursor.getColumnIndex("servicecost"));
		// A cost of exactly 0.0 also counts as missing.
		if (0.0f != cost) {
			textViewPrice.setText(String.valueOf(cost) + " " + ListerActivity.currency);
		} else {
			textViewPrice.setText(R.string.no_data);
		}

		// The type label depends on the date and the odometer flag, not on any stored type column.
		calculateServiceType(serviceDate, (TextView) v.findViewById(R.id.textViewType), isNewService);

		ImageView imageViewDelete = (ImageView) v.findViewById(R.id.buttonDelete);
		// The row id rides on the delete icon's tag for onClick to read back.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		imageViewDelete.setTag(id);
		imageViewDelete.setOnClickListener(this);
		return v;
	}

	/**
	 * Compares the service time with the current clock. A past date with no odometer reading gives
	 * new_service in red, any future date gives subsequent in yellow, and anything else gives done
	 * in green. A date one day ahead with odometer 0 is therefore subsequent, because the first
	 * test requires a past date. A date exactly equal to now falls through to done.
	 */
	private void calculateServiceType(long serviceDate, TextView textViewType, boolean isNewService) {
		// Reading the clock once means both comparisons use the same instant.
		final long now = System.currentTimeMillis();
		if (isNewService && serviceDate < now) {
			textViewType.setText(R.string.new_service);
			textViewType.setTextColor(activity.get().getResources().getColor(R.color.red));
		} else if (now < serviceDate) {
			textViewType.setText(R.string.subsequent);
			textViewType.setTextColor(activity.get().getResources().getColor(R.color.yellow));
		} else {
			textViewType.setText(R.string.done);
			textViewType.setTextColor(activity.get().getResources().getColor(R.color.green));
		}

	}

	@Override
	public void onClick(View v) {
		// The tag becomes the one-element selection-args array for the lookup and the delete.
		final String[] index = { String.valueOf(v.getTag()) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
		builder.setTitle(R.string.do_you_really_want_to_delete_service);

		// Only servicedate and _id are fetched, which is all the dialog needs.
		Cursor cr = getSelectedService(index);
		cr.moveToFirst();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cr.getLong(cr.getColumnIndex("servicedate")));
		builder.setMessage(Constants.dateFormat.format(c.getTime()));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.get().getContentResolver().delete(ServiceContentProvider.CONTENT_URI, "_id=?", index);
				// The service list's loader is restarted so the list reloads after the delete.
				activity.get().getSupportLoaderManager().restartLoader(ListerActivity.LOADER_SERVICE, null, activity.get());
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.create().show();
		// The cursor is closed once the date string has been handed to the builder.
		cr.close();
	}

	private Cursor getSelectedService(String[] id) {
		String[] projection = { "servicedate", "_id" };
		return activity.get().getContentResolver().query(ServiceContentProvider.CONTENT_URI, projection, "_id=?", id,
				null);
	}
}
