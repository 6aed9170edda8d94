/*
 * A bottom navigation button built as a FrameLayout that holds an icon and a label and is tied to
 * a fragment class. setup sets the icon and label, stores the class and uses the class's full name
 * as the tag, so it must run before getTag or getFragmentClass return anything. The fragment
 * instance is stored separately through setFragment and starts out null, so the host can create it
 * later. Changes in selection are passed on to the icon and label so their selectors switch
 * together.
 */
package com.beltadex.magicen.adr.ui.main.nav;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;

/**
 * 底部导航按钮
 */
public class NavigationButton extends FrameLayout {
    private ImageView icon;
    private TextView label;
    private String tag;
    private Class<?> clazz;
    /**
     * Null until setFragment is called; the button never creates the fragment itself.
     */
    private Fragment fragment = null;

    public NavigationButton(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this, so the children exist before setSelected or setup dereference
     * icon and label.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_button_layout, this, true);
        icon = (ImageView) findViewById(R.id.iv_nav_button_icon);
        label = (TextView) findViewById(R.id.tv_nav_button_text);
        TextView redPoint = (TextView) findViewById(R.id.tv_nav_button_red_point);
    }

    public Class<?> getFragmentClass() {
        return clazz;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setSelected(boolean selected) {
        // The icon and label get the same state so their selector drawables and colors match the
        // button.
        super.setSelected(selected);
        icon.setSelected(selected);
        label.setSelected(selected);

    }

    @Override
    public String getTag() {
        return tag;
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * clazz must not be null, because getName is called on it. For example, a class named
     * com.x.HomeFragment gives the tag "com.x.HomeFragment".
     */
    public void setup(@DrawableRes int iconResId, @StringRes int labelResId, Class<?> clazz) {
        icon.setImageResource(iconResId);
        label.setText(labelResId);
        this.clazz = clazz;
        this.tag = this.clazz.getName();
    }


    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This four-argument form exists only on API 21 and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

}
