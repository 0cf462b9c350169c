/*
 * Binds the door page. The grid and the timer text are found and cast into target's fields, and a
 * tap on the back row calls target.onclick, which takes no view. The back view is kept so unbind
 * can remove its listener. unbind clears the fields and throws if it is called twice.
 */
package cn.zendelio.pcyn.ui.manager;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.zendelio.pcyn.R;

public class OpenDoorNewActivity_ViewBinding implements Unbinder {
  private OpenDoorNewActivity target;

  private View llOpenDoorBackView;

  public OpenDoorNewActivity_ViewBinding(OpenDoorNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OpenDoorNewActivity_ViewBinding(final OpenDoorNewActivity target, View source) {
    this.target = target;

    View view;
    // Field gridView is read from the layout id gv_data1; the two names differ, and the lookup
    // goes by the id.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gv_data1, "field 'gridView'", GridView.class);
    target.tv_open_door_timer = Utils.findRequiredViewAsType(source, R.id.tv_open_door_timer, "field 'tv_open_door_timer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_open_door_back, "field 'll_open_door_back' and method 'onclick'");
    target.ll_open_door_back = Utils.castView(view, R.id.ll_open_door_back, "field 'll_open_door_back'", LinearLayout.class);
    llOpenDoorBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is not passed on.
        target.onclick();
      }
    });
  }

  @Override
  public void unbind() {
    OpenDoorNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.gridView = null;
    target.tv_open_door_timer = null;
    target.ll_open_door_back = null;

    // The listener holds target, so it is taken off before the view is dropped.
    llOpenDoorBackView.setOnClickListener(null);
    llOpenDoorBackView = null;
  }
}
