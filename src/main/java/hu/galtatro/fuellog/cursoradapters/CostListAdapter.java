/*
 * Renders each cost row of a cursor into the shared cost/service row layout and lets the user
 * delete a cost after confirming in a dialog. newView inflates a row and bindView refills a
 * recycled one, and both go through fillView, which also stores the row's _id on the delete icon
 * as its tag. A click on that icon reads the tag back and queries the provider for that cost's
 * date to show in the dialog. On yes it deletes the row and restarts the cost loader of the
 * activity held in the weak reference.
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
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class CostListAdapter extends CursorAdapter implements View.OnClickListener {

	/**
	 * Weak reference to the owning activity, read through get() for resources, the content
	 * resolver and the loader manager.
	 */
	WeakReference<ListerActivity> activity;

	public CostListAdapter(ListerActivity context, Cursor cursor) {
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
	 * Copies one cursor row into the row's views. The cursor must already be positioned on that
	 * row, as CursorAdapter arranges before newView and bindView. Column indices are looked up by
	 * name on every call.
	 */
	private View fillView(View v, Cursor cursor) {
		TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
		// costdate holds epoch milliseconds, which go through a Calendar to a Date for the shared
		// date format.
		long date = cursor.getLong(cursor.getColumnIndex("costdate"));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		textViewDate.setText(Constants.dateFormat.format(c.getTime()));

		TextView textViewKM = (TextView) v.findViewById(R.id.textViewKM);
		long km = cursor.getLong(cursor.getColumnIndex("costodometer"));
		textViewKM.setText(String.valueOf(km) + " " + ListerActivity.distance);

		TextView textViewDesc = (TextView) v.findViewById(R.id.textViewDesc);
		String desc = cursor.getString(cursor.getColumnIndex("costdescription"));
		textViewDesc.setText(desc);

		TextView textViewType = (TextView) v.findViewById(R.id.textViewType);
		// costtype is used directly as an index into the cost_types string array, so a stored type
		// of 2 shows the third entry.
		String[] costTypes = activity.get().getResources().getStringArray(R.array.cost_types);
		int type = cursor.getInt(cursor.getColumnIndex("costtype"));
		textViewType.setText(costTypes[type]);

		TextView textViewPrice = (TextView) v.findViewById(R.id.textViewPrice);
		float cost = cursor.getFloat(cursor.getColumnIndex("costcost"));
		textViewPrice.setText(String.valueOf(cost) + " " + ListerActivity.currency);

		ImageView imageViewDelete = (ImageView) v.findViewById(R.id.buttonDelete);
		// The row id travels on the delete icon's tag, which is the only link onClick has back to
		// the row.
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		imageViewDelete.setTag(id);
		// A single listener, this adapter, serves every row's delete icon.
		imageViewDelete.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag comes back as an Integer and becomes the one-element selection-args array for
		// both the _id=? query and the delete.
		final String[] index = { String.valueOf(v.getTag()) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
		builder.setTitle(R.string.do_you_really_want_to_delete_cost);

		// The cost is read again from the provider because the click carries only the id, not a
		// cursor position.
		Cursor cr = getSelectedCost(index);
		cr.moveToFirst();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cr.getLong(cr.getColumnIndex("costdate")));
		builder.setMessage(Constants.dateFormat.format(c.getTime()));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.get().getContentResolver().delete(CostContentProvider.CONTENT_URI, "_id=?", index);
				// The cost list's loader is restarted so the list reloads after the delete.
				activity.get().getSupportLoaderManager().restartLoader(ListerActivity.LOADER_COSTS, null, activity.get());
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.create().show();
		// Closing here is possible because the dialog only needs the date string, which was
		// already passed to the builder.
		cr.close();
	}

	private Cursor getSelectedCost(String[] id) {
		String[] projection = { "costdate", "_id" };
		return activity.get().getContentResolver().query(CostContentProvider.CONTENT_URI, projection, "_id=?", id, null);
	}
}
