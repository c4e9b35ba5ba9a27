/*
 * Feeds a ViewPager with one page per Bluetooth device, each showing the device's image and name,
 * and animates the selected device's page in and out of an enlarged state. The list comes from
 * update(), and hasInstantiateItem switches between building every page and building only the page
 * at the position kept in CommonPreferenceUtil. Each page that setView builds overwrites deviceIv
 * and deviceTv, so the two animation methods act on the views of whichever page was inflated last.
 */
package com.zenvaria.app.roav.bt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.bt.R;
import com.zenvaria.app.roav.bt.bean.MyBluetoothDevice;
import com.qc.app.library.utils.other.CommonPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends PagerAdapter {

    private List<MyBluetoothDevice> devices;
    private Context context;
    /**
     * Shared by setView and the animation methods; they point only at the most recently built
     * page, not at the page on screen.
     */
    private ImageView deviceIv;
    private TextView deviceTv;
    private CommonPreferenceUtil preferenceUtil;
    //主界面实例化了当前的View
    private boolean isInstantiateItem;

    public DeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
        preferenceUtil = CommonPreferenceUtil.getIntance(context);
    }

    public void update(List<MyBluetoothDevice> devices) {
        this.devices = devices;
    }

    public void hasInstantiateItem(boolean isInstantiateItem) {
        this.isInstantiateItem = isInstantiateItem;
    }

    @Override
    public int getCount() {
        // Empty or null list gives 0 pages; in single-page mode a saved position of 2 gives 3
        // pages, so the pager can reach that index; otherwise one page per device.
        return devices == null || devices.size() == 0 ? 0 : isInstantiateItem ? preferenceUtil.getDevicePosition() + 1 : devices.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Always reporting POSITION_NONE makes the pager drop and rebuild every page on each data
        // change, so a new list or mode is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // In single-page mode any position other than the saved one gets null and no view is added
        // to the container.
        return isInstantiateItem ? preferenceUtil.getDevicePosition() == position ? setView(container, position) : null : setView(container, position);
    }

    private Object setView(ViewGroup container, int position) {
        // Inflated without a parent because the view is attached by hand with addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.bt_layout_connect_device, null);
        deviceIv = (ImageView) view.findViewById(R.id.device_iv);
        deviceTv = (TextView) view.findViewById(R.id.device_name_tv);
        if (devices != null && devices.size() > 0) {
            String name = devices.get(position).getBluetoothDevice().getName();
            // A device with an empty or null name keeps the layout's default image and text.
            if (!"".equals(name) && !TextUtils.isEmpty(name)) {
                deviceIv.setImageResource(devices.get(position).getImage());
                deviceTv.setText(devices.get(position).getBluetoothDevice().getName());
            }
        }
        container.addView(view);
        return view;
    }

    public void doItemScaleAnimation() {
        if (deviceIv != null && deviceTv != null && devices != null && devices.size() != 0) {
            // Reloads the saved device into the last-built views; the saved position must be below
            // the list size or get() throws.
            deviceIv.setImageResource(devices.get(preferenceUtil.getDevicePosition()).getImage());
            deviceTv.setText(devices.get(preferenceUtil.getDevicePosition()).getBluetoothDevice().getName());
            //ScaleAnimation类提供了等比例缩放和转换的方法，第一和二个参数是X方向的缩放的起始和结束数值，三和四是Y方向上的，
            // 五，六和七，八是中心点X和Y坐标的类型和数值
            ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Together with the scale, the image grows from 1.0 to 1.4 about its centre while
            // sliding down by 30% of its own height.
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
            //定义动画集合，参数为true表示共用插值器
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(animation1);
            set.addAnimation(animation2);
            //当动画播放结束，View保持动画结束状态
            set.setFillAfter(true);
            set.setDuration(1000);
            deviceIv.startAnimation(set);
            // The name slides down by 2.3 times its own height over the same second, and
            // fill-after keeps it there.
            TranslateAnimation animation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2.3f);
            animation3.setDuration(1000);
            animation3.setFillAfter(true);
            deviceTv.startAnimation(animation3);
        }
    }

    public void backItemScaleAnimation() {
        if (deviceIv != null && deviceTv != null && devices != null && devices.size() != 0) {
            deviceIv.setImageResource(devices.get(preferenceUtil.getDevicePosition()).getImage());
            deviceTv.setText(devices.get(preferenceUtil.getDevicePosition()).getBluetoothDevice().getName());
            // Starts at 1.4 and 30% lower, the end state of doItemScaleAnimation, and returns to
            // normal size and place.
            ScaleAnimation animation1 = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f);
            //定义动画集合，参数为true表示共用插值器
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(animation1);
            set.addAnimation(animation2);
            //当动画播放结束，View保持动画结束状态
            set.setFillAfter(true);
            set.setDuration(1000);
            deviceIv.startAnimation(set);
            // Moves the name back up from 2.3 heights down to its original spot.
            TranslateAnimation animation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2.3f, Animation.RELATIVE_TO_SELF, 0f);
            animation3.setDuration(1000);
            animation3.setFillAfter(true);
            deviceTv.startAnimation(animation3);
        }
    }

    public void clearDeVice() {
        // Clears the list object that update() stored, so a list passed in by a caller is emptied
        // as well.
        devices.clear();
    }
}
