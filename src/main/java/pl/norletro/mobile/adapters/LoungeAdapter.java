/*
 * Shows lounges as item_lounge rows with a name, location and opening hours. Three yes/no features
 * (wifi, computers, invitation required) are drawn as a check or cross icon. Views are cached in a
 * LoungeHolder tag on first inflation and rebound on every getView. addAll and removeAll change
 * the list and refresh it, while add does not refresh.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.model.Lounge;

public class LoungeAdapter extends BaseAdapter {

	private ArrayList<Lounge> elements = null;
	private Context context = null;

	public LoungeAdapter(Context context) {
		this.context = context;
		elements = new ArrayList<Lounge>();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Lounge getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Lounge lounge = elements.get(position);
		// Inflated only when no recycled row is offered, and the holder tag is then reused on
		// every later bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_lounge, null);
			LoungeHolder holder = new LoungeHolder();
			holder.address = (TextView) convertView.findViewById(R.id.item_lounge__address_textview);
			holder.hours = (TextView) convertView.findViewById(R.id.item_lounge__hours_textview);
			holder.wifi = (ImageView) convertView.findViewById(R.id.item_lounge__wifi_checkbox);
			holder.computer = (ImageView) convertView.findViewById(R.id.item_lounge__computer_checkbox);
			holder.invite = (ImageView) convertView.findViewById(R.id.item_lounge__invite_required_checkbox);
			holder.title = (TextView) convertView.findViewById(R.id.item_lounge__title);
			convertView.setTag(holder);
		}
		LoungeHolder holder = (LoungeHolder) convertView.getTag();
		holder.address.setText(lounge.getLocalization());
		holder.hours.setText(lounge.getOpenHours());
		// Every image is set on each bind, so a recycled row never keeps an icon from an earlier
		// lounge.
		holder.wifi.setImageResource(getDrawable(lounge.getWifi()));
		holder.computer.setImageResource(getDrawable(lounge.getComputers()));
		holder.invite.setImageResource(getDrawable(lounge.getInvitations()));
		holder.title.setText(lounge.getName());
		return convertView;
	}

	/**
	 * Maps a feature flag to an icon: true gives the check icon and false gives the cross icon.
	 */
	private int getDrawable(boolean feature) {
		return feature ? R.drawable.checkicon : R.drawable.exicon;
	}

	public void addAll(List<Lounge> list) {
		elements.addAll(list);
		notifyDataSetChanged();
	}

	public void add(Lounge lounge) {
		elements.add(lounge);
	}

	public void removeAll() {
		elements.clear();
		notifyDataSetChanged();
	}

	static class LoungeHolder {
		TextView title;
		TextView address;
		TextView hours;
		/**
		 * Private members of a nested class are still reachable from LoungeAdapter, so getView can
		 * set them directly.
		 */
		private ImageView wifi;
		private ImageView computer;
		private ImageView invite;
	}
}
