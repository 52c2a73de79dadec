/*
 * Keeps the acca list on screen and the database in step. Rows are loaded once, when the adapter
 * is built. addAcca inserts a row and then appends it, while deleteAcca removes the row and its
 * picks and then drops the item. Each row's delete icon stores its position, which onClick passes
 * to AccaDeleteDialog. That dialog hands the position back to the host activity.
 */
package com.velsalia.accabuddy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the saved accas, read from the database into the given list at construction. Also opens
 * the delete dialog when a row's delete icon is tapped.
 */
public class AccaAdapter extends ArrayAdapter<Acca> implements View.OnClickListener
{
	private final FragmentActivity activity;
	private final List<Acca> accas;

	public AccaAdapter(FragmentActivity activity, List<Acca> accas)
	{
		// ArrayAdapter keeps this same list object, so its add and remove calls below also change
		// accas and refresh the list view.
		super(activity, R.layout.accalistrow, accas);
		this.activity = activity;
		this.accas = accas;

		AccaDataSource source = new AccaDataSource(activity);
		source.open();
		// Runs after super, straight into the shared list; any items the caller already put in the
		// list stay ahead of the loaded ones.
		accas.addAll(source.getAllAccas());
		source.close();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null)
		{
			rowView = LayoutInflater.from(activity).inflate(R.layout.accalistrow, parent, false);
		}
		((TextView) rowView.findViewById(R.id.accaname_textview)).setText(accas.get(position).getName());
		// The delete icon carries its row position as its tag
		ImageView deleteView = (ImageView) rowView.findViewById(R.id.acca_delete_image_view);
		deleteView.setOnClickListener(this);
		deleteView.setTag(position);
		return rowView;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is set again each time getView binds a row, so a recycled row reports its
		// current position.
		int position = (Integer) v.getTag();

		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("desc", accas.get(position).getName());

		AccaDeleteDialog newdlg = new AccaDeleteDialog();
		newdlg.setArguments(args);
		newdlg.show(activity.getSupportFragmentManager(), "delete_acca_dialog_fragment");
	}

	public Acca getAcca(int position)
	{
		return accas.get(position);
	}

	public Acca addAcca(String name)
	{
		AccaDataSource source = new AccaDataSource(activity);
		source.open();
		Acca acca = source.createAcca(name);
		source.close();
		this.add(acca);
		return acca;
	}

	public void deleteAcca(int position)
	{
		Acca acca = accas.get(position);
		AccaDataSource source = new AccaDataSource(activity);
		source.open();
		source.deleteAcca(acca);
		source.close();
		this.remove(acca);
	}
}
