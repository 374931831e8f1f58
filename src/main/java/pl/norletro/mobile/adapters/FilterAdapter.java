/*
 * Holds Filterable items and shows only those whose lowercased name contains the lowercased filter
 * text. getCount and getItem apply the same test in the same order, so visible positions line up
 * with the rows that are counted. setFilter normalises the text and refreshes the list.
 * setShowCurrency switches row labels to include the default currency code, which needs every item
 * to be a MarketOther.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import pl.norletro.mobile.R;
import pl.norletro.mobile.interfaces.Filterable;
import pl.norletro.mobile.model.MarketOther;

/**
 * <b>FilterAdapter</b> - Adapter for a list of {@link Filterable} items filtered by name
 */
public class FilterAdapter extends BaseAdapter {
    private ArrayList<Filterable> elements;
    private Context context = null;
    /**
     * When true, getView casts each item to MarketOther, so every element must be of that type.
     */
    private boolean showCurrency;
    /**
     * The empty default matches every non-blank name, because any string contains the empty
     * string.
     */
    private String filter = "";

    public FilterAdapter(Context context) {
        this.context = context;
        this.elements = new ArrayList<Filterable>();
    }

    @Override
    public int getCount() {
        int ret = 0;
        String name;
        for (Filterable f : elements) {
            if (f != null) {
                name = f.getName();
                if (StringUtils.isNotBlank(name))
                    if (name.toLowerCase().contains(filter)) {
                        ret++;
                    }
            }
        }
        return ret;
    }

    @Override
    public Filterable getItem(int position) {
        int row = 0;
        int id = 0;

        for (Filterable f : elements) {
            // Matching is a case-insensitive substring test. For example, the filter "War" matches
            // "Warsaw". Null entries and blank names are skipped, as getCount skips them.
            if (f != null && StringUtils.isNotBlank(f.getName()) && f.getName().toLowerCase().contains(filter)) {
                if (position == row) {
                    return elements.get(id);
                } else {
                    row++;
                }
            }
            id++;
        }
        // A position with no matching item yields null, so callers must keep positions below
        // getCount.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filterable item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_filter, null);

            LastVisitHolder holder = new LastVisitHolder();

            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_filter__text_textview);

            convertView.setTag(holder);
        }

        LastVisitHolder holder = (LastVisitHolder) convertView.getTag();

        // With showCurrency set, a name "Name" with currency code "ABC" is shown as "Name [ABC]".
        holder.nameTextView.setText(showCurrency ? String.format("%s [%s]", item.getName(), ((MarketOther) item).getDefaultCurrencyCode()) : item.getName());

        return convertView;
    }

    static class LastVisitHolder {
        TextView nameTextView;
    }

    public void add(Filterable element) {
        elements.add(element);
    }
    public void setFilter(CharSequence filter) {
        // The filter is lowercased here and each name is lowercased in the test, so matching
        // ignores case. The caller must not pass null.
        this.filter = filter.toString().toLowerCase();
        notifyDataSetChanged();
    }

    /**
     * This does not refresh the list. Labels change on the next redraw.
     */
    public void setShowCurrency(boolean showCurrency) {
        this.showCurrency = showCurrency;
    }
    public void addAll(Filterable[] elements) {
        // The array is wrapped as a list and its references are appended to the elements.
        this.elements.addAll(Arrays.asList(elements));
        notifyDataSetChanged();
    }
    public void addAll(ArrayList<Filterable> elements) {
        this.elements.addAll(elements);
        notifyDataSetChanged();
    }
    public void removeAll() {
        elements.clear();
        notifyDataSetChanged();
    }

}
