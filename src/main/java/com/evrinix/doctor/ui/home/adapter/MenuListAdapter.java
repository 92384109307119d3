/*
 * Feeds a ListView of side-menu rows from a MenuBean list handed in through setMenuList. getView
 * inflates a fresh row for each position and sets its title. It then shows either a remote icon
 * through ImageLoaderUtils or a drawable resource, chosen by the bean's isIconType flag.
 */
package com.evrinix.doctor.ui.home.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.home.bean.MenuBean;
import com.evrinix.doctor.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the caller's later additions show after
	 * notifyDataSetChanged. It must be set before the list first calls getCount.
	 */
	private ArrayList<MenuBean> menuList;
	private FragmentActivity homeActivity;

	public MenuListAdapter(FragmentActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = homeActivity.getLayoutInflater().inflate(R.layout.home_menulist_item, null);
		TextView menutitleText = (TextView) rowView.findViewById(R.id.menutitle_text);
		ImageView menuIconImage = (ImageView) rowView.findViewById(R.id.menuicon_image);
		menutitleText.setText(menuList.get(position).getMenuName());
		
		// Beans built with an icon URL go to the image loader; the others set their resource id as
		// the background.
		if (menuList.get(position).isIconType()) {
			ImageLoaderUtils.getImageLoaderUtils().displayImage(menuList.get(position).getIconUrl(), menuIconImage);
		}else {
			menuIconImage.setBackgroundResource(menuList.get(position).getBitmap_resource());
		}

		
		
		return rowView;
	}

	public void setMenuList(ArrayList<MenuBean> menuList) {
		this.menuList = menuList;
	}

}
