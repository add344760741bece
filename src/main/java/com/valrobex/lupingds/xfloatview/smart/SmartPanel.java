/*
 * Floating circular menu whose six entries in mList are rendered by MyAdapter into a
 * CircleMenuLayout. Taps are mapped by position to analytics events and to calls on the optional
 * onItemClickListener. The Stop entry starts hidden, appears when Start is tapped, and hides
 * itself again when tapped. The anchor entry opens or dismisses a SmartAnchorView and swaps its
 * own label, and reSetUI returns the entries and the anchor window to that first state. Touches
 * outside the panel's screen rectangle go to the outside-click listener instead of the base touch
 * handling.
 */
package com.valrobex.lupingds.xfloatview.smart;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.bean.Item;
import com.valrobex.lupingds.utils.ScreenUtils;
import com.valrobex.lupingds.widget.CircleMenuLayout;
import com.valrobex.lupingds.xfloatview.XFloatView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SmartPanel extends XFloatView implements View.OnClickListener, SmartView.OutsideClick {
    private TextView tv_start_record, tv_stop_record,
            tv_capture, tv_hide, tv_home;
    private CircleMenuLayout circleMenuLayout;
    private Context mContext;
    private Activity mActivity;
    List<Item> mList = new ArrayList<>();
    /**
     * Non-null means the anchor window is open. The anchor entry and reSetUI both rely on this to
     * decide whether to create or dismiss it.
     */
    SmartAnchorView mSmartAnchorView;
    private boolean isFirstPage = true;

    public SmartAnchorView getAnchorView() {
        return mSmartAnchorView;
    }

    private SmartView.OutsideClick mOutsideClickListener;

    /**
     * Registers the listener that onTouch calls for touches outside the panel, and returns this so
     * calls can be chained.
     */
    public XFloatView setOnFloatOutSideClickListener(SmartView.OutsideClick listener) {
        this.mOutsideClickListener = listener;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses calcViewScreenLocation, not the landscape variant that the other float views use.
        if (calcViewScreenLocation(v).contains(event.getRawX(), event.getRawY())) {
            super.onTouch(v, event);
        } else if (mOutsideClickListener != null) {
            mOutsideClickListener.onOutsideClick();
        }
        return true;
    }

    public SmartPanel(Context context, Activity activity, int floatType) {
        super(context, floatType);
        this.mContext = context;
        this.mActivity = activity;
        // initView dereferences circleMenuLayout, which only initFloatView assigns, so
        // initFloatView must already have run by this point.
        initView();

    }

    @Override
    public void initFloatView() {
        circleMenuLayout = findViewById(R.id.circle_layout);
        // x is the screen height minus 55dp, and y is a quarter of the leftover height minus the
        // status bar. For example, a screen height of 1920, 55dp as 165px, a root height of 600
        // and a status bar of 60 give x 1755 and y (1920-600)/4-60 = 270.
        initFloatViewPosition(ScreenUtils.getScreenHeight(MRApplication.getsInstance(), false) - ScreenUtils.dip2px(55.0F), (ScreenUtils.getScreenHeight(MRApplication.getsInstance(), false) - getFloatRootView().getMeasuredHeight()) / 4 - getStatusBarHeight());
    }

    /**
     * Appends without clearing, so it is only correct on the single call from initView. reSetUI
     * clears the list before refilling it.
     */
    private void addItem() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // This order fixes the positions used by the click switch and by getChildAt(1) for Stop
        // and getChildAt(4) for the anchor label.
        mList.add(new Item("开始", R.drawable.float_record_selector));
        mList.add(new Item("停止", R.mipmap.panel_stop));
        mList.add(new Item("隐藏", R.mipmap.panel_hide));
        mList.add(new Item("主页", R.mipmap.panel_home));
        mList.add(new Item("打开主播", R.drawable.float_anchor_selector));
        mList.add(new Item("截图", R.mipmap.panel_capture));
    }

    private void initView() {
        addItem();
        circleMenuLayout.setAdapter(new MyAdapter());
        circleMenuLayout.setOnItemClickListener(new CircleMenuLayout.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                switch (position) {
                    case 0:
                        // Child 1 is the Stop entry, which the adapter hides. The first Start tap
                        // reveals it, and refresh is needed so the circle lays out the extra item.
                        final View childAt = circleMenuLayout.getChildAt(1);
                        if (childAt.getVisibility() == View.GONE) {
                            childAt.setVisibility(View.VISIBLE);
                            circleMenuLayout.refresh();
                        }
                        View item_iv = view.findViewById(R.id.iv_circle_item);
                        //判断 处理点击事件
                        item_iv.setSelected(!item_iv.isSelected());
                        // The selected state toggles even with no listener, but analytics and
                        // onStart only fire when a listener is set.
                        if (mListener != null) {
                            if (item_iv.isSelected()){
                                MobclickAgent.onEvent(mActivity,"10010_xuanfuchuang_start_click");
                            }else{
                                MobclickAgent.onEvent(mActivity,"10011_xuanfuchuang_pause_click");
                            }
                            // true means the entry has just become selected, which is logged as
                            // start, and false is logged as pause.
                            mListener.onStart(item_iv.isSelected());
                        }
                        break;
                    case 1:
                        MobclickAgent.onEvent(mActivity,"10012_xuanfuchuang_stop_click");
                        if (mListener != null) {
                            mListener.onStop();
                        }
                        // Stop hides itself after notifying, so it stays hidden until the next
                        // Start tap reveals it again.
                        view.setVisibility(View.GONE);
                        circleMenuLayout.refresh();
                        break;
                    case 2:
                        MobclickAgent.onEvent(mActivity,"10016_xuanfuchuang_hidden_click");
                        if (mListener!=null) mListener.onHide();
                        break;
                    case 3:
                        MobclickAgent.onEvent(mActivity,"10015_xuanfuchuang_zhuyeopen_click");
                        if (mListener!=null) mListener.onHome();
                        break;
                    case 4:
                        View item_iv_anchor = view.findViewById(R.id.iv_circle_item);
                        //判断 处理点击事件
                        item_iv_anchor.setSelected(!item_iv_anchor.isSelected());
                        // onAnchor fires on both opening and closing, before the window is
                        // toggled.
                        if (mListener != null) {
                            mListener.onAnchor();
                        }

                        if (mSmartAnchorView == null) {
                            MobclickAgent.onEvent(mActivity,"10014_xuanfuchuang_openzhubo_click");
                            // A new window is built on each open because closing drops the
                            // reference.
                            mSmartAnchorView = new SmartAnchorView(mContext, mActivity, 1);
                            mSmartAnchorView.show();
                            TextView tv_circle_item = circleMenuLayout.getChildAt(4).findViewById(R.id.tv_circle_item);
                            tv_circle_item.setText("关闭主播");
                        } else {
                            mSmartAnchorView.dismiss();
                            mSmartAnchorView = null;
                            TextView tv_circle_item = circleMenuLayout.getChildAt(4).findViewById(R.id.tv_circle_item);
                            tv_circle_item.setText("打开主播");
                        }
                        break;
                    case 5:
                        MobclickAgent.onEvent(mActivity,"10013_xuanfuchuang_jietu_click");
                        if (mListener!=null) mListener.onCapture();
                        break;
                }
            }
        });
    }

    /**
     * getView inflates a fresh item on every call and ignores the recycled view.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.circle_menu_item, viewGroup, false);
            Log.e("菜单", "getView");
            // Stop is matched by its label, not its position, so every rebuild hides it again.
            if (mList.get(i).text.equals("停止")) {
                layout.setVisibility(View.GONE);
            }
            initMenuItem(layout, i);
            return layout;
        }

        private void initMenuItem(View view, int i) {
            Item item = (Item) getItem(i);
            TextView textView = view.findViewById(R.id.tv_circle_item);
            ImageView imageView = view.findViewById(R.id.iv_circle_item);
            textView.setText(item.text);
            imageView.setImageResource(item.imageRes);
            Log.e("菜单", item.text + item.imageRes);
        }
    }

    /**
     * Optional; every click case checks it for null before calling it.
     */
    private onItemClickListener mListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.circle_layout;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Rebuilds the same six entries after clearing, so nothing is duplicated. The new adapter
     * restores the default labels and hides Stop again, so an open anchor window is closed to match
     * its 打开主播 label.
     */
    public void reSetUI() {
        if (mSmartAnchorView != null) {
            mSmartAnchorView.dismiss();
            mSmartAnchorView = null;
        }
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
        mList.add(new Item("开始", R.drawable.float_record_selector));
        mList.add(new Item("停止", R.mipmap.panel_stop));
        mList.add(new Item("隐藏", R.mipmap.panel_hide));
        mList.add(new Item("主页", R.mipmap.panel_home));
        mList.add(new Item("打开主播", R.drawable.float_anchor_selector));
        mList.add(new Item("截图", R.mipmap.panel_capture));

        // circleMenuLayout is null until initFloatView runs. In that case only the list and the
        // anchor window are reset.
        if (circleMenuLayout != null) {
            circleMenuLayout.setAdapter(new MyAdapter());
            circleMenuLayout.refresh();
        }
    }

    public interface onItemClickListener {
        void onStart(boolean start);

        void onStop();

        void onCapture();

        void onHide();

        void onAnchor();

        void onHome();
    }

    @Override
    protected boolean canMoveOrTouch() {
        return true;
    }

    @Override
    protected boolean isAdsorbView() {
        return false;
    }

    @Override
    public void onOutsideClick() {

    }

    @Override
    public void onClick(View view) {

    }
}
