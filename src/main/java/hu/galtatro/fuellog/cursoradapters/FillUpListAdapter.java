/*
 * Shows a list of FillUpDTO objects, one fill_up_row per item, and deletes a fill-up after the
 * user confirms. Unlike the cursor adapters, it reads from the list given at construction. getView
 * inflates a row for each position, and fillView copies the DTO into it, deriving the distance
 * since the previous fill-up, the consumption and the total price. The delete icon carries the
 * fill-up id as its tag. onClick uses that id to query the provider for the date shown in the
 * dialog, and the yes button deletes the row and restarts the fill-up loader.
 */
package hu.galtatro.fuellog.cursoradapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.galtatro.fuellog.ListerActivity;
import hu.galtatro.fuellog.R;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.dto.FillUpDTO;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class FillUpListAdapter extends ArrayAdapter<FillUpDTO> implements View.OnClickListener {

	/**
	 * The same list handed to ArrayAdapter; getView indexes into it by position.
	 */
	private final List<FillUpDTO> items;
	private final WeakReference<ListerActivity> activity;

	public FillUpListAdapter(ListerActivity context, int layoutResourceId, List<FillUpDTO> items) {
		super(context, layoutResourceId, items);
		this.activity = new WeakReference<ListerActivity>(context);
		this.items = items;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// convertView is not reused, so every call inflates a new row.
		View v = inflater.inflate(R.layout.fill_up_row, parent, false);

		return fillView(v, items.get(position));
	}

	private View fillView(View view, FillUpDTO dto) {
		TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dto.getDate());
		textViewDate.setText(Constants.dateFormat.format(c.getTime()));

		TextView textViewKM = (TextView) view.findViewById(R.id.textViewKM);
		textViewKM.setText(String.valueOf(dto.getKilometers()) + " " + ListerActivity.distance);

		TextView textViewPlusKM = (TextView) view.findViewById(R.id.textViewPlusKM);
		TextView textViewConsumtion = (TextView) view.findViewById(R.id.textViewConsumption);

		TextView textViewLiters = (TextView) view.findViewById(R.id.textViewLiters);
		textViewLiters.setText(String.valueOf(dto.getVolume()) + " " + ListerActivity.volume);

		// A previous odometer reading of 0 means there is no earlier fill-up, so the
		// extra-distance and consumption views keep whatever the layout gives them.
		if (dto.getLastFillUp() != 0) {
			// Distance since the previous fill-up: a reading of 12500 after 12100 shows "+400"
			// followed by the distance unit.
			textViewPlusKM.setText("+" + String.valueOf(dto.getKilometers() - dto.getLastFillUp()) + " " + ListerActivity.distance);

			// A partial fill-up gets the partial_data text instead of a computed figure.
			if (dto.isPartialFillUp()) {
				textViewConsumtion.setText(R.string.partial_data);
			} else {
				// Constants.calculateConsumption receives the unit setting, the current and
				// previous odometer readings and the volume, and the result is printed with the
				// consumption unit name.
				textViewConsumtion.setText(String.valueOf(Constants.calculateConsumption(ListerActivity.consumption, dto.getKilometers(), dto
						.getLastFillUp(), dto.getVolume()))
						+ " " + ListerActivity.consumptionName);
			}
		}

		TextView textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
		// The total price is volume times unit price, so 40 at 1.5 prints "60.0" using Java float
		// formatting.
		textViewPrice.setText(String.valueOf(dto.getVolume() * dto.getPrice()) + " " + ListerActivity.currency);

		ImageView imageViewDelete = (ImageView) view.findViewById(R.id.buttonDelete);
		// The id is stored as an object tag, and onClick uses only its string form.
		imageViewDelete.setTag(dto.getId());
		imageViewDelete.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is turned into the one-element selection-args array shared by the lookup query
		// and the delete.
		final String[] index = { String.valueOf(v.getTag()) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.get());
		builder.setTitle(R.string.do_you_really_want_to_delete_fill_up);

		// The fill-up's date is fetched from the provider by id because the adapter's list is not
		// consulted here.
		Cursor cr = getSelectedFillUp(index);
		cr.moveToFirst();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cr.getLong(cr.getColumnIndex("fillupdate")));
		builder.setMessage(Constants.dateFormat.format(c.getTime()));

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.get().getContentResolver().delete(FillUpContentProvider.CONTENT_URI, "_id=?", index);
				// The fill-up list's loader is restarted so the list reloads after the delete.
				activity.get().getSupportLoaderManager().restartLoader(ListerActivity.LOADER_FILL_UPS, null, activity.get());
			}
		});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
		// The cursor is closed after show because the builder already holds the formatted date
		// string.
		cr.close();
	}

	private Cursor getSelectedFillUp(String[] id) {
		String[] projection = { "fillupdate", "_id" };
		return activity.get().getContentResolver().query(FillUpContentProvider.CONTENT_URI, projection, "_id=?",
				id, null);
	}
}
