/*
 * Stands in for citypickerview 1.x's com.lljjcoder.citypickerview.widget.CityPicker, with its
 * Builder and OnCityItemClickListener. No package serves it: this is a small working picker, a
 * dialog with province, city and district lists read from cities.txt beside this file. Only the
 * builder methods the app calls.
 */
package com.lljjcoder.citypickerview.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择器：省、市、区三列，确定后把三个名称交给监听器。
 */
public class CityPicker {

    /** province → city → districts, in file order */
    private static Map<String, Map<String, List<String>>> areas;

    private final Builder builder;
    private OnCityItemClickListener listener;
    private ListView provinceList;
    private ListView cityList;
    private ListView districtList;

    private CityPicker(Builder builder) {
        this.builder = builder;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** Opens the dialog on the builder's province, city and district. */
    public void show() {
        Context context = builder.context;
        LinearLayout lists = new LinearLayout(context);
        provinceList = addList(lists);
        cityList = addList(lists);
        districtList = addList(lists);
        districtList.setVisibility(builder.onlyShowProvinceAndCity ? View.GONE : View.VISIBLE);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(null, null);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fill(districtList, loadAreas().get(checked(provinceList)).get(checked(cityList)), null);
            }
        });
        fill(provinceList, new ArrayList<>(loadAreas().keySet()), builder.province);
        showCities(builder.city, builder.district);
        // Each list is as high as visibleItemsCount rows.
        View row = provinceList.getAdapter().getView(0, null, provinceList);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        for (ListView list : new ListView[]{provinceList, cityList, districtList}) {
            list.getLayoutParams().height = row.getMeasuredHeight() * builder.visibleItemsCount;
        }

        TextView title = new TextView(context);
        title.setText("选择城市");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.parseColor(builder.titleTextColor));
        int padding = dp(16);
        title.setPadding(padding, padding, padding, padding);
        // This stub shows the three columns as plain lists in an AlertDialog. citypickerview 1.x
        // instead shows scrolling wheel views in a popup window at the bottom of the screen.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(lists)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelected(checked(provinceList), checked(cityList), checked(districtList));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(builder.confirmTextColor));
    }

    /** Fills the city list of the checked province and the district list of the checked city. */
    private void showCities(String city, String district) {
        Map<String, List<String>> cities = loadAreas().get(checked(provinceList));
        fill(cityList, new ArrayList<>(cities.keySet()), city);
        fill(districtList, cities.get(checked(cityList)), district);
    }

    private ListView addList(LinearLayout parent) {
        ListView list = new ListView(builder.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        parent.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return list;
    }

    /** Shows the names in the list and checks the given one (the first when it is not there). */
    private void fill(ListView list, List<String> names, String selected) {
        list.setAdapter(new ArrayAdapter<String>(builder.context, android.R.layout.simple_list_item_activated_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
                view.setTextColor(builder.textColor);
                view.setPadding(view.getPaddingLeft(), dp(builder.itemPadding), view.getPaddingRight(), dp(builder.itemPadding));
                return view;
            }
        });
        int index = Math.max(names.indexOf(selected), 0);
        list.setItemChecked(index, true);
        list.setSelection(index);
    }

    private String checked(ListView list) {
        return (String) list.getItemAtPosition(list.getCheckedItemPosition());
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density);
    }

    /** Reads cities.txt once: "province city district..." per line, "#" lines are comments. */
    private static synchronized Map<String, Map<String, List<String>>> loadAreas() {
        if (areas == null) {
            areas = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CityPicker.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] names = line.split("\\s+");
                    Map<String, List<String>> cities = areas.get(names[0]);
                    if (cities == null) {
                        cities = new LinkedHashMap<>();
                        areas.put(names[0], cities);
                    }
                    List<String> districts = new ArrayList<>();
                    for (int i = 2; i < names.length; i++) {
                        districts.add(names[i]);
                    }
                    cities.put(names[1], districts);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cities.txt unreadable", e);
            }
        }
        return areas;
    }

    /**
     * The picker's settings. The cyclic flags are ignored: plain lists do not wrap round.
     */
    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private String titleTextColor = "#000000";
        private String confirmTextColor = "#000000";
        private boolean onlyShowProvinceAndCity;
        private String province;
        private String city;
        private String district;
        private int visibleItemsCount = 5;
        private int itemPadding = 5;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean onlyShowProvinceAndCity) {
            this.onlyShowProvinceAndCity = onlyShowProvinceAndCity;
            return this;
        }

        public Builder titleTextColor(String titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder confirTextColor(String confirmTextColor) {
            this.confirmTextColor = confirmTextColor;
            return this;
        }

        /** The province checked when the picker opens. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder provinceCyclic(boolean provinceCyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cityCyclic) {
            return this;
        }

        public Builder districtCyclic(boolean districtCyclic) {
            return this;
        }

        public Builder visibleItemsCount(int visibleItemsCount) {
            this.visibleItemsCount = visibleItemsCount;
            return this;
        }

        public Builder itemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }

    /**
     * Gets the province, city and district chosen.
     */
    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }
}
