// Stand-in for the city picker (com.lljjcoder), which is not served: a dialog with three lists
// (province, city, district) over a small region list kept here. Tapping a district reports the
// three picks to onSelected; cancelling the dialog calls onCancel.
package com.lljjcoder.style.cityjd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JDCityPicker {
    // Each row: province, then "city:district,district,...".
    private static final String[][] REGIONS = {
            {"北京市", "北京市:东城区,西城区,朝阳区,海淀区"},
            {"上海市", "上海市:黄浦区,徐汇区,浦东新区"},
            {"广东省", "广州市:天河区,越秀区,海珠区", "深圳市:福田区,南山区,宝安区"},
            {"浙江省", "杭州市:上城区,西湖区,滨江区", "宁波市:海曙区,江北区,鄞州区"},
            {"四川省", "成都市:锦江区,青羊区,武侯区", "绵阳市:涪城区,游仙区"},
    };

    private Context context;
    private OnCityItemClickListener listener;
    private int province;
    private int city;

    public void init(Context context) {
        this.context = context;
    }

    /** The only show type, PRO_CITY_DIS, is the three-list picker this class always shows. */
    public void setConfig(JDCityConfig config) {
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        ListView provinces = new ListView(context);
        final ListView cities = new ListView(context);
        final ListView districts = new ListView(context);
        LinearLayout lists = new LinearLayout(context);
        for (ListView list : new ListView[]{provinces, cities, districts}) {
            lists.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(lists)
                .setNegativeButton("取消", null)
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        List<String> names = new ArrayList<>();
        for (String[] row : REGIONS) {
            names.add(row[0]);
        }
        provinces.setAdapter(adapter(names));
        provinces.setOnItemClickListener((parent, view, position, id) -> {
            province = position;
            city = 0;
            cities.setAdapter(adapter(cityNames()));
            districts.setAdapter(adapter(districtNames(0)));
        });
        cities.setOnItemClickListener((parent, view, position, id) -> {
            city = position;
            districts.setAdapter(adapter(districtNames(position)));
        });
        districts.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onSelected(new ProvinceBean(REGIONS[province][0]), new CityBean(cityNames().get(city)),
                    new DistrictBean(districtNames(city).get(position)));
        });
        province = 0;
        city = 0;
        cities.setAdapter(adapter(cityNames()));
        districts.setAdapter(adapter(districtNames(0)));
        dialog.show();
    }

    private List<String> cityNames() {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < REGIONS[province].length; i++) {
            names.add(REGIONS[province][i].split(":")[0]);
        }
        return names;
    }

    private List<String> districtNames(int cityIndex) {
        return Arrays.asList(REGIONS[province][cityIndex + 1].split(":")[1].split(","));
    }

    private ArrayAdapter<String> adapter(List<String> names) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
    }
}
