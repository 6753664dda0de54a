/* Stand-in for the CityPickerView library (not served): a small working replacement. */
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A bottom dialog with a title bar (cancel / confirm) over two lists, provinces and their cities,
 * from a small built-in table. Confirm reports the picked province and city to the
 * OnCityItemClickListener.
 */
public class CityPicker {

    private static final String[] PROVINCES = {"北京市", "上海市", "天津市", "重庆市", "广东省", "浙江省", "江苏省", "四川省"};
    private static final String[][] CITIES = {
            {"北京市"},
            {"上海市"},
            {"天津市"},
            {"重庆市"},
            {"广州市", "深圳市", "珠海市", "佛山市", "东莞市"},
            {"杭州市", "宁波市", "温州市", "绍兴市"},
            {"南京市", "苏州市", "无锡市", "常州市"},
            {"成都市", "绵阳市", "乐山市"},
    };

    /** Told the picked province and city, in that order. */
    public interface OnCityItemClickListener {

        void onSelected(String... citySelected);
    }

    private final Builder builder;
    private final Dialog dialog;
    private final ListView provinceList;
    private final ListView cityList;
    private OnCityItemClickListener listener;
    private int provinceIndex;
    private int cityIndex;

    private CityPicker(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        TextView cancel = titleButton(context, "取消", builder.cancelTextColor, density);
        TextView confirm = titleButton(context, "确定", builder.confirmTextColor, density);
        View space = new View(context);
        titleBar.addView(cancel);
        titleBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        titleBar.addView(confirm);
        panel.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density + 0.5f)));

        int itemHeight = (int) ((builder.textSize * 1.4f + 2 * builder.itemPadding) * density + 0.5f);
        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        provinceList = new ListView(context);
        cityList = new ListView(context);
        provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lists.addView(provinceList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        lists.addView(cityList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        panel.addView(lists, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * builder.visibleItemsCount));

        provinceIndex = Math.max(0, Arrays.asList(PROVINCES).indexOf(builder.province));
        cityIndex = Math.max(0, Arrays.asList(CITIES[provinceIndex]).indexOf(builder.city));
        provinceList.setAdapter(adapter(context, Arrays.asList(PROVINCES)));
        provinceList.setItemChecked(provinceIndex, true);
        provinceList.setSelection(provinceIndex);
        showCities();

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                showCities();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // Only the province and the city are passed here, while the library's picker
                    // also reports a district and an area code after them, so a caller reading
                    // citySelected[2] or citySelected[3] gets an ArrayIndexOutOfBoundsException
                    // with this stub.
                    listener.onSelected(PROVINCES[provinceIndex], CITIES[provinceIndex][cityIndex]);
                }
            }
        });

        // The panel sits at the bottom of a full-screen backdrop; a tap on the backdrop cancels.
        FrameLayout backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(builder.backgroundPop);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        panel.setClickable(true);
        backdrop.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(backdrop);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private static TextView titleButton(Context context, String text, String color, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density + 0.5f);
        button.setPadding(padding, 0, padding, 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private ArrayAdapter<String> adapter(Context context, List<String> items) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
                view.setTextColor(builder.textColor);
                float density = getContext().getResources().getDisplayMetrics().density;
                int padding = (int) (builder.itemPadding * density + 0.5f);
                view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
                return view;
            }
        };
    }

    private void showCities() {
        cityList.setAdapter(adapter(builder.context, Arrays.asList(CITIES[provinceIndex])));
        cityList.setItemChecked(cityIndex, true);
        cityList.setSelection(cityIndex);
    }

    public void show() {
        dialog.show();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** Settings of a CityPicker; sizes in sp/dp. The cyclic flags have no effect on these lists. */
    public static class Builder {

        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private int backgroundPop = 0xa0000000;
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#000000";
        private String cancelTextColor = "#000000";
        private String province = "";
        private String city = "";
        private int visibleItemsCount = 5;
        private int itemPadding = 5;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder backgroundPop(int backgroundPop) {
            this.backgroundPop = backgroundPop;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItemsCount = count;
            return this;
        }

        public Builder itemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
            return this;
        }

        /** Only province and city are offered by this stand-in, whatever the flag. */
        public Builder onlyShowProvinceAndCity(boolean only) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
