/*
 * Shows a drop-down list of account detail types in a popup and reports the one the user picks.
 * The caller supplies the types with setTypes and registers an OnTypeSelectedListener before
 * calling showAt. The first entry is highlighted by default. A tap moves the highlight, passes
 * that type's string to the listener and closes the popup.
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
import java.util.List;

/**
 * 选择账户明细类型的弹出窗口.
 */
public class AccountTypePopupWindow extends PopupWindow {
	private Context context;
	private ListView listView;
	
	/**
	 * After setTypes this holds the caller's list itself. Clicks look up the chosen type here by
	 * position, so it must match what the adapter shows.
	 */
	private List<String> types = new ArrayList<String>();
	private MoneyAccountPopupAdapter adapter;
	private OnTypeSelectedListener listener;
	
	public AccountTypePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public AccountTypePopupWindow(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		this.context = context;
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.layout_money_account_type_popup_window, null);
		listView = contentView.findViewById(R.id.lv_money_account_type_popup_list);
		// The highlight moves before the listener runs, and dismiss runs last. The popup closes
		// even when no listener is set.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					adapter.setSelectedIndex(position);
				}
				
				if (listener != null) {
					// The position comes from the list view, so it indexes the same list the
					// adapter was built from.
					listener.onTypeSelected(types.get(position));
				}
				dismiss();
			}
		});
		
		setWidth(LayoutParams.MATCH_PARENT);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The popup spans the full width and 40% of the screen height. For example, a
		// 1920-pixel-tall screen gives (int) (0.4 * 1920) = 768 pixels.
		setHeight((int) (0.4 * metrics.heightPixels));
		setFocusable(true);
		setOutsideTouchable(true);
		
		// A plain ColorDrawable gives the window a transparent background. On older Android
		// versions a PopupWindow needs a background before an outside touch will dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		
		setContentView(contentView);
	}
	
	/**
	 * Each call builds a new adapter, so any earlier highlight is dropped. For a non-empty list
	 * the first item is selected again. An empty list leaves nothing highlighted.
	 */
	public void setTypes(List<String> types) {
		this.types = types;
		adapter = new MoneyAccountPopupAdapter(context, types);
		listView.setAdapter(adapter);
		
		if (types.size() > 0) {
			adapter.setSelectedIndex(0);
		}
	}
	
	public void setOnTypeSelectedListener(OnTypeSelectedListener l) {
		listener = l;
	}
	
	/**
	 * Always shows the popup just below the anchor with no vertical offset.
	 */
	public void showAt(View anchor, int gravity) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width is MATCH_PARENT (-1), so getWidth() > 0 fails and xoffset stays 0 for any
        // gravity.
        int xoffset = Gravity.RIGHT == gravity && getWidth() > 0 ? displayMetrics.widthPixels - getWidth() : 0;
        showAsDropDown(anchor, xoffset, 0);
    }
	
    /**
     * Interface for fragment or activity using this component to do some operation on type selected.
     */
    public interface OnTypeSelectedListener {

        void onTypeSelected(String type);
    }
}
