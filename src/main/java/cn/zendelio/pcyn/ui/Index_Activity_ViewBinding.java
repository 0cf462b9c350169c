/*
 * Connects the start screen's layout to its fields and handlers. The constructor looks up each
 * view in source, checks its type, stores it in the matching field of target and routes taps to
 * target.click; a long press on iv_to_manager goes to onLongClick. Views that carry listeners are
 * also kept here, so unbind can detach those listeners after clearing target's fields. Build the
 * binding only after the layout is in place, and unbind it at most once, since a second unbind
 * throws.
 */
package cn.zendelio.pcyn.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.ui.view.SignalView;

public class Index_Activity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is also the marker that the bindings were already
   * cleared.
   */
  private Index_Activity target;

  /**
   * Each of these holds a view with a listener attached; they are kept only so unbind can remove
   * that listener.
   */
  private View llIndexInventoryView;
  private View ivMainInView;
  private View ivMainOutView;
  private View llUserCenterView;
  private View ivIndexLogoView;
  private View ivToManagerView;
  private View tvIndexTitleView;

  public Index_Activity_ViewBinding(Index_Activity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set or
    // every lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  public Index_Activity_ViewBinding(final Index_Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when source has no view with this id; the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.ll_index_inventory, "field 'll_index_inventory' and method 'click'");
    // castView checks that the view is a LinearLayout and throws with the field name if it is not.
    target.ll_index_inventory = Utils.castView(view, R.id.ll_index_inventory, "field 'll_index_inventory'", LinearLayout.class);
    llIndexInventoryView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap reaches click only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // iv_main_in is cast to TextView even though its name suggests an image, so the layout must
    // declare a TextView for that id.
    view = Utils.findRequiredView(source, R.id.iv_main_in, "field 'iv_main_in' and method 'click'");
    target.iv_main_in = Utils.castView(view, R.id.iv_main_in, "field 'iv_main_in'", TextView.class);
    ivMainInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_main_out, "field 'iv_main_out' and method 'click'");
    target.iv_main_out = Utils.castView(view, R.id.iv_main_out, "field 'iv_main_out'", TextView.class);
    ivMainOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_user_center, "field 'll_user_center' and method 'click'");
    target.ll_user_center = Utils.castView(view, R.id.ll_user_center, "field 'll_user_center'", LinearLayout.class);
    llUserCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Views without handlers are found and cast in one step and are not kept among the listener
    // views.
    target.tv_machineCode = Utils.findRequiredViewAsType(source, R.id.tv_machineCode, "field 'tv_machineCode'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_index_logo, "field 'iv_index_logo' and method 'click'");
    target.iv_index_logo = Utils.castView(view, R.id.iv_index_logo, "field 'iv_index_logo'", ImageView.class);
    ivIndexLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.signalView = Utils.findRequiredViewAsType(source, R.id.signalView, "field 'signalView'", SignalView.class);
    // This view gets two listeners, so both methods are named in the error text.
    view = Utils.findRequiredView(source, R.id.iv_to_manager, "field 'iv_to_manager', method 'click', and method 'onLongClick'");
    target.iv_to_manager = Utils.castView(view, R.id.iv_to_manager, "field 'iv_to_manager'", TextView.class);
    ivToManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onLongClick();
        // Returning true consumes the long press, so lifting the finger afterwards does not also
        // fire click.
        return true;
      }
    });
    target.tv_now_time = Utils.findRequiredViewAsType(source, R.id.tv_now_time, "field 'tv_now_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_index_title, "field 'tv_index_title' and method 'click'");
    target.tv_index_title = Utils.castView(view, R.id.tv_index_title, "field 'tv_index_title'", TextView.class);
    tvIndexTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    Index_Activity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails at the check above.
    this.target = null;

    // Clears every field set on target, so after unbind the activity holds no reference to these
    // views.
    target.ll_index_inventory = null;
    target.iv_main_in = null;
    target.iv_main_out = null;
    target.ll_user_center = null;
    target.tv_machineCode = null;
    target.tv_phone = null;
    target.iv_index_logo = null;
    target.signalView = null;
    target.iv_to_manager = null;
    target.tv_now_time = null;
    target.tv_index_title = null;

    // Each listener is removed before its view is dropped, because the listener holds target and a
    // view that lives on would otherwise keep the activity reachable.
    llIndexInventoryView.setOnClickListener(null);
    llIndexInventoryView = null;
    ivMainInView.setOnClickListener(null);
    ivMainInView = null;
    ivMainOutView.setOnClickListener(null);
    ivMainOutView = null;
    llUserCenterView.setOnClickListener(null);
    llUserCenterView = null;
    ivIndexLogoView.setOnClickListener(null);
    ivIndexLogoView = null;
    ivToManagerView.setOnClickListener(null);
    // This view also carries the long click listener, so it must be removed along with the click
    // listener.
    ivToManagerView.setOnLongClickListener(null);
    ivToManagerView = null;
    tvIndexTitleView.setOnClickListener(null);
    tvIndexTitleView = null;
  }
}
