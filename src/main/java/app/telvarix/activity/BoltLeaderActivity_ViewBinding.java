/*
 * Attaches BoltLeaderActivity's bound fields and handlers to its views. The two-argument
 * constructor finds each required view under source, stores it in the activity's field where one
 * exists, and installs a listener that forwards to the matching activity method. Each view that
 * gets a listener is also kept in a field of this class so unbind can remove that listener. unbind
 * clears the activity's fields and listeners and may be called only once.
 */
package app.telvarix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import app.telvarix.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BoltLeaderActivity_ViewBinding implements Unbinder {
    private BoltLeaderActivity target;

    private View view2131231418;
    private View view2131231436;
    private View view2131231670;
    private ViewPager.OnPageChangeListener view2131231670PageChangeListener;
    private View view2131231139;

    @UiThread
    public BoltLeaderActivity_ViewBinding(BoltLeaderActivity target) {
        // The one-argument form searches the window's decor view, so the activity's layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BoltLeaderActivity_ViewBinding(final BoltLeaderActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, and the string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.text_chat, "field 'mTextChat' and method 'onClickChat'");
        target.mTextChat = Utils.castView(view, R.id.text_chat, "field 'mTextChat'", TextView.class);
        view2131231418 = view;
        // DebouncingOnClickListener drops further clicks until it re-enables itself on the main
        // thread, so a rapid double tap calls onClickChat once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickChat();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_followers, "field 'mTextFollowers' and method 'onClickFollowers'");
        target.mTextFollowers = Utils.castView(view, R.id.text_followers, "field 'mTextFollowers'", TextView.class);
        view2131231436 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFollowers();
            }
        });
        view = Utils.findRequiredView(source, R.id.viewpager_chat, "field 'mChatPager' and method 'onPageChangeListener'");
        target.mChatPager = Utils.castView(view, R.id.viewpager_chat, "field 'mChatPager'", ViewPager.class);
        view2131231670 = view;
        // Only onPageSelected is forwarded; the scroll callbacks do nothing. The listener is kept
        // so unbind can remove this exact instance.
        view2131231670PageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                target.onPageChangeListener(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        ((ViewPager) view).addOnPageChangeListener(view2131231670PageChangeListener);
        // The close layout has no field in the activity; only its click handler is bound.
        view = Utils.findRequiredView(source, R.id.layout_closeShareActivity, "method 'onClickClose'");
        view2131231139 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        BoltLeaderActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextChat = null;
        target.mTextFollowers = null;
        target.mChatPager = null;

        view2131231418.setOnClickListener(null);
        view2131231418 = null;
        view2131231436.setOnClickListener(null);
        view2131231436 = null;
        ((ViewPager) view2131231670).removeOnPageChangeListener(view2131231670PageChangeListener);
        view2131231670PageChangeListener = null;
        view2131231670 = null;
        view2131231139.setOnClickListener(null);
        view2131231139 = null;
    }
}
