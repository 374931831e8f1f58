/*
 * Adapter for contact phone lines. Each row shows the number, which opens the dialer when tapped,
 * and a description built from the line's languages in brackets, or from its hint when it lists
 * none. addAll and removeAll refresh the list, while add leaves the refresh to the caller.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.model.ContactInfoline;

public class ContactNumbersAdapter extends BaseAdapter {
    private ArrayList<ContactInfoline> elements;
    private Context context = null;

    public ContactNumbersAdapter(Context context) {
        this.context = context;
        this.elements = new ArrayList<ContactInfoline>();
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public ContactInfoline getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The user
     * still confirms it.
     */
    public void dial(String number) {
        Intent dial = new Intent();
        dial.setAction(Intent.ACTION_DIAL);
        dial.setData(Uri.parse("tel:" + number));
        context.startActivity(dial);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactInfoline infoline = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_contact_phone, null);

            ContactInfolineHolder holder = new ContactInfolineHolder();

            holder.description = (TextView) convertView.findViewById(R.id.item_contact_phone__description);
            holder.contactPhone = (TextView)convertView.findViewById(R.id.item_contact_phone__number);

            convertView.setTag(holder);
        }

        ContactInfolineHolder holder = (ContactInfolineHolder) convertView.getTag();

        holder.contactPhone.setText(infoline.getInfoNum());
        // The listener is attached again on every bind, so a recycled row dials the number of its
        // current item and not an earlier one.
        holder.contactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial(infoline.getInfoNum());
            }
        });

        if(infoline.getLanguages().size() > 0) {
            // Languages are concatenated, each wrapped in brackets. For example, ["PL","EN"]
            // becomes "[PL][EN]".
            String languages = "";
            for (String language : infoline.getLanguages()) {
                languages += "[" + language + "]";
            }
            holder.description.setText(languages);
        } else {
            holder.description.setText(infoline.getInfoNumHint());
        }

        return convertView;
    }

    static class ContactInfolineHolder {
        TextView description;
        TextView contactPhone;
    }

    public void addAll(List<ContactInfoline> data) {
        elements.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * This does not notify the list, so a refresh is needed after adding items this way.
     */
    public void add(ContactInfoline data) {
        elements.add(data);
    }

    public void removeAll() {
        elements.clear();
        notifyDataSetChanged();
    }
}
