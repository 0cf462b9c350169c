/*
 * Wires ManagerActivity's views. For each id it finds the view under the given root, fails if the
 * view is missing, casts it into the activity's field and, for clickable views, installs a
 * DebouncingOnClickListener that forwards to onclick. It keeps a reference to every view that got
 * a listener so unbind can detach them. unbind also nulls the activity's fields and may run only
 * once.
 */
package cn.zendelio.pcyn.ui.manager;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zendelio.pcyn.R;

public class ManagerActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private ManagerActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View titleView;
  private View backView;
  private View inventoryView;
  private View emergencyDoorView;
  private View updateView;
  private View debugView;
  private View exitSysView;
  private View backDoorView;

  public ManagerActivity_ViewBinding(ManagerActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public ManagerActivity_ViewBinding(ManagerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string becomes part of that
    // error message.
    view = Utils.findRequiredView(source, R.id.tv_manager_title, "field 'tv_manager_title' and method 'onclick'");
    target.tv_manager_title = Utils.castView(view, R.id.tv_manager_title, "field 'tv_manager_title'", TextView.class);
    titleView = view;
    // The debouncing listener drops a click that comes while an earlier click is still being
    // handled, so a double tap opens one activity, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_manager_back, "field 'll_manager_back' and method 'onclick'");
    target.ll_manager_back = Utils.castView(view, R.id.ll_manager_back, "field 'll_manager_back'", LinearLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    // The timer text has no click handler, so it is fetched already typed and no view reference is
    // kept.
    target.tv_manager_timer = Utils.findRequiredViewAsType(source, R.id.tv_manager_timer, "field 'tv_manager_timer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_manager_organize_inventory, "field 'btn_manager_organize_inventory' and method 'onclick'");
    target.btn_manager_organize_inventory = Utils.castView(view, R.id.btn_manager_organize_inventory, "field 'btn_manager_organize_inventory'", Button.class);
    inventoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manager_emergency_door, "field 'btn_manager_emergency_door' and method 'onclick'");
    target.btn_manager_emergency_door = Utils.castView(view, R.id.btn_manager_emergency_door, "field 'btn_manager_emergency_door'", Button.class);
    emergencyDoorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manager_update, "field 'btn_manager_update' and method 'onclick'");
    target.btn_manager_update = Utils.castView(view, R.id.btn_manager_update, "field 'btn_manager_update'", Button.class);
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manager_debug, "field 'btn_manager_debug' and method 'onclick'");
    target.btn_manager_debug = Utils.castView(view, R.id.btn_manager_debug, "field 'btn_manager_debug'", Button.class);
    debugView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manager_exit_sys, "field 'btn_manager_exit_sys' and method 'onclick'");
    target.btn_manager_exit_sys = Utils.castView(view, R.id.btn_manager_exit_sys, "field 'btn_manager_exit_sys'", Button.class);
    exitSysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    // The progress bar is bound as a field only; ManagerActivity shows, hides and updates it
    // itself.
    target.updateProgress = Utils.findRequiredViewAsType(source, R.id.updateProgress, "field 'updateProgress'", ProgressBar.class);
    // tv_backDoor gets only a listener and no field, so unbind has no field to clear for it.
    view = Utils.findRequiredView(source, R.id.tv_backDoor, "method 'onclick'");
    backDoorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ManagerActivity target = this.target;
    // Calling unbind twice throws here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_manager_title = null;
    target.ll_manager_back = null;
    target.tv_manager_timer = null;
    target.btn_manager_organize_inventory = null;
    target.btn_manager_emergency_door = null;
    target.btn_manager_update = null;
    target.btn_manager_debug = null;
    target.btn_manager_exit_sys = null;
    target.updateProgress = null;

    // Removing the listeners means the views stop pointing back at the activity after unbinding.
    titleView.setOnClickListener(null);
    titleView = null;
    backView.setOnClickListener(null);
    backView = null;
    inventoryView.setOnClickListener(null);
    inventoryView = null;
    emergencyDoorView.setOnClickListener(null);
    emergencyDoorView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    debugView.setOnClickListener(null);
    debugView = null;
    exitSysView.setOnClickListener(null);
    exitSysView = null;
    backDoorView.setOnClickListener(null);
    backDoorView = null;
  }
}
