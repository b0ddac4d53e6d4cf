/*
 * Shows a popup with two side-by-side lists: years on one side and the months of the highlighted
 * year on the other. The caller passes a year-to-months map to setData. The first year and its
 * first month are highlighted from the start. Tapping a year refills the month list. Tapping a
 * month sends the highlighted year and that month to the OnDateSelectedListener and closes the
 * popup. Tapping the very first year instead sends that year's string as both values and closes at
 * once.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.MoneyAccountPopupAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择年份和月份的弹出窗口.
 */
public class DateSelectPopupWindow extends PopupWindow {
	private Context context;
	private ListView yearList;
	private ListView monthList;
	private MoneyAccountPopupAdapter yearAdapter;
	private MoneyAccountPopupAdapter monthAdapter;
	
	/**
	 * Maps each year string to its months. After setData this is the caller's own map, and its key
	 * order sets the order of the year list.
	 */
	private Map<String, List<String>> monthsByYear = new LinkedHashMap<String, List<String>>();
	/**
	 * This list is cleared and refilled on each setData rather than replaced.
	 */
	private List<String> years = new ArrayList<String>();
	private List<String> months = new ArrayList<String>();
	/**
	 * Holds the year whose months are currently shown. Month clicks send it as the year.
	 */
	private String selectedYear;
	private OnDateSelectedListener listener;
	
	public DateSelectPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public DateSelectPopupWindow(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		this.context = context;
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_money_account_time_popup_window, null);
		yearList = contentView.findViewById(R.id.lv_money_account_time_popup_year_list);
		monthList = contentView.findViewById(R.id.lv_money_account_time_popup_month_list);
		
		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The month list is refilled before the highlight moves, so the months shown
				// always belong to the year that was tapped.
				populateMonths(years.get(position));

				if (yearAdapter != null) {
					yearAdapter.setSelectedIndex(position);
				}
				
				// 第一项直接以自身作为年和月回调并关闭
				if (0 == position && listener != null) {
					// For the first key, for example "K", the listener receives ("K", "K"). It is
					// not given any month from the list. For any other year the popup stays open
					// so a month can be picked.
					listener.onDateSelected(years.get(0), years.get(0));
					dismiss();
				}
			}
		});
		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (monthAdapter != null) {
					monthAdapter.setSelectedIndex(position);
				}
				
				if (listener != null) {
					// This callback pairs the year of the most recent populateMonths call with the
					// tapped month.
					listener.onDateSelected(selectedYear, months.get(position));
				}
				dismiss();
			}
		});
		
		
		setWidth(LayoutParams.MATCH_PARENT);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses half the screen height, for example (int) (0.5 * 1920) = 960 pixels.
		setHeight((int) (0.5 * metrics.heightPixels));
		setFocusable(true);
		setOutsideTouchable(true);
		
		setBackgroundDrawable(new ColorDrawable());
		
		setContentView(contentView);
		
	}

	/**
	 * Replaces the map and rebuilds both lists. An empty map leaves the year list empty and keeps
	 * the previous month list and selectedYear.
	 */
	public void setData(Map<String, List<String>> data) {
		monthsByYear = data;
		populateYears();
	}

	private void populateYears() {
		years.clear();
		for(String year : monthsByYear.keySet()) {
			years.add(year);
		}
		
		yearAdapter = new MoneyAccountPopupAdapter(context, years);
		yearList.setAdapter(yearAdapter);
		if (years.size() > 0) {
			yearAdapter.setSelectedIndex(0);
			populateMonths(years.get(0));
		}
	}

	private void populateMonths(String year) {
		selectedYear = year;
		// This is the map's own list for the year, not a copy, and the adapter is built on that
		// same list.
		months = monthsByYear.get(year);
		monthAdapter = new MoneyAccountPopupAdapter(context, months);
		monthList.setAdapter(monthAdapter);
		if (months.size() > 0) {
			monthAdapter.setSelectedIndex(0);
		}
	}

    public void showAt(View anchor, int gravity) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int xoffset = Gravity.RIGHT == gravity && getWidth() > 0 ? displayMetrics.widthPixels - getWidth() : 0;
        // Width is MATCH_PARENT (-1), so getWidth() > 0 fails and xoffset stays 0 for any gravity
        // while that width is kept.
        showAsDropDown(anchor, xoffset, 0);
    }
    
    public void setOnDateSelectedListener(OnDateSelectedListener l) {
    	listener = l;
	}
    
    /**
     * Interface for fragment or activity using this component to do some operation on date selected.
     */
    public interface OnDateSelectedListener {

        void onDateSelected(String year, String month);
    }
}
