/*
 * RecyclerView adapter that lists a promotion's routes with prices in the market currency. Each
 * row has a button that passes its route back to the details fragment through setRoute. The
 * constructor stores the caller's list as given. On tablets the view holder finds separate
 * departure, destination and way-type views; on phones it finds one combined airports view.
 * onBindViewHolder picks its layout branch by whether airports is null.
 */
package pl.norletro.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import pl.norletro.mobile.R;
import pl.norletro.mobile.fragments.PromotionDetailsFragment;
import pl.norletro.mobile.model.PromotionRoute;
import pl.norletro.mobile.utils.TabletHelper;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    private List<PromotionRoute> routeList;
    private String marketCurrency;
    private PromotionDetailsFragment fragment;

    public RouteAdapter(List<PromotionRoute> routeList, String marketCurrency, PromotionDetailsFragment fragment) {
        this.routeList = routeList;
        this.marketCurrency = marketCurrency;
        this.fragment = fragment;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_route, parent, false);
        return new RouteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RouteViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // Odd positions (1, 3, 5…) get the light tint. Even positions are set back to white
        // explicitly, because a recycled holder keeps whatever background it had before.
        if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f1f5fe"));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
        final PromotionRoute route = routeList.get(position);
        // Only the phone holder has airports set. Example output: "Warsaw (WAW) - London (LHR)".
        if (holder.airports != null) {
            holder.airports.setText(String.format("%s (%s) - %s (%s)", route.getDepartureAirport().getCityName(), route.getDepartureAirport().getAirportCode(), route.getDestinationAirport().getCityName(), route.getDestinationAirport().getAirportCode()));
        } else {
            holder.departureAirport.setText(String.format("%s (%s)", route.getDepartureAirport().getCityName(), route.getDepartureAirport().getAirportCode()));
            holder.destinationAirport.setText(String.format("%s (%s)", route.getDestinationAirport().getCityName(), route.getDestinationAirport().getAirportCode()));

            // An id of 0 marks an unknown direction. A null direction would throw in the string
            // switch, so routes must carry one.
            int id = 0;
            switch (route.getDirection()) {
                case "EACH-WAY":
                    id = R.string.fragment_promotion_details__each_way;
                    break;
                case "ROUND-TRIP":
                    id = R.string.fragment_promotion_details__round_trip;
                    break;
                case "ONE-WAY":
                    id = R.string.fragment_promotion_details__one_way;
                    break;
                default:
                    break;
            }
            // The label reads as the lowercased way type followed by "price from"; an unknown way
            // type leaves "price from" alone.
            holder.routeWayType.setText(id == 0 ? context.getResources().getString(R.string.price_from).toLowerCase()
                    : String.format("%s %s", context.getResources().getString(id).toLowerCase(), context.getResources().getString(R.string.price_from).toLowerCase()));
        }
        // A promotional price of exactly 0 means no promotion. Otherwise, for example with a price
        // of 500 and a promotional price of 399, singlePrice shows "399" and promotionalPrice
        // shows "500" struck through, each followed by the currency. %.0f rounds half up, so 399.5
        // shows as 400.
        if (route.getPromotionalPrice() != 0) {
            holder.singlePrice.setText(String.format("%.0f %s", route.getPromotionalPrice(), marketCurrency));
            holder.promotionalPrice.setText(String.format("%.0f %s", route.getPrice(), marketCurrency));
            holder.promotionalPrice.setVisibility(View.VISIBLE);
        } else {
            holder.singlePrice.setText(String.format("%.0f %s", route.getPrice(), marketCurrency));
            // Hidden again because a recycled row may still show a struck-through price from
            // another route.
            holder.promotionalPrice.setVisibility(View.GONE);
        }
        // The listener is rebound on every bind so it captures this position's route rather than
        // the route a recycled holder showed before.
        holder.searchRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.setRoute(route);
            }
        });
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }


    static class RouteViewHolder extends RecyclerView.ViewHolder {

        TextView departureAirport;
        TextView destinationAirport;
        TextView routeWayType;
        TextView singlePrice;
        TextView promotionalPrice;
        Button searchRoute;
        TextView airports;


        RouteViewHolder(View itemView) {
            super(itemView);
            // The tablet check decides which views exist in this holder; the fields for the other
            // mode stay null. The inflated layout must contain the ids looked up here.
            if (TabletHelper.isTablet(itemView.getContext())) {
                departureAirport = (TextView) itemView.findViewById(R.id.departure_airport);
                destinationAirport = (TextView) itemView.findViewById(R.id.destination_airport);
                routeWayType = (TextView) itemView.findViewById(R.id.route_way_type);
            } else {
                airports = (TextView) itemView.findViewById(R.id.airports);
            }
            singlePrice = (TextView) itemView.findViewById(R.id.single_price);
            promotionalPrice = (TextView) itemView.findViewById(R.id.promotional_price);
            // The strike-through is set once per holder and stays for every route this holder
            // later shows.
            promotionalPrice.setPaintFlags(promotionalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            searchRoute = (Button) itemView.findViewById(R.id.search_route);

        }
    }
}
