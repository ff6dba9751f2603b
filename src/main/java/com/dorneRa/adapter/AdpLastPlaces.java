package com.dorneRa.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.map.AddressSearchActivity;
import com.dorneRa.model.Places;
import com.dorneRa.utils.ConstantCodes;

import java.util.ArrayList;

/**
 * The recently searched places of the directions screen, one row (name over address) each. A tap
 * makes the place the route destination (ConstantCodes.ROUTE_PLACES) and shows its name in the
 * address field.
 */
public class AdpLastPlaces extends RecyclerView.Adapter<AdpLastPlaces.PlaceHolder> {
    private final Activity activity;
    private final ArrayList<Places> places;

    public AdpLastPlaces(Activity activity, ArrayList<Places> places) {
        this.activity = activity;
        this.places = places;
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView name = new TextView(parent.getContext());
        name.setTypeface(TypefaceManager.typeface_rooboto_medium(parent.getContext()));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setTextColor(Color.BLACK);
        row.addView(name);

        TextView address = new TextView(parent.getContext());
        address.setTypeface(TypefaceManager.typeface_roboto_regular(parent.getContext()));
        address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        address.setTextColor(Color.GRAY);
        row.addView(address);

        return new PlaceHolder(row, name, address);
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        final Places place = places.get(position);
        holder.name.setText(place.getName());
        holder.address.setText(place.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantCodes.ROUTE_PLACES = place;
                if (activity instanceof AddressSearchActivity) {
                    ((AddressSearchActivity) activity).setAddressText(place.getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        PlaceHolder(View itemView, TextView name, TextView address) {
            super(itemView);
            this.name = name;
            this.address = address;
        }
    }
}
