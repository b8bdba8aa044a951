/*
 * Shows a region picker dialog with three NumberPicker columns, filled from the provinces that
 * RegionUtil returns. The province column drives the city column, and the city column drives the
 * district column. Each change refills the dependent column and moves it back to its first entry.
 * The constructor preselects the given province and city by name. show() places the three pickers
 * side by side in an AlertDialog, and its confirm button turns the current indexes back into
 * objects for the listener.
 */
package com.garmenia.muniu.doctor.views.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garmenia.muniu.doctor.bean.City;
import com.garmenia.muniu.doctor.bean.Province;
import com.garmenia.muniu.doctor.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择: 三列滚轮, 数据来自 RegionUtil (assets/region.txt), 从传入的省和市开始。
 * 点"确定"回调 onComplete(省, 市, 区县), 市下没有区县时区县为 null。
 */
public class ProvinceView {

    public interface OnCompleteListener {
        public void onComplete(Province province, City city, City district);
    }

    private Context context;
    private OnCompleteListener listener;
    /**
     * Kept in the same order as the province picker's displayed values, so a picker value is also
     * an index into this list.
     */
    private List<Province> provinces;
    private NumberPicker npProvince, npCity, npDistrict;

    public ProvinceView(Context context, Province province, City city, OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
        provinces = RegionUtil.getInstance(context.getApplicationContext()).getRegion().getProvinces();

        npProvince = newPicker();
        npCity = newPicker();
        npDistrict = newPicker();

        // The province and the city must both be non-null because getName is called on them. A
        // name that is not found selects index 0.
        setValues(npProvince, provinceNames(), indexOf(provinceNames(), province.getName()));
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Choosing a new province always starts at its first city, and showCities then
                // refills the district column as well.
                showCities(0);
            }
        });
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showDistricts();
            }
        });
        // This call must follow the province setup, because the city names come from
        // currentProvince(), which reads npProvince's value.
        showCities(indexOf(cityNames(currentProvince()), city.getName()));
    }

    /**
     * show is meant to be called once per instance: each call adds the same three pickers to a new
     * layout, and a view can have only one parent.
     */
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(npProvince, lp);
        layout.addView(npCity, lp);
        layout.addView(npDistrict, lp);

        // Only the confirm button calls the listener; the cancel button just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Province province = currentProvince();
                        City city = currentCity();
                        City district = null;
                        // npDistrict still holds its old values while it is hidden, so its value
                        // is read only when the current city has districts; otherwise district
                        // stays null.
                        if (city.getDistricts() != null && city.getDistricts().size() > 0) {
                            district = city.getDistricts().get(npDistrict.getValue());
                        }
                        dialog.dismiss();
                        listener.onComplete(province, city, district);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker newPicker() {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than by typing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, scrolling stops at the first and last entries instead of cycling
        // around.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private Province currentProvince() {
        return provinces.get(npProvince.getValue());
    }

    private City currentCity() {
        // The city index is valid for the current province only because showCities resets the city
        // column every time the province changes.
        return currentProvince().getCities().get(npCity.getValue());
    }

    private void showCities(int index) {
        setValues(npCity, cityNames(currentProvince()), index);
        showDistricts();
    }

    private void showDistricts() {
        List<City> districts = currentCity().getDistricts();
        if (districts == null || districts.size() == 0) {
            // INVISIBLE rather than GONE keeps the third column's space, so the province and city
            // columns keep their width.
            npDistrict.setVisibility(View.INVISIBLE);
            return;
        }
        npDistrict.setVisibility(View.VISIBLE);
        String[] names = new String[districts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = districts.get(i).getName();
        }
        // The district column always restarts at its first entry after a city or province change.
        setValues(npDistrict, names, 0);
    }

    private void setValues(NumberPicker picker, String[] names, int index) {
        // The old names are cleared first, since a shorter array than maxValue+1 is refused.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // maxValue becomes names.length - 1, so names must not be empty; three names give the
        // range 0..2.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
    }

    private String[] provinceNames() {
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        return names;
    }

    private String[] cityNames(Province province) {
        List<String> names = new ArrayList<>();
        for (City c : province.getCities()) {
            names.add(c.getName());
        }
        // The array keeps the order of getCities(), so picker value i maps to getCities().get(i).
        return names.toArray(new String[names.size()]);
    }

    /**
     * 按名称找位置, 找不到时为 0
     */
    private int indexOf(String[] names, String name) {
        // The first exact match wins, so a duplicate name selects the earlier entry. Every element
        // must be non-null, and a null name never matches.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
