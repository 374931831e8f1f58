/*
 * Backs a list of contact offices. Each row is inflated once, its text views are cached in a
 * holder kept as the row's tag, and the row is refilled from the office at its position on every
 * bind. The adapter owns the list. addAll and removeAll notify the view, but add does not, so
 * items added with add appear only after a later notifying call. Tapping a phone number opens the
 * dialer with that number filled in.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.model.ContactOffice;

public class OfficeAdapter extends BaseAdapter {

	private ArrayList<ContactOffice> elements = null;
	private Context context = null;

	public OfficeAdapter(Context context) {
		this.context = context;
		elements = new ArrayList<ContactOffice>();
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public ContactOffice getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an office's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactOffice office = elements.get(position);
		ContactOfficeHolder holder = null;
		// Only a new row needs inflating and view lookups. A recycled row already carries its
		// holder, which is read back from the tag below in both cases.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_contact_office, null);
			holder = new ContactOfficeHolder();
			holder.address = (TextView) convertView
					.findViewById(R.id.fragment_contact__address_textview);
			holder.phone = (TextView) convertView
					.findViewById(R.id.fragment_contact__phone_textview);
			holder.fax = (TextView) convertView
					.findViewById(R.id.fragment_contact__fax_textview);
			holder.hours = (TextView) convertView
					.findViewById(R.id.fragment_contact__hours_textview);
			holder.email = (TextView) convertView
					.findViewById(R.id.fragment_contact__email_textview);
			holder.title = (TextView) convertView
					.findViewById(R.id.fragment_contact__title_textview);

			convertView.setTag(holder);
		}
		holder = (ContactOfficeHolder) convertView.getTag();

		// The address and the name are parsed as HTML; the other fields are shown as plain text.
		holder.address.setText(Html.fromHtml(office.getAddress()));
		holder.phone.setText(office.getPhone());
		if (office.getPhone() != null) {
			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dial(office.getPhone());
				}
			});
		} else {
			// Clearing the listener stops a recycled row from still dialing the previous office's
			// number when this office has no phone.
			holder.phone.setOnClickListener(null);
		}
		holder.fax.setText(office.getFax());
		holder.hours.setText(office.getOpenHours());
		holder.email.setText(office.getEmail());
		holder.title.setText(Html.fromHtml(office.getName()));
		return convertView;
	}

	public void dial(String phoneNumber) {
		Intent dialIntent = new Intent();
		dialIntent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in through a "tel:" URI; the
		// user still has to place the call.
		dialIntent.setData(Uri.parse("tel:" + phoneNumber));
		context.startActivity(dialIntent);
	}

	public void addAll(List<ContactOffice> elements) {
		this.elements.addAll(elements);
		// Notifies the view so it redraws with the appended offices.
		notifyDataSetChanged();
	}

	public void add(ContactOffice element) {
		// Does not notify the view, unlike addAll and removeAll.
		this.elements.add(element);
	}

	public void removeAll() {
		this.elements.clear();
		notifyDataSetChanged();
	}

	static class ContactOfficeHolder {
		TextView address;
		TextView phone;
		TextView fax;
		TextView hours;
		TextView email;
		TextView title;
	}

}
