/*
 * Mirrors ViewPager's page callbacks; the preview activity forwards all three unchanged.
 */
package com.valrobex.lupingds.library.view.listener;

public interface OnBigImagePageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
