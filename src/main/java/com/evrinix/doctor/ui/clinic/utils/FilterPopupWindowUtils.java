/*
 * Builds and shows two drop-down filter popups below an anchor view and reports the user's choice
 * through callback interfaces. The single-list popup hands back the tapped row index. The
 * province/city popup pairs two lists: tapping a province refills the city adapter, and tapping a
 * city closes the popup and reports the province name and city string. Any dismissal, including
 * the one done on a final tap, also reaches the caller's onDismiss.
 */
package com.evrinix.doctor.ui.clinic.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrinix.doctor.R;
import com.evrinix.doctor.ui.clinic.adapter.CityAdapter;
import com.evrinix.doctor.ui.clinic.adapter.PopupWindowOfficeAdapter;
import com.evrinix.doctor.ui.clinic.adapter.ProvinceAdapter;
import com.evrinix.doctor.ui.clinic.bean.ProvinceCityBean;
import com.evrinix.frame.utils.ResUtil;

import java.util.ArrayList;

public class FilterPopupWindowUtils {
    public static void showOneListViewWindow(Activity activity, View parent,
                                             ArrayList<String> officeList,
                                             final PopupWindowOnClick popupWindowOnClick) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popupwindow_office_view, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        PopupWindowOfficeAdapter officeAdapter = new PopupWindowOfficeAdapter(activity);
        officeAdapter.setData(officeList);
        listView.setAdapter(officeAdapter);
        // Full width, with height sized to the list, so a short list makes a short popup.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable lets a tap outside or Back
        // close the window; older Android versions need the background for that.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Anchored below parent, 2 px lower.
        popupWindow.showAsDropDown(parent, 0, 2);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindowOnClick.onDismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the callback runs, and this dismiss also fires the
                // onDismiss listener above.
                popupWindow.dismiss();
                popupWindowOnClick.itemOnclick(position);
            }
        });
    }

    public static void showProvinceCityWindow(Activity activity, View parent, final ProvinceCityBean provinceCityBean,
                                              final CityOnClick cityOnClick) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popupwindow_city_view, null);
        ListView provinceListView = (ListView) view.findViewById(R.id.province_listview);
        ListView cityListView = (ListView) view.findViewById(R.id.city_listview);

        final ProvinceAdapter provinceAdapter = new ProvinceAdapter(activity);
        // A null bean leaves both adapters empty, and the popup is still shown.
        if (provinceCityBean != null) {
            provinceAdapter.setData(provinceCityBean.getData());
        }
        provinceListView.setAdapter(provinceAdapter);


        final CityAdapter cityAdapter = new CityAdapter(activity);

        // Until a province is tapped, the city list shows the first province's cities and keeps
        // that province's name.
        if (provinceCityBean != null && provinceCityBean.getData() != null && provinceCityBean.getData().size() > 0) {
            cityAdapter.setCities(provinceCityBean.getData().get(0).getCities());
            cityAdapter.setProvinceName(provinceCityBean.getData().get(0).getState());
        }
        cityListView.setAdapter(cityAdapter);

        // Full height here, with a translucent dark background drawn over the screen below the
        // anchor.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ResUtil.getColor(R.color.black_75_percentage)));
        popupWindow.showAsDropDown(parent, 0, 2);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cityOnClick.onDismiss();
            }
        });
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected in the province adapter, then redraws the list.
                provinceAdapter.setSelectTag(position);
                provinceAdapter.notifyDataSetChanged();
                // Skips the swap when the tapped row has no matching entry; tapping row 3 loads
                // the cities and state name of data entry 3.
                if (provinceCityBean.getData() != null && provinceCityBean.getData().size() > position) {
                    cityAdapter.setCities(provinceCityBean.getData().get(position).getCities());
                    cityAdapter.setProvinceName(provinceCityBean.getData().get(position).getState());
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The province name comes from the city adapter, so it is the last province
                // tapped, or the first by default; tapping province 3 then city 1 reports 1, entry
                // 3's state and its city at index 1.
                cityOnClick.itemOnclick(position, cityAdapter.getProvinceName(), cityAdapter.getCities().get(position));
            }
        });
    }

    public interface PopupWindowOnClick {
        void itemOnclick(int position);

        void onDismiss();
    }

    /**
     * Here position indexes the city list currently shown, not the province list.
     */
    public interface CityOnClick {
        void itemOnclick(int position, String provinceName, String city);

        void onDismiss();
    }
}
