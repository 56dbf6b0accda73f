/*
 * Feeds a list view with countries: each row is a plain TextView built or reused in getView, the
 * item is the bean and the id is its position.
 */
package com.caltanix.sdk.account.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltanix.sdk.account.bean.CountryCallingCodeBean;

import java.util.List;

/**
 * The rows of the country list, each "name+code" as the mobile windows show the picked one.
 */
public class CountryCallingCodeAdapter extends BaseAdapter {

    private final List<CountryCallingCodeBean> list;
    private final Activity activity;

    public CountryCallingCodeAdapter(List<CountryCallingCodeBean> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // Converts 12 dp to pixels with truncation: density 2.0 gives 24 px and density 1.5 gives
        // 18.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // For example, country_name "US" with csc "1" shows "US+1".
        row.setText(list.get(position).country_name + "+" + list.get(position).csc);
        return row;
    }
}
