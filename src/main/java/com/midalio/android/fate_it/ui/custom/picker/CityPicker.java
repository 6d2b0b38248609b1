/*
 * Builds and shows an AlertDialog holding two NumberPicker wheels side by side, provinces on the
 * left and cities on the right. The setters only store options until show() runs. show() fills the
 * province wheel, picks the starting row, wires both wheels' change listeners and reports the
 * starting province at once, so the caller's province listener is expected to answer with
 * setCities to fill the city wheel. The cities list is the only state the two wheels share, since
 * the city listener reads whatever list setCities last stored. The confirm button reads the
 * province wheel's current value.
 */
package com.midalio.android.fate_it.ui.custom.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.midalio.android.fate_it.bean.Citys;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with two wheels, province and city. Turning the province wheel reports the province so
 * the caller can give its cities with setCities; the city wheel reports its index; the confirm
 * button reports the chosen province.
 */
public class CityPicker<T extends Citys> {

    public interface OnProvinceSelectedListener<T> {
        void onProvinceSelected(int index, T province);
    }

    public interface OnCityIndexListener {
        void onCitySelected(int index, Citys.City city);
    }

    public interface OnPickConfirmListener<T> {
        void onPickConfirm(int provinceIndex, T province);
    }

    private final Activity activity;
    private final List<T> provinces;
    private final NumberPicker provinceWheel;
    private final NumberPicker cityWheel;
    /**
     * Starts empty and is never null afterwards, because setCities replaces null with an empty
     * list; the city wheel's listener indexes into it.
     */
    private List<Citys.City> cities = new ArrayList<>();
    private int gravity = Gravity.BOTTOM;
    /**
     * Clamped into 0..size-1 by show, so -3 starts at row 0, and 99 with five provinces starts at
     * row 4.
     */
    private int selectedIndex;
    private String defaultProvince;
    private int itemHeightDp = 40;
    private boolean showDivider = true;
    private OnProvinceSelectedListener<T> provinceListener;
    private OnCityIndexListener cityListener;
    private OnPickConfirmListener<T> confirmListener;

    public CityPicker(Activity activity, List<T> provinces) {
        this.activity = activity;
        this.provinces = provinces;
        provinceWheel = new NumberPicker(activity);
        cityWheel = new NumberPicker(activity);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus, so rows
        // are chosen by scrolling rather than typing.
        provinceWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /** Whether the wheels wrap around from the last row to the first. */
    public void setCyclic(boolean cyclic) {
        provinceWheel.setWrapSelectorWheel(cyclic);
        cityWheel.setWrapSelectorWheel(cyclic);
    }

    /** Where the dialog sits on the screen. */
    public void setGravity(int gravity) {
        // Read only in show, so a change after show does not move a dialog that is already open.
        this.gravity = gravity;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Province selected at first when one has this name; otherwise the selected index is. */
    public void setDefaultProvince(String province) {
        defaultProvince = province;
    }

    /** Height of one wheel row in dp; each wheel shows three rows. */
    public void setItemHeight(int dp) {
        itemHeightDp = dp;
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
    }

    public void setOnProvinceSelectedListener(OnProvinceSelectedListener<T> listener) {
        provinceListener = listener;
    }

    public void setOnCityIndexListener(OnCityIndexListener listener) {
        cityListener = listener;
    }

    public void setOnPickConfirmListener(OnPickConfirmListener<T> listener) {
        confirmListener = listener;
    }

    /** Fills the city wheel, selects its first city and reports it. */
    public void setCities(List<Citys.City> cities) {
        // A null list is treated as no cities, so later reads of cities never meet null.
        this.cities = cities != null ? cities : new ArrayList<>();
        // There is always at least one row, because the wheel needs max ≥ min; an empty list gives
        // one blank row, while three cities give three slots whose blank first slot is overwritten
        // by the first name.
        String[] names = new String[Math.max(1, this.cities.size())];
        names[0] = "";
        for (int i = 0; i < this.cities.size(); i++) {
            names[i] = this.cities.get(i).getCity();
        }
        fill(cityWheel, names);
        // Nothing is reported for an empty list, since row 0 is then the blank row with no city
        // behind it.
        if (cityListener != null && !this.cities.isEmpty()) {
            cityListener.onCitySelected(0, this.cities.get(0));
        }
    }

    private static void fill(NumberPicker wheel, String[] names) {
        // The old names are cleared before the range changes so that setMaxValue never works
        // against a shorter array from the previous fill; going from 2 names to 10 would otherwise
        // index past its end.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        // Every refill starts at row 0, which is the row setCities reports.
        wheel.setValue(0);
    }

    public void show() {
        // Without provinces no dialog appears and no listener is called.
        if (provinces == null || provinces.isEmpty()) {
            return;
        }
        String[] names = new String[provinces.size()];
        int start = Math.min(Math.max(selectedIndex, 0), provinces.size() - 1);
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getProvince();
            // A province whose name equals defaultProvince overrides selectedIndex, and if several
            // match, the last one wins; a null defaultProvince matches nothing, because
            // equals(null) is false.
            if (names[i] != null && names[i].equals(defaultProvince)) {
                start = i;
            }
        }
        fill(provinceWheel, names);
        provinceWheel.setValue(start);
        // setValue never calls the change listener, so the starting province is reported by the
        // explicit selectProvince call below rather than by positioning the wheel.
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectProvince(newVal));
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Guards the blank row of an empty city list, where row 0 has no city to report.
            if (cityListener != null && newVal < cities.size()) {
                cityListener.onCitySelected(newVal, cities.get(newVal));
            }
        });
        // Reports the starting province before the dialog appears, which gives the caller the
        // chance to fill the city wheel through setCities.
        selectProvince(start);

        // Three rows converted from dp to pixels: 40 dp at density 2.0 gives a minimum height of 3
        // × 40 × 2 = 240 px.
        int wheelHeight = (int) (3 * itemHeightDp * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        for (NumberPicker wheel : new NumberPicker[]{provinceWheel, cityWheel}) {
            // setSelectionDividerHeight exists only from API 29 (Q) on, so on older systems the
            // divider is shown even when showDivider is false.
            if (!showDivider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setSelectionDividerHeight(0);
            }
            wheel.setMinimumHeight(wheelHeight);
            // Width 0 with weight 1 gives each of the two wheels half of the row.
            layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (confirmListener != null) {
                        // The value is read at click time, so the confirmed province is the one in
                        // view; the negative button has no listener and only closes the dialog.
                        int index = provinceWheel.getValue();
                        confirmListener.onPickConfirm(index, provinces.get(index));
                    }
                })
                .create();
        // Gravity is set on the window before show, and the default places the dialog at the
        // bottom of the screen.
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    /**
     * Shared by the province wheel's listener and show's first report; index is always a row of
     * provinces, because the wheel's range is 0..size-1.
     */
    private void selectProvince(int index) {
        if (provinceListener != null) {
            provinceListener.onProvinceSelected(index, provinces.get(index));
        }
    }
}
