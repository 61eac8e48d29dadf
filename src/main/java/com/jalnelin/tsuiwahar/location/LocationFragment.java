/*
 * Shows the shops of one region area, passed in the fragment arguments, as a vertical list with a
 * spinner to narrow it to a sub-region. Picking a spinner entry, or first showing an empty list,
 * calls getShops. That shows the progress bar, runs shop_getList with the area id, sub-region id,
 * device token and language, and on success replaces the adapter's items. Tapping a row opens a
 * map view of that shop through a geo URI. The adapter outlives the view, so shops already loaded
 * stay shown when the view is rebuilt.
 */
package com.jalnelin.tsuiwahar.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.jalnelin.tsuiwahar.R;
import com.jalnelin.tsuiwahar.apis.ServerAPIs;
import com.jalnelin.tsuiwahar.model.RegionArea;
import com.jalnelin.tsuiwahar.model.Shop;
import com.jalnelin.tsuiwahar.model.gson.ShopListResult;
import com.jalnelin.tsuiwahar.utils.DividerItemDecoration;
import com.jalnelin.tsuiwahar.utils.RecyclerViewItemClickSupport;
import com.jalnelin.tsuiwahar.utils.SharedUtils;
import com.jalnelin.tsuiwahar.xml.AsyncTaskCallback;

import java.util.ArrayList;
import java.util.Locale;

public class LocationFragment extends Fragment {
    private LocationAdapter locationAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RegionArea area;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the fragment was created without arguments; LocationHostActivity supplies them
        // for each tab.
        area = (RegionArea)getArguments().getSerializable(LocationHostActivity.PARAM_REGION_AREAS);

        // Created only once per fragment instance, so its items survive onCreateView being called
        // again for the same fragment.
        if (locationAdapter == null) {
            locationAdapter = new LocationAdapter(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        RecyclerView locationList = (RecyclerView)view.findViewById(R.id.location_list);
        initShopList(locationList);
        Spinner spinner = (Spinner)view.findViewById(R.id.sub_location_spinner);
        initSubRegionSpinner(spinner);

        // Fetches the whole area only when nothing is loaded yet, so a rebuilt view reuses the
        // shops it already has.
        if (locationAdapter.getItemCount() == 0) {
            getShops();
        }
        return view;
    }

    /**
     * Entry 0 is the "all" label and entry n is the name of area.child[n - 1], so spinner
     * positions and child indices are offset by one.
     */
    private void initSubRegionSpinner(Spinner spinner) {
        ArrayList<String> spinnerArray = new ArrayList<>();

        spinnerArray.add(getString(R.string.location_selection_all));

        for (RegionArea regionArea : area.child) {
            spinnerArray.add(regionArea.name.getText(SharedUtils.getUserLang(getActivity())));
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_location, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_location);
        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 with no children requests area.id as the sub-region; with children it
                // requests 0. Any other position maps back to a child, e.g. position 2 asks for
                // area.child[1].id.
                if (position == 0) {
                    if (area.child.length == 0) {
                        getShops(area.id);
                    } else {
                        getShops();
                    }
                } else {
                    getShops(area.child[position - 1].id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initShopList(RecyclerView locationList) {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        locationList.setLayoutManager(linearLayoutManager);
        locationList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelSize(R.dimen.location_shoplist_divider),
                R.color.location_shoplist_divider));
        locationList.setAdapter(locationAdapter);
        RecyclerViewItemClickSupport.addTo(locationList).setOnItemClickListener(new RecyclerViewItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Locale.ENGLISH keeps a dot as the decimal separator, so latitude 22.3 and
                // longitude 114.17 give "geo:0,0?q=22.300000,114.170000(address)" in any device
                // locale; the label in parentheses is the address in the user's language.
                String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%f,%f(%s)",
                        locationAdapter.getItem(position).latitude,
                        locationAdapter.getItem(position).longitude,
                        locationAdapter.getItem(position).address.getText(SharedUtils.getUserLang(getActivity())));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            }
        });
    }

    private void getShops() {
        getShops(0);
    }

    /**
     * The bar is shown before the request and hidden in the callback whatever the outcome. A null
     * result, or a body that fails to parse or lacks resultCode, shows the network error dialog;
     * resultCode "0" replaces the list, and any other code shows the API error dialog with the
     * parsed result.
     */
    private void getShops(int subRegionId) {
        progressBar.setVisibility(View.VISIBLE);
        ServerAPIs apis = new ServerAPIs();
        apis.new shop_getList(new AsyncTaskCallback() {
            @Override
            public void onTaskComplete(String result) {
                progressBar.setVisibility(View.GONE);

                if (result != null) {
                    ShopListResult resultGson = null;
                    try {
                        resultGson = new Gson().fromJson(result, ShopListResult.class);
                    } catch (Exception e) {
                        Log.i("APi", "Gson Exception: " + e.getMessage());
                    }

                    if (resultGson == null || resultGson.resultCode == null) {
                        SharedUtils.networkErrorDialog(getActivity());
                    } else {
                        if (resultGson.resultCode.equals("0")) {
                            setShopListContent(resultGson.shops);
                        } else {
                            SharedUtils.apiReturnErrorDialog(getActivity(), resultGson);
                        }
                    }
                } else {
                    SharedUtils.networkErrorDialog(getActivity());
                }
            }
        }, area.id, subRegionId,
                SharedUtils.getDeviceToken(getActivity()),
                SharedUtils.getUserLang(getActivity())).execute();
    }

    /**
     * Notifies after replacing because replaceItems alone does not tell the RecyclerView the data
     * changed.
     */
    private void setShopListContent(Shop[] shops) {
        locationAdapter.replaceItems(shops);
        locationAdapter.notifyDataSetChanged();
    }
}
